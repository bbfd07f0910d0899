package com.my.televip.base;

import java.lang.reflect.Member;

import de.robv.android.xposed.XC_MethodHook;

/**
 * A hook the framework runs around a client method: beforeMethod may change the arguments or set a
 * result, which skips the original; afterMethod may replace the result. Both do nothing by default.
 */
public abstract class AbstractMethodHook extends XC_MethodHook {

    protected void beforeMethod(MethodHookParam param) {}

    protected void afterMethod(MethodHookParam param) {}

    /**
     * Final, so subclasses override only beforeMethod and afterMethod. A new wrapper is made for
     * each call and keeps no state between calls.
     */
    @Override
    protected final void beforeHookedMethod(XC_MethodHook.MethodHookParam param) {
        beforeMethod(new MethodHookParam(param));
    }

    @Override
    protected final void afterHookedMethod(XC_MethodHook.MethodHookParam param) {
        afterMethod(new MethodHookParam(param));
    }

    public static final class MethodHookParam {
        private final XC_MethodHook.MethodHookParam param;
        /** The live argument array: a changed element is what the original method gets. */
        public final Object[] args;
        public final Object thisObject;
        public final Member method;

        MethodHookParam(XC_MethodHook.MethodHookParam param) {
            this.param = param;
            this.args = param.args;
            // Null when the hooked method is static.
            this.thisObject = param.thisObject;
            this.method = param.method;
        }

        /**
         * In afterMethod, this is the original's result, or the one set in beforeMethod.
         */
        public Object getResult() {
            return param.getResult();
        }

        /** In beforeMethod, the original method is skipped and this is its result. */
        public void setResult(Object result) {
            param.setResult(result);
        }
    }
}
