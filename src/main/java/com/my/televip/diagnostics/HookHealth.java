/*
 * Keeps a set of distinct missing member names and a count of found ones; both counts go into the
 * warning when a name first goes missing.
 */
package com.my.televip.diagnostics;

import com.my.televip.logging.Logger;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts the client members the hooks found and missed; each missing member is logged once.
 */
public final class HookHealth {
    private static final Set<String> missing = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger resolved = new AtomicInteger();

    private HookHealth() {}

    public static void missingMember(String member) {
        // add returns false for a name already in the set, so a repeat is silent; the third new
        // name with 40 found logs 3 missing, 40 found.
        if (missing.add(member)) {
            Logger.w("hook health: " + member + " is missing (" + missing.size() + " missing, "
                    + resolved.get() + " found)");
        }
    }

    public static void resolved() {
        resolved.incrementAndGet();
    }
}
