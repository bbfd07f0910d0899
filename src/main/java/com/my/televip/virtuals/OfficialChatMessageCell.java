/*
 * Adds reflective access to the wrapped cell's currentTimeString field. The getter lets lookup
 * failures propagate and throws ClassCastException on a non-CharSequence value. The setter logs
 * and swallows errors.
 */
package com.my.televip.virtuals;

import com.my.televip.logging.Logger;
import com.my.televip.obfuscate.AutomationResolver;
import com.my.televip.reflect.XReflect;

public class OfficialChatMessageCell extends ChatMessageCellDefault {

    public OfficialChatMessageCell(Object instance) {
        super(instance);
    }

    public CharSequence getCurrentTimeString() {
        return (CharSequence) XReflect.getObjectField(this.instance, AutomationResolver.resolve("ChatMessageCell", "currentTimeString", AutomationResolver.ResolverType.Field));
    }

    public void setCurrentTimeString(CharSequence sequence) {
        try {
            XReflect.setObjectField(this.instance, AutomationResolver.resolve("ChatMessageCell", "currentTimeString", AutomationResolver.ResolverType.Field), sequence);
        }catch (Throwable err ){Logger.e(err);}
    }
}
