// Stand-in for the messenger client's connection (not the client): per account, hands each
// request to a server stand-in inside it, which keeps what it was sent and answers at once.
package org.telegram.tgnet;

import org.telegram.messenger.UserConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectionsManager {
    static final ConnectionsManager[] Instance = new ConnectionsManager[UserConfig.MAX_ACCOUNT_COUNT];

    /** The server's side: what it got, and when each peer read the messages sent to it. */
    public static class Server {
        public final List<TLObject> received = new ArrayList<>();
        private final Map<Long, int[]> outboxRead = new HashMap<>();

        /** The user read our messages up to maxId at the date. */
        public void outboxRead(long userId, int maxId, int date) {
            outboxRead.put(userId, new int[]{maxId, date});
        }

        TLObject answer(TLObject request) {
            received.add(request);
            if (request instanceof TLRPC.TL_messages_getOutboxReadDate) {
                TLRPC.TL_messages_getOutboxReadDate get = (TLRPC.TL_messages_getOutboxReadDate) request;
                int[] read = outboxRead.get(get.peer.user_id);
                if (read == null || get.msg_id > read[0]) return null;
                TLRPC.TL_outboxReadDate date = new TLRPC.TL_outboxReadDate();
                date.date = read[1];
                return date;
            }
            return new Answered();
        }
    }

    /** The plain answer to a request that changes something on the server. */
    public static class Answered extends TLObject {
    }

    public final Server server = new Server();

    /** Every account's connection, for a new process to start anew. */
    public static Object[] instances() {
        return Instance;
    }

    public static synchronized ConnectionsManager getInstance(int account) {
        if (Instance[account] == null) Instance[account] = new ConnectionsManager();
        return Instance[account];
    }

    public void sendRequest(TLObject request, RequestDelegate delegate) {
        sendRequestInternal(request, delegate, null, null, null, 0, 0, 0, false, 0);
    }

    private void sendRequestInternal(TLObject request, RequestDelegate onComplete, RequestDelegateTimestamp onCompleteTimestamp,
                                     QuickAckDelegate onQuickAck, WriteToSocketDelegate onWriteToSocket, int flags,
                                     int datacenterId, int connectionType, boolean immediate, int requestToken) {
        // Answers on the caller's thread before sendRequest returns, unlike the client, which
        // sends over the network and calls back later on its own thread.
        TLObject response = server.answer(request);
        TLRPC.TL_error error = null;
        if (response == null) {
            error = new TLRPC.TL_error();
            error.code = 400;
            error.text = "MESSAGE_NOT_READ_YET";
        }
        if (onComplete != null) onComplete.run(response, error);
    }
}
