// Stand-in for the Xposed framework's bridge (not the framework): hookMethod really hooks the
// method on this JVM, by retransforming its class with ByteBuddy advice through an attached agent.
// Before-callbacks may change the arguments or set a result that skips the original; after-callbacks
// may replace the result; constructors get after-callbacks. log prints to standard output.
package de.robv.android.xposed;

import net.bytebuddy.agent.ByteBuddyAgent;
import net.bytebuddy.agent.builder.AgentBuilder;
import net.bytebuddy.asm.Advice;
import net.bytebuddy.description.method.MethodDescription;
import net.bytebuddy.implementation.bytecode.assign.Assigner;
import net.bytebuddy.utility.JavaModule;

import java.lang.instrument.Instrumentation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class XposedBridge {

    private static final class Hooked {
        final Member member;
        /**
         * Callbacks run in the order they were added here; Xposed orders them by priority.
         */
        final List<XC_MethodHook> callbacks = new CopyOnWriteArrayList<>();

        Hooked(Member member) {
            this.member = member;
        }
    }

    /** Hooked members by "type.name(descriptor)", the same key the advice reads from its origin. */
    private static final Map<String, Hooked> HOOKS = new ConcurrentHashMap<>();
    /** The classes to weave: this class loader's own, never a same-named class of another. */
    private static final Set<Class<?>> TYPES = ConcurrentHashMap.newKeySet();
    private static Instrumentation instrumentation;

    private XposedBridge() {}

    public static void log(String text) {
        System.out.println("Xposed: " + text);
    }

    /**
     * Returns nothing in this stub, whereas Xposed's hookMethod returns an Unhook handle for
     * removing the hook.
     */
    public static synchronized void hookMethod(Member member, XC_MethodHook callback) {
        MethodDescription description = member instanceof Method
                ? new MethodDescription.ForLoadedMethod((Method) member)
                : new MethodDescription.ForLoadedConstructor((Constructor<?>) member);
        String key = key(description);
        Hooked hooked = HOOKS.get(key);
        if (hooked != null) {
            hooked.callbacks.add(callback);
            return;
        }
        hooked = new Hooked(member);
        hooked.callbacks.add(callback);
        HOOKS.put(key, hooked);
        TYPES.add(member.getDeclaringClass());
        try {
            instrumentation().retransformClasses(member.getDeclaringClass());
        } catch (Throwable t) {
            HOOKS.remove(key);
            log("cannot hook " + key + ": " + t);
        }
    }

    private static String key(MethodDescription method) {
        return method.getDeclaringType().asErasure().getName() + "." + method.getInternalName() + method.getDescriptor();
    }

    private static Instrumentation instrumentation() {
        if (instrumentation != null) return instrumentation;
        instrumentation = ByteBuddyAgent.install();
        new AgentBuilder.Default()
                .disableClassFormatChanges()
                .with(AgentBuilder.RedefinitionStrategy.RETRANSFORMATION)
                .with(new AgentBuilder.Listener.Adapter() {
                    @Override
                    public void onError(String typeName, ClassLoader classLoader, JavaModule module,
                                        boolean loaded, Throwable throwable) {
                        log("cannot hook in " + typeName + ": " + throwable);
                    }
                })
                // Decided on the class object alone, so no other class load is parsed or held up.
                .ignore((type, classLoader, module, classBeingRedefined, domain) ->
                        classBeingRedefined == null || !TYPES.contains(classBeingRedefined))
                .type((type, classLoader, module, classBeingRedefined, domain) -> true)
                .transform((builder, type, classLoader, module, domain) -> builder
                        .visit(Advice.to(MethodAdvice.class).on(method ->
                                !method.isConstructor() && HOOKS.containsKey(key(method))))
                        .visit(Advice.to(ConstructorAdvice.class).on(method ->
                                method.isConstructor() && HOOKS.containsKey(key(method)))))
                .installOn(instrumentation);
        return instrumentation;
    }

    /** Runs the before-callbacks; element 0 is non-null when the original is to be skipped. */
    public static Object[] before(String key, Object self, Object[] args) {
        Hooked hooked = HOOKS.get(key);
        if (hooked == null) return new Object[]{null, null, args};
        XC_MethodHook.MethodHookParam param = new XC_MethodHook.MethodHookParam(hooked.member, self, args);
        for (XC_MethodHook callback : hooked.callbacks) {
            try {
                callback.beforeHookedMethod(param);
            } catch (Throwable t) {
                // Only logged here; when a before-callback throws, Xposed also clears the result
                // and returnEarly.
                log("before " + key + ": " + t);
            }
            if (param.returnEarly) break;
        }
        return new Object[]{param.returnEarly ? Boolean.TRUE : null, param, param.args};
    }

    /** Runs the after-callbacks and gives back the param holding the result or throwable to use. */
    public static XC_MethodHook.MethodHookParam after(String key, Object[] state, Object result, Throwable thrown) {
        XC_MethodHook.MethodHookParam param = (XC_MethodHook.MethodHookParam) state[1];
        if (param == null) return null;
        if (!param.returnEarly) {
            param.setResult(result);
            param.returnEarly = false;
            param.setThrowable(thrown);
        }
        runAfter(key, HOOKS.get(key), param);
        return param;
    }

    public static void afterConstructor(String key, Object self, Object[] args) {
        Hooked hooked = HOOKS.get(key);
        if (hooked != null) runAfter(key, hooked, new XC_MethodHook.MethodHookParam(hooked.member, self, args));
    }

    private static void runAfter(String key, Hooked hooked, XC_MethodHook.MethodHookParam param) {
        // Every after-callback runs, first to last, even when a before-callback returned early;
        // Xposed runs them in reverse order and only for the callbacks whose before-callback ran.
        for (XC_MethodHook callback : hooked.callbacks) {
            try {
                callback.afterHookedMethod(param);
            } catch (Throwable t) {
                log("after " + key + ": " + t);
            }
        }
    }

    public static final class MethodAdvice {
        @Advice.OnMethodEnter(skipOn = Advice.OnNonDefaultValue.class, skipOnIndex = 0)
        static Object[] enter(@Advice.Origin("#t.#m#d") String key,
                              @Advice.This(optional = true) Object self,
                              @Advice.AllArguments(readOnly = false, typing = Assigner.Typing.DYNAMIC) Object[] args) {
            Object[] state = XposedBridge.before(key, self, args);
            args = (Object[]) state[2];
            return state;
        }

        @Advice.OnMethodExit(onThrowable = Throwable.class)
        static void exit(@Advice.Origin("#t.#m#d") String key, @Advice.Enter Object[] state,
                         @Advice.Return(readOnly = false, typing = Assigner.Typing.DYNAMIC) Object returned,
                         @Advice.Thrown(readOnly = false) Throwable thrown) {
            XC_MethodHook.MethodHookParam param = XposedBridge.after(key, state, returned, thrown);
            if (param != null) {
                thrown = param.getThrowable();
                if (thrown == null) returned = param.getResult();
            }
        }
    }

    /**
     * Constructors get only this exit advice, so their before-callbacks never run here, unlike
     * Xposed, which runs both.
     */
    public static final class ConstructorAdvice {
        @Advice.OnMethodExit
        static void exit(@Advice.Origin("#t.#m#d") String key, @Advice.This Object self,
                         @Advice.AllArguments Object[] args) {
            XposedBridge.afterConstructor(key, self, args);
        }
    }
}
