// Stand-in for the messenger client's TL object (not the client): what requests, answers and
// stored objects share.
package org.telegram.tgnet;

public abstract class TLObject {
    public void serializeToStream(OutputSerializedData stream) {
    }

    public void readParams(InputSerializedData stream, boolean exception) {
    }
}
