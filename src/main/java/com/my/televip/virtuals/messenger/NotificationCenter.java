/*
 * Reads the host's messagesDeleted id once and keeps it in a static field for later calls.
 */
package com.my.televip.virtuals.messenger;

import com.my.televip.Class.ClassLoad;
import com.my.televip.obfuscate.AutomationResolver;
import com.my.televip.reflect.XReflect;

public class NotificationCenter {

    /**
     * -1 means not yet read; if the host value is itself -1, every call reads it again.
     */
    private static int messagesDeleted = -1;

    public static int getMessagesDeleted(){
        if (messagesDeleted == -1)
            messagesDeleted = XReflect.getStaticIntField(ClassLoad.getClass("org.telegram.messenger.NotificationCenter"),
                    AutomationResolver.resolve("NotificationCenter", "messagesDeleted", AutomationResolver.ResolverType.Field));
        return messagesDeleted;
    }

}
