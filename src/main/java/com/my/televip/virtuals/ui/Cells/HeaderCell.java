/*
 * Creates the messenger's header cell with a Context, or wraps an existing one, and forwards
 * setText through its resolved method name.
 */
package com.my.televip.virtuals.ui.Cells;

import android.content.Context;
import android.view.View;

import com.my.televip.Class.ClassLoad;
import com.my.televip.obfuscate.AutomationResolver;
import com.my.televip.reflect.XReflect;

public class HeaderCell {
    public Object headerCell;
    public HeaderCell(Context context) {
        Class<?> headerCellClass = ClassLoad.getClass("org.telegram.ui.Cells.HeaderCell");
        headerCell = XReflect.newInstance(headerCellClass, context);
    }
    public HeaderCell(Object headerCell) {
        this.headerCell = headerCell;
    }
    public View getView() {
        return (View) headerCell;
    }
    /**
     * The method name is resolved on every call.
     */
    public void setText(CharSequence text) {
        XReflect.callMethod(headerCell,
                AutomationResolver.resolve("HeaderCell", "setText", AutomationResolver.ResolverType.Method), text);
    }
}
