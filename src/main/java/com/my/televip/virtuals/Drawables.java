/*
 * Looks up a drawable resource id by trying candidate names in order. For each name it reads a
 * static field on the host R$drawable class, then asks Resources.getIdentifier in the context's
 * package. The first nonzero id wins, and 0 means no name matched.
 */
package com.my.televip.virtuals;

import android.content.Context;

import com.my.televip.Class.ClassLoad;
import com.my.televip.reflect.XReflect;

public final class Drawables {
    private Drawables() {}

    public static int id(Context context, String... names) {
        // Loaded once before the loop; if null, only the Resources lookup is tried.
        Class<?> r = ClassLoad.getClass("org.telegram.messenger.R$drawable");

        for (String name : names) {
            if (r != null) {
                try {
                    int id = XReflect.getStaticIntField(r, name);
                    if (id != 0) return id;
                } catch (Throwable ignored) {}
            }

            if (context != null) {
                try {
                    int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
                    if (id != 0) return id;
                } catch (Throwable ignored) {}
            }
        }

        return 0;
    }
}
