/*
 * Draws one icon from SVG path data on a 24-unit square, tinted with a single paint colour. The
 * constructor parses the data once. Each draw scales that path evenly to the shorter side of the
 * bounds, centres it, and writes the result into a reused path. Alpha and colour filter are passed
 * straight to the paint.
 */
package com.my.televip.settings.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.PathParser;

/**
 * Draws a single icon (raw SVG path data, 24x24 viewport) tinted with one colour.
 * Parsed once; scaled to the bounds keeping aspect ratio.
 */
final class GlyphDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path;
    private final Path scaled = new Path();
    private final Matrix matrix = new Matrix();

    GlyphDrawable(String pathData, int color) {
        Path parsed;
        // A parse failure of any kind leaves an empty path, so the drawable draws nothing instead
        // of throwing.
        try {
            parsed = PathParser.createPathFromPathData(pathData);
        } catch (Throwable t) {
            parsed = new Path();
        }
        path = parsed;
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // Example: bounds 48x32 give size 32 and scale 32/24 ≈ 1.33. The translate moves the
        // square to left+24-16 = left+8, which leaves 8 spare pixels on each side.
        float size = Math.min(b.width(), b.height());
        float scale = size / 24f;
        matrix.setScale(scale, scale);
        matrix.postTranslate(b.exactCenterX() - size / 2f, b.exactCenterY() - size / 2f);
        // The transform writes into `scaled` and leaves the parsed path unchanged, so repeated
        // draws never compound the scale.
        path.transform(matrix, scaled);
        canvas.drawPath(scaled, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
