/*
 * Tests the module's own update check end to end under Robolectric, both from the settings screen
 * and from the check that runs after launch. serve copies a chosen subset of the files under
 * stubs/releases into a temporary root and points the releases.root property at it; the @After
 * method clears that property so each test starts from the default. checkNow opens settings, taps
 * the tab strip near its right end and then the check-now row, and waits for the version dialog.
 * await and opened poll for what the check shows or starts.
 */
package com.my.televip.updates;

import static com.my.televip.settings.Screen.dialog;
import static com.my.televip.settings.Screen.idle;
import static com.my.televip.settings.Screen.row;
import static com.my.televip.settings.Screen.settings;
import static com.my.televip.settings.Screen.tap;
import static com.my.televip.settings.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.my.televip.Configs.ConfigPreferences;
import com.my.televip.HostExample;
import com.my.televip.settings.Screen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.telegram.ui.LaunchActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.Supplier;

/** The module's update check against the release server stand-in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UpdatesTest {
    /**
     * These paths are relative to the release root and name, in turn, the latest-release reply,
     * the changelog mirror, the release's APK and the channel's post page; tests pass them to
     * serve or compare the opened link against them.
     */
    private static final String LATEST = "api.github.com/repos/example-owner/example-repo/releases/latest";
    private static final String CHANGELOG = "cdn.jsdelivr.net/gh/example-owner/example-repo@main/CHANGELOG.md";
    private static final String APK = "github.com/example-owner/example-repo/releases/download/v1.5.90/app-release.apk";
    private static final String POST = "t.me/s/example_channel";

    @After
    public void everyServerAgain() {
        System.clearProperty("releases.root");
    }

    /** Serves only these files of stubs/releases, the first one's text replaced when given. */
    private static void serve(String[] files, String firstText) throws Exception {
        Path root = Files.createTempDirectory("releases");
        for (int i = 0; i < files.length; i++) {
            Path to = root.resolve(files[i]);
            Files.createDirectories(to.getParent());
            // Only the first file can take replacement text; every other file is copied unchanged
            // from stubs/releases, so a missing source makes Files.copy throw.
            if (i == 0 && firstText != null) Files.write(to, firstText.getBytes(StandardCharsets.UTF_8));
            else Files.copy(Paths.get("stubs/releases", files[i]), to);
        }
        System.setProperty("releases.root", root.toString());
    }

    /** What shows within five seconds, or null. */
    private static <T> T await(Supplier<T> shown) throws InterruptedException {
        T seen = shown.get();
        // Each round sleeps 50 ms and runs idle() so work posted back to the main looper can
        // finish before the supplier is asked again.
        for (int i = 0; i < 100 && seen == null; i++) {
            Thread.sleep(50);
            idle();
            seen = shown.get();
        }
        return seen;
    }

    private LaunchActivity activity;

    private View checkNow() throws Throwable {
        activity = Screen.openSettings();
        View strip = ((com.my.televip.settings.ui.GlassTabBar) Screen.find(settings(activity),
                v -> v instanceof com.my.televip.settings.ui.GlassTabBar)).capsule();
        // Tapping near the right end of the strip selects the last tab, which holds the
        // AboutSettings rows, check-now among them.
        tap(strip, 0.9f);
        tap(row(settings(activity), "Check for updates now"), 0.5f);
        // Requiring "Version" text in the dialog keeps some other open dialog from being taken for
        // the update offer.
        return await(() -> dialog() != null && text(dialog(), "Version") != null ? dialog() : null);
    }

    private String opened() throws InterruptedException {
        return await(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Reads the activity field that checkNow sets, so checkNow must run before opened.
            return next == null ? null : next.getDataString();
        });
    }

    @Test
    public void checkNowOffersTheNewReleaseAndDownloadsItsApk() throws Throwable {
        // Without serve, releases.root is unset, and the check still offers 1.5.90 against the
        // installed 1.5.87.
        View shown = checkNow();
        assertNotNull(text(shown, "Version 1.5.90 is out"));
        assertNotNull(text(shown, "Installed: 1.5.87"));
        // A check started by hand offers no skip; the daily check does, as the last test shows.
        assertNull(text(shown, "Skip this version"));
        row(shown, "Later");
        row(shown, "Download").performClick();
        assertEquals("https://" + APK, opened());
    }

    @Test
    public void theMirrorsChangelogAndTheChannelsPostStandInForWhatIsMissing() throws Throwable {
        // Serving only the changelog and the channel post leaves out the latest-release reply and
        // the APK. The version and notes then come from the changelog's newest heading, and
        // Download opens the channel post's link.
        serve(new String[]{CHANGELOG, POST}, null);
        View shown = checkNow();
        assertNotNull(text(shown, "Version 1.5.90 is out"));
        // The release notes follow the installed version after a blank line.
        assertNotNull(text(shown, "Installed: 1.5.87\n\n- Deleted messages keep their media"));
        row(shown, "Download").performClick();
        assertEquals("https://t.me/example_channel/41", opened());
    }

    @Test
    public void checkNowSaysWhenThisIsTheNewest() throws Throwable {
        // The latest-release reply names the installed version itself, so nothing is newer and the
        // answer is a toast instead of a dialog.
        serve(new String[]{LATEST}, "{\"tag_name\": \"v1.5.87\", \"html_url\": \"https://github.com/example-owner/example-repo/releases/tag/v1.5.87\"}");
        LaunchActivity activity = Screen.openSettings();
        tap(((com.my.televip.settings.ui.GlassTabBar) Screen.find(settings(activity),
                v -> v instanceof com.my.televip.settings.ui.GlassTabBar)).capsule(), 0.9f);
        tap(row(settings(activity), "Check for updates now"), 0.5f);
        assertEquals("You have the newest version (1.5.87)",
                await(() -> ShadowToast.getTextOfLatestToast().startsWith("You") ? ShadowToast.getTextOfLatestToast() : null));
    }

    @Test
    public void theDailyCheckOffersSkipAndThenStaysSilentForTheSkippedTag() throws Throwable {
        HostExample.launch();
        // Moving the main looper's clock ahead 31 seconds lets the check scheduled after launch
        // fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        View shown = await(() -> dialog() != null && text(dialog(), "Version") != null ? dialog() : null);
        assertNotNull(shown);
        row(shown, "Skip this version").performClick();
        idle();
        // Skipping stores the release tag with its leading v, and the time of the check is stored
        // beside it.
        assertEquals("v1.5.90", ConfigPreferences.getString("UpdateCheckSkipped"));
        long checked = ConfigPreferences.getLong("UpdateCheckLast");
        assertTrue(checked > 0);

        // Within the day nothing is asked; a day later the skipped tag stays silent.
        HostExample.launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // A relaunch within the day leaves UpdateCheckLast unchanged, so no new check ran.
        assertEquals(checked, ConfigPreferences.getLong("UpdateCheckLast"));
        // Moving the last check back 25 hours (25 × 60 × 60 × 1000 = 90,000,000 ms) makes it older
        // than a day, so the next launch checks again.
        ConfigPreferences.putLong("UpdateCheckLast", checked - 25 * 60 * 60 * 1000L);
        int dialogs = ShadowDialog.getShownDialogs().size();
        HostExample.launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // The supplier gives null instead of false while waiting, because await keeps polling
        // until it gets a non-null value.
        assertTrue(await(() -> ConfigPreferences.getLong("UpdateCheckLast") > checked ? true : null));
        // The short sleep and idle give a late dialog time to appear; an unchanged count shows the
        // skipped v1.5.90 raised none.
        Thread.sleep(300);
        idle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
