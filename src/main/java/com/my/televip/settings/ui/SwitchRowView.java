/*
 * Lays out one settings row: a title and an optional description in a weighted text column beside
 * a fixed-size ToggleView. The order and padding follow the layout direction, which is read once
 * at construction. Callers fill the row with set, which updates the toggle without animation, and
 * use setChecked for animated user changes. Presses are forwarded to the toggle's pressed look
 * while normal click handling continues, an optional hairline divider is drawn in onDraw, and
 * accessibility reports the row as a checkable Switch carrying the toggle's state.
 */
package com.my.televip.settings.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.my.televip.application.AndroidUtilities;
import com.my.televip.language.Translator;

/**
 * A labelled switch row: title + description on one side, the {@link ToggleView} on the other.
 * Mirrors the layout direction for RTL and exposes a {@code Switch} accessibility node so
 * TalkBack announces "on/off" correctly.
 */
public final class SwitchRowView extends LinearLayout {

    private final SettingsPalette palette;
    private final LinearLayout texts;
    private final TextView title;
    private final TextView subtitle;
    private final ToggleView toggle;
    private final Paint dividerPaint;
    /**
     * Direction is fixed at construction, so a row keeps the order and divider placement it was
     * built with.
     */
    private final boolean rtl;
    private boolean divider;

    public SwitchRowView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        palette = SettingsPalette.get();
        setMinimumHeight(AndroidUtilities.dp(60f));
        // Start padding is 20dp and end padding 18dp; in RTL these sides are swapped below.
        setPadding(AndroidUtilities.dp(20f), AndroidUtilities.dp(12f),
                AndroidUtilities.dp(18f), AndroidUtilities.dp(12f));
        boolean isRTL = Translator.isRTL();
        rtl = isRTL;
        int gravity = isRTL ? Gravity.RIGHT : Gravity.LEFT;

        texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);

        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        title.setTextColor(palette.onSurface);
        title.setGravity(gravity);
        texts.addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        subtitle = new TextView(context);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.5f);
        subtitle.setTextColor(palette.onSurfaceVariant);
        subtitle.setGravity(gravity);
        subtitle.setPadding(0, AndroidUtilities.dp(2f), 0, 0);
        subtitle.setLineSpacing(AndroidUtilities.dp(1f), 1f);
        texts.addView(subtitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        toggle = new ToggleView(context, isRTL);
        LayoutParams toggleParams = new LayoutParams(ToggleView.widthPx(), ToggleView.heightPx());
        // Zero width with weight 1 lets the text column take all the space the toggle and its 16dp
        // margin leave.
        LayoutParams textsParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        // In RTL the toggle is added first so it sits on the left, with its gap on its right side,
        // facing the text.
        if (isRTL) {
            setPadding(AndroidUtilities.dp(18f), getPaddingTop(),
                    AndroidUtilities.dp(20f), getPaddingBottom());
            toggleParams.rightMargin = AndroidUtilities.dp(16f);
            addView(toggle, toggleParams);
            addView(texts, textsParams);
        } else {
            toggleParams.leftMargin = AndroidUtilities.dp(16f);
            addView(texts, textsParams);
            addView(toggle, toggleParams);
        }

        dividerPaint = new Paint();
        dividerPaint.setColor(palette.divider);
        // Needed so onDraw runs for this LinearLayout and the divider appears.
        setWillNotDraw(false);
        setClickable(true);
        setFocusable(true);
    }

    public void set(CharSequence title, CharSequence description, boolean checked) {
        this.title.setText(title);
        subtitle.setText(description);
        // A null or empty description hides the subtitle, leaving only the title in the text
        // column.
        subtitle.setVisibility((description == null || description.length() == 0) ? GONE : VISIBLE);
        // Set without animation, so a rebound row shows its state at once.
        toggle.setChecked(checked, false);
    }

    public void setChecked(boolean checked) {
        toggle.setChecked(checked, true);
    }

    public boolean isChecked() {
        return toggle.isChecked();
    }

    /** True when a horizontal touch lands on the toggle area (right in LTR, left in RTL). */
    public boolean onSwitchSide(float x) {
        // The toggle zone reaches 80dp in from the toggle's edge; at 3x density on a 1080px row it
        // is x >= 840 in LTR and x <= 240 in RTL.
        int half = AndroidUtilities.dp(80f);
        return rtl ? x <= half : x >= getWidth() - half;
    }

    public void setDivider(boolean divider) {
        // A palette divider color of 0 turns dividers off, whatever callers request.
        this.divider = divider && palette.divider != 0;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                toggle.setPressedLook(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                toggle.setPressedLook(false);
                break;
            default:
                break;
        }
        // The superclass still gets the event, so clicks and the pressed state work as usual.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!divider) {
            return;
        }
        // In LTR the line starts under the text, leaving the start padding blank, and runs to the
        // far edge; in RTL it runs from 0 to the text column's right edge.
        int start = rtl ? 0 : texts.getLeft();
        int end = rtl ? texts.getRight() : getWidth();
        // One pixel high, along the bottom edge.
        canvas.drawRect(start, getHeight() - 1, end, getHeight(), dividerPaint);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Reporting the Switch class makes TalkBack treat the row as a switch, with the checked
        // state read from the toggle.
        info.setClassName(Switch.class.getName());
        info.setCheckable(true);
        info.setChecked(toggle.isChecked());
    }
}
