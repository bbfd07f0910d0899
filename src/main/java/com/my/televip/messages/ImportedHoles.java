package com.my.televip.messages;

import com.my.televip.logging.Logger;
import com.my.televip.virtuals.SQLite.SQLitePreparedStatement;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Marks the places of imported messages as not loaded in the client's record of loaded message
 * ranges, so that the client loads those parts of the chats again.
 */
final class ImportedHoles {
    private ImportedHoles() {}

    static void open(DeletedMessagesBackup.Account account, JSONArray rows) {
        try {
            DeletedMessagesBackup.onStorage(account, db -> {
                // Both statements are prepared once and reused for every row. requery resets one
                // before it is bound again.
                SQLitePreparedStatement chats = db.executeFast("REPLACE INTO messages_holes VALUES(?, ?, ?)");
                SQLitePreparedStatement topics = db.executeFast("REPLACE INTO messages_topics_holes VALUES(?, ?, ?, ?)");
                try {
                    // A row missing dialog_id, message_id or row throws and stops the rows after
                    // it.
                    for (int k = 0; k < rows.length(); ++k) {
                        JSONObject entry = rows.getJSONObject(k);
                        long dialogId = entry.getLong("dialog_id");
                        int id = entry.getInt("message_id");
                        JSONObject topic = entry.getJSONObject("row").optJSONObject("topic_id");
                        // Rows with a topic go to the topic table, which has the extra topic
                        // column.
                        SQLitePreparedStatement hole = topic == null ? chats : topics;
                        hole.requery();
                        hole.bindLong(1, dialogId);
                        // Columns are the dialog, then the topic when there is one, then the
                        // hole's start and end. column tracks the shift.
                        int column = 2;
                        if (topic != null) hole.bindLong(column++, topic.getLong("i"));
                        // A hole from the message before to the message after covers the message.
                        hole.bindInteger(column++, id - 1);
                        // Message 500 gives the hole 499 to 501.
                        hole.bindInteger(column, id + 1);
                        hole.step();
                    }
                } finally {
                    // Both statements are disposed even when a row fails.
                    chats.dispose();
                    topics.dispose();
                }
                return null;
            });
        } catch (Throwable e) {
            Logger.e(e);
        }
    }
}
