/*
 * Wraps a platform AlertDialog.Builder so dialogs follow the host theme. The constructor picks a
 * light or dark alert style, titles and messages are tinted with the theme text color, and button
 * listeners come from Click tokens made by click(). create() builds the dialog and leaves styling
 * to show time, when paint() sets a rounded inset background, the layout direction, blue flat
 * buttons and the button order. Setters only affect dialogs built by later create() calls, since
 * each create reads the builder's current state.
 */
package com.my.televip.virtuals.ActionBar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.RippleDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.my.televip.application.AndroidUtilities;
import com.my.televip.language.Translator;
import com.my.televip.logging.Logger;
import com.my.televip.virtuals.Theme;

public class AlertDialog {

    @FunctionalInterface
    public interface OnClick {
        void onClick();
    }

    /**
     * Opaque holder for a callback, so buttons take their listener as a plain Object; listener()
     * unwraps it and turns any other object into no listener.
     */
    public static final class Click {
        final OnClick action;
        Click(OnClick action) {
            this.action = action;
        }
    }

    /**
     * Returns Object so the result can go straight into the set*Button methods; passing anything
     * not made here leaves that button without a click action.
     */
    public static Object click(OnClick action) {
        return new Click(action);
    }

    private final android.app.AlertDialog.Builder builder;
    /**
     * Last dialog made by create(). getDismissRunnable reads it when run, not when obtained, so a
     * runnable taken before show() still dismisses the dialog shown afterwards, and a dialog
     * replaced by a second create() is no longer reachable from it.
     */
    private Dialog created;

    public AlertDialog(Context context) {
        this.builder = new android.app.AlertDialog.Builder(
                context,
                isLight()
                        ? android.R.style.Theme_DeviceDefault_Light_Dialog_Alert
                        : android.R.style.Theme_DeviceDefault_Dialog_Alert);
    }

    public void setTitle(CharSequence title) {
        this.builder.setTitle(tinted(title));
    }

    public void setView(View view) {
        this.builder.setView(view);
    }

    public void setMessage(CharSequence message) {
        this.builder.setMessage(tinted(message));
    }

    public void setPositiveButton(CharSequence text, Object listener) {
        this.builder.setPositiveButton(text, listener(listener));
    }

    public void setNegativeButton(CharSequence text, Object listener) {
        this.builder.setNegativeButton(text, listener(listener));
    }

    public void setNeutralButton(CharSequence text, Object listener) {
        this.builder.setNeutralButton(text, listener(listener));
    }

    public void show() {
        Dialog dialog = create();
        dialog.show();
    }

    public Dialog create() {
        android.app.AlertDialog dialog = this.builder.create();
        // Styling waits for the show callback because getButton and the window content are only
        // populated once the dialog has built its views.
        dialog.setOnShowListener(d -> paint(dialog));
        this.created = dialog;
        return dialog;
    }

    public Runnable getDismissRunnable() {
        return () -> {
            Dialog dialog = this.created;
            if (dialog != null) dialog.dismiss();
        };
    }

    /**
     * Any failure reading the theme is logged and falls back to the light dialog style.
     */
    private static boolean isLight() {
        try {
            return Theme.isLight();
        } catch (Throwable e) {
            Logger.e(e);
            return true;
        }
    }

    /**
     * Null passes through unchanged; otherwise one color span covers the whole text, e.g. "Hi"
     * gets a span from 0 to 2. On failure the untinted text is returned.
     */
    private static CharSequence tinted(CharSequence text) {
        if (text == null) return null;
        try {
            SpannableString spannable = new SpannableString(text);
            spannable.setSpan(
                    new ForegroundColorSpan(Theme.getTextColor()),
                    0,
                    spannable.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            return spannable;
        } catch (Throwable e) {
            Logger.e(e);
            return text;
        }
    }

    /**
     * All steps share one try, so a throw midway leaves the later steps undone, e.g. a background
     * already set but buttons unstyled.
     */
    private static void paint(android.app.AlertDialog dialog) {
        try {
            Window window = dialog.getWindow();
            if (window != null) {
                GradientDrawable background = new GradientDrawable();
                background.setColor(Theme.getBackgroundWhiteOrBlueColor());
                background.setCornerRadius(AndroidUtilities.dp(14.0F));
                // A 16dp inset on every side leaves a transparent margin around the 14dp rounded
                // card.
                window.setBackgroundDrawable(new InsetDrawable(background, AndroidUtilities.dp(16.0F)));

                View content = window.findViewById(android.R.id.content);
                // 1 and 0 are the View RTL and LTR layout direction values.
                if (content != null) content.setLayoutDirection(Translator.isRTL() ? 1 : 0);
            }

            int blue = Theme.getTextBlueColor();
            for (int whichId : new int[]{android.app.AlertDialog.BUTTON_POSITIVE,
                                         android.app.AlertDialog.BUTTON_NEGATIVE,
                                         android.app.AlertDialog.BUTTON_NEUTRAL}) {
                Button button = dialog.getButton(whichId);
                if (button == null) continue;
                button.setBackground(textButtonBackground(blue));
                // Removing the state list animator keeps the buttons flat, with no pressed
                // elevation animation.
                button.setStateListAnimator(null);
                button.setTextColor(blue);
            }

            // The positive button is only used to reach the row holding all the buttons.
            mirrorButtons(dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        } catch (Throwable e) {
            Logger.e(e);
        }
    }

    private static Drawable textButtonBackground(int textColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(0xFFFFFFFF);
        shape.setCornerRadius(AndroidUtilities.dp(8.0F));
        // Keeps the RGB of the text color and forces alpha to 0x33, e.g. 0xFF2196F3 becomes
        // 0x332196F3, a faint ripple in the button's hue.
        ColorStateList ripple = ColorStateList.valueOf((textColor & 0x00FFFFFF) | 0x33000000);
        // No content layer and the rounded shape as mask, so only the ripple shows, clipped to 8dp
        // corners.
        return new RippleDrawable(ripple, null, shape);
    }

    private static void mirrorButtons(Button leftButton) {
        if (leftButton == null || !(leftButton.getParent() instanceof LinearLayout)) return;
        LinearLayout row = (LinearLayout) leftButton.getParent();

        boolean rtl = Translator.isRTL();
        if (row.getOrientation() != LinearLayout.HORIZONTAL) return;
        // Reorders only when the row's direction differs from the translator's. If they already
        // agree, or the row was reversed at an earlier show (reversing leaves its direction as it
        // was), children stay put, so repeated shows don't flip the order back and forth.
        if ((row.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) == rtl || Boolean.TRUE.equals(row.getTag())) return;

        // Children are copied out first because removeAllViews would invalidate the indexes used
        // to re-add them.
        int count = row.getChildCount();
        View[] children = new View[count];
        for (int i = 0; i < count; i++) children[i] = row.getChildAt(i);

        row.removeAllViews();
        // Re-adding in reverse index order flips the row, e.g. children A, B, C become C, B, A.
        for (int i = count - 1; i >= 0; i--) row.addView(children[i]);
        // Marks the row as already reversed so the check above skips it on later shows.
        row.setTag(Boolean.TRUE);
    }

    /**
     * Null or any non-Click object yields a null listener.
     */
    private static DialogInterface.OnClickListener listener(Object listener) {
        if (!(listener instanceof Click)) return null;
        OnClick action = ((Click) listener).action;
        return (dialog, which) -> run(action);
    }

    /**
     * Exceptions from the callback are logged instead of escaping the click handler.
     */
    private static void run(OnClick action) {
        try {
            action.onClick();
        } catch (Throwable e) {
            Logger.e(e);
        }
    }
}
