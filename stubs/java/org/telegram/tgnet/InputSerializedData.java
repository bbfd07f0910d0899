// Stand-in for the messenger client's serialization (not the client): where TL objects read from.
package org.telegram.tgnet;

public interface InputSerializedData {
    int readInt32(boolean exception);

    long readInt64(boolean exception);

    boolean readBool(boolean exception);

    String readString(boolean exception);
}
