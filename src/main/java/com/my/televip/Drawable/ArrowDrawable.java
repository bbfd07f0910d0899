package com.my.televip.Drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.my.televip.virtuals.Theme;

/**
 * A filled arrow drawn from a path on a 24-unit grid, mirrored in right-to-left layouts.
 */
public class ArrowDrawable extends Drawable {

    /** The geometric resolution of the stored path. */
    private static final float GRID = 24f;

    /** Outline points as (x, y) pairs on the grid. */
    private static final float[] OUTLINE = {
            20f, 11f,
            7.8f, 11f,
            13.4f, 5.4f,
            12f, 4f,
            4f, 12f,
            12f, 20f,
            13.4f, 18.6f,
            7.8f, 13f,
            20f, 13f,
    };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();

    public ArrowDrawable() {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Theme.getArrowDrawableColor());

        // The outline is built once; draw only scales it, so the path stays in grid units.
        arrow.moveTo(OUTLINE[0], OUTLINE[1]);
        for (int i = 2; i < OUTLINE.length; i += 2) {
            arrow.lineTo(OUTLINE[i], OUTLINE[i + 1]);
        }
        arrow.close();
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        // Scale maps the 24-unit grid to the bounds, e.g. 48 px wide gives sx = 2. X and Y scale
        // separately, so non-square bounds stretch the arrow.
        final float sx = bounds.width() / GRID;
        final float sy = bounds.height() / GRID;

        // The canvas moves to the bounds' top-left first, so the arrow lands inside its bounds.
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            // Mirror the glyph for right-to-left layouts
            canvas.translate(bounds.width(), 0);
            canvas.scale(-sx, sy);
        }
        else {
            canvas.scale(sx, sy);
        }
        canvas.drawPath(arrow, paint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The arrow leaves most of its bounds transparent, whatever the paint's alpha.
        return PixelFormat.TRANSLUCENT;
    }
}
