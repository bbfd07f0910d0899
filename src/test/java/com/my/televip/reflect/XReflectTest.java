/*
 * Checks XReflect's reflective helpers on a small private hierarchy. callMethod chooses among
 * overloads by the boxed types of its arguments, and it finds private methods declared in a
 * superclass. The field getters and setters reach private and static fields declared higher up.
 * Missing members surface as NoSuchMethodError or NoSuchFieldError, while the IfExists lookups
 * give null.
 */
package com.my.televip.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class XReflectTest {
    static class Base {
        private int count = 1;

        private String name(int value) {
            return "int " + value;
        }

        private String name(String value) {
            return "text " + value;
        }
    }

    static class Child extends Base {
        private static boolean flag;
    }

    @Test
    public void callsAreMatchedByBoxedTypesUpTheHierarchy() {
        Child child = new Child();
        assertEquals("int 5", XReflect.callMethod(child, "name", 5));
        assertEquals("text a", XReflect.callMethod(child, "name", "a"));
        // null fits the object parameter only, never the primitive one.
        assertEquals("text null", XReflect.callMethod(child, "name", (Object) null));
        // A Long argument fits neither the int nor the String overload, so nothing matches.
        assertThrows(NoSuchMethodError.class, () -> XReflect.callMethod(child, "name", 1L));
    }

    @Test
    public void fieldsAreFoundInSuperclassesAndMissingOnesThrow() {
        Child child = new Child();
        XReflect.setIntField(child, "count", 7);
        assertEquals(7, XReflect.getIntField(child, "count"));
        XReflect.setStaticBooleanField(Child.class, "flag", true);
        assertEquals(true, XReflect.getStaticBooleanField(Child.class, "flag"));
        assertThrows(NoSuchFieldError.class, () -> XReflect.getIntField(child, "missing"));
        assertNull(XReflect.findFieldIfExists(Child.class, "missing"));
    }

    @Test
    public void exactLookupWantsTheExactTypes() {
        assertNotNull(XReflect.findMethodExactIfExists(Child.class, "name", int.class));
        // Exact lookup does no boxing, so Integer.class does not match the int parameter.
        assertNull(XReflect.findMethodExactIfExists(Child.class, "name", Integer.class));
        assertNull(XReflect.findMethodExactIfExists(null, "name", int.class));
    }
}
