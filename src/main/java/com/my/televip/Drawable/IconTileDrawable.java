package com.my.televip.Drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.core.graphics.PathParser;

/**
 * A colored rounded-square tile with one white glyph centered on it; the glyph is either
 * a 24-unit path or a drawable.
 */
public class IconTileDrawable extends Drawable {

    /** Corner radius as a share of the tile size. */
    private static final float CORNER = 0.28f;

    /** Glyph size as a share of the tile size. */
    private static final float GLYPH = 0.62f;

    /** Glyph size for drawable tiles, as a share of the tile size. */
    private static final float DRAWABLE = 0.86f;

    /** When set, tiles are drawn as circles. */
    private static boolean round;

    /**
     * 0.86 for drawable glyphs, 0.62 for path glyphs.
     */
    private final float glyphShare;
    private final Paint tile = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ink = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Matrix matrix = new Matrix();
    private final Path scaled = new Path();
    private final Path glyphPath;
    private final Drawable glyph;

    /** Switches all tiles between circles and rounded squares. */
    public static void setRound(boolean value) {
        // The flag is shared by all tiles and read at draw time, so existing tiles change on their
        // next draw.
        round = value;
    }

    private IconTileDrawable(@ColorInt int color, Path glyphPath, Drawable glyph) {
        this.glyphPath = glyphPath;
        this.glyph = glyph;
        this.glyphShare = glyph != null ? DRAWABLE : GLYPH;
        tile.setStyle(Paint.Style.FILL);
        tile.setColor(color);
        ink.setStyle(Paint.Style.FILL);
        ink.setColor(0xFFFFFFFF);
    }

    /** Builds a tile around a 24-unit path given as path data; unparsable data leaves the tile empty. */
    public static IconTileDrawable material(@ColorInt int color, String pathData) {
        Path path;
        try {
            // A null path leaves only the tile drawn, since draw skips both glyph branches.
            path = PathParser.createPathFromPathData(pathData);
        } catch (Throwable t) {
            path = null;
        }
        return new IconTileDrawable(color, path, null);
    }

    /**
     * Builds a tile around a drawable glyph, centered on the tile.
     */
    public static IconTileDrawable of(@ColorInt int color, Drawable glyph) {
        return new IconTileDrawable(color, null, glyph);
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect b = getBounds();
        // The tile is the largest centered square that fits, e.g. 100×60 bounds give a 60 px tile
        // centered at x 50.
        final float size = Math.min(b.width(), b.height());
        if (size <= 0) {
            return;
        }
        final float cx = b.exactCenterX();
        final float cy = b.exactCenterY();
        final float left = cx - size / 2f;
        final float top = cy - size / 2f;
        rect.set(left, top, left + size, top + size);
        // Half the size as radius turns the square into a circle; otherwise 0.28 of 60 px is 16.8
        // px.
        final float radius = size * (round ? 0.5f : CORNER);
        canvas.drawRoundRect(rect, radius, radius, tile);

        // The glyph sits centered on the tile
        final float glyphSize = size * glyphShare;
        // Equal margins center the glyph: 60 px tile, 0.62 share gives a 37.2 px glyph and an 11.4
        // px inset.
        final float offset = (size - glyphSize) / 2f;
        if (glyphPath != null) {
            // Path data is on a 24-unit grid, so 37.2 px gives scale 1.55. Scale runs before
            // translate so the offset stays in pixels.
            final float s = glyphSize / 24f;
            matrix.setScale(s, s);
            matrix.postTranslate(left + offset, top + offset);
            // Transforming into a separate path keeps the source path unscaled for later draws.
            glyphPath.transform(matrix, scaled);
            canvas.drawPath(scaled, ink);
        }
        else if (glyph != null) {
            final float gl = left + offset;
            final float gt = top + offset;
            // Bounds are rounded to whole pixels, so the glyph may be up to half a pixel off
            // center.
            glyph.setBounds(Math.round(gl), Math.round(gt), Math.round(gl + glyphSize), Math.round(gt + glyphSize));
            glyph.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        tile.setAlpha(alpha);
        ink.setAlpha(alpha);
        if (glyph != null) {
            glyph.setAlpha(alpha);
        }
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        tile.setColorFilter(colorFilter);
        ink.setColorFilter(colorFilter);
        if (glyph != null) {
            glyph.setColorFilter(colorFilter);
        }
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Rounded corners always leave transparent pixels, so the tile is never opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
