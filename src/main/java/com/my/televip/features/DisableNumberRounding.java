/*
 * Hooks the client's short-number formatter once. While the disableNumberRounding setting is on,
 * each call is answered with the plain decimal form of its integer argument. The setting is
 * checked on every call, so toggling it needs no re-hook.
 */
package com.my.televip.features;

import com.my.televip.Class.ClassLoad;
import com.my.televip.Configs.ConfigManager;
import com.my.televip.base.AbstractMethodHook;
import com.my.televip.hooks.HMethod;
import com.my.televip.obfuscate.AutomationResolver;
import com.my.televip.reflect.XReflect;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * When enabled, LocaleController.formatShortNumber returns the exact number instead of a
 * rounded short form.
 */
public final class DisableNumberRounding {
    private static final AtomicBoolean hooked = new AtomicBoolean();

    private DisableNumberRounding() {
    }

    public static void init() {
        // getAndSet lets only the first caller, even among concurrent ones, hand install to
        // SwitchHooks.safely.
        if (!hooked.getAndSet(true)) {
            SwitchHooks.safely(DisableNumberRounding::install);
        }
    }

    private static void install() {
        Class<?> localeController = ClassLoad.getClass("org.telegram.messenger.LocaleController");
        if (localeController == null) return;

        String methodName = AutomationResolver.resolve("LocaleController", "formatShortNumber", AutomationResolver.ResolverType.Method);
        Class<?>[] parameterTypes = AutomationResolver.resolveObject("formatShortNumber", new Class[]{int.class, int[].class});
        Method formatShortNumber =
                XReflect.findMethodExactIfExists(localeController, methodName, parameterTypes);
        HMethod.hookMethod(formatShortNumber, new AbstractMethodHook() {
            @Override
            protected void beforeMethod(MethodHookParam param) {
                if (!ConfigManager.disableNumberRounding.isEnable()) {
                    return;
                }

                Integer original = null;
                int[] rounded = null;
                // The last Integer and the last int[] among the arguments are taken, so the hook
                // does not rely on argument positions.
                for (Object value : param.args) {
                    if (value instanceof Integer) original = (Integer) value;
                    if (value instanceof int[]) rounded = (int[]) value;
                }
                // With no Integer argument, the result is "0".
                if (original == null) {
                    original = 0;
                }

                if (rounded != null && rounded.length > 0) {
                    // The array receives the same exact value, so a caller reading it after the
                    // call sees the number it passed in.
                    rounded[0] = original;
                }
                // 15300 is returned as "15300".
                param.setResult(Integer.toString(original));
            }
        });
    }
}
