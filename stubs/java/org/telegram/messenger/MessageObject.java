// Stand-in for the messenger client's message on screen (not the client): the message and the
// account it belongs to.
package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

public class MessageObject {
    public TLRPC.Message messageOwner;
    public int currentAccount;

    public MessageObject(int account, TLRPC.Message message) {
        currentAccount = account;
        messageOwner = message;
    }

    public int getId() {
        return messageOwner.id;
    }

    public long getDialogId() {
        return messageOwner.getDialogId();
    }
}
