// Stand-in for the Xposed framework's API (not the framework): a callback run before and after a
// hooked method. XposedBridge calls it.
package de.robv.android.xposed;

import java.lang.reflect.Member;

public abstract class XC_MethodHook {

    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {}

    protected void afterHookedMethod(MethodHookParam param) throws Throwable {}

    public static final class MethodHookParam {
        public Member method;
        public Object thisObject;
        public Object[] args;
        private Object result;
        private Throwable throwable;
        /** Set when a before-callback gave a result: the original method is skipped. */
        boolean returnEarly;

        MethodHookParam(Member method, Object thisObject, Object[] args) {
            this.method = method;
            this.thisObject = thisObject;
            this.args = args;
        }

        public Object getResult() {
            return result;
        }

        public void setResult(Object result) {
            this.result = result;
            this.throwable = null;
            this.returnEarly = true;
        }

        public Throwable getThrowable() {
            return throwable;
        }

        /**
         * Unlike Xposed's public setThrowable, this neither clears the result nor skips the
         * original.
         */
        void setThrowable(Throwable throwable) {
            this.throwable = throwable;
        }
    }
}
