/*
 * Draws and animates the switch graphic in one of two looks chosen by the shared palette: a glass
 * pill with a white shadowed thumb, or a material track with a growing thumb and a check mark. Two
 * animated fractions drive every frame. progress runs from 0 to 1 between off and on and may
 * overshoot past either end, and press runs from 0 to 1 while the row is held. onDraw clamps
 * progress for colors, keeps it raw for the thumb position and mirrors it for RTL, then hands both
 * to the look-specific method. The size helpers give the layout fixed pixel dimensions for each
 * look.
 */
package com.my.televip.settings.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.my.televip.application.AndroidUtilities;

/**
 * The toggle graphic only, drawn and animated. It owns no text and is hidden from
 * accessibility: label, description and the accessibility node belong to the enclosing row.
 * <p>
 * A frosted pill with the glass palette, an inner disc with a check mark otherwise. Both follow
 * the same progress value, so the check fades in as the material thumb travels. RTL mirrors
 * the travel direction.
 */
public final class ToggleView extends View {

    private final SettingsPalette palette;
    private final boolean mirrored;
    /**
     * track, thumb and mark are reused each frame, with their color and style reset before every
     * draw.
     */
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumb = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mark = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One rectangle is reused for the track and thumb bounds to avoid allocating on each frame.
     */
    private final RectF rect = new RectF();
    private final Path check = new Path();

    /**
     * checked changes at once, while progress follows it over time, so the two differ while an
     * animation runs.
     */
    private boolean checked;
    private float progress;
    private float press;
    private ValueAnimator moving;
    private ValueAnimator pressing;

    public ToggleView(Context context, boolean mirrored) {
        super(context);
        this.palette = SettingsPalette.get();
        this.mirrored = mirrored;
        thumb.setStyle(Paint.Style.FILL);
        mark.setStyle(Paint.Style.STROKE);
        mark.setStrokeCap(Paint.Cap.ROUND);
        mark.setStrokeJoin(Paint.Join.ROUND);
        mark.setStrokeWidth(AndroidUtilities.dp(2f));
        if (palette.isGlass()) {
            // Only the glass look sets a shadow layer on the thumb paint, and only the glass look
            // gets a software layer.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * Glass is 50x30dp and material is 54x34dp.
     */
    public static int widthPx() {
        return AndroidUtilities.dp(SettingsPalette.get().isGlass() ? 50f : 54f);
    }

    public static int heightPx() {
        return AndroidUtilities.dp(SettingsPalette.get().isGlass() ? 30f : 34f);
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Cancelling first lets a new animation start from the current progress instead of jumping.
     */
    public void setChecked(boolean checked, boolean animated) {
        if (moving != null) {
            moving.cancel();
        }
        this.checked = checked;
        float target = checked ? 1f : 0f;
        // A detached view takes the target at once, since no frames would be drawn for an
        // animation.
        if (!animated || !isAttachedToWindow()) {
            progress = target;
            invalidate();
            return;
        }
        moving = ValueAnimator.ofFloat(progress, target).setDuration(palette.isGlass() ? 260L : 300L);
        // The overshoot pushes progress slightly past 0 or 1 before it settles; the glass look
        // uses a milder tension.
        moving.setInterpolator(new OvershootInterpolator(palette.isGlass() ? 1.1f : 1.6f));
        moving.addUpdateListener(anim -> {
            progress = (float) anim.getAnimatedValue();
            invalidate();
        });
        moving.start();
    }

    /** Thumb swells slightly when pressed. */
    public void setPressedLook(boolean pressed) {
        if (pressing != null) {
            pressing.cancel();
        }
        // Starts from the current press value, so a quick release smoothly reverses a
        // half-finished swell.
        pressing = ValueAnimator.ofFloat(press, pressed ? 1f : 0f).setDuration(160);
        pressing.setInterpolator(new DecelerateInterpolator());
        pressing.addUpdateListener(anim -> {
            press = (float) anim.getAnimatedValue();
            invalidate();
        });
        pressing.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        float p = Math.max(0f, Math.min(1f, progress));
        // travel uses the unclamped progress so the thumb follows the overshoot
        float x = mirrored ? 1f - progress : progress;
        if (palette.isGlass()) {
            drawGlass(canvas, w, h, p, x);
        } else {
            drawMaterial(canvas, w, h, p, x);
        }
    }

    /** {@code p} is the clamped progress, {@code x} the thumb travel, already mirrored for RTL. */
    private void drawGlass(Canvas canvas, float w, float h, float p, float x) {
        // The off-track tint is translucent white on dark and translucent black on light, blended
        // toward primary as p grows.
        int base = palette.dark ? 0x38FFFFFF : 0x29000000;
        track.setStyle(Paint.Style.FILL);
        track.setColor(SettingsPalette.blend(base, palette.primary, p));
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, h / 2f, h / 2f, track);

        float pad = AndroidUtilities.dp(2.5f);
        float size = h - pad * 2f;
        float stretch = size * 0.28f * press;
        // For a 50x30dp glass toggle, pad is 2.5dp and the thumb is 25dp, so left runs from 2.5dp
        // at x=0 to 22.5dp at x=1. While pressed, the thumb widens by up to 28% (7dp) and its
        // travel shrinks by the same amount, so it stays inside the track.
        float left = pad + (w - pad * 2f - size - stretch) * x;
        thumb.setColor(0xFFFFFFFF);
        thumb.setShadowLayer(AndroidUtilities.dp(2f), 0f, AndroidUtilities.dp(1f), 0x40000000);
        rect.set(left, pad, left + size + stretch, pad + size);
        canvas.drawRoundRect(rect, size / 2f, size / 2f, thumb);
    }

    private void drawMaterial(Canvas canvas, float w, float h, float p, float x) {
        float stroke = AndroidUtilities.dp(2f);
        // The rect is inset by half the stroke so the outline's full width stays inside the view.
        rect.set(stroke / 2f, stroke / 2f, w - stroke / 2f, h - stroke / 2f);
        track.setStyle(Paint.Style.FILL);
        track.setColor(SettingsPalette.blend(palette.surfaceHigh, palette.primary, p));
        canvas.drawRoundRect(rect, h / 2f, h / 2f, track);
        // The outline fades out as the track fills and is skipped once the toggle is fully on.
        if (p < 1f) {
            track.setStyle(Paint.Style.STROKE);
            track.setStrokeWidth(stroke);
            track.setColor(SettingsPalette.withAlpha(palette.outline,
                    Math.round(255 * (1f - p))));
            canvas.drawRoundRect(rect, h / 2f, h / 2f, track);
        }

        // thumb diameter grows with progress, and further towards 28dp while pressed
        float restSize = AndroidUtilities.dp(16f) + AndroidUtilities.dp(8f) * p;
        float size = restSize + (AndroidUtilities.dp(28f) - restSize) * press;
        // Keeps the thumb center half the height from each end: for h=34dp, travel is 12 + 5 =
        // 17dp, so cx runs from 17dp to 37dp in a 54dp view.
        float travel = AndroidUtilities.dp(12f) + (h - AndroidUtilities.dp(24f)) / 2f;
        float cx = travel + (w - travel * 2f) * x;
        float cy = h / 2f;
        thumb.clearShadowLayer();
        thumb.setColor(SettingsPalette.blend(palette.outline, palette.onPrimary, p));
        canvas.drawCircle(cx, cy, size / 2f, thumb);

        if (p > 0.5f) {
            // The check path is defined in a 24-unit box and scaled to 16dp.
            float s = AndroidUtilities.dp(16f) / 24f;
            check.reset();
            check.moveTo(cx - 6.5f * s, cy + 0.5f * s);
            check.lineTo(cx - 2.5f * s, cy + 4.5f * s);
            check.lineTo(cx + 6.5f * s, cy - 4.5f * s);
            // Maps p from 0.5..1 to an alpha of 0..1, so p=0.75 gives an alpha of 128 out of 255.
            float a = (p - 0.5f) * 2f;
            mark.setColor(SettingsPalette.withAlpha(palette.primary, Math.round(255 * a)));
            canvas.drawPath(check, mark);
        }
    }
}
