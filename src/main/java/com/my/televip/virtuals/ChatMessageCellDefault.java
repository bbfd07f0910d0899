/*
 * Wraps a host chat message cell object and reads or writes its time layout int fields by
 * reflection, resolving each field name through AutomationResolver on every call. The
 * timeTextWidth and timeWidth getters let failures propagate, availableTimeWidth returns 0
 * instead, and both setters log and swallow errors. Subclasses reach the same wrapped object
 * through instance.
 */
package com.my.televip.virtuals;

import com.my.televip.logging.Logger;
import com.my.televip.obfuscate.AutomationResolver;
import com.my.televip.reflect.XReflect;

public class ChatMessageCellDefault {
    protected final Object instance;

    protected ChatMessageCellDefault(Object instance) {
        this.instance = instance;
    }


    public int getTimeTextWidth() {
        return XReflect.getIntField(this.instance, AutomationResolver.resolve("ChatMessageCell", "timeTextWidth", AutomationResolver.ResolverType.Field));
    }

    public int getTimeWidth() {
        return XReflect.getIntField(this.instance, AutomationResolver.resolve("ChatMessageCell", "timeWidth", AutomationResolver.ResolverType.Field));
    }

    /**
     * 0 stands for both a failed read and a real zero width.
     */
    public int getAvailableTimeWidth() {
        try {
            return XReflect.getIntField(this.instance, AutomationResolver.resolve("ChatMessageCell", "availableTimeWidth", AutomationResolver.ResolverType.Field));
        } catch (Throwable ignore) { return 0; }
    }

    public void setTimeTextWidth(int value) {
        try {
            XReflect.setIntField(this.instance, AutomationResolver.resolve("ChatMessageCell", "timeTextWidth", AutomationResolver.ResolverType.Field), value);
        } catch (Throwable e) { Logger.e(e); }
    }

    public void setTimeWidth(int value) {
        try {
            XReflect.setIntField(this.instance, AutomationResolver.resolve("ChatMessageCell", "timeWidth", AutomationResolver.ResolverType.Field), value);
        } catch (Throwable e) { Logger.e(e); }
    }


}
