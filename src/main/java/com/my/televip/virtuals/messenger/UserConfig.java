package com.my.televip.virtuals.messenger;

import com.my.televip.Class.ClassLoad;
import com.my.televip.obfuscate.AutomationResolver;
import com.my.televip.reflect.XReflect;

/**
 * Static members read the client's class on each call, so a switch of account shows on the next
 * call.
 */
public class UserConfig {
    private static final String USER_CONFIG = "org.telegram.messenger.UserConfig";

    private final Object userConfig;

    public UserConfig(Object userConfig) {
        this.userConfig = userConfig;
    }

    /** The client's per-account configs, indexed by account; a slot may be null. */
    public static Object[] instances() {
        // The cast fails if the resolved field is not an object array. Callers must skip null
        // slots.
        return (Object[]) XReflect.getStaticObjectField(ClassLoad.getClass(USER_CONFIG),
                AutomationResolver.resolve("UserConfig", "Instance", AutomationResolver.ResolverType.Field));
    }

    public static int getSelectedAccount() {
        // This is read fresh each time rather than cached, so it follows the account the client
        // has selected now.
        return XReflect.getStaticIntField(ClassLoad.getClass(USER_CONFIG),
                AutomationResolver.resolve("UserConfig", "selectedAccount", AutomationResolver.ResolverType.Field));
    }

    /** The signed-in user's id, 0 when the account is not signed in. */
    public long getClientUserId() {
        // Unboxing the result throws NullPointerException if the call yields null instead of a
        // Long.
        return (Long) XReflect.callMethod(userConfig,
                AutomationResolver.resolve("UserConfig", "getClientUserId", AutomationResolver.ResolverType.Method));
    }
}
