// Stand-in for the messenger client's notification centre (not the client): per account, hands
// each posted notification to the observers of its id.
package org.telegram.messenger;

import android.util.SparseArray;

import java.util.ArrayList;

public class NotificationCenter {
    public static final int messagesDeleted = 1;

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, int account, Object... args);
    }

    static final NotificationCenter[] Instance = new NotificationCenter[UserConfig.MAX_ACCOUNT_COUNT];
    private final int currentAccount;
    private final SparseArray<ArrayList<NotificationCenterDelegate>> observers = new SparseArray<>();

    private NotificationCenter(int account) {
        currentAccount = account;
    }

    public static synchronized NotificationCenter getInstance(int account) {
        if (Instance[account] == null) Instance[account] = new NotificationCenter(account);
        return Instance[account];
    }

    public void addObserver(NotificationCenterDelegate observer, int id) {
        if (observers.get(id) == null) observers.put(id, new ArrayList<>());
        // This stub has no duplicate check, so an observer added twice is notified twice, whereas
        // the client adds each observer only once per id.
        observers.get(id).add(observer);
    }

    public void postNotificationName(int id, Object... args) {
        ArrayList<NotificationCenterDelegate> wanted = observers.get(id);
        if (wanted == null) return;
        for (NotificationCenterDelegate observer : new ArrayList<>(wanted)) {
            observer.didReceivedNotification(id, currentAccount, args);
        }
    }
}
