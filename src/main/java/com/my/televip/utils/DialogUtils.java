/*
 * Builds a single-choice list dialog from custom rows inside the app's alert dialog, marking the
 * row at checkedItem. Tapping a row dismisses the dialog and then reports that row's index to the
 * listener. The only button is Cancel, which just closes the dialog. When subtitles are given,
 * bold headers are inserted before matching rows and the list is wrapped in a scroll view.
 */
package com.my.televip.utils;

import static com.my.televip.application.AndroidUtilities.dp;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.my.televip.language.Translator;
import com.my.televip.settings.ui.ChoiceRowView;
import com.my.televip.virtuals.ActionBar.AlertDialog;
import com.my.televip.virtuals.Theme;

public final class DialogUtils {

    private DialogUtils() {
    }

    /**
     * Passes no subtitles, so the list is added to the dialog without a scroll view.
     */
    public static Dialog createSingleChoiceDialog(Activity activity, String[] items, String title, int checkedItem, DialogInterface.OnClickListener listener) {
        return createSingleChoiceDialog(activity, items, null, title, checkedItem, listener);
    }

    /**
     * Single-choice dialog. {@code subtitles}, when given, puts a header above each
     * row that has one, and the list becomes scrollable.
     */
    public static Dialog createSingleChoiceDialog(Activity activity, String[] items, String[] subtitles, String title, int checkedItem, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog(activity);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);

        // Read once, and applied to every header's layout and text direction.
        boolean rtl = Translator.isRTL();

        for (int i = 0; i < items.length; i++) {
            // subtitles may be shorter than items or contain nulls. Such rows simply get no
            // header.
            if (subtitles != null && i < subtitles.length && subtitles[i] != null) {
                TextView header = new TextView(activity);
                header.setText(subtitles[i]);
                header.setTextColor(Theme.getTextBlueColor());
                header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                header.setTypeface(Typeface.DEFAULT_BOLD);
                header.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                header.setLayoutDirection(rtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
                header.setTextDirection(rtl ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
                header.setPaddingRelative(dp(22), dp(14), dp(22), dp(4));
                list.addView(header);
            }

            ChoiceRowView row = new ChoiceRowView(activity);
            // Widen the row's horizontal padding
            row.setPadding(row.getPaddingLeft() + dp(4), 0, row.getPaddingRight() + dp(4), 0);
            row.setColors(Theme.getTextColor(), Theme.getTextBlueColor());
            // If checkedItem matches no index, for example -1, no row is marked.
            row.set(items[i], i == checkedItem);

            int which = i;
            row.setOnClickListener(v -> {
                // The dialog is dismissed before the listener runs. The listener receives null
                // instead of a DialogInterface, so it must not rely on that argument.
                dialog.getDismissRunnable().run();
                listener.onClick(null, which);
            });

            list.addView(row);
        }

        View content = list;

        // Any non-null subtitles array, even an empty one, makes the list scrollable.
        if (subtitles != null) {
            ScrollView scroll = new ScrollView(activity);
            scroll.setVerticalScrollBarEnabled(false);
            scroll.addView(list);
            content = scroll;
        }

        dialog.setTitle(title);
        dialog.setView(content);
        dialog.setPositiveButton(Translator.get("Cancel"), null);

        return dialog.create();
    }

}
