// Stand-in for the messenger client's message controller (not the client): per account, the
// loaded messages, new messages and updates from the server, deletions, reads and reactions.
package org.telegram.messenger;

import android.util.LongSparseArray;
import android.util.SparseArray;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_update;

import java.util.ArrayList;

public class MessagesController {
    static final MessagesController[] Instance = new MessagesController[UserConfig.MAX_ACCOUNT_COUNT];
    private final int currentAccount;
    /** The loaded messages of private chats and basic groups, by id. */
    public final SparseArray<MessageObject> dialogMessagesByIds = new SparseArray<>();
    /** The loaded messages by dialog. */
    public final LongSparseArray<ArrayList<MessageObject>> dialogMessage = new LongSparseArray<>();

    private MessagesController(int account) {
        currentAccount = account;
    }

    public static synchronized MessagesController getInstance(int account) {
        if (Instance[account] == null) Instance[account] = new MessagesController(account);
        return Instance[account];
    }

    public MessagesStorage getMessagesStorage() {
        return MessagesStorage.getInstance(currentAccount);
    }

    /** Messages that arrived: loaded, stored, and notified when incoming. */
    public void processNewMessages(ArrayList<TLRPC.Message> messages, int topicId) {
        ArrayList<MessageObject> objects = new ArrayList<>();
        for (TLRPC.Message message : messages) {
            MessageObject object = new MessageObject(currentAccount, message);
            objects.add(object);
            if (dialogMessage.get(message.getDialogId()) == null) dialogMessage.put(message.getDialogId(), new ArrayList<>());
            dialogMessage.get(message.getDialogId()).add(object);
            if (message.peer_id.channel_id == 0) dialogMessagesByIds.put(message.id, object);
        }
        getMessagesStorage().putMessages(messages, topicId);
        NotificationsController.getInstance(currentAccount).processNewMessages(objects);
    }

    /** Updates from the server; deletions delete. */
    public boolean processUpdateArray(ArrayList<TLRPC.Update> updates, ArrayList<Object> users, ArrayList<Object> chats,
                                      boolean fromGetDifference, int date) {
        // Only deletions are acted on; this stub drops every other update, which the client does
        // act on.
        for (TLRPC.Update update : updates) {
            if (update instanceof TL_update.TL_updateDeleteChannelMessages) {
                TL_update.TL_updateDeleteChannelMessages delete = (TL_update.TL_updateDeleteChannelMessages) update;
                deleted(-delete.channel_id, delete.messages);
            } else if (update instanceof TL_update.TL_updateDeleteMessages) {
                deleted(0, ((TL_update.TL_updateDeleteMessages) update).messages);
            }
        }
        return true;
    }

    /** The peer of a user's chat, or of a channel's for a negative id. */
    public TLRPC.InputPeer getInputPeer(long id) {
        TLRPC.InputPeer peer = id > 0 ? new TLRPC.TL_inputPeerUser() : new TLRPC.TL_inputPeerChannel();
        if (id > 0) peer.user_id = id;
        else peer.channel_id = -id;
        return peer;
    }

    /** Tells the server the dialog is read up to maxId. */
    public void markDialogAsRead(long dialogId, int maxId) {
        if (dialogId > 0) {
            TLRPC.TL_messages_readHistory read = new TLRPC.TL_messages_readHistory();
            read.peer = getInputPeer(dialogId);
            read.max_id = maxId;
            ConnectionsManager.getInstance(currentAccount).sendRequest(read, null);
        } else {
            TLRPC.TL_channels_readHistory read = new TLRPC.TL_channels_readHistory();
            read.channel = getInputPeer(dialogId);
            read.max_id = maxId;
            ConnectionsManager.getInstance(currentAccount).sendRequest(read, null);
        }
    }

    /** Tells the server a forum topic is read up to maxId. */
    public void markTopicAsRead(long chatId, int topicId, int maxId) {
        TLRPC.TL_messages_readDiscussion read = new TLRPC.TL_messages_readDiscussion();
        read.peer = getInputPeer(-chatId);
        read.msg_id = topicId;
        read.read_max_id = maxId;
        ConnectionsManager.getInstance(currentAccount).sendRequest(read, null);
    }

    /** Jumps to the next unread reaction of the dialog (of the topic, when one is given), asking the server for them. */
    public void getNextReactionMention(long dialogId, long topicId, int count, Runnable onMention) {
        TLRPC.TL_messages_getUnreadReactions request = new TLRPC.TL_messages_getUnreadReactions();
        request.peer = getInputPeer(dialogId);
        request.limit = count;
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> {
            if (onMention != null) onMention.run();
        });
    }

    /** Messages expired in a dialog: deleted from this device only. */
    public void deleteExpiredMessages(long dialogId, ArrayList<Integer> ids) {
        deleteMessages(ids, null, null, dialogId, true, 0, true, 0, null, 0, false, 0);
    }

    /** Deletes the messages here; without cacheOnly it is the user's deletion, for everyone when forAll. */
    public void deleteMessages(ArrayList<Integer> messages, ArrayList<Long> randoms, TLRPC.EncryptedChat encryptedChat,
                               long dialogId, boolean forAll, int mode, boolean cacheOnly, long taskId,
                               TLObject taskRequest, int topicId, boolean movedToScheduled, int scheduledDate) {
        // Only removes the messages here and ignores forAll and cacheOnly; unlike the client, no
        // deletion request goes to the server.
        deleted(dialogId, messages);
    }

    private void deleted(long dialogId, ArrayList<Integer> ids) {
        ArrayList<MessageObject> loaded = dialogId == 0 ? null : dialogMessage.get(dialogId);
        for (int id : ids) {
            MessageObject object = dialogMessagesByIds.get(id);
            if (object != null && (dialogId == 0 || object.getDialogId() == dialogId)) {
                dialogMessagesByIds.remove(id);
                ArrayList<MessageObject> list = dialogMessage.get(object.getDialogId());
                if (list != null) list.remove(object);
            }
            if (loaded != null) loaded.removeIf(message -> message.getId() == id);
        }
        getMessagesStorage().markMessagesAsDeleted(dialogId, ids, true, true, 0, 0);
        LongSparseArray<ArrayList<Integer>> removed = new LongSparseArray<>();
        removed.put(dialogId, ids);
        NotificationsController.getInstance(currentAccount).removeDeletedMessagesFromNotifications(removed, false);
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.messagesDeleted, ids, dialogId < 0 ? -dialogId : 0L, false);
    }
}
