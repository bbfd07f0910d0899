/*
 * Wraps one client message object, handing back the raw object and reading its message field by
 * reflection.
 */
package com.my.televip.virtuals.messenger;

import com.my.televip.obfuscate.AutomationResolver;
import com.my.televip.reflect.XReflect;
import com.my.televip.virtuals.tgnet.TLRPC;

public class MessageObject {
    private final Object messageObject;

    public MessageObject(Object messageObject) {
        this.messageObject = messageObject;
    }

    public Object getMessageObject() {
        return messageObject;
    }

    /** The message the object shows, read on each call; null when it has none. */
    public TLRPC.Message getMessageOwner() {
        Object owner = XReflect.getObjectField(messageObject,
                AutomationResolver.resolve("MessageObject", "messageOwner", AutomationResolver.ResolverType.Field));
        // A null field gives null rather than a wrapper around null, so callers must check the
        // result.
        return owner == null ? null : new TLRPC.Message(owner);
    }
}
