/*
 * Checks for a newer release about once a day on a background thread and offers it in a dialog.
 * init schedules a delayed automatic check that respects a disable setting, a last-check timestamp
 * and a skipped tag. checkNow runs the same fetch on demand and shows a toast for each outcome.
 * fetch asks the release API first and falls back to parsing a changelog from mirror URLs when the
 * API yields nothing or throws, then hands the result to the UI thread. Network work and the later
 * download-link probing share one single-thread executor, so they run one at a time in submission
 * order.
 */
package com.my.televip.updates;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.my.televip.Configs.ConfigPreferences;
import com.my.televip.application.AndroidUtilities;
import com.my.televip.language.Translator;
import com.my.televip.logging.Logger;
import com.my.televip.settings.controller.SettingsController;
import com.my.televip.virtuals.ActionBar.AlertDialog;
import com.my.televip.virtuals.messenger.browser.Browser;
import com.my.televip.xposed.XBridge;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public final class UpdateCheck {

    private static final String LATEST = "https://api.github.com/repos/example-owner/example-repo/releases/latest";
    private static final String CHANNEL = "https://t.me/example_channel";
    private static final String LAST_CHECK = "UpdateCheckLast";
    private static final String SKIPPED = "UpdateCheckSkipped";

    /**
     * DAY is in milliseconds. MAX_BYTES caps any response body that read accepts at 512 KiB.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final long START_DELAY = 30_000;
    private static final int TIMEOUT = 15_000;
    private static final int MAX_BYTES = 512 * 1024;

    /**
     * Daemon thread, so the worker does not hold up shutdown. Because there is a single thread, a
     * download lookup queued while a check is running waits for that check to finish.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(run -> {
        Thread thread = new Thread(run, "TeleVip-UpdateCheck");
        thread.setDaemon(true);
        return thread;
    });

    private UpdateCheck() {
    }

    public static String installedVersion() {
        return "1.5.87";
    }

    /**
     * True when the module was loaded from a path containing a specific cache directory segment.
     * Any failure to obtain the path counts as false. show uses it to add an extra note to the
     * update dialog.
     */
    public static boolean isEmbeddedCopy() {
        try {
            String path = XBridge.modulePath();
            return path != null && path.contains("/cache/lspatch/");
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static void init(SettingsController controller) {
        // The whole automatic check runs on the UI thread, posted to start START_DELAY (30 s)
        // after init.
        AndroidUtilities.runOnUIThread(() -> {
            try {
                if (!ConfigPreferences.getBoolean("CheckForUpdates", true)) {
                    return;
                }

                long lastCheck = ConfigPreferences.getLong(LAST_CHECK);
                long now = System.currentTimeMillis();
                // Skips when less than a day has passed. The now >= lastCheck test treats a stored
                // time in the future as due. For example, with lastCheck 1000 and now 500 the
                // difference is negative and below DAY, but now >= lastCheck is false, so the
                // check proceeds.
                if (now - lastCheck < DAY && now >= lastCheck) {
                    return;
                }
                // The timestamp is stored before fetching, so a failed check still waits a day
                // before the next automatic attempt.
                ConfigPreferences.putLong(LAST_CHECK, now);

                fetch(release -> {
                    if (release == null || !Release.isNewer(release.version, installedVersion())) {
                        return;
                    }
                    // A skipped tag suppresses only this automatic dialog. A newer release with a
                    // different tag is still shown.
                    if (release.tag.equals(ConfigPreferences.getString(SKIPPED))) {
                        return;
                    }
                    show(controller.getContext(), release, true);
                });
            } catch (Throwable e) {
                Logger.e(e);
            }
        }, START_DELAY);
    }

    /**
     * Shows a toast immediately, so it must be called from a thread that can show toasts, normally
     * the UI thread.
     */
    public static void checkNow(SettingsController controller) {
        try {
            Toast.makeText(controller.getContext(), Translator.get("UpdateChecking"), Toast.LENGTH_SHORT).show();

            fetch(release -> {
                Context context = controller.getContext();
                if (release == null) {
                    Toast.makeText(context, Translator.get("UpdateCheckFailed"), Toast.LENGTH_SHORT).show();
                } else if (Release.isNewer(release.version, installedVersion())) {
                    // Clearing the skip means later automatic checks will offer this release
                    // again.
                    ConfigPreferences.remove(SKIPPED);
                    // canSkip is false, so the manual dialog has no Skip button.
                    show(context, release, false);
                } else {
                    Toast.makeText(context, Translator.get("UpdateUpToDate", installedVersion()), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Throwable e) {
            Logger.e(e);
        }
    }

    /**
     * Both sources are tried on EXECUTOR. result receives null when neither gives a release.
     * Exceptions thrown by the callback are logged, not propagated.
     */
    private static void fetch(Result result) {
        EXECUTOR.execute(() -> {
            Release found;

            try {
                found = latest();
            } catch (Throwable e) {
                found = null;
                Logger.w("Update check: GitHub unreachable (" + e + "), trying the jsDelivr mirror");
            }

            // The mirror is also tried when the API returned null without throwing, for example a
            // non-200 status or a prerelease.
            if (found == null) {
                try {
                    found = mirrorLatest();
                    if (found != null) {
                        Logger.l("Update check: latest is " + found.version + " (from the jsDelivr mirror)");
                    }
                } catch (Throwable e) {
                    Logger.w("Update check failed on GitHub and the mirror: " + e);
                }
            }

            // Copied into an effectively final local so the lambda can capture it.
            Release release = found;

            AndroidUtilities.runOnUIThread(() -> {
                try {
                    result.onResult(release);
                } catch (Throwable e) {
                    Logger.e(e);
                }
            });
        });
    }

    /**
     * Returns null rather than throwing for a non-200 status, a draft or prerelease, an empty tag,
     * or an html_url outside the expected owner prefix. Network and JSON errors propagate to
     * fetch.
     */
    private static Release latest() throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(LATEST).openConnection();

        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("Accept", "application/vnd.github+json");
            connection.setRequestProperty("User-Agent", "Re-TeleVIP");

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }

            JSONObject json = new JSONObject(read(connection.getInputStream()));

            if (json.optBoolean("draft") || json.optBoolean("prerelease")) {
                return null;
            }

            String tag = json.optString("tag_name", "");
            String url = json.optString("html_url", "");

            if (tag.isEmpty() || !url.startsWith("https://github.com/example-owner/")) {
                return null;
            }

            // A release without a description has a JSON null body, which optString gives as "null".
            return new Release(tag, url, json.isNull("body") ? "" : json.optString("body", ""));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Tries each mirror URL in order and returns the first parsed release. If none yields one and
     * at least one URL threw, the most recent exception is rethrown so fetch logs it. Otherwise it
     * returns null.
     */
    private static Release mirrorLatest() throws Exception {
        Exception last = null;

        for (String url : Mirrors.repoFile("CHANGELOG.md")) {
            try {
                Release release = mirrorLatest(url);
                if (release != null) {
                    return release;
                }
            } catch (Exception e) {
                last = e;
            }
        }

        if (last != null) {
            throw last;
        }

        return null;
    }

    /**
     * Uses the same timeouts as latest, but sends no Accept header and leaves redirect handling at
     * the connection default.
     */
    private static Release mirrorLatest(String url) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();

        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setUseCaches(false);
            connection.setRequestProperty("User-Agent", "Re-TeleVIP");

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }

            return fromChangelog(read(connection.getInputStream()));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The first "## " heading whose text begins with digits or dots gives the version. The lines
     * after it, up to the next "## " heading, become the notes. For example, "## 1.6.0 (beta)"
     * followed by "- fix" gives tag "v1.6.0" and notes "- fix". Headings without a leading digit
     * before that are skipped, and their lines are not collected. The link is always the channel.
     */
    static Release fromChangelog(String text) {
        if (text == null) {
            return null;
        }

        String version = null;
        StringBuilder notes = new StringBuilder();

        for (String line : text.replace("\r", "").split("\n")) {
            if (line.startsWith("## ")) {
                if (version != null) {
                    break; // only the newest release matters
                }

                String head = line.substring(3).trim();
                int end = 0;
                // Worked example: for head "1.6.0 (beta)" the loop stops at the space with end 5,
                // so version becomes "1.6.0".
                while (end < head.length()
                        && (Character.isDigit(head.charAt(end)) || head.charAt(end) == '.')) {
                    end++;
                }
                if (end != 0) {
                    version = head.substring(0, end);
                }
            } else if (version != null) {
                notes.append(line).append('\n');
            }
        }

        if (version == null) {
            return null;
        }

        return new Release("v" + version, CHANNEL, notes.toString().trim());
    }

    /**
     * The stream is closed in every case. The size is checked after each chunk, so exactly
     * MAX_BYTES is accepted and anything beyond it throws. Bytes are decoded as UTF-8.
     */
    static String read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = stream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                if (out.size() > MAX_BYTES) {
                    throw new IllegalStateException("response too large");
                }
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Does nothing when the context is not an Activity, or when that Activity is finishing or
     * destroyed, because the dialog needs a live window.
     */
    private static void show(Context context, Release release, boolean canSkip) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()
                || ((Activity) context).isDestroyed()) {
            return;
        }

        Activity activity = (Activity) context;
        AlertDialog dialog = new AlertDialog(activity);

        dialog.setTitle(Translator.get("UpdateAvailable", release.version));
        String message = Translator.get("UpdateInstalled", installedVersion());
        if (isEmbeddedCopy()) {
            message += "\n" + Translator.get("UpdateEmbeddedCopy");
        }
        // The notes are appended after a blank line only when they are not empty.
        dialog.setMessage(release.notes.isEmpty() ? message : message + "\n\n" + release.notes);
        dialog.setPositiveButton(Translator.get("UpdateDownload"), AlertDialog.click(() -> download(activity, release)));
        dialog.setNegativeButton(Translator.get("UpdateLater"), null);

        if (canSkip) {
            // The stored tag is what init compares against to suppress this release.
            dialog.setNeutralButton(Translator.get("UpdateSkip"), AlertDialog.click(() -> ConfigPreferences.putString(SKIPPED, release.tag)));
        }

        Translator.withTextDirection(dialog::show);
    }

    /**
     * Probes mirror APK URLs off the UI thread. It then opens the first reachable APK, else the
     * release post, else the channel. The activity is checked again because it may have closed
     * during the probe.
     */
    private static void download(Activity activity, Release release) {
        Toast.makeText(activity, Translator.get("UpdateFindingDownload"), Toast.LENGTH_SHORT).show();

        EXECUTOR.execute(() -> {
            // Prefer a reachable APK; otherwise the release post, otherwise the channel.
            String apk = Mirrors.firstReachable(Mirrors.apkUrls(release.version));
            // The post lookup runs only when no APK was reachable.
            String post = apk == null ? Mirrors.telegramPost(release.version) : null;

            AndroidUtilities.runOnUIThread(() -> {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                if (apk != null) {
                    open(activity, apk);
                } else if (post != null) {
                    openInClient(activity, post);
                } else {
                    openInClient(activity, CHANNEL);
                }
            });
        });
    }

    /** Opens the link in Telegram's in-app browser, falling back to an external one. */
    private static void openInClient(Activity activity, String url) {
        try {
            Browser.openUrl(activity, url);
        } catch (Throwable e) {
            open(activity, url);
        }
    }

    /**
     * Starts an external ACTION_VIEW intent. If that throws, for example when no app handles the
     * link, the in-app browser is tried. If both fail, the error is only logged.
     */
    private static void open(Activity activity, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Throwable e) {
            // fall back to Telegram's own browser
            try {
                Browser.openUrl(activity, url);
            } catch (Throwable inner) {
                Logger.e(inner);
            }
        }
    }

    /**
     * Callback for fetch, always invoked on the UI thread. It receives null when no release was
     * found.
     */
    private interface Result {
        void onResult(Release release);
    }
}
