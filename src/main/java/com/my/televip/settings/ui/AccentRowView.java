package com.my.televip.settings.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.SweepGradient;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.my.televip.application.AndroidUtilities;
import com.my.televip.language.Translator;

import java.util.function.IntConsumer;

/**
 * The accent picker row: a title, an explanatory line, and a horizontal strip of
 * colour circles.
 *
 * <p>The prepared accents sit next to a rainbow "custom" circle. An applied accent
 * that is not one of the prepared ones takes the place of the custom circle, so it
 * stays visible and marked as chosen.
 *
 * <p>In a right-to-left language the circles are placed right-to-left and the
 * scroll position is set to match once the strip has been measured.
 */
public final class AccentRowView extends LinearLayout {

    private final boolean rtl;

    private final SettingsPalette palette = SettingsPalette.get();

    private final TextView title;
    private final TextView subtitle;
    private final HorizontalScrollView scroller;
    private final LinearLayout swatches;

    public AccentRowView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        // The title and description follow the user's direction. The heading row is
        // a vertical stack, so position is expressed through gravity.
        rtl = Translator.isRTL();
        int align = rtl ? Gravity.RIGHT : Gravity.LEFT;
        setPadding(0, dp(12), 0, dp(12));

        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTextColor(palette.onSurface);
        title.setGravity(align);
        title.setPadding(dp(20), 0, dp(20), 0);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        subtitle = new TextView(context);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.5f);
        subtitle.setTextColor(palette.onSurfaceVariant);
        subtitle.setGravity(align);
        subtitle.setPadding(dp(20), dp(2), dp(20), 0);
        addView(subtitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        scroller = new HorizontalScrollView(context);
        scroller.setHorizontalScrollBarEnabled(false);
        scroller.setOverScrollMode(OVER_SCROLL_NEVER);
        scroller.setClipToPadding(false);
        scroller.setPadding(dp(14), 0, dp(14), 0);
        swatches = new LinearLayout(context);
        swatches.setOrientation(LinearLayout.HORIZONTAL);
        scroller.addView(swatches, new HorizontalScrollView.LayoutParams(
                HorizontalScrollView.LayoutParams.WRAP_CONTENT, HorizontalScrollView.LayoutParams.WRAP_CONTENT));
        LayoutParams scrollerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        scrollerParams.topMargin = dp(10);
        addView(scroller, scrollerParams);
    }

    /**
     * Populates the row. A selected accent that is neither the system accent nor a
     * prepared one is shown in the custom circle's place.
     *
     * @param accents  the prepared accents, in display order.
     * @param selected the applied accent, or 0 for the system accent.
     * @param onClick  invoked with the chosen accent, or {@link #CUSTOM}
     *                 for the custom circle.
     */
    public void set(CharSequence label, CharSequence hint, int[] accents, int selected, IntConsumer onClick) {
        title.setText(label);
        subtitle.setText(hint);
        subtitle.setVisibility(hint == null || hint.length() == 0 ? GONE : VISIBLE);
        swatches.removeAllViews();

        int size = dp(44);
        // A non-zero selection is assumed to be one-off until it is found among the prepared
        // accents; zero is the system accent and never takes the custom circle's place.
        boolean oneOff = selected != 0;
        for (int accent : accents) {
            if (accent == selected) oneOff = false;
        }

        // The prepared circles in display order, with the custom one last. In an RTL
        // user interface they read from right to left; the order inside the array
        // stays left-to-right.
        final int[] all = new int[accents.length + 1];
        System.arraycopy(accents, 0, all, 0, accents.length);
        all[accents.length] = CUSTOM;

        // Counts in placement order, not array order, so in RTL it matches the child index inside
        // the strip used by the scroll step below.
        int selectedIndex = 0;
        for (int i = 0; i < all.length; i++) {
            // In RTL the array is walked from its end, so the custom circle is added first and
            // lands at child index 0.
            int accent = all[rtl ? all.length - 1 - i : i];
            boolean isCustom = accent == CUSTOM;
            // The custom circle is checked only for a one-off selection; a prepared circle is
            // checked only on an exact ARGB match, alpha included.
            boolean checked = isCustom ? oneOff : accent == selected;
            // A one-off accent is drawn with its own colour in the custom slot, but the click
            // below still reports CUSTOM, because the lambda captures the array value and not the
            // drawn colour.
            Swatch circle = new Swatch(getContext(), isCustom ? (oneOff ? selected : CUSTOM) : accent, checked);
            if (checked) selectedIndex = i;
            // The mark is the check alone, but the circle is blind without a word
            // for what it is.
            circle.setContentDescription(isCustom || accent == 0
                    ? title.getText() : String.format("#%06X", 0xFFFFFF & accent));
            // The system circle reports 0 and the custom circle reports CUSTOM, whatever colour it
            // shows.
            circle.setOnClickListener(v -> onClick.accept(accent));
            LayoutParams params = new LayoutParams(size, size);
            params.leftMargin = params.rightMargin = dp(4);
            swatches.addView(circle, params);
        }

        // Once the strip has been measured, centre the chosen circle as far as the
        // strip allows. In RTL the last circle is scrolled fully to the far end.
        int checkedIndex = selectedIndex;
        // Posted so the scroll runs after layout; before it, the child positions and the strip
        // width are still 0.
        scroller.post(() -> {
            int count = swatches.getChildCount();
            if (count == 0) return;
            View checkedChild = swatches.getChildAt(checkedIndex);
            // Centres the chosen child: with a 360 px viewport and a 132 px child at left 264, x =
            // 264 - (360 - 132) / 2 = 150.
            int x = checkedChild.getLeft() - (scroller.getWidth() - checkedChild.getWidth()) / 2;
            // Asks for the full strip width; scrollTo clamps it to the last reachable offset.
            if (rtl && checkedIndex == count - 1) x = swatches.getWidth();
            // Negative offsets come from circles near the start and are clamped to 0.
            scroller.scrollTo(Math.max(0, x), 0);
        });
    }

    private static int dp(float value) {
        return AndroidUtilities.dp(value);
    }

    /** A flat circle with a ring and a check when chosen; the rainbow when custom. */
    private final class Swatch extends View {
        private final int color;
        private final boolean checked;
        private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mark = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path stroke = new Path();

        Swatch(Context context, int color, boolean checked) {
            super(context);
            this.color = color;
            this.checked = checked;
            ring.setStyle(Paint.Style.STROKE);
            ring.setStrokeWidth(dp(2.5f));
            ring.setColor(palette.onSurface);
            mark.setStyle(Paint.Style.STROKE);
            mark.setStrokeWidth(dp(2.2f));
            mark.setStrokeCap(Paint.Cap.ROUND);
            mark.setStrokeJoin(Paint.Join.ROUND);
            setClickable(true);
            setFocusable(true);
            setBackground(SettingsCells.rowRipple());
            // The ripple background is clipped to the circle, so touch feedback does not show as a
            // square.
            setClipToOutline(true);
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                }
            });
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = getWidth() / 2f, cy = getHeight() / 2f;
            // The body shrinks by a further 3 dp when checked, which leaves room for the ring at
            // the outer edge.
            float radius = Math.min(cx, cy) - dp(checked ? 6 : 3);

            if (color == CUSTOM) {
                // Built on each draw because this path is taken only for the custom circle.
                Paint rainbow = new Paint(Paint.ANTI_ALIAS_FLAG);
                rainbow.setStyle(Paint.Style.STROKE);
                rainbow.setStrokeWidth(dp(3f));
                rainbow.setShader(new SweepGradient(cx, cy, ANCHOR_RAMP, null));
                // Inset by half the stroke so the rainbow ring stays inside the radius the solid
                // body would use.
                canvas.drawCircle(cx, cy, radius - rainbow.getStrokeWidth() / 2f, rainbow);
                // A plus sign where there is no colour to show.
                mark.setColor(palette.onSurface);
                float arm = radius * .4f;
                canvas.drawLine(cx - arm, cy, cx + arm, cy, mark);
                canvas.drawLine(cx, cy - arm, cx, cy + arm, mark);
                return;
            }

            // Zero draws the rainbow as a filled disc; this is the system accent, not the custom
            // ring.
            if (color == 0) {
                fill.setShader(new SweepGradient(cx, cy, ANCHOR_RAMP, null));
            } else {
                fill.setShader(null);
                fill.setColor(color);
            }
            canvas.drawCircle(cx, cy, radius, fill);

            if (!checked) return;
            // A ring outside the body marks the chosen circle; the check inside is
            // black on light tones and white otherwise.
            canvas.drawCircle(cx, cy, Math.min(cx, cy) - ring.getStrokeWidth() / 2f, ring);

            // The system accent has no single tone, so its check is always white.
            boolean lightTone = color != 0
                    && ColorUtils.calculateLuminance(color) > .55;
            mark.setColor(lightTone ? Color.BLACK : Color.WHITE);
            // The check is drawn on a 24-unit grid that scales with the radius.
            float s = radius / 12f;
            stroke.reset();
            stroke.moveTo(cx - 5f * s, cy + .3f * s);
            stroke.lineTo(cx - 1.5f * s, cy + 3.8f * s);
            stroke.lineTo(cx + 5.5f * s, cy - 3.5f * s);
            canvas.drawPath(stroke, mark);
        }
    }

    /** Marks the custom circle. Zero stands for the system accent. */
    public static final int CUSTOM = 1;

    /** The rainbow drawn in the custom and system circles. */
    private static final int[] ANCHOR_RAMP = {
            0xFFF44336, 0xFFFFEB3B, 0xFF4FAF50, 0xFF00BCD4, 0xFF3F51B5, 0xFFE91E63, 0xFFF44336
    };
}
