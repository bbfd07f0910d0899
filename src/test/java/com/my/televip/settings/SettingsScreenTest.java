/*
 * Drives the settings screen through Robolectric as a user would. Each test opens the screen from
 * the side menu with openSettings and switches tabs by tapping the tab bar's capsule. It then taps
 * rows, toolbar buttons, swatches and slider tracks at chosen fractions of their width. Results
 * are read back from ConfigPreferences, SettingsPalette, Translator, toasts, started intents, and
 * private view fields reached by reflection. Screen.idle runs the main looper after each step, so
 * the screen has settled before the next check.
 */
package com.my.televip.settings;

import static com.my.televip.settings.Screen.dialog;
import static com.my.televip.settings.Screen.field;
import static com.my.televip.settings.Screen.find;
import static com.my.televip.settings.Screen.idle;
import static com.my.televip.settings.Screen.openSettings;
import static com.my.televip.settings.Screen.row;
import static com.my.televip.settings.Screen.settings;
import static com.my.televip.settings.Screen.tap;
import static com.my.televip.settings.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.my.televip.Configs.ConfigManager;
import com.my.televip.Configs.ConfigPreferences;
import com.my.televip.HostExample;
import com.my.televip.language.Translator;
import com.my.televip.settings.ui.ColorStyles;
import com.my.televip.settings.ui.GlassTabBar;
import com.my.televip.settings.ui.SettingsAdapter;
import com.my.televip.settings.ui.SettingsActivity;
import com.my.televip.settings.ui.SettingsPalette;
import com.my.televip.settings.ui.SettingsToolbar;
import com.my.televip.settings.ui.SliderRowView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.LaunchActivity;

/** Every job of the settings screen, from a tap on the screen the side menu opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsScreenTest {

    /**
     * Taps the middle of one tab on the capsule. The strip's private lefts and rights arrays hold
     * each tab's edges, and their midpoint over the strip's width is the fraction tap expects. For
     * example, edges 100 and 200 on a 400-pixel strip give 150 / 400 = 0.375. The index must lie
     * within those arrays.
     */
    private static void tab(LaunchActivity activity, int index) throws Exception {
        View strip = ((GlassTabBar) find(settings(activity), v -> v instanceof GlassTabBar)).capsule();
        float[] lefts = (float[]) field(strip, "lefts");
        float[] rights = (float[]) field(strip, "rights");
        tap(strip, (lefts[index] + rights[index]) / 2f / strip.getWidth());
    }

    /**
     * Finds the toolbar by simple class name and reads one of its private view fields, such as
     * searchButton, themeButton or back. field walks up the class chain and throws
     * NoSuchFieldException for an unknown name.
     */
    private static View toolbarButton(LaunchActivity activity, String name) throws Exception {
        return (View) field(find(settings(activity), v -> v.getClass().getSimpleName().equals("SettingsToolbar")), name);
    }

    /** Taps the row, then the choice of the picker it opens. */
    private static void pick(LaunchActivity activity, String rowTitle, String choice) {
        tap(row(settings(activity), rowTitle), 0.3f);
        // dialog gives null when no dialog is showing, so the tapped row must have opened one
        // before its choice is clicked.
        row(dialog(), choice).performClick();
        idle();
    }

    @Test
    public void searchReadsChildrenAndStoredChoicesOutOfRangeFallBack() throws Throwable {
        HostExample.launch();
        // searchText for the ghost-mode group must contain its children's wording in lower case,
        // so a search can match a child through its group.
        int group = ConfigManager.getItems().indexOf(ConfigManager.ghostMode);
        assertTrue(SettingsAdapter.searchText(group).contains("hide seen in channels and groups"));
        assertTrue(SettingsAdapter.searchText(group).contains("read without being seen"));
        // Stores values outside each picker's range; the getters must fall back to glass style,
        // the app theme and tonal spot instead.
        ConfigPreferences.putInt(SettingsPalette.STYLE_PREF, 7);
        ConfigPreferences.putInt(SettingsPalette.THEME_PREF, 9);
        ConfigPreferences.putInt(SettingsPalette.COLOR_STYLE_PREF, -2);
        assertEquals(SettingsPalette.STYLE_GLASS, SettingsPalette.pickedStyle());
        assertEquals(SettingsPalette.THEME_APP, SettingsPalette.pickedTheme());
        assertEquals(ColorStyles.TONAL_SPOT, ColorStyles.picked());
    }

    @Test
    public void tabsShowTheirSections() throws Throwable {
        LaunchActivity activity = openSettings();
        // text only finds visible views, so a null here means that section's row is not shown on
        // this tab.
        tab(activity, 1);
        assertNotNull(text(settings(activity), "Show deleted messages"));
        assertNull(text(settings(activity), "Ghost mode"));
        tab(activity, 3);
        assertNotNull(text(settings(activity), "Check for updates now"));
        assertNull(text(settings(activity), "Show deleted messages"));
    }

    @Test
    public void searchCrossesTabsAndBackClosesItFirst() throws Throwable {
        LaunchActivity activity = openSettings();
        tab(activity, 0);
        tap(toolbarButton(activity, "searchButton"), 0.5f);
        EditText search = find(settings(activity), v -> v instanceof EditText);
        // The search ignores case and spans tabs: started on tab 0, it still finds the glass rows
        // shown on the appearance tab.
        search.setText("GLASS");
        idle();
        assertNotNull(text(settings(activity), "Liquid glass"));
        assertNotNull(text(settings(activity), "Chat glass blur"));
        assertNull(text(settings(activity), "Ghost mode"));
        search.setText("nothing like this");
        idle();
        assertNotNull(text(settings(activity), "No settings found"));

        // The first back closes only the search and brings the tab's rows back; the second back
        // leaves the settings.
        activity.onBackPressed();
        assertTrue(SettingsActivity.isSettings);
        assertNotNull(text(settings(activity), "Ghost mode"));
        activity.onBackPressed();
        assertFalse(SettingsActivity.isSettings);
    }

    @Test
    public void theThemeButtonSwitchesToTheOtherSide() throws Throwable {
        LaunchActivity activity = openSettings();
        // The darkness is read before the tap, because the button stores the opposite explicit
        // theme, light or dark.
        boolean dark = SettingsPalette.get().dark;
        tap(toolbarButton(activity, "themeButton"), 0.5f);
        assertEquals(!dark, SettingsPalette.get().dark);
        assertEquals(dark ? SettingsPalette.THEME_LIGHT : SettingsPalette.THEME_DARK, SettingsPalette.pickedTheme());
        // The back arrow draws inside bounds away from the origin and shows what lies behind it.
        Drawable arrow = ((ImageView) toolbarButton(activity, "back")).getDrawable();
        assertEquals(PixelFormat.TRANSLUCENT, arrow.getOpacity());
        Bitmap drawn = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        // With bounds from 24 to 48, the pixel at 12,12 lies outside them and must stay clear,
        // while 36,36 inside them must be opaque.
        arrow.setBounds(24, 24, 48, 48);
        arrow.draw(new Canvas(drawn));
        assertEquals(0, Color.alpha(drawn.getPixel(12, 12)));
        assertEquals(255, Color.alpha(drawn.getPixel(36, 36)));
        tap(toolbarButton(activity, "back"), 0.5f);
        assertFalse(SettingsActivity.isSettings);
    }

    @Test
    public void aSwitchStoresItsStateAndStartsItsFeature() throws Throwable {
        LaunchActivity activity = openSettings();
        tab(activity, 1);
        // Before the switch, 1234 is rounded to 1.2K; afterwards the full number is shown and the
        // array receives 1234.
        assertEquals("1.2K", LocaleController.formatShortNumber(1234, new int[1]));
        tap(row(settings(activity), "Disable number rounding"), 0.5f);
        assertTrue(ConfigPreferences.getBoolean("DisableNumberRounding", false));
        int[] shown = new int[1];
        assertEquals("1234", LocaleController.formatShortNumber(1234, shown));
        assertEquals(1234, shown[0]);
    }

    @Test
    public void theGhostModeGroupExpandsCountsAndSwitchesAllChildren() throws Throwable {
        LaunchActivity activity = openSettings();
        tab(activity, 0);
        // The group title carries its count of enabled children out of the total. A tap at 0.3 of
        // the width expands the group.
        View group = row(settings(activity), "Ghost mode 0/2");
        tap(group, 0.3f);
        assertNotNull(text(settings(activity), "Hide seen in channels"));
        tap(row(settings(activity), "Hide seen in channels"), 0.5f);
        assertNotNull(text(settings(activity), "Ghost mode 1/2"));
        // Turning on one child also sets the group's own GhostMode preference.
        assertTrue(ConfigPreferences.getBoolean("GhostMode", false));

        // The switch side turns all off while any is on, then all on.
        tap(row(settings(activity), "Ghost mode 1/2"), 0.95f);
        // From 1/2, the switch side turned both children off; from 0/2, the same tap turns both on
        // and stores each child true.
        assertNotNull(text(settings(activity), "Ghost mode 0/2"));
        tap(row(settings(activity), "Ghost mode 0/2"), 0.95f);
        assertNotNull(text(settings(activity), "Ghost mode 2/2"));
        assertTrue(ConfigPreferences.getBoolean("HideSeen", false));
        assertTrue(ConfigPreferences.getBoolean("HideSeenChannel", false));
    }

    @Test
    public void theStylePickerTurnsMaterialAndGreysLiquidGlass() throws Throwable {
        LaunchActivity activity = openSettings();
        tab(activity, 2);
        pick(activity, "Style", "Material You");
        assertEquals(SettingsPalette.STYLE_MATERIAL_YOU, SettingsPalette.pickedStyle());
        assertFalse(SettingsPalette.get().isGlass());
        // The glass sliders are gone, and liquid glass is greyed with its reason.
        assertNull(text(settings(activity), "Glass clarity"));
        // Under Material You, liquid glass stays listed at half alpha; a tap only toasts the
        // reason and leaves its preference off.
        View liquid = row(settings(activity), "Liquid glass");
        assertEquals(0.5f, liquid.getAlpha(), 0f);
        tap(liquid, 0.5f);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Needs the Glass style: Appearance"));
        assertFalse(ConfigPreferences.getBoolean("TelegramLiquidGlass", false));
        HostExample.save(activity, "settings-material.png");
    }

    @Test
    public void theThemeAndColourStylePickersStoreTheirChoice() throws Throwable {
        LaunchActivity activity = openSettings();
        tab(activity, 2);
        pick(activity, "Theme", "AMOLED black");
        assertEquals(SettingsPalette.THEME_AMOLED, SettingsPalette.pickedTheme());
        assertTrue(SettingsPalette.get().amoled);
        int primary = SettingsPalette.get().primary;
        pick(activity, "Colour style", "Rainbow");
        // Rainbow is stored as index 4, the palette's primary colour changes, and the row then
        // shows the new choice.
        assertEquals(4, ConfigPreferences.getInt("SettingsColorStyleInt", 0));
        assertNotEquals(primary, SettingsPalette.get().primary);
        assertNotNull(text(settings(activity), "Rainbow"));
    }

    @Test
    public void arabicLaysTheScreenOutRightToLeft() throws Throwable {
        LaunchActivity activity = openSettings();
        tab(activity, 3);
        pick(activity, "Language", "العربية");
        assertEquals("ar", Translator.getPickedLanguage());
        assertNotNull(text(settings(activity), "اللغة"));
        // The icon leads on the right, the title follows on its left.
        ViewGroup language = (ViewGroup) row(settings(activity), "اللغة");
        // The row's last child is taken as the icon; in right-to-left layout its window x must lie
        // right of the title's.
        View icon = language.getChildAt(language.getChildCount() - 1);
        assertTrue(icon instanceof ImageView);
        int[] iconAt = new int[2], titleAt = new int[2];
        icon.getLocationInWindow(iconAt);
        text(language, "اللغة").getLocationInWindow(titleAt);
        assertTrue(iconAt[0] > titleAt[0]);
        // A title too long for one line keeps clear of the back button on the left and of the
        // theme and search buttons on the right.
        SettingsToolbar toolbar = find(settings(activity), v -> v instanceof SettingsToolbar);
        // Twenty repeats make a title too long for one line. After layout, the title must end
        // before the actions view and begin after the back button.
        toolbar.setTitle("اللغة ".repeat(20));
        toolbar.requestLayout();
        idle();
        View title = (View) field(toolbar, "title"), back = (View) field(toolbar, "back");
        title.getLocationInWindow(titleAt);
        ((View) field(toolbar, "actions")).getLocationInWindow(iconAt);
        assertTrue(titleAt[0] + title.getWidth() <= iconAt[0]);
        back.getLocationInWindow(iconAt);
        assertTrue(titleAt[0] >= iconAt[0] + back.getWidth());
        HostExample.save(activity, "settings-arabic.png");
        // This choice resets the picked language to empty.
        pick(activity, "اللغة", "مثل التطبيق");
        assertEquals("", Translator.getPickedLanguage());
    }

    @Test
    public void accentSwatchesAndTheCustomPickerStoreTheAccent() throws Throwable {
        LaunchActivity activity = openSettings();
        tab(activity, 2);
        int primary = SettingsPalette.get().primary;
        // Swatches are found by their content description, the colour's hex; tapping red stores it
        // with full alpha, 0xFFF44336.
        View red = find(settings(activity), v -> "#F44336".equals(v.getContentDescription()));
        tap(red, 0.5f);
        assertEquals(0xFFF44336, ConfigPreferences.getInt("SettingsAccentColor", 0));
        assertNotEquals(primary, SettingsPalette.get().primary);

        ViewGroup swatches = (ViewGroup) find(settings(activity), v -> "#F44336".equals(v.getContentDescription())).getParent();
        // The last child of the swatch row opens the custom colour dialog. Six hex digits typed
        // there are stored with alpha FF added, so 12AB34 becomes 0xFF12AB34.
        tap(swatches.getChildAt(swatches.getChildCount() - 1), 0.5f);
        assertNotNull(text(dialog(), "Custom colour"));
        EditText hex = find(dialog(), v -> v instanceof EditText);
        hex.setText("12AB34");
        row(dialog(), "Done").performClick();
        idle();
        assertEquals(0xFF12AB34, ConfigPreferences.getInt("SettingsAccentColor", 0));
    }

    @Test
    public void slidersStoreTheValueTheFingerSets() throws Throwable {
        LaunchActivity activity = openSettings();
        tab(activity, 2);
        String[][] sliders = {{"Glass clarity", "SettingsGlassClarity"}, {"Glass blur", "SettingsGlassBlur"},
                {"Chat glass clarity", "ChatGlassClarity"}, {"Chat glass blur", "ChatGlassBlur"}};
        for (String[] slider : sliders) {
            // Each slider's row is two parents above its label. Its private track is tapped at 0.9
            // of the width, and the stored value must be above 75 and at most 100.
            SliderRowView row = (SliderRowView) text(settings(activity), slider[0]).getParent().getParent();
            View track = (View) field(row, "track");
            tap(track, 0.9f);
            int stored = ConfigPreferences.getInt(slider[1], -1);
            assertTrue(slider[0] + " " + stored, stored > 75 && stored <= 100);
        }
    }

    @Test
    public void restartRelaunchesTheClient() throws Throwable {
        LaunchActivity activity = openSettings();
        tab(activity, 3);
        tap(row(settings(activity), "Restart the app"), 0.5f);
        // Restart starts LaunchActivity again with FLAG_ACTIVITY_CLEAR_TASK and finishes the
        // current activity.
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.telegram.ui.LaunchActivity", relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void supportAndGroupLinksOpenInTheClientsBrowser() throws Throwable {
        LaunchActivity activity = openSettings();
        tab(activity, 3);
        tap(row(settings(activity), "Support the developer"), 0.5f);
        // Each link row starts an intent carrying its link; after that the settings screen is
        // closed.
        assertEquals("https://www.patreon.com/example/membership", shadowOf(activity).getNextStartedActivity().getDataString());
        tap(row(settings(activity), "Join the group"), 0.5f);
        assertEquals("https://t.me/example_group", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(SettingsActivity.isSettings);
    }

    @Test
    public void checkingForUpdatesWithNoServerShowsTheFailure() throws Throwable {
        // Points the releases.root property at an empty temporary directory, so the check has no
        // release to find. The loop waits up to 50 rounds of 100 ms for the failure toast.
        System.setProperty("releases.root", java.nio.file.Files.createTempDirectory("no-servers").toString());
        LaunchActivity activity = openSettings();
        tab(activity, 3);
        tap(row(settings(activity), "Check for updates now"), 0.5f);
        assertTrue(ShadowToast.showedToast("Checking for updates…"));
        for (int i = 0; i < 50 && !"Could not check for updates".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals("Could not check for updates", ShadowToast.getTextOfLatestToast());
        System.clearProperty("releases.root");
    }

    @Test
    public void backupAndClearRowsOpenTheirPickersAndDialogs() throws Throwable {
        LaunchActivity activity = openSettings();
        tab(activity, 3);
        // Export opens a create-document picker at once. Import first asks in a dialog, and
        // Overwrite there opens an open-document picker. Clear only asks for confirmation.
        tap(row(settings(activity), "Export deleted messages"), 0.5f);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, shadowOf(activity).getNextStartedActivity().getAction());
        tap(row(settings(activity), "Import deleted messages"), 0.5f);
        row(dialog(), "Overwrite").performClick();
        idle();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(activity).getNextStartedActivity().getAction());
        tap(row(settings(activity), "Clear saved data"), 0.5f);
        assertNotNull(text(dialog(), "Clear saved data?"));
    }
}
