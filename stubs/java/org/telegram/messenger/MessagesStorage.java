// Stand-in for the messenger client's message store (not the client): per account, an SQLite
// database of serialized messages, worked on its own queue.
package org.telegram.messenger;

import org.telegram.SQLite.SQLiteDatabase;
import org.telegram.SQLite.SQLitePreparedStatement;
import org.telegram.tgnet.NativeByteBuffer;
import org.telegram.tgnet.TLRPC;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MessagesStorage {
    static final MessagesStorage[] Instance = new MessagesStorage[UserConfig.MAX_ACCOUNT_COUNT];
    /**
     * These tables keep only a few of the client's columns; the client's messages_v2 also holds
     * read and send state, media and reply data.
     */
    private static final String[] TABLES = {
            "messages_v2(mid INTEGER, uid INTEGER, date INTEGER, data BLOB, PRIMARY KEY(mid, uid))",
            "messages_topics(mid INTEGER, uid INTEGER, topic_id INTEGER, date INTEGER, data BLOB, PRIMARY KEY(mid, topic_id, uid))",
            "messages_holes(uid INTEGER, start INTEGER, end INTEGER, PRIMARY KEY(uid, start))",
            "messages_topics_holes(uid INTEGER, topic_id INTEGER, start INTEGER, end INTEGER, PRIMARY KEY(uid, topic_id, start))",
            "pinned_v2(uid INTEGER, mid INTEGER, PRIMARY KEY(uid, mid))"};

    private final DispatchQueue storageQueue;
    private final SQLiteDatabase database;

    private MessagesStorage(int account) {
        storageQueue = new DispatchQueue("storageQueue_" + account);
        File folder = new File(ApplicationLoader.applicationContext.getFilesDir(), "account" + account);
        folder.mkdirs();
        database = new SQLiteDatabase(new File(folder, "cache4.db"));
        for (String table : TABLES) run("CREATE TABLE IF NOT EXISTS " + table);
    }

    public static synchronized MessagesStorage getInstance(int account) {
        if (Instance[account] == null) Instance[account] = new MessagesStorage(account);
        return Instance[account];
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public DispatchQueue getStorageQueue() {
        return storageQueue;
    }

    private void run(String sql, long... values) {
        SQLitePreparedStatement statement = database.executeFast(sql);
        try {
            for (int i = 0; i < values.length; i++) statement.bindLong(i + 1, values[i]);
            statement.step();
        } finally {
            statement.dispose();
        }
    }

    /** Stores the messages; those of a forum topic also in the topic's table. */
    public void putMessages(ArrayList<TLRPC.Message> messages, int topicId) {
        storageQueue.postRunnable(() -> {
            for (TLRPC.Message message : messages) {
                for (String table : topicId == 0 ? new String[]{"messages_v2"} : new String[]{"messages_v2", "messages_topics"}) {
                    SQLitePreparedStatement put = database.executeFast(table.equals("messages_v2")
                            ? "REPLACE INTO messages_v2 VALUES(?, ?, ?, ?)" : "REPLACE INTO messages_topics VALUES(?, ?, " + topicId + ", ?, ?)");
                    put.bindInteger(1, message.id);
                    put.bindLong(2, message.getDialogId());
                    put.bindInteger(3, message.date);
                    put.bindByteBuffer(4, new NativeByteBuffer(NativeByteBuffer.serialize(message)));
                    put.step();
                    put.dispose();
                }
            }
        });
    }

    /** Deletes the messages' rows; dialog 0 stands for any private chat or basic group. */
    public void markMessagesAsDeleted(long dialogId, ArrayList<Integer> messages, boolean useQueue,
                                      boolean deleteFiles, int scheduled, int topicId) {
        ArrayList<Integer> ids = new ArrayList<>(messages);
        // This stub always queues the work and ignores useQueue, deleteFiles, scheduled and
        // topicId, whereas the client runs the deletion at once when useQueue is false.
        storageQueue.postRunnable(() -> {
            for (String table : new String[]{"messages_v2", "messages_topics"}) {
                for (int id : ids) {
                    if (dialogId == 0) run("DELETE FROM " + table + " WHERE mid = ?", id);
                    else run("DELETE FROM " + table + " WHERE uid = ? AND mid = ?", dialogId, id);
                }
            }
        });
    }

    /** Deletes every message of the dialog. */
    public void deleteDialog(long dialogId, int messagesOnly) {
        // This stub ignores messagesOnly, while the client uses it to choose what of the dialog to
        // delete.
        storageQueue.postRunnable(() -> {
            run("DELETE FROM messages_v2 WHERE uid = ?", dialogId);
            run("DELETE FROM messages_topics WHERE uid = ?", dialogId);
        });
    }

    /** Pins or unpins the messages; dialog 0 stands for any dialog. */
    public void updatePinnedMessages(long dialogId, ArrayList<Integer> ids, boolean pin, int totalCount,
                                     int maxId, boolean end, HashMap<Integer, MessageObject> messages) {
        ArrayList<Integer> list = new ArrayList<>(ids);
        // This stub ignores totalCount, maxId, end and messages, while the client also keeps the
        // dialog's pinned count.
        storageQueue.postRunnable(() -> {
            for (int id : list) {
                if (pin) run("REPLACE INTO pinned_v2 VALUES(?, ?)", dialogId, id);
                else if (dialogId == 0) run("DELETE FROM pinned_v2 WHERE mid = ?", id);
                else run("DELETE FROM pinned_v2 WHERE uid = ? AND mid = ?", dialogId, id);
            }
        });
    }
}
