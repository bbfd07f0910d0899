// Stand-in for the messenger client's glass background (not the client): a translucent fill
// whose colour updateColors takes from the theme.
package org.telegram.ui.Components.blur3.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import org.telegram.ui.ActionBar.Theme;

public class BlurredBackgroundDrawable extends Drawable {
    private int backgroundColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** The glass is the theme's background at about two thirds opacity. */
    public void updateColors() {
        backgroundColor = Theme.getColor(Theme.key_windowBackgroundWhite) & 0x00FFFFFF | 0xA0000000;
        invalidateSelf();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setColor(backgroundColor);
        canvas.drawRect(getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
