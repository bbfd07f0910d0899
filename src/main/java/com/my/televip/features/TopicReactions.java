/*
 * Records the dialog id and topic id from the client's next-reaction-mention lookup, together with
 * an uptime timestamp. It also hooks the connection manager's internal send and checks each
 * outgoing request of the unread-reactions class. A request is changed only if neither of its two
 * low flag bits is set, it targets a channel whose negated id equals the recorded dialog id, and
 * it is sent within ten seconds of the lookup. Such a request gets the topic id as its top message
 * id and its low flag bit set. The topic id is then cleared, so one lookup scopes at most one
 * request.
 */
package com.my.televip.features;

import android.os.SystemClock;

import com.my.televip.Class.ClassLoad;
import com.my.televip.base.AbstractMethodHook;
import com.my.televip.diagnostics.HookHealth;
import com.my.televip.hooks.HMethod;
import com.my.televip.logging.Logger;
import com.my.televip.obfuscate.AutomationResolver;
import com.my.televip.reflect.XReflect;
import com.my.televip.virtuals.tgnet.TLRPC;

import java.lang.reflect.Method;

/**
 * Scopes {@code getUnreadReactions} requests to a forum topic: the dialog and topic ids are taken
 * from the last {@code getNextReactionMention} call, and a matching request sent shortly after gets
 * the topic id and its flag set.
 */
public class TopicReactions {
    /**
     * Set on the first call even when resolution later fails, so later calls return at once and
     * never retry.
     */
    public static boolean hooked;

    private static final String REQUEST = "TLRPC$TL_messages_getUnreadReactions";

    /**
     * Outgoing requests are matched against this by class identity, so subclasses do not match.
     */
    private static volatile Class<?> request;

    /**
     * Compared with the negated channel id of the request's peer, so a channel with id 42 matches
     * a dialog id of -42.
     */
    private volatile static long dialogId;
    /**
     * Zero or a negative value turns off scoping until the next lookup records a new id.
     */
    private volatile static long topicId;
    /**
     * Uptime milliseconds, which do not change when the wall clock is adjusted.
     */
    private volatile static long askedAt;

    public static void init() {
        if (hooked) return;
        hooked = true;
        try {
            Class<?> messagesController = ClassLoad.getClass("org.telegram.messenger.MessagesController");
            Class<?> connectionsManager = ClassLoad.getClass("org.telegram.tgnet.ConnectionsManager");
            request = ClassLoad.getClass("org.telegram.tgnet.TLRPC$TL_messages_getUnreadReactions");
            // When any class is missing, this returns with hooked still true, so the feature stays
            // off for the whole process.
            if (messagesController == null || connectionsManager == null || request == null) return;

            Method nextReactionMention = nextReactionMention(messagesController);
            if (nextReactionMention == null) return;
            HMethod.hookMethod(nextReactionMention, new AbstractMethodHook() {
                @Override
                protected void beforeMethod(MethodHookParam param) {
                    // Takes the first two Long arguments in order, whatever their positions: for
                    // arguments (-42L, 7L, 0, callback), dialogId is -42 and topicId is 7.
                    long[] args = new long[2];
                    int index = 0;
                    for (Object arg : param.args) {
                        if (arg instanceof Long && index < 2) args[index++] = (long) arg;
                    }
                    // With fewer than two longs, the previously recorded values are kept.
                    if (index < 2) return;
                    dialogId = args[0];
                    topicId = args[1];
                    askedAt = SystemClock.uptimeMillis();
                }
            });

            //hook request
            HMethod.hookMethod(connectionsManager, AutomationResolver.resolve("ConnectionsManager", "sendRequestInternal", AutomationResolver.ResolverType.Method),
                    AutomationResolver.merge(AutomationResolver.resolveObject("sendRequestInternal"
                            , new Class[]{
                                    ClassLoad.getClass("org.telegram.tgnet.TLObject"),
                                    ClassLoad.getClass("org.telegram.tgnet.RequestDelegate"),
                                    ClassLoad.getClass("org.telegram.tgnet.RequestDelegateTimestamp"),
                                    ClassLoad.getClass("org.telegram.tgnet.QuickAckDelegate"),
                                    ClassLoad.getClass("org.telegram.tgnet.WriteToSocketDelegate"),
                                    int.class,
                                    int.class,
                                    int.class,
                                    boolean.class,
                                    int.class,
                            })
                    , new AbstractMethodHook() {
                        @Override
                        protected void beforeMethod(MethodHookParam param) {
                            Object request = param.args[0];
                            // The local request shadows the static field, so the field is named
                            // through the class.
                            if (request == null || request.getClass() != TopicReactions.request) return;
                            addTopic(request);
                        }
                    }));
        } catch (Throwable e) {
            Logger.e(e);
        }
    }

    /**
     * Runs for every matching request in the send hook; any error is logged and the request goes
     * out unchanged.
     */
    private static void addTopic(Object request) {
        try {
            long topicId = TopicReactions.topicId;
            // top_msg_id is an int, so larger ids are skipped. A lookup at uptime 50000 followed
            // by a request at 61000 gives 11000, which is over 10000, so the request is left
            // alone.
            if (topicId <= 0 || topicId > Integer.MAX_VALUE || (SystemClock.uptimeMillis() - askedAt) > 10_000) return;
            String flags = AutomationResolver.resolve(REQUEST, "flags", AutomationResolver.ResolverType.Field);
            int value = XReflect.getIntField(request, flags);
            // If either low bit is already set, the request is not touched: flags 1 is skipped,
            // while flags 4 passes (4 & 3 = 0) and becomes 5.
            if ((value & 3) != 0) return;
            Object peer = XReflect.getObjectField(request, AutomationResolver.resolve(REQUEST, "peer", AutomationResolver.ResolverType.Field));
            if (peer == null) return;
            long chatId = new TLRPC.InputPeer(peer).getChannel_id();
            // A chatId of 0 means the peer gives no channel id, so no dialog can match.
            if (chatId == 0 || -chatId != dialogId) return;
            //scope the request to the topic and mark top_msg_id as present
            XReflect.setIntField(request, AutomationResolver.resolve(REQUEST, "top_msg_id", AutomationResolver.ResolverType.Field), (int) topicId);
            XReflect.setIntField(request, flags, value | 1);
            // Cleared so that later requests go out unscoped until another lookup records a topic.
            TopicReactions.topicId = 0;
        } catch (Throwable e) {
            Logger.e(e);
        }
    }

    //Prefer getNextReactionMentionInternal (with an extra boolean parameter), fall back to
    //getNextReactionMention; both are resolved through the obfuscation map and matched by shape.
    private static Method nextReactionMention(Class<?> messagesController) {
        String internal = AutomationResolver.resolve("MessagesController", "getNextReactionMentionInternal", AutomationResolver.ResolverType.Method);
        String wrapper = AutomationResolver.resolve("MessagesController", "getNextReactionMention", AutomationResolver.ResolverType.Method);
        Method method = withShape(messagesController, internal, true);
        if (method == null) method = withShape(messagesController, wrapper, false);
        if (method == null) {
            HookHealth.missingMember("MessagesController#getNextReactionMention");
            Logger.w("Topic reactions: no getNextReactionMention in this build");
            return null;
        }
        HookHealth.resolved();
        return method;
    }

    /**
     * Accepts a void, non-synthetic method with the given name and exactly two long, one int and
     * one reference parameter, plus one boolean when obtainFromCache is set; the order of
     * parameters is not checked.
     */
    private static Method withShape(Class<?> clazz, String name, boolean obtainFromCache) {
        Method result = null;
        for (Method method : clazz.getDeclaredMethods()) {
            if (!method.getName().equals(name) || method.getReturnType() != void.class || method.isSynthetic())
                continue;
            Class<?>[] parameters = method.getParameterTypes();
            // Because the counts must add up to this length, any other primitive type, such as
            // float, makes the match fail.
            if (parameters.length != (obtainFromCache ? 5 : 4)) continue;
            int longs = 0, ints = 0, objects = 0, booleans = 0;
            for (Class<?> parameter : parameters) {
                if (parameter == long.class) longs++;
                else if (parameter == int.class) ints++;
                else if (parameter == boolean.class) booleans++;
                else if (!parameter.isPrimitive()) objects++;
            }
            if (longs == 2 && ints == 1 && objects == 1 && booleans == (obtainFromCache ? 1 : 0)) {
                // Two matching overloads return null, which disables the hook instead of picking
                // one of them.
                if (result != null) return null; //ambiguous, refuse to guess
                result = method;
            }
        }
        return result;
    }
}
