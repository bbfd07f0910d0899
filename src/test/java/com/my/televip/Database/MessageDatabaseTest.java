/*
 * Checks the module's message-versions database under Robolectric. A legacy saveMessages.db in the
 * module's storage folder moves to the database's own path only once its schema version is
 * current, and its rows survive the move. Added texts are kept as numbered versions per account,
 * chat and message id, and deletions by chat or in full are checked. Writes run on the module's
 * storage thread, so each check first waits for that thread.
 */
package com.my.televip.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.my.televip.HostExample;
import com.my.televip.application.ApplicationLoaderHook;
import com.my.televip.messages.MessageStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The message-versions database in the module's folder of the client's files. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MessageDatabaseTest {

    /** Waits for the module's storage thread to finish what was posted. */
    private static void stored() throws InterruptedException {
        // A one-shot latch is posted behind the earlier writes. Waiting on it for up to 10 seconds
        // keeps the asserts from reading before those writes have run.
        CountDownLatch done = new CountDownLatch(1);
        MessageStorage.getStorage().post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private static File legacy(int version) {
        // Builds the legacy file in the module's storage folder, with one row for account 0, chat
        // 42, message 9, count 1, stamped with the given schema version.
        File file = new File(MessageStorage.getStorageFile(), "saveMessages.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS messages (account LONG, chat LONG, msg_id INTEGER, msg_count INTEGER, message TEXT, message_date LONG)");
        db.execSQL("INSERT INTO messages VALUES (0, 42, 9, 1, 'kept from before', 5)");
        // The schema version is the only thing that differs between the two calls in the test, and
        // it decides whether the file moves.
        db.setVersion(version);
        db.close();
        return file;
    }

    @Test
    public void versionsCountFromOnePerMessageWithoutRepeats() throws Throwable {
        HostExample.launch();
        Context context = ApplicationLoaderHook.getApplicationContext();
        // The legacy file moves once, and only when its schema is current.
        File old = legacy(1);
        // At version 1 the move is skipped, so the old file is still there at the next assert.
        MessageDatabase.moveLegacyFile();
        assertTrue(old.exists());
        // Rewriting at version 2 adds a second identical row for message 9. Opening the database
        // through get then performs the move.
        legacy(2);
        MessageDatabase database = MessageDatabase.get(context);
        assertFalse(old.exists());
        assertTrue(new File(MessageDatabase.getDataBasePath()).exists());
        assertEquals("kept from before", database.getMessage(0, 42, 9));

        // The same text twice gives one version. For first, first, second, the versions are 1 =
        // first and 2 = second, so the max count is 2.
        database.addMessage(0, 42, 7, "first");
        database.addMessage(0, 42, 7, "first");
        database.addMessage(0, 42, 7, "second");
        database.addMessage(0, 42, 8, "other");
        // A different account keeps its own count, which is 1 for the same chat and message.
        database.addMessage(1, 42, 7, "another account");
        stored();
        assertEquals(2, database.getMaxMessageCount(0, 42, 7));
        assertEquals("first", database.getMessage(0, 42, 7, 1));
        assertEquals("second", database.getMessage(0, 42, 7, 2));
        assertTrue(database.getMessageDate(0, 42, 7, 2) > 0);
        assertTrue(database.searchMessage(0, 42, 7, "second"));
        // A null search text does not match, even though versions exist.
        assertFalse(database.searchMessage(0, 42, 7, null));
        assertEquals(1, database.getMaxMessageCount(1, 42, 7));

        // Removes only account 0's chat 42. Account 1's row for the same chat survives, as the
        // next assert shows.
        database.deleteChat(0, 42);
        stored();
        assertFalse(database.searchMessage(0, 42, 8));
        assertTrue(database.searchMessage(1, 42, 7));
        // deleteAll clears every account, so account 1's message is gone afterwards.
        MessageDatabase.deleteAll();
        stored();
        assertNull(database.getMessage(1, 42, 7));
    }
}
