/*
 * Groups thin wrappers over the client's TL objects. Each wrapper holds one client object and
 * reads or writes a single field per accessor through XReflect, after resolving the field's name
 * from a class-and-field pair through the private field helper. Message.TLdeserialize is the only
 * member here that makes a new client object, reading it from a NativeByteBuffer. Every other
 * wrapper is built around an object the client already has. Accessors read the client's current
 * value on each call, and nested objects such as the sender are wrapped on demand.
 */
package com.my.televip.virtuals.tgnet;

import com.my.televip.Class.ClassLoad;
import com.my.televip.obfuscate.AutomationResolver;
import com.my.televip.reflect.XReflect;

import java.util.ArrayList;

/**
 * Wrappers around the client's TL objects; fields are read and written through resolved names.
 */
public final class TLRPC {
    /**
     * Only a holder for the nested wrappers, so it cannot be instantiated.
     */
    private TLRPC() {}

    /**
     * Called by every accessor on every read or write. Nothing is cached here, so any caching
     * would have to happen inside the resolver.
     */
    private static String field(String className, String name) {
        return AutomationResolver.resolve(className, name, AutomationResolver.ResolverType.Field);
    }

    public static class Message {
        /** The client's message object. */
        public final Object message;

        public Message(Object message) {
            this.message = message;
        }

        public int getFlags() {
            return XReflect.getIntField(message, field("TLRPC$Message", "flags"));
        }

        public void setFlags(int flags) {
            // Writes straight into the client's object, so the client sees the new flags with no
            // further step.
            XReflect.setIntField(message, field("TLRPC$Message", "flags"), flags);
        }

        public int getID() {
            return XReflect.getIntField(message, field("TLRPC$Message", "id"));
        }

        /** The message's text. */
        public String getMessage() {
            return (String) XReflect.getObjectField(message, field("TLRPC$Message", "message"));
        }

        public Peer getFrom_id() {
            // The sender is optional. A null field gives a null Peer instead of a wrapper around
            // null, so callers must check for null before asking for ids.
            Object from = XReflect.getObjectField(message, field("TLRPC$Message", "from_id"));
            return from == null ? null : new Peer(from);
        }

        /** Reads a message the client serialized; null when the client cannot read it. */
        public static Message TLdeserialize(NativeByteBuffer stream, int constructor, boolean exception) {
            // Passes the buffer's raw client object, not the wrapper, together with the
            // constructor and exception flag. The client's static method decides how to parse it.
            Object message = XReflect.callStaticMethod(ClassLoad.getClass("org.telegram.tgnet.TLRPC$Message"),
                    AutomationResolver.resolve("TLRPC$Message", "TLdeserialize", AutomationResolver.ResolverType.Method),
                    stream.nativeByteBuffer, constructor, exception);
            // A null from the client becomes null here, as the doc above promises.
            return message == null ? null : new Message(message);
        }
    }

    public static class Peer {
        private final Object peer;

        public Peer(Object peer) {
            this.peer = peer;
        }

        /** A peer naming no user, chat or channel. */
        public boolean isEmpty() {
            // Makes three reflective reads. For example, a peer with user_id 42 and both other ids
            // 0 is not empty. Only all three being 0 counts as empty.
            return getUser_id() == 0 && getChat_id() == 0 && getChannel_id() == 0;
        }

        public long getUser_id() {
            return XReflect.getLongField(peer, field("TLRPC$Peer", "user_id"));
        }

        public long getChat_id() {
            return XReflect.getLongField(peer, field("TLRPC$Peer", "chat_id"));
        }

        public long getChannel_id() {
            return XReflect.getLongField(peer, field("TLRPC$Peer", "channel_id"));
        }
    }

    public static class InputPeer {
        private final Object inputPeer;

        public InputPeer(Object inputPeer) {
            this.inputPeer = inputPeer;
        }

        public long getChannel_id() {
            return XReflect.getLongField(inputPeer, field("TLRPC$InputPeer", "channel_id"));
        }
    }

    public static class ForumTopic {
        private final Object topic;

        public ForumTopic(Object topic) {
            this.topic = topic;
        }

        public int getId() {
            return XReflect.getIntField(topic, field("TLRPC$TL_forumTopic", "id"));
        }

        public int getReadInboxMaxId() {
            return XReflect.getIntField(topic, field("TLRPC$TL_forumTopic", "read_inbox_max_id"));
        }

        public void setReadInboxMaxId(int id) {
            // Sets the topic's read position in place inside the client's object.
            XReflect.setIntField(topic, field("TLRPC$TL_forumTopic", "read_inbox_max_id"), id);
        }

        public int getTopMessage() {
            return XReflect.getIntField(topic, field("TLRPC$TL_forumTopic", "top_message"));
        }

        public void setUnreadCount(int count) {
            // Write-only here: no getter for unread_count is defined, so the value can only be set
            // through this wrapper.
            XReflect.setIntField(topic, field("TLRPC$TL_forumTopic", "unread_count"), count);
        }
    }

    public static class TL_updateDeleteChannelMessages {
        private final Object update;

        public TL_updateDeleteChannelMessages(Object update) {
            this.update = update;
        }

        public long getChannelID() {
            // Unlike the TLRPC$ wrappers above, the update classes are resolved under a TL_update$
            // prefix.
            return XReflect.getLongField(update, field("TL_update$TL_updateDeleteChannelMessages", "channel_id"));
        }

        @SuppressWarnings("unchecked")
        public ArrayList<Integer> getMessages() {
            // The cast checks only that the field is an ArrayList. Element types are not checked,
            // so a non-Integer entry fails only where it is read as an Integer.
            return (ArrayList<Integer>) XReflect.getObjectField(update, field("TL_update$TL_updateDeleteChannelMessages", "messages"));
        }
    }

    public static class TL_updateDeleteMessages {
        private final Object update;

        public TL_updateDeleteMessages(Object update) {
            this.update = update;
        }

        @SuppressWarnings("unchecked")
        public ArrayList<Integer> getMessages() {
            // Same unchecked cast as the channel variant. This update carries ids only and has no
            // channel id accessor.
            return (ArrayList<Integer>) XReflect.getObjectField(update, field("TL_update$TL_updateDeleteMessages", "messages"));
        }
    }
}
