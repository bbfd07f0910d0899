package com.my.televip.application;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

public final class AndroidUtilities {
    /**
     * Created at class load on the main looper, so posted runnables run on the UI thread whichever
     * thread posts them.
     */
    private static final Handler UI = new Handler(Looper.getMainLooper());

    private AndroidUtilities() {}

    /** Density-independent pixels to pixels, rounded up; 0 stays 0. */
    public static int dp(float value) {
        if (value == 0) return 0;
        // Uses the system density and rounds up: at density 2.75, 10 dp is 27.5 and becomes 28.
        return (int) Math.ceil(Resources.getSystem().getDisplayMetrics().density * value);
    }

    public static int dp(int value) {
        return dp((float) value);
    }

    public static void runOnUIThread(Runnable runnable) {
        runOnUIThread(runnable, 0);
    }

    public static void runOnUIThread(Runnable runnable, long delayMs) {
        // Even a zero delay posts, so the runnable runs later, never inline.
        if (delayMs == 0) UI.post(runnable);
        else UI.postDelayed(runnable, delayMs);
    }
}
