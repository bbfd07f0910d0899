/*
 * Starts the module and the client through HostExample, then opens the side menu and clicks the
 * module's row, found by its text. The checks are that the settings open as exactly one extra view
 * over the activity's content, with the side menu hidden, and that back removes that view and
 * clears the settings flag.
 */
package com.my.televip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.televip.settings.ui.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.telegram.ui.LaunchActivity;

/** The module started as the framework starts it: its side menu item opens the settings; back closes them. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartTest {

    /**
     * Scans only the side menu's direct children and compares only TextView rows. contentEquals
     * lets a styled text match the plain string. It returns null when no row matches, and the test
     * asserts against that.
     */
    public static View menuItem(LaunchActivity activity, String text) {
        for (int i = 0; i < activity.sideMenu.getChildCount(); i++) {
            View row = activity.sideMenu.getChildAt(i);
            if (row instanceof TextView && text.contentEquals(((TextView) row).getText())) return row;
        }
        return null;
    }

    @Test
    public void sideMenuItemOpensTheSettingsAndBackClosesThem() throws Throwable {
        LaunchActivity activity = HostExample.launch().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Counted before the click, so the check stays relative to whatever views the client
        // itself added.
        int before = content.getChildCount();

        activity.openDrawer();
        View item = menuItem(activity, "Module settings");
        assertNotNull("the module's item is in the side menu", item);
        item.performClick();

        assertTrue(SettingsActivity.isSettings);
        assertEquals(before + 1, content.getChildCount());
        // The side menu is hidden while the settings are shown.
        assertEquals(View.GONE, activity.sideMenu.getVisibility());

        activity.onBackPressed();
        assertFalse(SettingsActivity.isSettings);
        // Back leaves the content with exactly the children it had before the click.
        assertEquals(before, content.getChildCount());
    }
}
