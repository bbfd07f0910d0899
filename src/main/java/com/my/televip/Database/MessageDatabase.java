/*
 * Stores the saved text versions of messages in a SQLite file in the message storage folder, keyed
 * by account, chat and message id, each with its own version number. One shared helper is created
 * through get, which first moves a legacy database into place. Writes are posted to the
 * MessageStorage handler, while reads run on the caller's thread through query, which turns any
 * failure into a fallback value. addMessage skips text already stored under the same key and
 * numbers each new row one past the current maximum.
 */
package com.my.televip.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.my.televip.logging.Logger;
import com.my.televip.messages.MessageStorage;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

public final class MessageDatabase extends SQLiteOpenHelper {

    // File names in the message storage folder;
    // LEGACY_FILE_NAME is the older database name, kept for the one-time move.
    private static final String FILE_NAME = "editHistory.db";
    private static final String LEGACY_FILE_NAME = "saveMessages.db";
    // The database file and its companion files, moved together.
    private static final String[] FILE_SUFFIXES = {"", "-journal", "-wal", "-shm"};

    /**
     * This value is handed to SQLiteOpenHelper. A legacy file is moved only when its stored
     * version is at least this, and a current file with a lower version goes through onUpgrade,
     * which wipes the table.
     */
    private static final int VERSION = 2;
    private static final String TABLE = "messages";

    // Column names
    private static final String ACCOUNT = "account";
    private static final String CHAT = "chat";
    private static final String MSG_ID = "msg_id";
    /**
     * Holds the per-message version number, which starts at 1 for the first saved text of a
     * message.
     */
    private static final String VERSION_NO = "msg_count";
    private static final String TEXT = "message";
    private static final String SAVED_AT = "message_date";

    /**
     * The placeholders take account, chat and message id in that order, matching the args calls
     * below. WHERE_VERSION adds the version number as a fourth argument.
     */
    private static final String WHERE_MESSAGE =
            ACCOUNT + " = ? AND " + CHAT + " = ? AND " + MSG_ID + " = ?";
    private static final String WHERE_VERSION = WHERE_MESSAGE + " AND " + VERSION_NO + " = ?";

    /**
     * It is set only inside the synchronized get. It is volatile so that deleteAll, which reads it
     * from the storage thread without the lock, sees the published helper.
     */
    private static volatile MessageDatabase instance;

    /**
     * Opens the database, moving the legacy file first on first use.
     */
    public static synchronized MessageDatabase get(Context context) {
        if (instance == null) {
            moveLegacyFile();
            instance = new MessageDatabase(context);
        }
        return instance;
    }

    /**
     * Renames the legacy database files to the current name when the legacy file exists,
     * the current one does not, and the legacy schema version is at least the current one.
     */
    static synchronized void moveLegacyFile() {
        try {
            final File folder = MessageStorage.getStorageFile();
            final File legacy = new File(folder, LEGACY_FILE_NAME);
            final File current = new File(folder, FILE_NAME);
            // Returns when there is nothing to move, or when a current file already exists, so an
            // existing editHistory.db is never overwritten.
            if (!legacy.exists() || current.exists()) {
                return;
            }
            int version;
            // Opening read-only reads the schema version without the helper touching the legacy
            // file. try-with-resources closes it before any rename.
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(
                    legacy.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY)) {
                version = db.getVersion();
            }
            // A legacy file with an older schema stays where it is, and the helper then creates a
            // fresh file at the current path.
            if (version < VERSION) {
                return;
            }
            // Each companion file is renamed on its own. Absent suffixes, such as a missing -wal
            // file, are skipped, and a failed rename is only logged.
            for (String suffix : FILE_SUFFIXES) {
                File file = new File(folder, LEGACY_FILE_NAME + suffix);
                if (file.exists() && !file.renameTo(new File(folder, FILE_NAME + suffix))) {
                    Logger.w("Cannot move " + file.getAbsolutePath());
                }
            }
        } catch (Throwable e) {
            Logger.e(e);
        }
    }

    private MessageDatabase(Context context) {
        // The name is an absolute path, so the file lives in the message storage folder.
        super(context, getDataBasePath(), null, VERSION);
    }

    public static String getDataBasePath() {
        return new File(MessageStorage.getStorageFile(), FILE_NAME).getAbsolutePath();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Under SQLite affinity rules, the declared type LONG gives these columns NUMERIC
        // affinity.
        db.execSQL("CREATE TABLE " + TABLE + " (" +
                ACCOUNT + " LONG, " +
                CHAT + " LONG, " +
                MSG_ID + " INTEGER, " +
                VERSION_NO + " INTEGER, " +
                TEXT + " TEXT, " +
                SAVED_AT + " LONG " +
                ");");
        // The index covers the three key columns that every WHERE clause in this class filters on.
        db.execSQL("CREATE INDEX messages_key ON " + TABLE +
                " (" + ACCOUNT + ", " + CHAT + ", " + MSG_ID + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade discards all saved history and rebuilds the empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A database that already has all current columns is kept as it is.
        if (hasColumns(db, ACCOUNT, CHAT, MSG_ID, VERSION_NO, TEXT, SAVED_AT)) {
            return;
        }
        onUpgrade(db, oldVersion, newVersion);
    }

    private static boolean hasColumns(SQLiteDatabase db, String... columns) {
        final Set<String> existing = new HashSet<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + TABLE + ")", null)) {
            int name = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(name));
            }
        }
        return existing.containsAll(Arrays.asList(columns));
    }

    /**
     * rawQuery binds strings, so each value goes through String.valueOf. For example, args(5L,
     * -100L, 42) gives {"5", "-100", "42"}.
     */
    private static String[] args(Object... values) {
        final String[] out = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = String.valueOf(values[i]);
        }
        return out;
    }

    /**
     * The cursor is closed as soon as the mapper returns, so the mapper must copy out what it
     * needs. Any exception while opening, querying or mapping returns the fallback, and it is
     * logged only when logError is set.
     */
    private <T> T query(String sql, String[] args, T fallback, Function<Cursor, T> mapper,
                        boolean logError) {
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            return mapper.apply(cursor);
        } catch (Throwable e) {
            if (logError) {
                Logger.e(e);
            }
            return fallback;
        }
    }

    private String select(String expression, String tail) {
        return "SELECT " + expression + " FROM " + TABLE + " WHERE " + tail;
    }

    public void addMessage(long account, long chatId, int msgUniqueId, String message) {
        try {
            // The insert runs on the storage handler. The outer catch covers only a failure of
            // getStorage or post itself.
            MessageStorage.getStorage().post(() -> {
                try {
                    final SQLiteDatabase db = getWritableDatabase();
                    // Saving the same text again for a key adds no new version. A null message
                    // passes this check, because searchMessage returns false for null.
                    if (searchMessage(account, chatId, msgUniqueId, message)) {
                        return;
                    }
                    final ContentValues values = new ContentValues();
                    values.put(ACCOUNT, account);
                    values.put(CHAT, chatId);
                    values.put(MSG_ID, msgUniqueId);
                    values.put(TEXT, message);
                    // With no rows, MAX yields NULL, which getInt reads as 0, so the first version
                    // is 1. A failed lookup also falls back to 0, giving 1.
                    values.put(VERSION_NO, getMaxMessageCount(account, chatId, msgUniqueId) + 1);
                    values.put(SAVED_AT, System.currentTimeMillis());
                    db.insert(TABLE, null, values);
                } catch (Throwable e) {
                    Logger.e(e);
                }
            });
        } catch (Throwable e) {
            Logger.e(e);
        }
    }

    public boolean searchMessage(long account, long chatId, int msgUniqueId, String message) {
        // A null text counts as not found, and no query is run.
        if (message == null) {
            return false;
        }
        final String sql = select("1", WHERE_MESSAGE + " AND " + TEXT + " = ? LIMIT 1");
        return query(sql, args(account, chatId, msgUniqueId, message), false,
                cursor -> cursor.getCount() > 0, true);
    }

    /**
     * True when any version at all exists for the key.
     */
    public boolean searchMessage(long account, long chatId, int msgUniqueId) {
        return query(select("1", WHERE_MESSAGE + " LIMIT 1"),
                args(account, chatId, msgUniqueId), false, cursor -> cursor.getCount() > 0, true);
    }

    /**
     * Returns the text of one stored version. There is no ORDER BY, so SQLite chooses which one.
     */
    public String getMessage(long account, long chatId, int msgUniqueId) {
        return query(select(TEXT, WHERE_MESSAGE + " LIMIT 1"),
                args(account, chatId, msgUniqueId), null,
                cursor -> cursor.moveToFirst() ? cursor.getString(0) : null, true);
    }

    /**
     * Returns the text of the given version number, or null when that version is absent or the
     * read fails.
     */
    public String getMessage(long account, long chatId, int msgUniqueId, int msgCount) {
        return query(select(TEXT, WHERE_VERSION + " LIMIT 1"),
                args(account, chatId, msgUniqueId, msgCount), null,
                cursor -> cursor.moveToFirst() ? cursor.getString(0) : null, true);
    }

    /**
     * Returns 0 for an absent version or a failed read. Unlike the other reads, errors here are
     * not logged.
     */
    public long getMessageDate(long account, long chatId, int msgUniqueId, int msgCount) {
        return query(select(SAVED_AT, WHERE_VERSION + " LIMIT 1"),
                args(account, chatId, msgUniqueId, msgCount), 0L,
                cursor -> cursor.moveToFirst() ? cursor.getLong(0) : 0L, false);
    }

    /**
     * Callers get 0 when the message has no versions, so the next version number is always this
     * plus one.
     */
    public int getMaxMessageCount(long account, long chatId, int msgUniqueId) {
        return query(select("MAX(" + VERSION_NO + ")", WHERE_MESSAGE),
                args(account, chatId, msgUniqueId), 0,
                cursor -> cursor.moveToFirst() ? cursor.getInt(0) : 0, true);
    }

    /**
     * Removes every version of every message in one chat of one account, on the storage handler.
     */
    public void deleteChat(long account, long chatId) {
        MessageStorage.getStorage().post(() -> {
            try {
                getWritableDatabase().delete(TABLE, ACCOUNT + " = ? AND " + CHAT + " = ?",
                        args(account, chatId));
            } catch (Throwable e) {
                Logger.e(e);
            }
        });
    }

    public static void deleteAll() {
        MessageStorage.getStorage().post(() -> {
            try {
                final MessageDatabase database = instance;
                // While the helper is open, the rows are deleted through it and VACUUM shrinks the
                // file. The file itself is not removed under an open connection.
                if (database != null) {
                    final SQLiteDatabase db = database.getWritableDatabase();
                    db.delete(TABLE, null, null);
                    db.execSQL("VACUUM");
                    return;
                }
                // With no helper open, the legacy move runs first, so a legacy file that would
                // otherwise move in later is deleted too. deleteDatabase also removes the journal,
                // -wal and -shm files.
                moveLegacyFile();
                final File file = new File(getDataBasePath());
                if (file.exists()) {
                    SQLiteDatabase.deleteDatabase(file);
                }
            } catch (Throwable e) {
                Logger.e(e);
            }
        });
    }
}
