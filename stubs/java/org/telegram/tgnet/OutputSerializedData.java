// Stand-in for the messenger client's serialization (not the client): where TL objects write.
package org.telegram.tgnet;

public interface OutputSerializedData {
    void writeInt32(int value);

    void writeInt64(long value);

    void writeBool(boolean value);

    void writeString(String value);
}
