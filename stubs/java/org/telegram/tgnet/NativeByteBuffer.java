// Stand-in for the messenger client's native buffer (not the client): a little-endian byte buffer
// on the Java heap; strings are a 32-bit length and UTF-8 bytes.
package org.telegram.tgnet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class NativeByteBuffer extends AbstractSerializedData {
    public ByteBuffer buffer;

    public NativeByteBuffer(int size) {
        buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** A buffer to read the bytes from. */
    public NativeByteBuffer(byte[] bytes) {
        buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** The object's serialized bytes. */
    public static byte[] serialize(TLObject object) {
        NativeByteBuffer data = new NativeByteBuffer(64 * 1024);
        object.serializeToStream(data);
        return Arrays.copyOf(data.buffer.array(), data.buffer.position());
    }

    public void writeInt32(int value) {
        buffer.putInt(value);
    }

    public void writeInt64(long value) {
        buffer.putLong(value);
    }

    public void writeBool(boolean value) {
        buffer.putInt(value ? 1 : 0);
    }

    public void writeString(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        buffer.putInt(bytes.length);
        buffer.put(bytes);
    }

    /**
     * The exception flag is ignored in this stub: a short buffer always throws, while the client
     * returns 0 when the flag is false.
     */
    public int readInt32(boolean exception) {
        return buffer.getInt();
    }

    public long readInt64(boolean exception) {
        return buffer.getLong();
    }

    public boolean readBool(boolean exception) {
        return buffer.getInt() != 0;
    }

    public String readString(boolean exception) {
        byte[] bytes = new byte[buffer.getInt()];
        buffer.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** Gives the buffer back; this heap buffer needs no pool. */
    public void reuse() {
        buffer.rewind();
    }
}
