package com.my.televip.Class;

import com.my.televip.utils.Utils;

/**
 * Loads the client's classes by their source names from the client's class loader.
 */
public final class ClassLoad {
    private ClassLoad() {}

    /**
     * The client's class of that name, or null when the client has no such class.
     */
    public static Class<?> getClass(String name) {
        try {
            // initialize is false, so finding a class runs none of its static code. Any Throwable,
            // including linkage errors, counts as not found.
            return Class.forName(name, false, Utils.classLoader);
        } catch (Throwable notFound) {
            return null;
        }
    }
}
