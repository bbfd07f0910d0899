package com.my.televip.settings.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.my.televip.application.AndroidUtilities;
import com.my.televip.language.Translator;
import com.my.televip.virtuals.Theme;

/**
 * One tappable option in a list of choices: a radio mark on the leading edge,
 * followed by a label and an optional second line of hint.
 *
 * <p>Layout and text direction come from the app locale and are set by hand on
 * the row and on both text views.
 *
 * <p>The ring and the dot of the mark follow a fraction that blends between the
 * idle and the chosen tone.
 */
public final class ChoiceRowView extends LinearLayout {
    private final TextView label;
    private final TextView detail;
    private final Mark mark;

    public ChoiceRowView(Context context) {
        super(context);
        boolean rtl = Translator.isRTL();
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Setting the direction here makes the relative padding, the start margin and START
        // gravity below resolve to the user's direction.
        setLayoutDirection(rtl ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
        setMinimumHeight(dp(50));
        setPaddingRelative(dp(18), 0, dp(21), 0);

        mark = new Mark(context);
        int markSize = dp(22);
        addView(mark, new LayoutParams(markSize, markSize));

        LinearLayout text = new LinearLayout(context);
        text.setOrientation(VERTICAL);
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setPadding(0, dp(10), 0, dp(10));

        label = new TextView(context);
        label.setTextColor(Theme.getTextColor());
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Start-anchored, which the row's layout direction maps to the leading edge.
        label.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // The text direction is pinned to the app locale rather than inherited.
        label.setTextDirection(rtl ? TEXT_DIRECTION_RTL : TEXT_DIRECTION_LTR);
        text.addView(label, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        detail = new TextView(context);
        // Secondary text: the translucent form of the primary colour, so it reads
        // softer on either palette without being handed its own.
        detail.setTextColor(ColorUtils.setAlphaComponent(Theme.getTextColor(), 153));
        detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        detail.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // Same direction as the label.
        detail.setTextDirection(rtl ? TEXT_DIRECTION_RTL : TEXT_DIRECTION_LTR);
        detail.setPadding(0, dp(2), 0, 0);
        detail.setVisibility(GONE);
        text.addView(detail, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LayoutParams textParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        textParams.setMarginStart(dp(11));
        addView(text, textParams);
    }

    /**
     * @param idle   the unselected mark's tone.
     * @param chosen the selected mark's tone.
     */
    public void setColors(int idle, int chosen) {
        mark.idle = idle;
        mark.chosen = chosen;
        mark.invalidate();
    }

    /**
     * The text up to the first newline is the label; whatever follows it is shown
     * as the hint line.
     */
    public void set(CharSequence text, boolean checked) {
        String raw = text == null ? "" : text.toString();
        int split = raw.indexOf('\n');
        // Only the first newline splits the text; any later newlines stay inside the hint.
        label.setText(split < 0 ? raw : raw.substring(0, split));
        // A newline at the very end gives an empty hint line that is still VISIBLE.
        detail.setText(split < 0 ? "" : raw.substring(split + 1));
        detail.setVisibility(split < 0 ? GONE : VISIBLE);
        // Never animated from here, so rebinding a recycled row jumps straight to its state.
        mark.setChecked(checked, false);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Announced as a checkable radio button.
        info.setClassName("android.widget.RadioButton");
        info.setCheckable(true);
        info.setChecked(mark.checked);
    }

    private static int dp(float value) {
        return AndroidUtilities.dp(value);
    }

    /** A ring with a dot that grows in as the mark blends towards the chosen tone. */
    private static final class Mark extends View {
        private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int idle;
        private int chosen;
        private boolean checked;
        private float fill;
        private ValueAnimator animator;

        Mark(Context context) {
            super(context);
            ring.setStyle(Paint.Style.STROKE);
            ring.setStrokeWidth(dp(2));
        }

        void setChecked(boolean value, boolean animated) {
            // Repeating the current state does nothing, so a running animation toward it is not
            // restarted.
            if (checked == value) return;
            checked = value;
            // Cancelling first stops an older animator from writing fill after the new target has
            // been set.
            if (animator != null) animator.cancel();
            float target = value ? 1f : 0f;
            // A detached view would not draw the frames, so the target value is applied at once.
            if (!animated || !isAttachedToWindow()) {
                fill = target;
                invalidate();
                return;
            }
            // Starts from the current fill, so a reversal partway through continues from where the
            // mark is.
            animator = ValueAnimator.ofFloat(fill, target).setDuration(200);
            animator.addUpdateListener(a -> {
                fill = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // fill runs from 0 to 1 and blends both the ring and the dot between the idle and
            // chosen tones.
            int tone = ColorUtils.blendARGB(idle, chosen, fill);
            ring.setColor(tone);
            dot.setColor(tone);
            float cx = getWidth() / 2f, cy = getHeight() / 2f;
            // The ring's outer edge sits at 10 dp, inside the 22 dp mark; the dot grows to a 5 dp
            // radius.
            canvas.drawCircle(cx, cy, dp(10) - ring.getStrokeWidth() / 2f, ring);
            if (fill > 0f) canvas.drawCircle(cx, cy, dp(5) * fill, dot);
        }
    }
}
