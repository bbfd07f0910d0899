/*
 * Wraps one private SharedPreferences file for the module's settings, looked up from the context
 * that ApplicationLoaderHook stores. Every getter and setter fetches the preferences anew, so
 * calls start working once that context is set, with no setup call of their own.
 */
package com.my.televip.Configs;

import android.content.Context;
import android.content.SharedPreferences;

import com.my.televip.application.ApplicationLoaderHook;

/**
 * The module's own settings, kept in SharedPreferences of the client's context. Before the client's
 * Application exists, reads give their defaults and writes are dropped.
 */
public final class ConfigPreferences {
    private static final String NAME = "TeleVipConfig";

    private ConfigPreferences() {}

    private static SharedPreferences prefs() {
        // Null until the client's Application onCreate has run, which is what turns every read
        // into its default.
        Context context = ApplicationLoaderHook.getApplicationContext();
        return context == null ? null : context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean def) {
        SharedPreferences prefs = prefs();
        return prefs == null ? def : prefs.getBoolean(key, def);
    }

    public static int getInt(String key, int def) {
        SharedPreferences prefs = prefs();
        return prefs == null ? def : prefs.getInt(key, def);
    }

    public static long getLong(String key) {
        SharedPreferences prefs = prefs();
        return prefs == null ? 0 : prefs.getLong(key, 0);
    }

    public static String getString(String key) {
        SharedPreferences prefs = prefs();
        // With no context or no stored value the result is null, which Translator treats as no
        // picked language.
        return prefs == null ? null : prefs.getString(key, null);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences prefs = prefs();
        // apply() updates the in-memory values at once and writes the file in the background, so a
        // read right after sees the new value but a process killed at once may lose it.
        if (prefs != null) prefs.edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) prefs.edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) prefs.edit().putLong(key, value).apply();
    }

    public static void putString(String key, String value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) prefs.edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        SharedPreferences prefs = prefs();
        if (prefs != null) prefs.edit().remove(key).apply();
    }
}
