package com.my.televip.utils;

import java.util.ArrayList;
import java.util.List;

public final class Utils {
    /** The client's class loader and package name, set when the framework loads the client. */
    public static ClassLoader classLoader;
    public static String pkgName;

    private Utils() {}

    /**
     * A new list holding the elements of a list typed as Object; an element of another type throws
     * ClassCastException.
     */
    public static <T> ArrayList<T> castList(Object list, Class<T> type) {
        ArrayList<T> out = new ArrayList<>();
        // Null elements pass Class.cast and are kept. A null list throws NullPointerException.
        for (Object element : (List<?>) list) out.add(type.cast(element));
        return out;
    }
}
