package com.my.televip.messages;

import static com.my.televip.settings.Screen.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.my.televip.Configs.ConfigManager;
import com.my.televip.HostExample;
import com.my.televip.settings.Screen;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;
import org.telegram.SQLite.SQLiteCursor;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.NotificationsController;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_update;
import org.telegram.ui.Cells.ChatMessageCell;
import org.telegram.ui.LaunchActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;

/** Show deleted messages: kept, marked, backed up, restored and forgotten in the client stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeletedMessagesTest {
    private static final long USER = 42;
    private static final long CHANNEL = 77;

    private final ArrayList<Object[]> posted = new ArrayList<>();

    private static TLRPC.Message message(int id, long user, long channel, String text) {
        TLRPC.Message message = new TLRPC.TL_message();
        message.id = id;
        message.date = 1_700_000_000 + id;
        message.message = text;
        message.from_id = new TLRPC.TL_peerUser();
        message.from_id.user_id = user == 0 ? 5 : user;
        message.peer_id = channel == 0 ? new TLRPC.TL_peerUser() : new TLRPC.TL_peerChannel();
        message.peer_id.user_id = channel == 0 ? user : 0;
        message.peer_id.channel_id = channel;
        return message;
    }

    /** The client started with the module, a chat and a channel loaded, "Show deleted messages" as given. */
    private LaunchActivity start(boolean keep) throws Throwable {
        LaunchActivity activity = HostExample.launch().get();
        ConfigManager.showDeletedMessages.setEnable(keep);
        ConfigManager.showDeletedMessages.run();
        MessagesController controller = MessagesController.getInstance(0);
        controller.processNewMessages(new ArrayList<>(Arrays.asList(message(1, USER, 0, "hello"), message(2, USER, 0, "secret"),
                message(3, USER, 0, "bye"))), 0);
        controller.processNewMessages(new ArrayList<>(Arrays.asList(message(10, 0, CHANNEL, "news"), message(11, 0, CHANNEL, "more"))), 5);
        NotificationCenter.getInstance(0).addObserver((id, account, args) -> posted.add(args), NotificationCenter.messagesDeleted);
        storage();
        return activity;
    }

    /** Waits until the client's storage queue has done its work, then gives the query's rows as "uid:mid". */
    static List<String> storage(String... query) throws InterruptedException {
        List<String> rows = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        MessagesStorage storage = MessagesStorage.getInstance(0);
        storage.getStorageQueue().postRunnable(() -> {
            if (query.length > 0) {
                SQLiteCursor cursor = storage.getDatabase().queryFinalized(query[0]);
                while (cursor.next()) rows.add(cursor.longValue(0) + ":" + cursor.intValue(1));
                cursor.dispose();
            }
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return rows;
    }

    private static List<String> marked(String table) throws InterruptedException {
        return storage("SELECT uid, mid FROM " + table + " WHERE " + DeletedMessagesBackup.MARKED + " ORDER BY uid, mid");
    }

    @Test
    public void serverDeletionsAreKeptMarkedAndShownAsDeleted() throws Throwable {
        LaunchActivity activity = start(true);
        MessagesController controller = MessagesController.getInstance(0);
        controller.getMessagesStorage().updatePinnedMessages(-CHANNEL, new ArrayList<>(List.of(10)), true, 1, 10, true, null);
        TL_update.TL_updateDeleteMessages chat = new TL_update.TL_updateDeleteMessages();
        chat.messages.add(2);
        TL_update.TL_updateDeleteChannelMessages channel = new TL_update.TL_updateDeleteChannelMessages();
        channel.channel_id = CHANNEL;
        channel.messages.add(10);
        controller.processUpdateArray(new ArrayList<>(List.of(chat, channel)), new ArrayList<>(), new ArrayList<>(), false, 0);
        storage();

        assertEquals(List.of("-77:10", "42:2"), marked("messages_v2"));
        assertEquals(List.of("-77:10"), marked("messages_topics"));
        assertEquals(List.of(), storage("SELECT uid, mid FROM pinned_v2"));
        assertEquals(3, controller.dialogMessage.get(USER).size());
        assertTrue(posted.isEmpty());
        assertEquals(List.of(1, 2, 3), NotificationsController.getInstance(0).shown.get(USER));

        activity.openChat(USER);
        ChatMessageCell cell = (ChatMessageCell) activity.chat.getChildAt(1);
        cell.measure(1000, 1000);
        CharSequence time = (CharSequence) Screen.field(cell, "currentTimeString");
        assertTrue(time.toString().startsWith("Deleted "));
        ForegroundColorSpan red = ((Spanned) time).getSpans(0, 7, ForegroundColorSpan.class)[0];
        assertEquals(0xffff0000, red.getForegroundColor());
        assertFalse(Screen.field(activity.chat.getChildAt(0), "currentTimeString").toString().contains("Deleted"));
        HostExample.save(activity, "chat-deleted.png");
    }

    @Test
    public void expiredMessagesAreKeptButTheUsersDeletionDeletes() throws Throwable {
        start(true);
        MessagesController controller = MessagesController.getInstance(0);
        controller.deleteExpiredMessages(USER, new ArrayList<>(List.of(1)));
        // Another thread posts an unrelated notification while the user's deletion runs.
        AtomicBoolean once = new AtomicBoolean(true);
        XposedBridge.hookMethod(MessagesStorage.class.getMethod("markMessagesAsDeleted", long.class, ArrayList.class,
                boolean.class, boolean.class, int.class, int.class), new XC_MethodHook() {
            @Override
            protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
                if (!once.getAndSet(false)) return;
                Thread other = new Thread(() -> NotificationCenter.getInstance(0).postNotificationName(2));
                other.start();
                other.join();
            }
        });
        controller.deleteMessages(new ArrayList<>(List.of(3)), null, null, USER, true, 0, false, 0, null, 0, false, 0);
        storage();
        assertEquals(List.of("42:1"), marked("messages_v2"));
        assertEquals(List.of("42:1", "42:2"), storage("SELECT uid, mid FROM messages_v2 WHERE uid = 42 ORDER BY mid"));
        assertEquals(1, posted.size());
        assertEquals(List.of(3), posted.get(0)[0]);
        // The user's own deletion of a kept message deletes its row too.
        controller.deleteMessages(new ArrayList<>(List.of(1)), null, null, USER, true, 0, false, 0, null, 0, false, 0);
        assertEquals(List.of("42:2"), storage("SELECT uid, mid FROM messages_v2 WHERE uid = 42"));
    }

    @Test
    public void theClientsOwnDeletesKeepTheMarkedRows() throws Throwable {
        start(true);
        MessagesController.getInstance(0).deleteExpiredMessages(USER, new ArrayList<>(List.of(2)));
        MessagesStorage.getInstance(0).deleteDialog(USER, 0);
        assertEquals(List.of("42:2"), storage("SELECT uid, mid FROM messages_v2 WHERE uid = 42"));
    }

    @Test
    public void switchedOffTheClientDeletesAsUsual() throws Throwable {
        start(false);
        TL_update.TL_updateDeleteMessages chat = new TL_update.TL_updateDeleteMessages();
        chat.messages.add(2);
        MessagesController.getInstance(0).processUpdateArray(new ArrayList<>(List.of(chat)), new ArrayList<>(), new ArrayList<>(), false, 0);
        assertEquals(List.of("42:1", "42:3"), storage("SELECT uid, mid FROM messages_v2 WHERE uid = 42 ORDER BY mid"));
        assertEquals(1, posted.size());
        assertEquals(List.of(1, 3), NotificationsController.getInstance(0).shown.get(USER));
    }

    /** Picks the file in the document picker the row opened. */
    private static void picked(Activity activity, File file) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static void waitForToast(String text) throws InterruptedException {
        for (int i = 0; i < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportWritesEveryKeptMessageAndImportBringsThemBack() throws Throwable {
        LaunchActivity activity = start(true);
        MessagesController.getInstance(0).deleteExpiredMessages(USER, new ArrayList<>(List.of(2)));
        storage();
        File backup = new File(activity.getCacheDir(), "backup.json");
        DeletedMessagesBackup.startExport(activity);
        picked(activity, backup);
        waitForToast("Exported 1 messages");
        JSONObject file = new JSONObject(new String(Files.readAllBytes(backup.toPath()), StandardCharsets.UTF_8));
        assertEquals(DeletedMessagesBackup.FORMAT, file.getString("format"));
        JSONObject account = file.getJSONArray("accounts").getJSONObject(0);
        assertEquals(1_000_000, account.getLong("user_id"));
        JSONObject row = account.getJSONArray("messages").getJSONObject(0);
        assertEquals("secret", row.getString("text"));
        assertEquals(USER, row.getLong("sender_id"));
        assertEquals(2, row.getLong("message_id"));

        // Merge finds the row already here; once it is gone, the backup brings it back with its hole open.
        DeletedMessagesBackup.startImport(activity, false);
        picked(activity, backup);
        waitForToast("Every message in the backup is already here");
        storage();
        MessagesStorage.getInstance(0).getStorageQueue().postRunnable(() -> MessagesStorage.getInstance(0).getDatabase()
                .executeFast("DELETE FROM messages_v2 WHERE " + DeletedMessagesBackup.MARKED).step());
        DeletedMessagesBackup.startImport(activity, true);
        picked(activity, backup);
        waitForToast("Imported 1 messages");
        assertEquals(List.of("42:2"), marked("messages_v2"));
        assertEquals(List.of("42:1"), storage("SELECT uid, start FROM messages_holes"));

        JSONObject other = new JSONObject(file.toString());
        other.getJSONArray("accounts").getJSONObject(0).put("user_id", 5);
        Files.write(backup.toPath(), other.toString().getBytes(StandardCharsets.UTF_8));
        DeletedMessagesBackup.startImport(activity, false);
        picked(activity, backup);
        waitForToast("The backup belongs to no account signed in here");

        Files.write(backup.toPath(), "{\"format\":\"other\"}".getBytes(StandardCharsets.UTF_8));
        DeletedMessagesBackup.startImport(activity, false);
        picked(activity, backup);
        waitForToast("This file is not a backup of deleted messages");

        other.put("version", DeletedMessagesBackup.VERSION + 1);
        Files.write(backup.toPath(), other.toString().getBytes(StandardCharsets.UTF_8));
        DeletedMessagesBackup.startImport(activity, false);
        picked(activity, backup);
        waitForToast("The backup could not be read or written");
    }

    @Test
    public void clearingSavedDataForgetsTheKeptMessages() throws Throwable {
        start(true);
        MessagesController.getInstance(0).deleteExpiredMessages(USER, new ArrayList<>(List.of(2)));
        storage();
        File media = new File(MessageStorage.getStorageFile(), "SecretMedia");
        assertTrue(media.mkdirs() && new File(media, "photo.jpg").createNewFile());
        com.my.televip.features.ClearSavedData.run();
        for (int i = 0; i < 100 && (posted.isEmpty() || !marked("messages_v2").isEmpty()); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(List.of(), marked("messages_v2"));
        assertEquals(1, posted.size());
        assertEquals(List.of(2), ((ArrayList<?>) posted.get(0)[0]));
        assertFalse(media.exists());
        assertNull(MessagesController.getInstance(0).dialogMessagesByIds.get(2));
    }

    @Test
    public void backupRowsBecomeInsertsOnlyOfWholeValidValues() throws Exception {
        JSONObject row = new JSONObject("{\"uid\":{\"i\":42},\"mid\":{\"i\":2},\"data\":{\"b\":\"0aFF\"},"
                + "\"note\":{\"t\":\"it's\"},\"ratio\":{\"r\":\"0.5\"},\"gone\":null,\"extra\":{\"i\":1}}");
        java.util.Set<String> columns = new java.util.LinkedHashSet<>(List.of("uid", "mid", "data", "note", "ratio", "gone"));
        String sql = DeletedMessagesBackup.insert("messages_v2", columns, row, false);
        assertTrue(sql, sql.startsWith("INSERT OR IGNORE INTO messages_v2 ("));
        assertTrue(sql, sql.contains("X'0aFF'") && sql.contains("'it''s'") && sql.contains("0.5") && sql.contains("NULL"));
        assertFalse(sql, sql.contains("extra"));
        assertTrue(DeletedMessagesBackup.insert("messages_v2", columns, row, true).startsWith("INSERT OR REPLACE"));
        assertNull(DeletedMessagesBackup.insert("messages_v2", columns, new JSONObject("{\"data\":{\"b\":\"0a1\"}}"), false));
        assertNull(DeletedMessagesBackup.insert("messages_v2", columns, new JSONObject("{\"uid\":42}"), false));
        assertNull(DeletedMessagesBackup.insert("messages_v2", columns, new JSONObject("{\"extra\":{\"i\":1}}"), false));
        assertEquals("AB\u0000", new String(DeletedMessagesBackup.hexBytes("414200F"), StandardCharsets.ISO_8859_1));
    }
}
