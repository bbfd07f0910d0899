package com.my.televip.logging;

import android.util.Log;

import de.robv.android.xposed.XposedBridge;

/**
 * The module's log: every line goes to the Android log and to the framework's log. Logging never
 * throws, so a caller's catch block can always log.
 */
public final class Logger {
    private static final String TAG = "TeleVip";

    private Logger() {}

    public static void e(Throwable error) {
        try {
            // getStackTraceString is also inside the try, so nothing from it reaches the caller.
            write(Log.ERROR, Log.getStackTraceString(error));
        } catch (Throwable ignored) {}
    }

    public static void w(String text) {
        write(Log.WARN, text);
    }

    public static void l(String text) {
        write(Log.INFO, text);
    }

    private static void write(int priority, String text) {
        try {
            // valueOf turns null into the text "null" rather than passing null to the Android log.
            Log.println(priority, TAG, String.valueOf(text));
        } catch (Throwable ignored) {}
        // Each sink has its own try, so a failing Android log still reaches the framework log.
        try {
            XposedBridge.log(TAG + ": " + text);
        } catch (Throwable ignored) {}
    }
}
