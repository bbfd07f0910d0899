package com.my.televip.messages;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.my.televip.application.ApplicationLoaderHook;
import com.my.televip.logging.Logger;
import com.my.televip.virtuals.SQLite.SQLiteDatabase;
import com.my.televip.virtuals.SQLite.SQLitePreparedStatement;
import com.my.televip.virtuals.messenger.MessagesStorage;

import java.io.File;
import java.util.ArrayList;

/**
 * The module's storage: its own background thread and folder, and the deleted mark on the
 * client's stored messages.
 */
public final class MessageStorage {
    private static Handler storage;

    private MessageStorage() {}

    /** A handler on the module's one storage thread. */
    public static synchronized Handler getStorage() {
        // The method is synchronized, so two callers can't each start a thread. The thread is
        // started once and never quit.
        if (storage == null) {
            HandlerThread thread = new HandlerThread("TeleVip - Storage");
            thread.start();
            storage = new Handler(thread.getLooper());
        }
        return storage;
    }

    /** The module's folder in the client's files, made when missing. */
    public static File getStorageFile() {
        Context context = ApplicationLoaderHook.getApplicationContext();
        File folder = new File(context.getFilesDir(), "TeleVip");
        // A failed mkdirs is only logged; the folder is returned anyway.
        if (!folder.isDirectory() && !folder.mkdirs()) Logger.w("Cannot make " + folder);
        return folder;
    }

    /**
     * On the client's storage queue, sets the deleted flag, the high bit of the flags that the
     * eighth byte of a stored message holds, on those messages in the dialog (in any dialog when
     * the dialog id is 0), so that they match {@link DeletedMessagesBackup#MARKED}.
     */
    public static void markMessagesDeleted(MessagesStorage storage, long dialogId, ArrayList<Integer> ids) {
        // The update runs on the client's own storage queue, so it is ordered with the client's
        // other work on that queue.
        storage.getStorageQueue().postRunnable(() -> {
            try {
                SQLiteDatabase db = storage.getDatabase();
                for (String table : DeletedMessagesBackup.TABLES) {
                    // One statement per table, prepared once and reused for every id. With a
                    // dialog id of 0 the uid test is left out, so only the first ? exists and only
                    // it is bound.
                    SQLitePreparedStatement update = db.executeFast("UPDATE " + table
                            + " SET data = CAST(substr(data, 1, 7) || " + markedByte()
                            + " || substr(data, 9) AS BLOB) WHERE mid = ?"
                            + (dialogId == 0 ? "" : " AND uid = ?")
                            + " AND length(data) >= 8 AND NOT (" + DeletedMessagesBackup.MARKED + ")");
                    try {
                        for (Integer id : ids) {
                            // This clears the previous id's bindings before the next run.
                            update.requery();
                            update.bindInteger(1, id);
                            if (dialogId != 0) update.bindLong(2, dialogId);
                            update.step();
                        }
                    } finally {
                        // The statement is disposed even when a step throws.
                        update.dispose();
                    }
                }
            } catch (Throwable e) {
                // A failure is only logged; tables after the failing one are left unchanged.
                Logger.e(e);
            }
        });
    }

    /** The eighth byte with its high bit set, as a blob. */
    private static String markedByte() {
        // The CASE has one WHEN for each byte 0x00 to 0x7F and maps it to the same byte with 0x80
        // set. For example, hex '05' becomes X'85'. hex() gives upper case, which matches %02X.
        StringBuilder out = new StringBuilder("CASE hex(substr(data, 8, 1))");
        for (int b = 0; b < 0x80; b++) {
            out.append(String.format(" WHEN '%02X' THEN X'%02X'", b, b | 0x80));
        }
        return out.append(" END").toString();
    }
}
