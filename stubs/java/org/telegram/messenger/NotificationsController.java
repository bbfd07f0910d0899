// Stand-in for the messenger client's shown notifications (not the client): the ids of the
// incoming messages notified, by dialog.
package org.telegram.messenger;

import android.util.LongSparseArray;

import java.util.ArrayList;

public class NotificationsController {
    static final NotificationsController[] Instance = new NotificationsController[UserConfig.MAX_ACCOUNT_COUNT];
    public final LongSparseArray<ArrayList<Integer>> shown = new LongSparseArray<>();

    public static synchronized NotificationsController getInstance(int account) {
        if (Instance[account] == null) Instance[account] = new NotificationsController();
        return Instance[account];
    }

    public void processNewMessages(ArrayList<MessageObject> messages) {
        for (MessageObject message : messages) {
            if (message.messageOwner.out) continue;
            if (shown.get(message.getDialogId()) == null) shown.put(message.getDialogId(), new ArrayList<>());
            shown.get(message.getDialogId()).add(message.getId());
        }
    }

    /** Takes the notifications of deleted messages away; dialog 0 stands for any dialog. */
    public void removeDeletedMessagesFromNotifications(LongSparseArray<ArrayList<Integer>> deletedMessages, boolean isReactions) {
        for (int i = 0; i < deletedMessages.size(); i++) {
            for (int k = 0; k < shown.size(); k++) {
                if (deletedMessages.keyAt(i) == 0 || deletedMessages.keyAt(i) == shown.keyAt(k)) {
                    shown.valueAt(k).removeAll(deletedMessages.valueAt(i));
                }
            }
        }
    }
}
