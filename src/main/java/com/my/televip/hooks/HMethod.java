/*
 * Funnels every hook through XposedBridge.hookMethod after the checks here; a missing class,
 * method or member only logs a warning, so startup goes on.
 */
package com.my.televip.hooks;

import com.my.televip.base.AbstractMethodHook;
import com.my.televip.logging.Logger;
import com.my.televip.reflect.XReflect;

import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.Arrays;

import de.robv.android.xposed.XposedBridge;

/**
 * Hands hooks to the framework. A missing class or method is logged and skipped.
 */
public final class HMethod {
    private HMethod() {}

    public static void hookMethod(Method method, AbstractMethodHook hook) {
        hookMember(method, hook);
    }

    /** The parameter types of the method, then the hook, as in XposedHelpers. */
    public static void hookMethod(Class<?> clazz, String name, Object... parameterTypesThenHook) {
        if (clazz == null) {
            Logger.w("hook skipped: no class for " + name);
            return;
        }
        // The last element is the hook and the rest are parameter types: Bundle.class then a hook
        // gives one type, a lone hook gives none; at least the hook must be passed.
        int count = parameterTypesThenHook.length - 1;
        // copyOf into Class[] requires every element before the hook to be a Class.
        Class<?>[] types = Arrays.copyOf(parameterTypesThenHook, count, Class[].class);
        Method method = XReflect.findMethodExactIfExists(clazz, name, types);
        if (method == null) {
            Logger.w("hook skipped: no " + clazz.getName() + "#" + name + Arrays.toString(types));
            return;
        }
        hookMember(method, (AbstractMethodHook) parameterTypesThenHook[count]);
    }

    public static void hookMember(Member member, AbstractMethodHook hook) {
        if (member == null) {
            Logger.w("hook skipped: no member");
            return;
        }
        XposedBridge.hookMethod(member, hook);
    }
}
