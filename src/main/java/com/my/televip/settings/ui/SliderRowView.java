/*
 * A settings row that stacks a caption and percent header, an optional description and a custom
 * drawn track. set() fills the row and writes the clamped percent straight into the inner Track,
 * which reads that percent to place its thumb. While a touch drags the thumb, the header text
 * updates on every move through showValue(), but the callback hears the final percent only once,
 * when the finger lifts after a drag or a tap. Right-to-left layouts reverse the header order and
 * also mirror the mapping between the track position and the percent.
 */
package com.my.televip.settings.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.my.televip.application.AndroidUtilities;
import com.my.televip.language.Translator;

import java.util.function.IntConsumer;

/** A settings slider row: caption, percent value, optional description and a track. */
public final class SliderRowView extends LinearLayout {

    private final SettingsPalette palette = SettingsPalette.get();
    private final TextView title;
    private final TextView value;
    private final TextView subtitle;
    private final Track track;
    /**
     * Replaced on every set() call and called with the final percent once per finished drag or
     * tap, never for each move.
     */
    private IntConsumer onChange;

    public SliderRowView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        boolean rtl = Translator.isRTL();
        int align = rtl ? Gravity.RIGHT : Gravity.LEFT;
        setPadding(AndroidUtilities.dp(20), AndroidUtilities.dp(12), AndroidUtilities.dp(20), AndroidUtilities.dp(8));

        // Caption row: the name takes the free width and the percent sits after it.
        LinearLayout head = new LinearLayout(context);
        head.setOrientation(HORIZONTAL);
        head.setGravity(Gravity.CENTER_VERTICAL);

        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTextColor(palette.onSurface);
        title.setGravity(align);
        value = new TextView(context);
        value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        value.setTextColor(palette.primary);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // In right-to-left layouts the percent is added first, so it sits at the left edge with
        // its gap facing the title; otherwise the title comes first and the percent trails it.
        if (rtl) {
            valueParams.rightMargin = AndroidUtilities.dp(12);
            head.addView(value, valueParams);
            head.addView(title, titleParams);
        } else {
            valueParams.leftMargin = AndroidUtilities.dp(12);
            head.addView(title, titleParams);
            head.addView(value, valueParams);
        }
        addView(head, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        subtitle = new TextView(context);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.5f);
        subtitle.setTextColor(palette.onSurfaceVariant);
        subtitle.setGravity(align);
        subtitle.setPadding(0, AndroidUtilities.dp(2), 0, 0);
        addView(subtitle, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        track = new Track(context, rtl);
        addView(track, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtilities.dp(40)));
    }

    /**
     * The percent is clamped to 0..100, so 130 shows "100%". A null or empty description hides the
     * subtitle. This call never fires onChange itself.
     */
    public void set(CharSequence label, CharSequence description, int percent, IntConsumer onChange) {
        this.onChange = onChange;
        title.setText(label);
        subtitle.setText(description);
        subtitle.setVisibility(description == null || description.length() == 0 ? GONE : VISIBLE);
        track.percent = Math.max(0, Math.min(100, percent));
        showValue();
        track.invalidate();
    }

    private void showValue() {
        value.setText(track.percent + "%");
    }

    private final class Track extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();
        private final boolean rtl;
        /**
         * Package-visible so the outer set() can write it, and always held within 0..100.
         */
        int percent;
        private boolean dragging;
        private float downX;
        private float downY;

        Track(Context context, boolean rtl) {
            super(context);
            this.rtl = rtl;
            setFocusable(true);
            setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
            // In glass mode onDraw paints the thumb with a paint shadow layer, so this view is
            // rendered in software in that mode.
            if (palette.isGlass()) setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        // Horizontal inset of the track from both view edges.
        private float edge() {
            return AndroidUtilities.dp(12);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            float mid = h / 2f;
            float left = edge();
            float right = w - edge();
            // Example: width 300px with an edge inset of 36px gives left 36 and right 264. At 25
            // percent the thumb sits at 36 + 228 × 0.25 = 93 left to right, or at 36 + 228 × 0.75
            // = 207 right to left.
            float thumbX = left + (right - left) * (rtl ? 1f - percent / 100f : percent / 100f);
            float lineH = AndroidUtilities.dp(palette.isGlass() ? 6 : 16);

            paint.setColor(palette.isGlass() ? (palette.dark ? 0x33FFFFFF : 0x1F000000) : palette.secondaryContainer);
            rect.set(left, mid - lineH / 2f, right, mid + lineH / 2f);
            canvas.drawRoundRect(rect, lineH / 2f, lineH / 2f, paint);

            paint.setColor(palette.primary);
            // The filled part always starts at the side the percent counts from: from the thumb to
            // the right end in right-to-left layouts, otherwise from the left end to the thumb.
            if (rtl) rect.set(thumbX, mid - lineH / 2f, right, mid + lineH / 2f);
            else rect.set(left, mid - lineH / 2f, thumbX, mid + lineH / 2f);
            canvas.drawRoundRect(rect, lineH / 2f, lineH / 2f, paint);

            if (palette.isGlass()) {
                float thumbW = AndroidUtilities.dp(dragging ? 30 : 24);
                float thumbH = AndroidUtilities.dp(dragging ? 22 : 20);
                paint.setColor(0xFFFFFFFF);
                paint.setShadowLayer(AndroidUtilities.dp(3), 0, AndroidUtilities.dp(1), 0x40000000);
                rect.set(thumbX - thumbW / 2, mid - thumbH / 2, thumbX + thumbW / 2, mid + thumbH / 2);
                canvas.drawRoundRect(rect, thumbH / 2, thumbH / 2, paint);
                // The paint is shared with the track fills, so the shadow must be cleared or the
                // next frame's track would draw with it.
                paint.clearShadowLayer();
            } else {
                // The non-glass thumb is a thin vertical bar, narrower while dragging, inset dp(4)
                // at the top and bottom of the 40dp row.
                float thumbW = AndroidUtilities.dp(dragging ? 2 : 4);
                float thumbH = AndroidUtilities.dp(40);
                paint.setColor(palette.primary);
                rect.set(thumbX - thumbW / 2, mid - thumbH / 2 + AndroidUtilities.dp(4), thumbX + thumbW / 2, mid + thumbH / 2 - AndroidUtilities.dp(4));
                canvas.drawRoundRect(rect, thumbW / 2, thumbW / 2, paint);
            }
        }

        /**
         * Reverses the math in onDraw. With left 36 and width 228, x = 150 gives (150 - 36) / 228
         * = 0.5, so 50 percent. Points past either end clamp to 0 or 100. A zero width yields 0,
         * or 100 right to left. Only the label and the drawing are refreshed here; listeners are
         * not told.
         */
        private void follow(float x) {
            float left = edge();
            float width = getWidth() - left * 2;
            float fraction = width <= 0 ? 0 : (x - left) / width;
            if (rtl) fraction = 1 - fraction;
            percent = Math.round(Math.max(0, Math.min(1, fraction)) * 100);
            showValue();
            invalidate();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only a mostly horizontal move past the touch slop becomes a slider drag,
            // so vertical scrolling still reaches the parent.
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            switch (event.getActionMasked()) {
                // Returning true claims the rest of the gesture, but nothing moves until a drag or
                // a tap is recognized.
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE: {
                    if (!dragging) {
                        float dx = Math.abs(event.getX() - downX);
                        float dy = Math.abs(event.getY() - downY);
                        // Example: with a slop of 24, dx 30 and dy 40 stays undecided because the
                        // move is more vertical than horizontal, so the parent may still intercept
                        // it and scroll.
                        if (dx <= slop || dx <= dy) return true;
                        dragging = true;
                        // From this point the parent can no longer steal the remaining events of
                        // the gesture.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    follow(event.getX());
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    // A tap means no drag ever started and the finger lifted within the slop of
                    // where it went down on both axes.
                    boolean tap = !dragging
                            && Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop;
                    boolean changed = dragging || tap;
                    // A tap jumps straight to the touched point, like a classic seek bar.
                    if (tap) follow(event.getX());
                    dragging = false;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    invalidate();
                    // A gesture that was neither claimed as a drag nor counted as a tap, such as a
                    // vertical swipe, reports nothing.
                    if (changed && onChange != null) onChange.accept(percent);
                    return true;
                }
                // A cancel keeps any percent already set by follow() but never reports it through
                // onChange.
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    invalidate();
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }

        @Override
        public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
            super.onInitializeAccessibilityNodeInfo(info);
            // Presenting the track as a seek bar with a percent range lets accessibility services
            // treat it as a slider, and the row caption is used as its spoken text.
            info.setClassName(SeekBar.class.getName());
            info.setRangeInfo(AccessibilityNodeInfo.RangeInfo.obtain(
                    AccessibilityNodeInfo.RangeInfo.RANGE_TYPE_PERCENT, 0, 100, percent));
            info.setText(title.getText());
        }
    }
}
