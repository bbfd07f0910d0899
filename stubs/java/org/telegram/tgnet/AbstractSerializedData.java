// Stand-in for the messenger client's serialization (not the client): a stream TL objects both
// write to and read from.
package org.telegram.tgnet;

public abstract class AbstractSerializedData implements InputSerializedData, OutputSerializedData {
}
