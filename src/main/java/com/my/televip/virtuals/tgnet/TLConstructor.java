/*
 * Identifies TL objects by their constructor id through reflection. It finds the object's own
 * serializer and calls it with a proxy stream that throws Stop on its first call, then reads the
 * integer back from the exception. serializer stores one method per class, with NONE for classes
 * that have none, and builds the shared proxy on first use. of drives this probe, and is uses it
 * to confirm a class match.
 */
package com.my.televip.virtuals.tgnet;

import com.my.televip.Class.ClassLoad;
import com.my.televip.ClientChecker;
import com.my.televip.logging.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reflection-only constructor identifier.
 *
 * The constructor id is read by invoking the object's own serializer (the first
 * instance method taking an {@code OutputSerializedData}, searched up the type
 * hierarchy) with a dynamic-proxy stream that aborts on the first write and carries
 * the written integer back.
 */
public final class TLConstructor {

    /**
     * Constructor ids to pass as the expected argument of is.
     */
    public static final int ACCOUNT_UPDATE_STATUS = 1713919532;
    public static final int CHANNELS_GET_SPONSORED_MESSAGES = -333377601;
    public static final int CHANNELS_READ_HISTORY = -871347913;
    public static final int CHANNELS_READ_MESSAGE_CONTENTS = -357180360;
    public static final int CONTACTS_GET_SPONSORED_PEERS = -1228356717;
    public static final int HELP_GET_APP_UPDATE = 1378703997;
    public static final int HELP_GET_PROMO_DATA = -1063816159;
    public static final int MESSAGES_GET_SPONSORED_MESSAGES = 1030547536;
    public static final int MESSAGES_READ_DISCUSSION = -147740172;
    public static final int MESSAGES_READ_ENCRYPTED_HISTORY = 2135648522;
    public static final int MESSAGES_READ_HISTORY = 238054714;
    public static final int MESSAGES_READ_MESSAGE_CONTENTS = 916930423;
    public static final int MESSAGES_SEND_MEDIA = 53536639;
    public static final int MESSAGES_SEND_MESSAGE = -17526942;
    public static final int MESSAGES_SEND_MULTI_MEDIA = 469278068;
    public static final int MESSAGES_SEND_PAID_REACTION = 1488702288;
    public static final int MESSAGES_SEND_REACTION = -754091820;
    public static final int MESSAGES_SET_ENCRYPTED_TYPING = 2031374829;
    public static final int MESSAGES_SET_TYPING = 1486110434;
    public static final int STORIES_INCREMENT_STORY_VIEWS = -1308456197;
    public static final int STORIES_READ_STORIES = -1521034552;

    /**
     * Keyed by concrete class, and shared across threads through ConcurrentHashMap. That map
     * rejects null values, so NONE marks a class with no serializer.
     */
    private static final Map<Class<?>, Method> serializers = new ConcurrentHashMap<>();
    // Cache marker for classes without a serializer
    private static final Method NONE;
    static {
        // Any Method that is not a real serializer works as the marker. Object.toString always
        // exists, so the catch is never reached.
        Method m = null;
        try { m = Object.class.getDeclaredMethod("toString"); } catch (NoSuchMethodException ignored) { }
        NONE = m;
    }

    /**
     * Once set, of returns null at once for every object for the rest of the process.
     */
    private static volatile boolean unavailable;
    /**
     * Creation is not locked, so concurrent first calls may each build a proxy and the last
     * assignment wins. All such proxies behave identically.
     */
    private static volatile Object stream;

    /**
     * Checks that {@code obj} is exactly the named class. On obfuscated tgnet builds the
     * constructor id is also read reflectively and compared against {@code expected};
     * if it cannot be read, the class match alone decides.
     */
    public static boolean is(Object obj, String className, int expected) {
        if (obj == null) return false;
        Class<?> tlClass = ClassLoad.getClass(className);
        // Exact class match, so a subclass of className is rejected.
        if (tlClass == null || obj.getClass() != tlClass) return false;
        if (!ClientChecker.isTgnetObfuscated()) return true;
        Integer constructor = of(obj);
        // An unreadable id counts as a match, so false comes only from a readable id that differs.
        // For example, 238054714 against MESSAGES_READ_HISTORY passes.
        return constructor == null || constructor == expected;
    }

    /** Reads {@code obj.constructor} reflectively, or {@code null} if unavailable/absent. */
    public static Integer of(Object obj) {
        if (unavailable) return null;
        try {
            // A null obj throws here and is logged by the catch below, so the result is null.
            Method m = serializer(obj.getClass());
            if (m == null) return null;
            // The proxy throws on the first stream call, so a normal return means nothing was
            // written, and control falls through to null.
            m.invoke(obj, stream);
        } catch (InvocationTargetException e) {
            // Reflection wraps Stop in InvocationTargetException. The constructor is null when
            // that first call did not have exactly one Integer argument.
            if (e.getCause() instanceof Stop) return ((Stop) e.getCause()).constructor;
            return null;
        } catch (Throwable t) {
            // Other failures, such as access errors, are logged and give null. unavailable stays
            // unset, so later calls try again.
            Logger.e(t);
        }
        return null;
    }

    private TLConstructor() { }

    private static Method serializer(Class<?> sample) {
        Method cached = serializers.get(sample);
        // A cache hit skips both the stream-type lookup and the proxy creation.
        if (cached != null) return cached == NONE ? null : cached;

        Class<?> osdClass = ClassLoad.getClass("org.telegram.tgnet.OutputSerializedData");
        // Without the stream interface no proxy can be built, so probing is turned off for all
        // classes instead of caching NONE for each one.
        if (osdClass == null || !osdClass.isInterface()) {
            unavailable = true;
            return null;
        }
        if (stream == null) {
            stream = Proxy.newProxyInstance(osdClass.getClassLoader(), new Class<?>[]{osdClass},
                    (p, m, args) -> {
                        // Object methods are answered locally so the proxy can be compared, hashed
                        // or printed without aborting.
                        if (m.getDeclaringClass() == Object.class) {
                            switch (m.getName()) {
                                case "equals": return p == args[0];
                                case "hashCode": return System.identityHashCode(p);
                                default: return "TeleVipConstructorProbe";
                            }
                        }
                        // Every other call aborts. A single Integer argument such as 238054714
                        // rides back inside Stop; any other argument shape yields null.
                        Integer value = (args != null && args.length == 1 && args[0] instanceof Integer)
                                ? (Integer) args[0] : null;
                        throw new Stop(value);
                    });
        }

        Method found = null;
        // Walks from the concrete class toward Object and takes the first match, so a subclass's
        // serializer wins over its parent's. If one class declares several matches, the choice
        // follows getDeclaredMethods order, which is unspecified.
        for (Class<?> c = sample; c != null && c != Object.class && found == null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Class<?>[] p = m.getParameterTypes();
                if (p.length == 1 && p[0] == osdClass && m.getReturnType() == void.class
                        && !Modifier.isStatic(m.getModifiers())) {
                    found = m;
                    break;
                }
            }
        }
        // Lets invoke reach serializers that are not public.
        if (found != null) found.setAccessible(true);
        // NONE is cached for classes without a match, so their hierarchy is not scanned again.
        serializers.put(sample, found != null ? found : NONE);
        return found;
    }

    /**
     * Carries the captured id out of the serializer. The super call passes no message and disables
     * suppression and the stack trace, so throwing it skips stack capture.
     */
    private static final class Stop extends RuntimeException {
        final Integer constructor;
        Stop(Integer constructor) {
            super(null, null, false, false);
            this.constructor = constructor;
        }
    }
}
