package com.my.televip.messages;

import com.my.televip.Class.ClassLoad;
import com.my.televip.base.AbstractMethodHook;
import com.my.televip.features.ShowDeletedMessages;
import com.my.televip.hooks.HMethod;
import com.my.televip.obfuscate.AutomationResolver;
import com.my.televip.virtuals.messenger.MessagesStorage;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * While deleted messages are kept, a DELETE the client runs on the message tables keeps the
 * marked rows. A statement that itself selects marked rows (the module's own forget) passes as
 * it is.
 */
public final class KeepDeletedRows {
    private static final AtomicBoolean hooked = new AtomicBoolean();
    /**
     * Matches the whole statement, on messages_v2 or messages_topics only. The \b keeps out longer
     * table names that start with these.
     */
    private static final Pattern DELETE = Pattern.compile(
            "^\\s*DELETE\\s+FROM\\s+(messages_v2|messages_topics)\\b(?:\\s+WHERE\\s+(.*))?$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /** Set on the client's storage queue while the work a user's deletion queued runs there. */
    private static volatile boolean userDeleting;

    private KeepDeletedRows() {}

    public static void init() {
        if (hooked.getAndSet(true)) return;
        HMethod.hookMethod(ClassLoad.getClass("org.telegram.SQLite.SQLiteDatabase"),
                AutomationResolver.resolve("SQLiteDatabase", "executeFast", AutomationResolver.ResolverType.Method),
                String.class, new AbstractMethodHook() {
                    @Override
                    protected void beforeMethod(MethodHookParam param) {
                        // Replacing the live argument makes the client prepare the narrowed
                        // statement.
                        if (!userDeleting && ShowDeletedMessages.keeping()) param.args[0] = keepMarked((String) param.args[0]);
                    }
                });
        // A user's deletion queues its DELETEs now and they run later: mark them on the queue.
        HMethod.hookMethod(ClassLoad.getClass("org.telegram.messenger.MessagesStorage"),
                AutomationResolver.resolve("MessagesStorage", "markMessagesAsDeleted", AutomationResolver.ResolverType.Method),
                AutomationResolver.merge(AutomationResolver.resolveObject("markMessagesAsDeleted", new Class[]{long.class, ArrayList.class, boolean.class, boolean.class, int.class, int.class}), new AbstractMethodHook() {
                    @Override
                    protected void beforeMethod(MethodHookParam param) {
                        if (!ShowDeletedMessages.keeping()) userDeleting(param, true);
                    }

                    @Override
                    protected void afterMethod(MethodHookParam param) {
                        userDeleting(param, false);
                    }
                }));
    }

    private static void userDeleting(AbstractMethodHook.MethodHookParam param, boolean deleting) {
        // Posted rather than set directly. The queue runs posts in order, so the DELETEs this call
        // queues run after the first post and before the second.
        new MessagesStorage(param.thisObject).getStorageQueue().postRunnable(() -> userDeleting = deleting);
    }

    /** The statement, with a DELETE on a message table narrowed to the unmarked rows. */
    static String keepMarked(String sql) {
        // Null passes through unchanged, and so does a statement that already names the mark.
        if (sql == null || sql.contains(DeletedMessagesBackup.MARKED)) return sql;
        Matcher delete = DELETE.matcher(sql);
        if (!delete.matches()) return sql;
        String where = delete.group(2);
        // The old condition is bracketed so that an OR in it cannot escape the added AND. "DELETE
        // FROM messages_v2 WHERE uid = ? OR mid = ?" becomes "... WHERE (uid = ? OR mid = ?) AND
        // NOT (...)". With no WHERE, only the NOT part is added.
        return "DELETE FROM " + delete.group(1) + " WHERE "
                + (where == null ? "" : "(" + where + ") AND ") + "NOT (" + DeletedMessagesBackup.MARKED + ")";
    }
}
