/*
 * Wraps a host sparse-array object and calls its resolved lookup method with a long key, casting
 * the result to a list.
 */
package com.my.televip.virtuals.androidx;

import com.my.televip.obfuscate.AutomationResolver;
import com.my.televip.reflect.XReflect;

import java.util.ArrayList;

public class LongSparseArray {
    Object longSparseArray;

    public LongSparseArray(Object longSparseArray){
        this.longSparseArray = longSparseArray;
    }

    public ArrayList<Object> get(long id){
        // The id is boxed to a Long argument; a null result passes the cast, while a value that is
        // not an ArrayList throws ClassCastException.
        return ((ArrayList<Object>) XReflect.callMethod(longSparseArray, AutomationResolver.resolve("LongSparseArray", "get", AutomationResolver.ResolverType.Method), id));
    }
}
