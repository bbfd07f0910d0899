package com.my.televip.settings.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.my.televip.application.AndroidUtilities;

/**
 * The glass settings look: every section is a <em>glass card</em> — a translucent panel whose
 * hairline border catches the light — floating over a soft backdrop of colour.
 *
 * <p>Two pieces:
 * <ul>
 *   <li>{@link #backdrop(SettingsPalette)} — the page background: a base fill with soft colour blobs.</li>
 *   <li>{@link #card(SettingsPalette)} — the rounded, thin-bordered tile; a vertical gradient between
 *       two alphas gives it the <em>highlight thickness</em> (brighter at the top, settling lower)
 *       that sells it as glass rather than a tinted rectangle.</li>
 * </ul>
 */
final class GlassStyle {

    private GlassStyle() {
    }

    // ------------------------------------------------------------------
    // The colourful backdrop cards float over
    // ------------------------------------------------------------------

    /**
     * The page backdrop: a base fill with three large soft colour blobs drawn over it, so the
     * translucent cards have colour behind them.
     *
     * <p>The blobs use the palette's primary colour plus two hue rotations of it, at a low alpha that's
     * palette aware (stronger on light themes, weaker on dark ones).
     */
    static Drawable backdrop(SettingsPalette palette) {
        return new Backdrop(!palette.dark, palette.background, palette.primary);
    }

    /** Fixed blob layout: where (fx, fy as a fraction of the bounds) and how large (fr, as a fraction
     *  of {@code max(width, 0.6 * height)}). */
    private static final float[][] SPOTS = {
            {0.10f, 0.06f, 0.85f},   // big, top-left
            {0.95f, 0.45f, 0.80f},   // right, mid
            {0.20f, 0.92f, 0.75f},   // bottom-left
    };

    private static final class Backdrop extends Drawable {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint glow = new Paint(Paint.ANTI_ALIAS_FLAG);
        /** Per-blob shader, rebuilt only on bounds change ({@link #onBoundsChange}), not every frame. */
        private final Shader[] shaders = new Shader[SPOTS.length];
        private final float[][] circles = new float[SPOTS.length][3]; // cx, cy, radius

        private final int base;
        private final int[] glows;

        Backdrop(boolean light, int base, int accent) {
            this.base = base;
            // Higher alpha on light backgrounds, lower on dark ones.
            int a = light ? 92 : 56;
            // The third blob is kept at four fifths of the alpha, e.g. 73 instead of 92 on light
            // themes.
            glows = new int[]{
                    GlassStyle.withAlpha(accent, a),
                    GlassStyle.withAlpha(turnHue(accent, 55f), a),
                    GlassStyle.withAlpha(turnHue(accent, -45f), a * 4 / 5),
            };
            paint.setColor(base);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            float w = bounds.width();
            float h = bounds.height();
            // Radii scale with the wider side, or with 0.6 of the height on tall bounds, so blobs
            // stay large in portrait; e.g. 400x1000 gives unit 600 and a first blob radius of 510.
            float unit = Math.max(w, h * .6f);
            for (int i = 0; i < SPOTS.length; i++) {
                float cx = bounds.left + SPOTS[i][0] * w;
                float cy = bounds.top + SPOTS[i][1] * h;
                float r = unit * SPOTS[i][2];
                circles[i][0] = cx;
                circles[i][1] = cy;
                circles[i][2] = r;
                int c = glows[i];
                // RadialGradient rejects a non-positive radius, so empty bounds leave the shader
                // null and draw skips that blob.
                shaders[i] = r <= 0 ? null : new RadialGradient(cx, cy, r,
                        new int[]{c, GlassStyle.withAlpha(c, Color.alpha(c) / 3), GlassStyle.withAlpha(c, 0)},
                        new float[]{0f, 0.55f, 1f}, Shader.TileMode.CLAMP);
            }
        }

        @Override
        public void draw(Canvas canvas) {
            // The base fill goes down first; the blobs are drawn over it, so the base must come
            // before the loop.
            canvas.drawRect(getBounds(), paint);
            for (int i = 0; i < SPOTS.length; i++) {
                if (shaders[i] == null) {
                    continue;
                }
                glow.setShader(shaders[i]);
                canvas.drawCircle(circles[i][0], circles[i][1], circles[i][2], glow);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            // Only a fully opaque base is reported as opaque, since the blobs only draw over it
            // and never add coverage.
            return Color.alpha(base) == 255 ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
        }
    }

    /** Rotate a colour's hue by {@code degrees} (HSV), keeping its saturation/value — a cheap way to get
     *  a sibling blob colour that's in the same family as the accent. */
    private static int turnHue(int color, float degrees) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Adding 360 keeps the sum positive for rotations down to -360, because Java's % keeps the
        // dividend's sign.
        hsv[0] = (hsv[0] + degrees + 360f) % 360f;
        return Color.HSVToColor(hsv);
    }

    private static int withAlpha(int color, int alpha) {
        // Replaces the alpha byte outright; alpha must be within 0..255 or it spills into the
        // colour bits.
        return (alpha << 24) | (color & 0x00FFFFFF);
    }

    // ------------------------------------------------------------------
    // The glass card
    // ------------------------------------------------------------------

    /**
     * A card panel: the palette's surface colour over the colour backdrop, with a vertical gradient
     * (more opaque at the top → the "highlight thickness") and a thin light edge that's the material's
     * rim, not a drawn separator.
     */
    static GradientDrawable card(SettingsPalette palette) {
        int fill = palette.surface;
        int base = Color.alpha(fill);
        // Slightly more opaque at the top, settling toward the bottom — the highlight thickness.
        int top = withAlpha(fill, Math.min(255, base + 18));
        int bottom = withAlpha(fill, Math.max(0, base - 30));
        GradientDrawable d = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{top, bottom});
        d.setCornerRadius(AndroidUtilities.dp(22));
        // The rim: a light edge that reads as a highlight on the frosted edge.
        int rim = palette.dark ? 0x1AFFFFFF : 0xB3FFFFFF;
        int px = AndroidUtilities.dp(1);
        // The rim is half a dp plus one pixel and never under 1 px, e.g. 2 px at 2x density and 2
        // px at 3x.
        d.setStroke(Math.max(1, px / 2 + 1), rim);
        return d;
    }

}
