/*
 * Builds the messenger's section divider cell through reflection. If the class is missing or
 * construction throws, it uses a plain View instead, so getView returns a View either way.
 */
package com.my.televip.virtuals.ui.Cells;

import android.content.Context;
import android.view.View;

import com.my.televip.Class.ClassLoad;
import com.my.televip.reflect.XReflect;

public class ShadowSectionCell {
    Object shadowSectionCell;

    public ShadowSectionCell(Context context) {
        Class<?> shadowSectionCellClass = ClassLoad.getClass("org.telegram.ui.Cells.ShadowSectionCell");
        if (shadowSectionCellClass != null) {
            try {
                shadowSectionCell = XReflect.newInstance(shadowSectionCellClass, context);
            } catch (Throwable ignored) {}
        }
        if (shadowSectionCell == null) {
            // Fallback: a thin, faintly tinted divider view.
            View divider = new View(context);
            // For example, density 2.75 gives 33 px, with the fraction truncated.
            int height = (int) (context.getResources().getDisplayMetrics().density * 12);
            divider.setMinimumHeight(height);
            divider.setBackgroundColor(0x0D000000);
            shadowSectionCell = divider;
        }
    }

    public View getView() {
        return (View) shadowSectionCell;
    }
}
