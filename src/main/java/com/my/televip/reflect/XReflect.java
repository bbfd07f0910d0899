/*
 * Every public method goes through a few private helpers. Field access goes through field, which
 * walks the class chain with findFieldIfExists and throws NoSuchFieldError when nothing is found,
 * then through get or set. Method calls go through findMethod and fits, then invoke, and
 * newInstance runs fits on the declared constructors. A member matches by name, by being static or
 * not, and by argument count and type, and the first one that fits wins, so overloads that all fit
 * the same arguments cannot be told apart. Checked reflection failures become
 * IllegalStateException.
 */
package com.my.televip.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Plain reflection on the client's objects. Members are looked up in the class and its
 * superclasses and made accessible; a missing member throws an unchecked error, and an exception
 * thrown by a called member reaches the caller unwrapped when it is unchecked.
 */
public final class XReflect {
    private XReflect() {}

    public static Object callMethod(Object object, String name, Object... args) {
        // Uses the runtime class of object, so a null object throws NullPointerException before
        // any lookup, and only instance methods are searched.
        return invoke(findMethod(object.getClass(), name, false, args), object, args);
    }

    public static Object callStaticMethod(Class<?> clazz, String name, Object... args) {
        // Passes null as the receiver because findMethod was asked for static methods only.
        return invoke(findMethod(clazz, name, true, args), null, args);
    }

    public static Object newInstance(Class<?> clazz, Object... args) {
        // Only constructors declared by clazz itself are tried, not those of superclasses, and the
        // first whose parameters fit the arguments is used.
        for (Constructor<?> constructor : clazz.getDeclaredConstructors()) {
            if (!fits(constructor, args)) continue;
            try {
                constructor.setAccessible(true);
                return constructor.newInstance(args);
            } catch (InvocationTargetException e) {
                throw unwrap(e);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new NoSuchMethodError(clazz.getName() + ".<init> for " + args.length + " arguments");
    }

    /** The field of that name in the class or a superclass, accessible, or null. */
    public static Field findFieldIfExists(Class<?> clazz, String name) {
        // Searches from the class upward, so a field in a subclass hides a superclass field of the
        // same name; a null clazz returns null at once.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {}
        }
        return null;
    }

    /** The method with exactly these parameter types in the class or a superclass, or null. */
    public static Method findMethodExactIfExists(Class<?> clazz, String name, Class<?>... parameterTypes) {
        // getDeclaredMethod throws NullPointerException on a null name, so a null name returns
        // null here instead.
        if (name == null) return null;
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                // Exact means the declared types must equal parameterTypes, so unlike fits,
                // Integer.class here does not match an int parameter.
                Method method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {}
        }
        return null;
    }

    public static int getIntField(Object object, String name) {
        // Field.get boxes a primitive int field as Integer, and a field of another type makes this
        // cast throw ClassCastException.
        return (Integer) get(field(object.getClass(), name), object);
    }

    public static long getLongField(Object object, String name) {
        return (Long) get(field(object.getClass(), name), object);
    }

    public static Object getObjectField(Object object, String name) {
        return get(field(object.getClass(), name), object);
    }

    /**
     * The int is boxed here, and Field.set unboxes it again for a primitive field.
     */
    public static void setIntField(Object object, String name, int value) {
        set(field(object.getClass(), name), object, value);
    }

    public static void setObjectField(Object object, String name, Object value) {
        set(field(object.getClass(), name), object, value);
    }

    public static boolean getStaticBooleanField(Class<?> clazz, String name) {
        // A static field is read with a null receiver.
        return (Boolean) get(field(clazz, name), null);
    }

    public static int getStaticIntField(Class<?> clazz, String name) {
        return (Integer) get(field(clazz, name), null);
    }

    public static Object getStaticObjectField(Class<?> clazz, String name) {
        return get(field(clazz, name), null);
    }

    public static void setStaticBooleanField(Class<?> clazz, String name, boolean value) {
        set(field(clazz, name), null, value);
    }

    private static Field field(Class<?> clazz, String name) {
        Field field = findFieldIfExists(clazz, name);
        // A null clazz is named "null" in the message instead of failing on getName.
        if (field == null) throw new NoSuchFieldError((clazz == null ? "null" : clazz.getName()) + "#" + name);
        return field;
    }

    private static Object get(Field field, Object object) {
        try {
            // The field was made accessible when it was found, so an IllegalAccessException is
            // wrapped as unchecked instead of being declared to callers.
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Method findMethod(Class<?> clazz, String name, boolean wantStatic, Object[] args) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                // Example: callMethod(o, "foo", 5) passes an Integer, which fits foo(int) and
                // foo(Integer) but not foo(long), since fits never widens. A static foo is skipped
                // for callMethod. Subclass methods are checked before superclass ones, so an
                // override is found first.
                if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers()) == wantStatic
                        && fits(method, args)) {
                    method.setAccessible(true);
                    return method;
                }
            }
        }
        throw new NoSuchMethodError((clazz == null ? "null" : clazz.getName()) + "#" + name
                + " for " + args.length + " arguments");
    }

    /** Whether the arguments can be passed: boxed primitives fit their primitive, null any object. */
    private static boolean fits(Executable executable, Object[] args) {
        Class<?>[] types = executable.getParameterTypes();
        // A varargs member needs its trailing array passed as one argument, because only exact
        // counts fit.
        if (types.length != args.length) return false;
        for (int i = 0; i < types.length; i++) {
            // Primitive parameter types are swapped for their wrapper so isInstance can test the
            // boxed argument.
            Class<?> type = types[i].isPrimitive() ? box(types[i]) : types[i];
            // A null argument fits any reference parameter but no primitive one, since null cannot
            // be unboxed.
            if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) return false;
        }
        return true;
    }

    private static Class<?> box(Class<?> primitive) {
        if (primitive == int.class) return Integer.class;
        if (primitive == long.class) return Long.class;
        if (primitive == boolean.class) return Boolean.class;
        if (primitive == float.class) return Float.class;
        if (primitive == double.class) return Double.class;
        if (primitive == short.class) return Short.class;
        if (primitive == byte.class) return Byte.class;
        // Any primitive left after the seven checks is char, as void never appears as a parameter
        // type.
        return Character.class;
    }

    private static Object invoke(Method method, Object object, Object[] args) {
        try {
            // Method.invoke unboxes wrapped arguments and boxes a primitive result, so callers
            // cast to the wrapper type.
            return method.invoke(object, args);
        } catch (InvocationTargetException e) {
            throw unwrap(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RuntimeException unwrap(InvocationTargetException e) {
        Throwable cause = e.getCause();
        // An unchecked cause is returned for the caller to throw, an Error is thrown here
        // directly, and a checked cause is wrapped in IllegalStateException.
        if (cause instanceof RuntimeException) return (RuntimeException) cause;
        if (cause instanceof Error) throw (Error) cause;
        return new IllegalStateException(cause);
    }
}
