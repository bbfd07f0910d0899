package com.my.televip.settings.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.my.televip.application.AndroidUtilities;

/**
 * Capsule tab bar (glassmorphism style). Domain-agnostic — just a row of equal-height
 * labels and a selection callback.
 * <p>
 * The selection indicator is a single rounded shape whose LEFT and RIGHT edges are
 * animated independently: the pill stretches toward the direction of travel.
 */
public final class GlassTabBar extends HorizontalScrollView {

    /**
     * Receives the index of a tab the user tapped or dragged to; it is not called for select().
     */
    public interface Listener {
        void onTab(int index);
    }

    private final Strip strip;

    /**
     * The strip sits in a centred FrameLayout so that, with fillViewport, a capsule narrower than
     * the bar is centred rather than left-aligned.
     */
    public GlassTabBar(Context context, String[] labels, boolean rtl, Listener listener) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setFillViewport(true);
        setClipToPadding(false);
        int inset = AndroidUtilities.dp(14);
        setPadding(inset, AndroidUtilities.dp(6), inset, AndroidUtilities.dp(10));

        FrameLayout host = new FrameLayout(context);
        strip = new Strip(context, labels, rtl, listener);
        host.addView(strip, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, AndroidUtilities.dp(46), Gravity.CENTER));
        addView(host, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void select(int index, boolean animated) {
        strip.select(index, animated);
    }

    /** The capsule itself, the view that receives the lens effect. */
    public View capsule() {
        return strip;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The parent redraws whatever depends on the scroll position.
        if (getParent() instanceof View) {
            ((View) getParent()).invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // If the tabs fit, the capsule keeps the wide side padding; otherwise the
        // padding narrows to leave more room for the tabs.
        int container = MeasureSpec.getSize(widthMeasureSpec);
        int inset = AndroidUtilities.dp(14);
        // Uses the unfitted natural width, so a later shrink by fitTo() cannot push the padding
        // back to 14dp and flip the choice on every measure.
        if (strip.naturalWidth() > container - (inset << 1)) {
            inset = AndroidUtilities.dp(6);
        }
        // Padding only changes when it differs, since setPadding re-requests layout and would
        // otherwise loop from inside onMeasure.
        if (getPaddingLeft() != inset) {
            setPadding(inset, getPaddingTop(), inset, getPaddingBottom());
        }
        // Example: a 360px container with 6dp insets at density 2 gives 360 - 24 = 336px for the
        // capsule.
        int fit = container - (inset << 1);
        if (fit > 0) {
            // Shrink the capsule instead of letting it scroll.
            strip.fitTo(fit);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Posted so the strip's width and the scroller's size are final before the scroll target
        // is computed.
        strip.post(() -> strip.revealSelected(this));
    }

    /**
     * Slot edges live in lefts/rights in capsule coordinates, and left/right are the pill's
     * current edges. These differ while an animation or a drag runs.
     */
    private static final class Strip extends View implements GlassHeader.LensTarget {

        private final SettingsPalette palette = SettingsPalette.get();
        private final String[] labels;
        private final boolean rtl;
        private final Listener listener;
        private final TextPaint text = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        private final TextPaint picked = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint rim = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint glow = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();
        /** Inner padding of the capsule: the pill never touches the rim. */
        private final int inset = AndroidUtilities.dp(4);
        /** Capsule width the current tab text was fitted to; -1 = not measured yet. */
        private int fittedWidth = -1;
        /**
         * Cached on first use and never cleared, so it stays at the original labels and base text
         * size.
         */
        private float naturalWidth = -1f;
        private final float baseText;
        private final float[] lefts;
        private final float[] rights;

        private int selected;
        private float left;
        private float right;
        private ValueAnimator leading;
        private ValueAnimator trailing;

        private float downX;
        private float dragOffset;
        private boolean dragging;
        private final int touchSlop;

        private boolean lensed;
        private final Path shape = new Path();
        private final Paint shadow = new Paint(Paint.ANTI_ALIAS_FLAG);

        Strip(Context context, String[] labels, boolean rtl, Listener listener) {
            super(context);
            this.labels = labels;
            this.listener = listener;
            this.rtl = rtl;
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            baseText = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14.5f, context.getResources().getDisplayMetrics());
            text.setColor(palette.onSurfaceVariant);
            picked.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            // In the glass theme the active pill is a translucent pane, so its label
            // must read as the surface, not as accent-on-accent.
            picked.setColor(palette.isGlass() ? palette.onSurface : palette.onSecondaryContainer);
            rim.setStyle(Paint.Style.STROKE);
            rim.setStrokeWidth(Math.max(1, AndroidUtilities.dp(1)));
            lefts = new float[labels.length];
            rights = new float[labels.length];
            float padding = AndroidUtilities.dp(16);
            place(baseText, padding);
            left = lefts[0];
            right = rights[0];
            // Software layer so setShadowLayer on a filled path and clipOutPath render in
            // shadowOutside.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            setClickable(true);
        }

        @Override
        public void onLens(boolean lensed) {
            if (this.lensed == lensed) {
                return;
            }
            this.lensed = lensed;
            invalidate();
        }

        /** What the capsule needs so labels are never crammed. */
        float naturalWidth() {
            if (naturalWidth < 0) {
                TextPaint probe = new TextPaint(picked);
                probe.setTextSize(baseText);
                // Measured with the medium typeface at base size and 16dp padding per side,
                // matching place(baseText, 16dp) before any fitting.
                float sum = inset << 1;
                for (String label : labels) {
                    sum += probe.measureText(label) + (AndroidUtilities.dp(16) << 1);
                }
                naturalWidth = sum;
            }
            return naturalWidth;
        }

        /** Place the slots at `textSize` with `padding` around each label; returns the total width. */
        private float place(float textSize, float padding) {
            text.setTextSize(textSize);
            picked.setTextSize(textSize);
            float cursor = inset;
            for (int i = 0; i < labels.length; i++) {
                // Under RTL the first slot from the left holds the last label, so index 0 ends up
                // rightmost.
                int column = rtl ? labels.length - 1 - i : i;
                float width = picked.measureText(labels[column]) + (padding * 2);
                lefts[column] = cursor;
                rights[column] = cursor + width;
                cursor += width;
            }
            // Returns the inset on both sides plus every slot width. onMeasure adds the right
            // inset to the last right edge the same way.
            return cursor + inset;
        }

        /**
         * Fit the tabs to `available`: first the padding shrinks down to 6dp, then the
         * text shrinks too (down to 45%).
         */
        void fitTo(int available) {
            // Skips the work when the width is unchanged, which keeps repeated onMeasure passes
            // cheap.
            if (available == fittedWidth) {
                return;
            }
            fittedWidth = available;
            float basePadding = AndroidUtilities.dp(16);
            float minPadding = AndroidUtilities.dp(6);
            float padding = basePadding;
            float textSize = baseText;
            // Placing at zero padding only measures bare label widths. The real layout comes from
            // the place() call below.
            float contentWidth = place(baseText, 0) - (inset << 1); // bare labels
            if (contentWidth + (padding * 2 * labels.length) + (inset << 1) > available) {
                // 1) squeeze the padding first
                padding = Math.max(minPadding, (available - (inset << 1) - contentWidth) / (2f * labels.length));
                contentWidth += padding * 2 * labels.length;
                if (contentWidth + (inset << 1) > available) {
                    // 2) then the text itself
                    textSize = Math.max(0.45f * baseText, baseText * ((available - (inset << 1) - (padding * 2 * labels.length)) / (contentWidth - padding * 2 * labels.length)));
                }
            }
            place(textSize, padding);
            // Snaps the pill to the new slot geometry, which cancels any visual mid-animation
            // offset. Running edge animators would go on writing old-geometry edges, so they stop.
            stopEdges();
            left = lefts[selected];
            right = rights[selected];
            requestLayout();
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            float end = 0;
            for (float right : rights) {
                end = Math.max(end, right);
            }
            setMeasuredDimension(Math.round(end + inset), MeasureSpec.getSize(heightMeasureSpec));
        }

        void select(int index, boolean animated) {
            if (index < 0 || index >= labels.length) {
                return;
            }
            // Direction is decided against the pill's current left edge, not the old slot, so
            // reversing mid-animation picks the right leading edge.
            boolean forward = lefts[index] >= left;
            selected = index;
            stopEdges();
            // A detached view gets no animation frames, so the pill jumps directly to the target
            // slot.
            if (!animated || !isAttachedToWindow()) {
                left = lefts[index];
                right = rights[index];
                invalidate();
                return;
            }
            // The two edges travel at different speeds: the leading one decelerates,
            // the trailing one follows and overshoots — the stretch reads as liquid.
            boolean liquid = palette.isGlass();
            float leadFrom = forward ? right : left;
            float leadTo = forward ? rights[index] : lefts[index];
            leading = edge(leadFrom, leadTo, forward, true, liquid ? 260 : 340, liquid ? 1.4f : 1.2f);
            float trailFrom = forward ? left : right;
            float trailTo = forward ? lefts[index] : rights[index];
            trailing = edge(trailFrom, trailTo, forward, false, liquid ? 420 : 340, liquid ? 1.8f : 1.2f);
            leading.start();
            trailing.start();
        }

        /** Stops both edge animators, so neither writes an edge after this. */
        private void stopEdges() {
            if (leading != null) leading.cancel();
            if (trailing != null) trailing.cancel();
        }

        /** A drag of the pill may start at x: glass theme only, and only on the selected slot. */
        private boolean canDragFrom(float x) {
            return palette.isGlass() && x >= lefts[selected] && x <= rights[selected];
        }

        private ValueAnimator edge(float from, float to, boolean forward, boolean leading, int duration, float overshoot) {
            ValueAnimator animator = ValueAnimator.ofFloat(from, to).setDuration(duration);
            Interpolator interpolator = leading ? new DecelerateInterpolator(1.6f) : new OvershootInterpolator(overshoot);
            animator.setInterpolator(interpolator);
            animator.addUpdateListener(a -> {
                float value = (float) a.getAnimatedValue();
                // Forward motion moves right first, so the leading animator writes `right`.
                // Backward motion makes `left` lead. The trailing animator takes the other edge.
                if (forward == leading) {
                    right = value;
                } else {
                    left = value;
                }
                invalidate();
            });
            return animator;
        }

        /** Keep the selected tab inside the visible part of the scroller. */
        void revealSelected(HorizontalScrollView scroller) {
            int visible = scroller.getWidth() - scroller.getPaddingLeft() - scroller.getPaddingRight();
            if (getWidth() <= visible) {
                return;
            }
            float center = (lefts[selected] + rights[selected]) / 2f;
            // Centres the selected slot, clamped at 0. smoothScrollTo clamps the far end itself.
            int target = Math.max(0, Math.round(center - (visible / 2f)));
            scroller.smoothScrollTo(target, 0);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    dragging = false;
                    // Pill dragging exists only in the glass theme and only when the press lands
                    // on the selected slot, the same test ACTION_MOVE makes; the offset is taken
                    // from that slot, so a pill still in flight toward it does not jump.
                    if (canDragFrom(downX)) {
                        dragOffset = downX - lefts[selected];
                        // A press on the pill may become a drag; keep the parent from
                        // taking the gesture.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    return true;

                case MotionEvent.ACTION_MOVE:
                    // Tests against the selected slot, not the animated pill, so a press on a pill
                    // still in flight does not start a drag.
                    if (!dragging && canDragFrom(downX) && Math.abs(event.getX() - downX) > touchSlop) {
                        dragging = true;
                        stopEdges();
                    }
                    if (dragging) {
                        float width = right - left;
                        float min = inset;
                        // Clamps so the pill stays between the left inset and the last slot's
                        // right edge without changing width.
                        float max = lastRight() - width;
                        left = Math.max(min, Math.min(event.getX() - dragOffset, max));
                        right = left + width;
                        invalidate();
                    }
                    return true;

                case MotionEvent.ACTION_UP:
                    // A drag settles on the slot nearest the pill centre, and a tap settles on the
                    // slot under the finger. A tap outside every slot returns -1 and is ignored.
                    int target = dragging ? nearest((left + right) / 2f) : at(event.getX());
                    dragging = false;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    if (target >= 0) {
                        boolean changed = target != selected;
                        // Called even when unchanged, so a released drag animates back onto its
                        // slot. The listener only fires on a real change.
                        select(target, true);
                        if (changed) {
                            performClick();
                            listener.onTab(target);
                        }
                    }
                    return true;

                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        // Snaps a dragged pill back onto the current selection.
                        select(selected, true);
                    }
                    dragging = false;
                    return true;

                default:
                    return super.onTouchEvent(event);
            }
        }

        private float lastRight() {
            float last = 0;
            for (float right : rights) {
                last = Math.max(last, right);
            }
            return last;
        }

        private int at(float x) {
            for (int i = 0; i < labels.length; i++) {
                if (x >= lefts[i] && x <= rights[i]) {
                    return i;
                }
            }
            return -1;
        }

        private int nearest(float center) {
            // With no labels the current selection comes back; ties keep the earlier index.
            int best = selected;
            float bestDistance = Float.MAX_VALUE;
            for (int i = 0; i < labels.length; i++) {
                float slot = (lefts[i] + rights[i]) / 2f;
                float distance = Math.abs(slot - center);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = i;
                }
            }
            return best;
        }

        /** Soft shadow painted OUTSIDE the shape only, so translucent fills never show it. */
        private void shadowOutside(Canvas canvas, float radius, float blur, float dy, int color) {
            shape.reset();
            shape.addRoundRect(rect, radius, radius, Path.Direction.CW);
            canvas.save();
            // Clipping out the shape keeps the shadow from being drawn under a translucent pill.
            // The opaque black fill is hidden by the same clip.
            canvas.clipOutPath(shape);
            shadow.setColor(0xFF000000);
            shadow.setShadowLayer(blur, 0, dy, color);
            canvas.drawPath(shape, shadow);
            canvas.restore();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float width = getWidth();
            float height = getHeight();
            float radius = height / 2f;
            boolean glass = palette.isGlass();

            // The capsule: a translucent pane — enough to read as a rim, not a wall.
            fill.setShader(null);
            fill.clearShadowLayer();
            rect.set(0, 0, width, height);
            if (glass) {
                // More transparent while the lens is over it.
                fill.setColor(lensed ? (palette.dark ? 0x26FFFFFF : 0x73FFFFFF)
                        : (palette.dark ? 0x33FFFFFF : 0x99FFFFFF));
            } else {
                fill.setColor(palette.surfaceHigh);
            }
            canvas.drawRoundRect(rect, radius, radius, fill);
            if (glass) {
                rim.setShader(new LinearGradient(0, 0, 0, height, palette.glassRim, SettingsPalette.withAlpha(palette.glassRim, 24), Shader.TileMode.CLAMP));
                // Half a stroke inward keeps the full rim line inside the view bounds.
                rect.inset(rim.getStrokeWidth() / 2f, rim.getStrokeWidth() / 2f);
                canvas.drawRoundRect(rect, radius, radius, rim);
            }

            // The selection pill: a rounded shape whose edges move independently.
            float pillRadius = radius - inset;
            rect.set(left, inset, right, height - inset);
            if (glass) {
                shadowOutside(canvas, pillRadius, AndroidUtilities.dp(6), AndroidUtilities.dp(2), palette.dark ? 0x40000000 : 0x29000000);
                fill.setColor(palette.dark ? 0x2EFFFFFF : 0xFFFFFFFF);
                canvas.drawRoundRect(rect, pillRadius, pillRadius, fill);
                glow.setShader(new LinearGradient(0, inset, 0, radius,
                        palette.dark ? 0x33FFFFFF : 0x66FFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
                canvas.drawRoundRect(rect, pillRadius, pillRadius, glow);
                rim.setShader(new LinearGradient(0, inset, 0, height - inset,
                        palette.dark ? 0x59FFFFFF : 0xFFFFFFFF, palette.dark ? 0x0DFFFFFF : 0x14000000,
                        Shader.TileMode.CLAMP));
                canvas.drawRoundRect(rect, pillRadius, pillRadius, rim);
            } else {
                fill.setColor(palette.secondaryContainer);
                canvas.drawRoundRect(rect, pillRadius, pillRadius, fill);
            }

            // Centres text vertically: ascent is negative, so this shifts the baseline down by
            // half the glyph height.
            float baseline = radius - (text.descent() + text.ascent()) / 2f;
            for (int i = 0; i < labels.length; i++) {
                float slot = (lefts[i] + rights[i]) / 2f;
                // The label turns picked once the pill covers its slot centre, so labels switch
                // colour mid-slide.
                boolean under = slot >= left && slot <= right;
                Paint paint = under ? picked : text;
                // Measured per frame because `picked` and `text` can differ in width through
                // typeface.
                float textWidth = paint.measureText(labels[i]);
                canvas.drawText(labels[i], slot - textWidth / 2f, baseline, paint);
            }
        }
    }
}
