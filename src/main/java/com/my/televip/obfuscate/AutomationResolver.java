package com.my.televip.obfuscate;

/**
 * Resolves the client's member names. The module has no name maps for obfuscated client builds, so
 * every name resolves to its source name, which a build that keeps the source names has.
 */
public final class AutomationResolver {

    public enum ResolverType {Method, Field}

    private AutomationResolver() {}

    /**
     * The class name and the type are not used.
     */
    public static String resolve(String className, String name, ResolverType type) {
        return name;
    }

    /** The parameter types of the named method; the defaults when no map names others. */
    public static Class<?>[] resolveObject(String methodName, Class<?>[] defaultTypes) {
        return defaultTypes;
    }

    /** The name of one overload of a method, told apart by its key. */
    public static String resolveOverload(String className, String overloadKey, String name) {
        return name;
    }

    /** The parameter types, then the hook, as one argument list for HMethod. */
    public static Object[] merge(Class<?>[] types, Object hook) {
        Object[] out = new Object[types.length + 1];
        System.arraycopy(types, 0, out, 0, types.length);
        out[types.length] = hook;
        return out;
    }
}
