/*
 * Builds a read-time label for the client's message cells. The first call for an outgoing, read
 * message in a private chat stores a 0 placeholder and sends one getOutboxReadDate request; the
 * callback replaces the placeholder with the read date, and later calls turn that date into an
 * age. Nothing here redraws the cell, so the label shows on the next call after the answer.
 */
package com.my.televip.features;

import com.my.televip.Class.ClassLoad;
import com.my.televip.language.Translator;
import com.my.televip.logging.Logger;
import com.my.televip.obfuscate.AutomationResolver;
import com.my.televip.reflect.XReflect;
import com.my.televip.virtuals.tgnet.ConnectionsManager;
import com.my.televip.virtuals.tgnet.RequestDelegate;
import com.my.televip.virtuals.tgnet.TLRPC;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * When the peer read an outgoing message of a private chat: asked once from the client's server,
 * then shown as a short "read ... ago" label.
 */
public final class ReadTime {
    /** Read dates by "dialog:message"; 0 while the answer is awaited or when there is none. */
    private static final Map<String, Integer> dates = new ConcurrentHashMap<>();

    private ReadTime() {}

    /**
     * Looks the field name up through AutomationResolver, then reads it by reflection from the
     * client object.
     */
    private static Object field(Object object, String className, String name) {
        return XReflect.getObjectField(object, AutomationResolver.resolve(className, name, AutomationResolver.ResolverType.Field));
    }

    /** The label, or null for another message and until the read date is known. */
    public static String label(Object messageObject, TLRPC.Message message) {
        Object owner = message.message;
        if (!(Boolean) field(owner, "TLRPC$Message", "out") || (Boolean) field(owner, "TLRPC$Message", "unread")) return null;
        Object peer = field(owner, "TLRPC$Message", "peer_id");
        // A peer without a user id gives 0, which ends here, so only private chats are asked
        // about.
        long userId = peer == null ? 0 : new TLRPC.Peer(peer).getUser_id();
        if (userId == 0) return null;
        String key = userId + ":" + message.getID();
        // putIfAbsent makes the first caller for a key the only one that asks: it gets null back
        // and sends the request, while every later caller sees the 0 or the stored date.
        Integer date = dates.putIfAbsent(key, 0);
        if (date == null) {
            ask((Integer) field(messageObject, "MessageObject", "currentAccount"), userId, message.getID(), key);
            return null;
        }
        return date == 0 ? null : ago(System.currentTimeMillis() / 1000 - date);
    }

    static String ago(long seconds) {
        // Worked cases: 1000 seconds gives 16 minutes, 90000 gives 1 day; a negative age, from a
        // date ahead of the device clock, falls under 60 and reads as now.
        if (seconds < 60) return Translator.get("ReadTimeNow");
        if (seconds < 3600) return Translator.get("ReadTimeMinutes", seconds / 60);
        if (seconds < 86400) return Translator.get("ReadTimeHours", seconds / 3600);
        return Translator.get("ReadTimeDays", seconds / 86400);
    }

    private static void ask(int account, long userId, int messageId, String key) {
        // A throw while building or sending leaves the 0 placeholder, so this message is not asked
        // about again.
        try {
            Object controller = XReflect.callStaticMethod(ClassLoad.getClass("org.telegram.messenger.MessagesController"),
                    AutomationResolver.resolve("MessagesController", "getInstance", AutomationResolver.ResolverType.Method), account);
            Object request = XReflect.newInstance(ClassLoad.getClass("org.telegram.tgnet.TLRPC$TL_messages_getOutboxReadDate"));
            XReflect.setObjectField(request, AutomationResolver.resolve("TLRPC$TL_messages_getOutboxReadDate", "peer", AutomationResolver.ResolverType.Field),
                    XReflect.callMethod(controller, AutomationResolver.resolve("MessagesController", "getInputPeer", AutomationResolver.ResolverType.Method), userId));
            XReflect.setIntField(request, AutomationResolver.resolve("TLRPC$TL_messages_getOutboxReadDate", "msg_id", AutomationResolver.ResolverType.Field), messageId);
            ConnectionsManager.getInstance(account).sendRequest(request, RequestDelegate.run((response, error) -> {
                // An error leaves the date unknown, and it is not asked again.
                if (response != null) dates.put(key, XReflect.getIntField(response, AutomationResolver.resolve("TLRPC$TL_outboxReadDate", "date", AutomationResolver.ResolverType.Field)));
            }));
        } catch (Throwable e) {
            Logger.e(e);
        }
    }
}
