/*
 * Wraps one of the client's dispatch queue objects and forwards runnables to it by reflection.
 */
package com.my.televip.virtuals.messenger;

import com.my.televip.obfuscate.AutomationResolver;
import com.my.televip.reflect.XReflect;

public class DispatchQueue {
    private final Object dispatchQueue;

    public DispatchQueue(Object dispatchQueue) {
        this.dispatchQueue = dispatchQueue;
    }

    /** Queues the runnable on the client's queue thread. */
    public void postRunnable(Runnable runnable) {
        // Only a postRunnable taking exactly one parameter that fits a Runnable can match.
        XReflect.callMethod(dispatchQueue, AutomationResolver.resolve("DispatchQueue", "postRunnable", AutomationResolver.ResolverType.Method), runnable);
    }
}
