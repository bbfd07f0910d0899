/*
 * Bridges host request callbacks in both directions. An instance wraps an existing host delegate
 * and calls its resolved run method. The static run builds a dynamic proxy that implements the
 * host RequestDelegate interface and forwards the proxy's callbacks to a local lambda.
 */
package com.my.televip.virtuals.tgnet;

import com.my.televip.Class.ClassLoad;
import com.my.televip.obfuscate.AutomationResolver;
import com.my.televip.reflect.XReflect;
import com.my.televip.utils.Utils;

import java.lang.reflect.Proxy;

public class RequestDelegate {

    public final Object requestDelegate;

    public RequestDelegate(Object requestDelegate){
        this.requestDelegate = requestDelegate;
    }

    @FunctionalInterface
    public interface requestDelegate {
        void run(Object response, Object error);
    }

    public void run(Object response, Object error){
        XReflect.callMethod(requestDelegate, AutomationResolver.resolve("RequestDelegate", "run", AutomationResolver.ResolverType.Method), response, error);
    }

    public static Object run(requestDelegate delegate) {
        Class<?> requestDelegateClass = ClassLoad.getClass("org.telegram.tgnet.RequestDelegate");
        // Without the host interface no proxy can be built, so callers get null and must handle
        // it.
        if (requestDelegateClass == null) return null;

        Class<?> tlObjectClass = ClassLoad.getClass("org.telegram.tgnet.TLObject");

        return Proxy.newProxyInstance(
                Utils.classLoader,
                new Class<?>[]{requestDelegateClass},
                (proxy, method, args) -> {
                    Class<?>[] types = method.getParameterTypes();
                    // Only a two-argument method whose first parameter type is TLObject is
                    // forwarded. Every other call gets null, and if TLObject cannot be loaded
                    // nothing is forwarded.
                    if (types.length == 2 && types[0] == tlObjectClass) {
                        delegate.run(args[0], args[1]);
                    }
                    return null;
                }
        );
    }

}
