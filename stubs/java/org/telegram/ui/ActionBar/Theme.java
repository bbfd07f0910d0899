// Stand-in for the messenger client's theme (not the client): a day and a night set of colours
// and the paint chat times are drawn with.
package org.telegram.ui.ActionBar;

import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextPaint;

public class Theme {
    public static final int key_windowBackgroundWhiteBlackText = 0;
    public static final int key_windowBackgroundWhiteBlueText = 1;
    public static final int key_windowBackgroundWhite = 2;
    public static final int key_windowBackgroundWhiteGrayIcon = 3;
    private static final int[] DAY = {0xFF222222, 0xFF2F7FC8, 0xFFFFFFFF, 0xFF8A8A8A};
    private static final int[] NIGHT = {0xFFF2F2F2, 0xFF6AB7F5, 0xFF1D2733, 0xFF9BA3AB};

    /** Whether the night colours are in use. */
    public static boolean dark;
    public static final TextPaint chat_timePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    static {
        chat_timePaint.setTextSize(12 * Resources.getSystem().getDisplayMetrics().density);
    }

    public static boolean isCurrentThemeDark() {
        return dark;
    }

    public static int getColor(int key) {
        return (dark ? NIGHT : DAY)[key];
    }
}
