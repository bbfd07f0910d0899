package com.my.televip.features;

import com.my.televip.base.AbstractMethodHook;
import com.my.televip.logging.Logger;

import java.util.function.BooleanSupplier;

/** Small helpers for toggle hooks: answer a method while a switch is on, and run code logging any error. */
final class SwitchHooks {

    private SwitchHooks() {}

    static AbstractMethodHook answerWhile(BooleanSupplier on, Object value) {
        return new AbstractMethodHook() {
            @Override
            protected void beforeMethod(MethodHookParam param) {
                if (on.getAsBoolean()) param.setResult(value);
            }
        };
    }

    static void safely(Runnable work) {
        try { work.run(); } catch (Throwable ex) { Logger.e(ex); }
    }
}
