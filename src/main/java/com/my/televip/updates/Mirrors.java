package com.my.televip.updates;

import com.my.televip.logging.Logger;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Where the repository's files, the release APKs and the release posts are found.
 */
public final class Mirrors {
    private static final String REPO = "example-owner/example-repo";
    private static final String CHANNEL = "example_channel";
    /**
     * 15 s, applied to connecting and to reading separately.
     */
    private static final int TIMEOUT = 15_000;

    private Mirrors() {}

    /** A file of the repository's main branch, on each mirror in the order to try. */
    public static List<String> repoFile(String name) {
        // The jsDelivr mirror comes first and raw.githubusercontent.com second.
        return Arrays.asList(
                "https://cdn.jsdelivr.net/gh/" + REPO + "@main/" + name,
                "https://raw.githubusercontent.com/" + REPO + "/main/" + name);
    }

    /** The release's APK, on each host in the order to try. */
    public static List<String> apkUrls(String version) {
        // For example, version "2.3" gives "v2.3/app-release.apk".
        String file = "v" + version + "/app-release.apk";
        return Arrays.asList(
                "https://github.com/" + REPO + "/releases/download/" + file,
                "https://cdn.jsdelivr.net/gh/" + REPO + "@release/" + file);
    }

    /** The first link that answers 200, or null. */
    public static String firstReachable(List<String> urls) {
        for (String url : urls) {
            HttpURLConnection connection = null;
            try {
                connection = open(url);
                // HEAD checks that the file is reachable without downloading the APK.
                connection.setRequestMethod("HEAD");
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) return url;
            } catch (Throwable e) {
                Logger.w("Update: " + url + " unreachable (" + e + ")");
            } finally {
                if (connection != null) connection.disconnect();
            }
        }
        return null;
    }

    /** The channel's post that names the version, from the channel's public page, or null. */
    public static String telegramPost(String version) {
        HttpURLConnection connection = null;
        try {
            connection = open("https://t.me/s/" + CHANNEL);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            String page = UpdateCheck.read(connection.getInputStream());
            // Each post starts with its data-post attribute, oldest first; the newest post naming
            // the version wins.
            String[] posts = page.split("data-post=\"" + CHANNEL + "/");
            String found = null;
            for (int i = 1; i < posts.length; i++) {
                // The post id comes right after the split prefix. For example, a piece starting
                // with 123" gives "123".
                Matcher id = Pattern.compile("^(\\d+)\"").matcher(posts[i]);
                // The version is matched as a plain substring anywhere in the post's text.
                if (id.find() && posts[i].contains(version)) found = "https://t.me/" + CHANNEL + "/" + id.group(1);
            }
            return found;
        } catch (Throwable e) {
            Logger.w("Update: the channel is unreachable (" + e + ")");
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * The caller must disconnect the returned connection.
     */
    static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setUseCaches(false);
        connection.setRequestProperty("User-Agent", "Re-TeleVIP");
        return connection;
    }
}
