// Stand-in for the messenger client's TL schema (not the client): the messages, peers, media and
// requests the module's jobs reach, with a plain serialization of their own: a constructor id,
// then the fields in order.
package org.telegram.tgnet;

public class TLRPC {

    public static class Peer extends TLObject {
        public long user_id;
        public long chat_id;
        public long channel_id;

        static Peer TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            // Any constructor other than the channel or chat one gives a TL_peerUser, even an
            // unknown one and even with exception set; the client returns null or throws for an
            // unknown constructor.
            Peer peer = constructor == TL_peerChannel.constructor ? new TL_peerChannel()
                    : constructor == TL_peerChat.constructor ? new TL_peerChat() : new TL_peerUser();
            peer.readParams(stream, exception);
            return peer;
        }
    }

    public static class TL_peerUser extends Peer {
        public static final int constructor = 0x59511722;

        public void readParams(InputSerializedData stream, boolean exception) {
            user_id = stream.readInt64(exception);
        }

        public void serializeToStream(OutputSerializedData stream) {
            stream.writeInt32(constructor);
            stream.writeInt64(user_id);
        }
    }

    public static class TL_peerChat extends Peer {
        public static final int constructor = 0x36c6019a;

        public void readParams(InputSerializedData stream, boolean exception) {
            chat_id = stream.readInt64(exception);
        }

        public void serializeToStream(OutputSerializedData stream) {
            stream.writeInt32(constructor);
            stream.writeInt64(chat_id);
        }
    }

    public static class TL_peerChannel extends Peer {
        public static final int constructor = 0xa2a5371e;

        public void readParams(InputSerializedData stream, boolean exception) {
            channel_id = stream.readInt64(exception);
        }

        public void serializeToStream(OutputSerializedData stream) {
            stream.writeInt32(constructor);
            stream.writeInt64(channel_id);
        }
    }

    public static class InputPeer extends TLObject {
        public long user_id;
        public long chat_id;
        public long channel_id;
    }

    public static class TL_inputPeerUser extends InputPeer {
    }

    public static class TL_inputPeerChat extends InputPeer {
    }

    public static class TL_inputPeerChannel extends InputPeer {
    }

    public static class EncryptedChat extends TLObject {
    }

    public static class Document extends TLObject {
        public long id;
        public long size;
        public String file_name = "";
    }

    public static class TL_document extends Document {
    }

    /** An update of the client the server offers. */
    public static class TL_help_appUpdate extends TLObject {
        public String version;
        public Document document;
    }

    public static class TL_error extends TLObject {
        public int code;
        public String text;
    }

    public static class TL_forumTopic extends TLObject {
        public int id;
        public int top_message;
        public int read_inbox_max_id;
        public int unread_count;
    }

    /** When the peer read an outgoing message of a private chat. */
    public static class TL_messages_getOutboxReadDate extends TLObject {
        public InputPeer peer;
        public int msg_id;
    }

    public static class TL_outboxReadDate extends TLObject {
        public int date;
    }

    public static class TL_messages_readHistory extends TLObject {
        public InputPeer peer;
        public int max_id;
    }

    public static class TL_channels_readHistory extends TLObject {
        public InputPeer channel;
        public int max_id;
    }

    /** Reads a forum topic (or a discussion thread) up to read_max_id. */
    public static class TL_messages_readDiscussion extends TLObject {
        public InputPeer peer;
        public int msg_id;
        public int read_max_id;
    }

    /** flags: bit 0 top_msg_id. */
    public static class TL_messages_getUnreadReactions extends TLObject {
        public int flags;
        public InputPeer peer;
        public int top_msg_id;
        public int limit;
    }

    public static class Update extends TLObject {
    }

    public static class Poll extends TLObject {
        public boolean public_voters;
        public boolean multiple_choice;
    }

    public static class MessageMedia extends TLObject {
        static MessageMedia TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            // An unknown constructor gives a TL_messageMediaEmpty, which reads nothing from the
            // stream, rather than the null or exception the client gives.
            MessageMedia media = constructor == TL_messageMediaPoll.constructor ? new TL_messageMediaPoll()
                    : constructor == TL_messageMediaAudio.constructor ? new TL_messageMediaAudio() : new TL_messageMediaEmpty();
            media.readParams(stream, exception);
            return media;
        }
    }

    public static class TL_messageMediaEmpty extends MessageMedia {
        public static final int constructor = 0x3ded6320;

        public void serializeToStream(OutputSerializedData stream) {
            stream.writeInt32(constructor);
        }
    }

    public static class TL_messageMediaPoll extends MessageMedia {
        public static final int constructor = 0x4bd6e798;
        public Poll poll = new Poll();

        /**
         * Reads just two bools, where the client's poll media reads a full poll object and its
         * results.
         */
        public void readParams(InputSerializedData stream, boolean exception) {
            poll.public_voters = stream.readBool(exception);
            poll.multiple_choice = stream.readBool(exception);
        }

        public void serializeToStream(OutputSerializedData stream) {
            stream.writeInt32(constructor);
            stream.writeBool(poll.public_voters);
            stream.writeBool(poll.multiple_choice);
        }
    }

    /** A song: its title and length. */
    public static class TL_messageMediaAudio extends MessageMedia {
        public static final int constructor = 0x1c8a71b3;
        public String title = "";
        public int duration;

        public void readParams(InputSerializedData stream, boolean exception) {
            title = stream.readString(exception);
            duration = stream.readInt32(exception);
        }

        public void serializeToStream(OutputSerializedData stream) {
            stream.writeInt32(constructor);
            stream.writeString(title);
            stream.writeInt32(duration);
        }
    }

    public static class Message extends TLObject {
        public int flags;
        public int id;
        public int date;
        public String message = "";
        public Peer from_id;
        public Peer peer_id;
        public MessageMedia media;
        /** The signature of a channel post, shown before its time; not stored. */
        public String post_author;
        public boolean out;
        public boolean unread;

        public static Message TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            // Only TL_message is accepted; the client also parses its other message constructors,
            // such as empty and service messages.
            if (constructor != TL_message.constructor) {
                if (exception) throw new RuntimeException("can't parse magic " + Integer.toHexString(constructor) + " in Message");
                return null;
            }
            Message message = new TL_message();
            message.readParams(stream, exception);
            return message;
        }

        /** The dialog the message is in: a user's id, or a chat's or channel's id negated. */
        public long getDialogId() {
            return peer_id.user_id != 0 ? peer_id.user_id : -(peer_id.channel_id != 0 ? peer_id.channel_id : peer_id.chat_id);
        }
    }

    /** flags: bit 0 unread, bit 1 out, bit 8 from_id, bit 9 media; the top bit stays free. */
    public static class TL_message extends Message {
        public static final int constructor = 0x38116ee0;

        /**
         * Reads far fewer fields than the client's message does: only flags, id, from_id, peer_id,
         * date, text and media.
         */
        public void readParams(InputSerializedData stream, boolean exception) {
            flags = stream.readInt32(exception);
            unread = (flags & 1) != 0;
            out = (flags & 2) != 0;
            id = stream.readInt32(exception);
            if ((flags & 256) != 0) from_id = Peer.TLdeserialize(stream, stream.readInt32(exception), exception);
            peer_id = Peer.TLdeserialize(stream, stream.readInt32(exception), exception);
            date = stream.readInt32(exception);
            message = stream.readString(exception);
            if ((flags & 512) != 0) media = MessageMedia.TLdeserialize(stream, stream.readInt32(exception), exception);
        }

        public void serializeToStream(OutputSerializedData stream) {
            int written = flags & ~(1 | 2 | 256 | 512);
            if (unread) written |= 1;
            if (out) written |= 2;
            if (from_id != null) written |= 256;
            if (media != null) written |= 512;
            stream.writeInt32(constructor);
            stream.writeInt32(written);
            stream.writeInt32(id);
            if (from_id != null) from_id.serializeToStream(stream);
            peer_id.serializeToStream(stream);
            stream.writeInt32(date);
            stream.writeString(message);
            if (media != null) media.serializeToStream(stream);
        }
    }
}
