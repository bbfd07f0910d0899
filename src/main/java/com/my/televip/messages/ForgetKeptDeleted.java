/*
 * Clears the kept deleted messages of every logged-in account on a background thread, one account
 * after another. For each account it first collects the marked messages_v2 ids grouped by dialog,
 * then hands them to ShowDeletedMessages.forget on the main thread and waits for that. Only after
 * this does it delete the marked rows of both tables on the storage queue. A failure for one
 * account is logged, and the loop goes on to the next.
 */
package com.my.televip.messages;

import android.os.Handler;
import android.os.Looper;

import com.my.televip.features.ShowDeletedMessages;
import com.my.televip.logging.Logger;
import com.my.televip.virtuals.SQLite.SQLiteCursor;
import com.my.televip.virtuals.SQLite.SQLiteDatabase;
import com.my.televip.virtuals.SQLite.SQLitePreparedStatement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Removes the kept deleted messages of every account, telling the UI about them first.
 */
public final class ForgetKeptDeleted
{
    private ForgetKeptDeleted() {}

    /**
     * Runs on its own thread because onStorage blocks while each account's queue does the work.
     */
    public static void run() { new Thread(ForgetKeptDeleted::forget, "TeleVip - Clear").start(); }

    private static void forget()
    {
        final Handler ui = new Handler(Looper.getMainLooper());

        // The try covers a single account, so an exception skips the rest of that account only.
        for (final DeletedMessagesBackup.Account account : DeletedMessagesBackup.accounts()) try
        {
            final Map<Long, ArrayList<Integer>> messages = DeletedMessagesBackup.onStorage(account, ForgetKeptDeleted::marked);

            if (null != messages && !messages.isEmpty())
            {
                final CountDownLatch onUI = new CountDownLatch(1);
                ui.post(() ->
                        {
                            try
                            {
                                for (final Map.Entry<Long, ArrayList<Integer>> now : messages.entrySet())
                                {
                                    // Dialogs for which isSecretChat returns true are not passed
                                    // to forget, but their rows are still deleted below.
                                    if (isSecretChat(now.getKey())) continue;

                                    try
                                    {
                                        // Each dialog has its own try, so one failing call does
                                        // not stop the others or the countdown.
                                        ShowDeletedMessages.forget(account.index, now.getKey(), now.getValue());
                                    }
                                    catch (final Throwable e)
                                    {
                                        Logger.e(e);
                                    }
                                }
                            }
                            finally
                            {
                                onUI.countDown();
                            }
                        });

                /*
                 * Give the UI up to a minute before the rows are deleted.
                 */
                onUI.await(1, TimeUnit.MINUTES);
            }

            // The delete runs even when the UI step timed out or found nothing. It also clears
            // messages_topics, which marked does not read.
            DeletedMessagesBackup.onStorage(account, (db) ->
                    {
                        for (final String table : DeletedMessagesBackup.TABLES)
                        {
                            final SQLitePreparedStatement delete = db.executeFast(
                                    "DELETE FROM " + table + " WHERE " + DeletedMessagesBackup.MARKED);
                            try
                            {
                                delete.step();
                            }
                            finally
                            {
                                delete.dispose();
                            }
                        }
                        return null;
                    });
        }
        catch (final Throwable e)
        {
            Logger.e(e);
        }
    }

    /**
     * The marked message ids of messages_v2, grouped by dialog.
     */
    private static Map<Long, ArrayList<Integer>> marked(final SQLiteDatabase db)
    {
        final Map<Long, ArrayList<Integer>> out    = new LinkedHashMap<>();
        // Only messages_v2 is read here, with mid taken as an int.
        final SQLiteCursor                  cursor = db.queryFinalized("SELECT uid, mid FROM messages_v2 WHERE " + DeletedMessagesBackup.MARKED);
        try
        {
            while (cursor.next())
            {
                final int mid = cursor.intValue(1);
                if (mid <= 0) continue; // only positive message ids
                out.computeIfAbsent(cursor.longValue(0), (id) -> new ArrayList<>()).add(mid);
            }
        }
        finally
        {
            cursor.dispose();
        }

        return out;
    }

    private static boolean isSecretChat(final long uid)
    {
        // The check is true only when bit 62 is set and bit 63 is clear: 0x4000000000000005
        // passes, and any negative id fails.
        return (uid & 0x4000000000000000L) != 0
                        && (uid & 0x8000000000000000L) == 0;
    }
}
