/*
 * Draws a white anti-aliased circle centred in its bounds, sized from the shorter side so it
 * always fits.
 */
package com.my.televip.Drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The module's app icon, a plain placeholder: one solid white circle, which shows on the icon
 * tile's colour.
 */
public class AppIconDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AppIconDrawable() {
        paint.setColor(0xFFFFFFFF);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The radius is 0.4 of the shorter side: bounds of 100 by 60 give radius 24, a 48 pixel
        // circle inside the 60 pixel height.
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(),
                Math.min(bounds.width(), bounds.height()) * 0.4f, paint);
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
        // Translucent because the pixels outside the circle stay transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
