package com.my.televip.updates;

import com.my.televip.Configs.ConfigPreferences;
import com.my.televip.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Which client versions were tested with this module version and which break it, from the
 * repository's compat.json, fetched at most once a week and kept in the settings.
 */
public final class ClientCompat {

    public enum Verdict {TESTED, BROKEN, UNKNOWN}

    private static final String LIST = "ClientCompatList";
    private static final String LAST_FETCH = "ClientCompatLast";
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
     */
    private static final long WEEK = 7L * 24 * 60 * 60 * 1000;

    private ClientCompat() {}

    /** Fetches the list in the background unless it was fetched in the last week. */
    public static void refreshWeekly() {
        long now = System.currentTimeMillis();
        long last = ConfigPreferences.getLong(LAST_FETCH);
        // A clock set earlier than the last fetch makes now < last, so the list is fetched again
        // instead of waiting up to a week.
        if (now - last < WEEK && now >= last) return;
        Thread thread = new Thread(() -> {
            for (String url : Mirrors.repoFile("compat.json")) {
                HttpURLConnection connection = null;
                try {
                    connection = Mirrors.open(url);
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) continue;
                    String list = UpdateCheck.read(connection.getInputStream());
                    // The text is parsed only to check it. Invalid JSON throws, the stored list
                    // stays, and the next mirror is tried.
                    new JSONObject(list);
                    ConfigPreferences.putString(LIST, list);
                    // The time is saved only on success, so a round where every mirror fails is
                    // retried on the next call.
                    ConfigPreferences.putLong(LAST_FETCH, now);
                    return;
                } catch (Throwable e) {
                    Logger.w("Client compatibility: " + url + " failed (" + e + ")");
                } finally {
                    if (connection != null) connection.disconnect();
                }
            }
        }, "TeleVip - ClientCompat");
        // As a daemon, the thread doesn't keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    /** The verdict on a client version for this module version; UNKNOWN without a list or version. */
    public static Verdict verdict(String version) {
        String list = ConfigPreferences.getString(LIST);
        if (version == null || list == null) return Verdict.UNKNOWN;
        try {
            // The list is keyed by the installed module version, each entry holding "broken" and
            // "tested" arrays.
            JSONObject module = new JSONObject(list).optJSONObject(UpdateCheck.installedVersion());
            if (module == null) return Verdict.UNKNOWN;
            // "broken" is checked first, so a version listed in both arrays counts as BROKEN.
            if (contains(module.optJSONArray("broken"), version)) return Verdict.BROKEN;
            if (contains(module.optJSONArray("tested"), version)) return Verdict.TESTED;
        } catch (Throwable e) {
            Logger.e(e);
        }
        return Verdict.UNKNOWN;
    }

    private static boolean contains(JSONArray versions, String version) {
        for (int i = 0; versions != null && i < versions.length(); i++) {
            // The match is exact: "10.1" does not match "10.1.0".
            if (version.equals(versions.optString(i))) return true;
        }
        return false;
    }
}
