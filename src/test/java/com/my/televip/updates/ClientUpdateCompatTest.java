/*
 * Drives the client's in-app update button under Robolectric to check that ClientCompat's verdict
 * for the offered version decides whether the download goes on. offer fills
 * SharedConfig.pendingAppUpdate with a pending update for a given version, and tapUpdate clicks
 * the update bar, lets the main looper run and returns the dialog it opened. The first test takes
 * a broken version through cancel, override, download and install, then checks the tested and
 * untested messages. The second writes a compatibility list through ConfigPreferences and reads
 * verdicts from it.
 */
package com.my.televip.updates;

import static com.my.televip.settings.Screen.dialog;
import static com.my.televip.settings.Screen.idle;
import static com.my.televip.settings.Screen.row;
import static com.my.televip.settings.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.my.televip.HostExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.SharedConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.LaunchActivity;

/** The client's own update first asks whether this module was tested with it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ClientUpdateCompatTest {

    private static void offer(String version) {
        SharedConfig.pendingAppUpdate = new TLRPC.TL_help_appUpdate();
        SharedConfig.pendingAppUpdate.version = version;
        SharedConfig.pendingAppUpdate.document = new TLRPC.TL_document();
        // Deriving the document id from the version string gives each offered version a distinct
        // document id.
        SharedConfig.pendingAppUpdate.document.id = version.hashCode();
        SharedConfig.pendingAppUpdate.document.size = 4096;
        SharedConfig.pendingAppUpdate.document.file_name = "update.apk";
    }

    private static View tapUpdate(LaunchActivity activity) {
        activity.updateLayout.view.performClick();
        idle();
        // idle() runs first so the dialog opened by the click is already shown when dialog() looks
        // for it.
        return dialog();
    }

    @Test
    public void theUpdateGoesOnOnlyAfterTheVerdictIsConfirmed() throws Throwable {
        LaunchActivity activity = HostExample.launch().get();
        // Right after launch the verdict for 11.3.0 may not yet be BROKEN, so this polls up to 100
        // times at 50 ms, about five seconds. If the verdict never turns BROKEN, the loop simply
        // ends and the dialog assertions below fail.
        for (int i = 0; i < 100 && ClientCompat.verdict("11.3.0") != ClientCompat.Verdict.BROKEN; i++) Thread.sleep(50);

        offer("11.3.0");
        View shown = tapUpdate(activity);
        assertNotNull(text(shown, "Known to break this module"));
        assertNotNull(text(shown, "Version 11.3.0 of the app breaks this module"));
        row(shown, "Cancel").performClick();
        idle();
        // Cancel must leave no file at the document's attach path, which shows nothing was
        // downloaded.
        assertFalse(FileLoader.getPathToAttach(SharedConfig.pendingAppUpdate.document).exists());

        // A second tap shows the dialog again; "Update anyway" starts the download, which the
        // file's presence and the "Install 11.3.0" label then confirm.
        row(tapUpdate(activity), "Update anyway").performClick();
        idle();
        assertTrue(FileLoader.getPathToAttach(SharedConfig.pendingAppUpdate.document).exists());
        assertEquals("Install 11.3.0", activity.updateLayout.view.getText().toString());
        // Confirmed once, the install goes on at once.
        activity.updateLayout.view.performClick();
        // The install is recognised by the started activity's MIME type being the Android
        // package-archive type.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());

        offer("11.2.1");
        assertNotNull(text(tapUpdate(activity), "Tested with this module"));
        // The tested verdict's dialog offers a plain Update row rather than the Cancel and "Update
        // anyway" pair.
        row(dialog(), "Update").performClick();
        offer("11.9.0");
        assertNotNull(text(tapUpdate(activity), "Not tested yet"));
    }

    @Test
    public void verdictsComeFromTheListOfThisModulesVersion() throws Throwable {
        HostExample.launch();
        com.my.televip.Configs.ConfigPreferences.putString("ClientCompatList",
                "{\"1.5.87\": {\"tested\": [\"11.2.0\"], \"broken\": [\"11.3.0\", \"11.2.0\"]}, \"1.5.90\": {\"tested\": [\"12.0\"]}}");
        // 11.2.0 is listed as both tested and broken under 1.5.87, and the verdict is BROKEN, so
        // broken takes precedence.
        assertEquals(ClientCompat.Verdict.BROKEN, ClientCompat.verdict("11.2.0"));
        // 12.0 appears only under the 1.5.90 entry, which is not this module's version, so it
        // gives UNKNOWN; a null client version also gives UNKNOWN.
        assertEquals(ClientCompat.Verdict.UNKNOWN, ClientCompat.verdict("12.0"));
        assertEquals(ClientCompat.Verdict.UNKNOWN, ClientCompat.verdict(null));
        com.my.televip.Configs.ConfigPreferences.remove("ClientCompatList");
        // With the key removed, even 11.3.0 falls back to UNKNOWN within this test.
        assertEquals(ClientCompat.Verdict.UNKNOWN, ClientCompat.verdict("11.3.0"));
    }
}
