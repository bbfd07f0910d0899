package com.my.televip.features;

import com.my.televip.Class.ClassLoad;
import com.my.televip.Configs.ConfigManager;
import com.my.televip.base.AbstractMethodHook;
import com.my.televip.hooks.HMethod;
import com.my.televip.logging.Logger;
import com.my.televip.obfuscate.AutomationResolver;
import com.my.televip.reflect.XReflect;
import com.my.televip.settings.ui.SettingsPalette;

/**
 * Liquid glass through the client's power saving switches (LiteMode): the result of
 * LiteMode's getValue gets the liquid glass bit set while this feature is on, and cleared while
 * it is off. Only applies when the picked style in {@link com.my.televip.settings.ui.SettingsPalette} is 0.
 */
public final class TelegramLiquidGlass {

    /** LiteMode's liquid glass flag. */
    static final int FLAG_LIQUID_GLASS = 1 << 18;

    /** Logs each change of state once, skipping repeats of the last message. */
    private static String reported;
    private static void report(String reason) {
        if (reason.equals(reported)) return;
        reported = reason;
        Logger.l(reason);
    }

    private TelegramLiquidGlass() {}

    // The client's value from getValue(true), 0 if it can't be read.
    private static int savedValue(Class<?> liteMode, String getValueName) {
        try {
            Object saved = XReflect.callStaticMethod(liteMode, getValueName, true);
            if (saved instanceof Integer) return (Integer) saved;
        } catch (Throwable ignored) {}
        return 0;
    }

    private static boolean enabled() {
        return ConfigManager.telegramLiquidGlass != null
                && ConfigManager.telegramLiquidGlass.isEnable()
                && SettingsPalette.pickedStyle() == SettingsPalette.STYLE_GLASS;
    }

    private static boolean hooked;

    /** Idempotent. */
    public static void init() {
        if (hooked) return;
        hooked = true;
        try {
            Class<?> liteMode = ClassLoad.getClass("org.telegram.messenger.LiteMode");
            String getValueName = AutomationResolver.resolve("LiteMode", "getValue", AutomationResolver.ResolverType.Method);
            if (liteMode == null || getValueName == null) {
                Logger.w("liquid glass: power saving's switches not found, so the client's glass stays as it is");
                return;
            }
            HMethod.hookMethod(liteMode, getValueName, boolean.class,
                    new AbstractMethodHook() {
                        @Override
                        protected void afterMethod(MethodHookParam param) {
                            if (!(param.getResult() instanceof Integer)) return;
                            int value = (Integer) param.getResult();
                            // ONLY THE LIQUID GLASS BIT IS CHANGED, //
                            // every other bit stays as the client returned it.
                            if (enabled()) {
                                if (value != 0) {
                                    param.setResult(value | FLAG_LIQUID_GLASS);
                                    report("liquid glass: on");
                                } else if (!(Boolean) param.args[0] && savedValue(liteMode, getValueName) != 0) {
                                    param.setResult(value | FLAG_LIQUID_GLASS);
                                    report("liquid glass: kept on through battery power saving");
                                }
                            } else if ((value & FLAG_LIQUID_GLASS) != 0) {
                                param.setResult(value & ~FLAG_LIQUID_GLASS);
                                report("liquid glass: kept off (the client had it saved as on)");
                            }
                        }
                    });
            Logger.l("liquid glass: watching power saving's switches (" + liteMode.getName() + "#" + getValueName + ")");
        } catch (Throwable ex) {
            Logger.e(ex);
        }
    }

}
