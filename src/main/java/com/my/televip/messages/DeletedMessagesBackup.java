/*
 * Saves the locally kept deleted messages of every logged-in account to a JSON document chosen by
 * the user, and loads such a document back. startExport and startImport install a one-time hook on
 * Activity.dispatchActivityResult and then open the system document picker. The hook swallows the
 * two request codes and passes the chosen Uri to exportTo or importFrom on a background thread.
 * Both reach each account's database through onStorage, which runs the work on that account's
 * storage queue and blocks until it ends. Export turns every marked row into cells tagged with
 * their storage class; import rebuilds INSERT statements from those cells.
 */
package com.my.televip.messages;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.my.televip.base.AbstractMethodHook;
import com.my.televip.hooks.HMethod;
import com.my.televip.language.Translator;
import com.my.televip.logging.Logger;
import com.my.televip.virtuals.SQLite.SQLiteCursor;
import com.my.televip.virtuals.SQLite.SQLiteDatabase;
import com.my.televip.virtuals.SQLite.SQLitePreparedStatement;
import com.my.televip.virtuals.messenger.MessagesStorage;
import com.my.televip.virtuals.messenger.UserConfig;
import com.my.televip.virtuals.tgnet.NativeByteBuffer;
import com.my.televip.virtuals.tgnet.TLRPC;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exports the kept deleted messages of every account to a JSON file, and imports them back.
 */
public final class DeletedMessagesBackup
{
    /**
     * The hook recognises results only by these codes, so any other request that used the same
     * value would have its result consumed here as well.
     */
    private static final int REQUEST_EXPORT = 32286;
    private static final int REQUEST_IMPORT = 32287;

    /**
     * Import refuses a file whose format differs or whose version is above VERSION; a lower or
     * missing version (optInt gives 0) is accepted.
     */
    public static final String FORMAT = "re-televip-deleted-messages";
    public static final int    VERSION = 1;

    private DeletedMessagesBackup() {}

    /**
     * Export scans these tables and ForgetKeptDeleted clears them; import skips any entry whose
     * "table" is not one of them.
     */
    static final String[] TABLES = {"messages_v2", "messages_topics"};

    /**
     * Rows whose eighth data byte has its high bit set, which marks a kept message.
     */
    static final String MARKED = "substr(hex(substr(data, 8, 1)), 1, 1) >= '8'";

    /**
     * hooked makes hookResults install once per process. overwrite is set by startImport and read
     * only when the result arrives, so the most recent startImport call decides.
     */
    private static boolean hooked;
    private static boolean overwrite;

    public static void startExport(final Activity activity)
    {
        // The hook has to be in place before the picker returns, because that is where the chosen
        // document is caught.
        hookResults();
        // The suggested name uses Locale.US so the date digits are ASCII whatever the device
        // locale.
        activity.startActivityForResult(new Intent(Intent.ACTION_CREATE_DOCUMENT)
                                                .addCategory(Intent.CATEGORY_OPENABLE)
                                                .setType("application/json")
                                                .putExtra(Intent.EXTRA_TITLE,
                                                          "Re-TeleVIP-deleted-messages-"
                                                                  + new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                                                                          .format(new Date()) + ".json"),
                                        REQUEST_EXPORT);
    }

    public static void startImport(final Activity activity, final boolean overwrite)
    {
        hookResults();
        // Kept in a static field because the choice is needed later, in the hook, which gets only
        // the activity result.
        DeletedMessagesBackup.overwrite = overwrite;
        activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT)
                                                .addCategory(Intent.CATEGORY_OPENABLE)
                                                .setType("*/*"),
                                        REQUEST_IMPORT);
    }

    /**
     * Scans the declared methods by name and matches any overload whose parameters 1 to 3 are int,
     * int and Intent. Parameter 0 is not checked and extra parameters are allowed, and every
     * overload that matches is hooked.
     */
    private static synchronized void hookResults()
    {
        if (hooked) return;
        hooked = true;

        /*
         * Catches the results of the two document requests before the activity sees them.
         */
        for (final Method method : Activity.class.getDeclaredMethods())
        {
            if (!method.getName().equals("dispatchActivityResult")) continue;

            final Class<?>[] types = method.getParameterTypes();
            if (types.length < 4 || types[1] != int.class || types[2] != int.class
                            || types[3] != Intent.class) continue;

            HMethod.hookMethod(method, new AbstractMethodHook()
            {
                @Override
                protected void beforeMethod(final MethodHookParam param)
                {
                    final int request = (Integer) param.args[1];

                    if (request == REQUEST_EXPORT || request == REQUEST_IMPORT)
                    {
                        // Setting a result skips the original method, so the activity never sees
                        // these two results, cancelled ones included.
                        param.setResult(null);

                        final Intent data = (Intent) param.args[3];
                        // A cancelled pick or a result with no Uri ends silently, with no toast.
                        if ((Integer) param.args[2] != Activity.RESULT_OK || data == null || data.getData() == null) return;

                        final Activity activity = (Activity) param.thisObject;
                        final Uri     uri    = data.getData();
                        // File and database work leave the UI thread because onStorage blocks for
                        // up to two minutes per account. The import thread reads the static
                        // overwrite when it runs.
                        new Thread(() ->
                                           {
                                               if (request == REQUEST_EXPORT) exportTo(activity, uri);
                                               else importFrom(activity, uri, overwrite);
                                           }, "TeleVip - Backup").start();
                    }
                }
            });
        }
    }

    /**
     * Accounts with no marked rows are left out of the file, and nothing is written if no account
     * has any. The success toast shows the total over all accounts: 3 rows in one and 2 in another
     * give 5. Any throwable, including an onStorage timeout, ends in a single BackupFailed toast.
     */
    private static void exportTo(final Activity activity, final Uri uri)
    {
        try
        {
            final JSONArray accounts = new JSONArray();
            int total = 0;
            for (final Account account : accounts())
            {
                final JSONArray rows = onStorage(account, (database) ->
                                                    {
                                                        final JSONArray out = new JSONArray();
                                                        for (final String table : TABLES) readTable(database, table, out);
                                                        return out;
                                                    });

                if (rows == null || rows.length() == 0) continue;

                total += rows.length();
                accounts.put(new JSONObject()
                                     .put("user_id",  account.userId)
                                     .put("messages", rows));
            }

            if (total == 0)
            {
                toast(activity, Translator.get("BackupNothing"));
                return;
            }

            // exported_at is in seconds since the epoch, not milliseconds.
            final JSONObject backup = new JSONObject()
                    .put("format",      FORMAT)
                    .put("version",     VERSION)
                    .put("exported_at", System.currentTimeMillis() / 1000L)
                    .put("client",      activity.getPackageName())
                    .put("accounts",    accounts);

            /*
             * "wt" truncates the file in case it already exists.
             */
            try (final OutputStream out = activity.getContentResolver().openOutputStream(uri, "wt"))
            {
                if (out == null) throw new IllegalStateException("no output for " + uri);
                // toString(1) indents the JSON by one space per nesting level.
                out.write(backup.toString(1).getBytes(StandardCharsets.UTF_8));
            }

            toast(activity, String.format(Translator.get("BackupExported"), total));
        }
        catch (final Throwable e)
        {
            Logger.e(e);
            toast(activity, Translator.get("BackupFailed"));
        }
    }

    private static void importFrom(final Activity activity, final Uri uri, final boolean overwrite)
    {
        try
        {
            final JSONObject backup;
            try (final InputStream in = activity.getContentResolver().openInputStream(uri))
            {
                if (in == null) throw new IllegalStateException("no input for " + uri);

                final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                // The whole document is read into memory in chunks of 64 << 10 = 65536 bytes; the
                // loop stops when read returns 0 or -1.
                final byte[] chunk = new byte[64 << 10];
                int count;
                while ((count = in.read(chunk)) > 0) buffer.write(chunk, 0, count);

                try
                {
                    // Text that does not parse as a JSON object gets the BackupNotBackup message
                    // instead of the generic failure.
                    backup = new JSONObject(new String(buffer.toByteArray(), StandardCharsets.UTF_8));
                }
                catch (final JSONException e)
                {
                    toast(activity, Translator.get("BackupNotBackup"));
                    return;
                }
            }

            // optString returns an empty string when "format" is missing, so a file without it is
            // refused too.
            if (!FORMAT.equals(backup.optString("format")))
            {
                toast(activity, Translator.get("BackupNotBackup"));
                return;
            }

            if (backup.optInt("version") > VERSION)
            {
                toast(activity, Translator.get("BackupFailed"));
                return;
            }

            // A missing "accounts" array throws, and the outer catch reports BackupFailed.
            final JSONArray accounts = backup.getJSONArray("accounts");
            final List<Account> present = accounts();

            int written = 0;
            boolean matched = false;
            for (int k = 0; k < accounts.length(); ++k)
            {
                final JSONObject entry = accounts.getJSONObject(k);
                // Backup entries are paired with logged-in accounts by user id, and an entry whose
                // user is not logged in is skipped. matched turns true as soon as one entry has
                // such an account, even if none of its rows gets written.
                final long userId = entry.getLong("user_id");

                for (final Account account : present)
                {
                    if (account.userId != userId) continue;
                    matched = true;

                    final JSONArray rows = entry.getJSONArray("messages");
                    final JSONArray applied = new JSONArray();
                    // writeRows runs inside onStorage, so each account's inserts execute on its
                    // own storage queue.
                    final Integer count = onStorage(account, (database) -> writeRows(database, rows, overwrite, applied));
                    if (count != null) written += count;

                    /*
                     * Only the rows that were actually written are passed on.
                     */
                    if (count != null && count > 0) ImportedHoles.open(account, applied);
                }
            }

            final String text;
            // For example, importing the same file twice without overwrite ends in BackupNoneNew,
            // because every insert is ignored.
            if (!matched) text = Translator.get("BackupNoAccount");
            else if (written == 0) text = Translator.get("BackupNoneNew");
            else text = String.format(Translator.get("BackupImported"), written);
            toast(activity, text);
        }
        catch (final Throwable e)
        {
            Logger.e(e);
            toast(activity, Translator.get("BackupFailed"));
        }
    }

    // ---- reading --------------------------------------------------------------

    private static void readTable(final SQLiteDatabase db, final String table, final JSONArray out) throws Exception
    {
        // The schema is read at run time, so export follows whatever columns this database has. A
        // table lacking data, uid or mid, or a table that does not exist (empty column list), is
        // skipped.
        final List<String> columns = columns(db, table);
        if (!columns.contains("data") || !columns.contains("uid") || !columns.contains("mid")) return;

        /*
         * Per column three values: its storage class, its value if it is an integer, and its
         * padded hex.
         */
        final StringBuilder select = new StringBuilder("SELECT data");
        // Each column adds three result columns after data at index 0. Column k has its type at 1
        // + 3k, its integer at 2 + 3k and its hex at 3 + 3k; for k = 2 these are 7, 8 and 9.
        for (final String column : columns)
        {
            final String name = quote(column);
            select.append(", CASE typeof(").append(name).append(") WHEN 'null' THEN 0"
                                                                        + " WHEN 'integer' THEN 1 WHEN 'real' THEN 2 WHEN 'text' THEN 3"
                                                                        + " ELSE 4 END"
                                                                        + ", CASE typeof(").append(name).append(") WHEN 'integer' THEN ")
                    .append(name).append(" ELSE 0 END")
                    .append(", ").append(paddedHex(name));
        }
        // Only rows matching MARKED are exported. The table name comes from TABLES and is not
        // quoted.
        select.append(" FROM ").append(table).append(" WHERE ").append(MARKED);

        final SQLiteCursor cursor = db.queryFinalized(select.toString());
        try
        {
            while (cursor.next())
            {
                final JSONObject row = new JSONObject();
                for (int k = 0; k < columns.size(); ++k)
                {
                    final int column = 1 + k * 3;
                    final int type = cursor.intValue(column);

                    final JSONObject cell = new JSONObject();
                    // Type 0 is stored as JSON null and 1 as "i" with a long. Reals (2) and text
                    // (3) are decoded from their hex to UTF-8 under "r" and "t", so a real keeps
                    // SQLite's text form. Anything else keeps its hex under "b".
                    switch (type)
                    {
                        case 0:
                            row.put(columns.get(k), JSONObject.NULL);
                            break;
                        case 1:
                            row.put(columns.get(k), cell.put("i", cursor.longValue(column + 1)));
                            break;
                        case 2:
                            row.put(columns.get(k), cell.put("r", new String(hexBytes(readHex(cursor, column + 2)),
                                                                                     StandardCharsets.UTF_8)));
                            break;
                        case 3:
                            row.put(columns.get(k), cell.put("t", new String(hexBytes(readHex(cursor, column + 2)),
                                                                                     StandardCharsets.UTF_8)));
                            break;
                        default:
                            row.put(columns.get(k), cell.put("b", readHex(cursor, column + 2)));
                            break;
                    }
                }

                // dialog_id and message_id repeat the integer values of uid and mid at the top
                // level; optLong gives 0 when the cell has no "i".
                final JSONObject meta = new JSONObject()
                        .put("table",      table)
                        .put("dialog_id",  row.getJSONObject("uid").optLong("i"))
                        .put("message_id", row.getJSONObject("mid").optLong("i"));

                // date is added only when the table has a date column and it holds a non-null
                // value.
                final JSONObject date = row.optJSONObject("date");
                if (date != null) meta.put("date", date.optLong("i"));

                // describe reads result column 0, the raw data blob of the same cursor row.
                describe(cursor, meta);
                meta.put("row", row);
                out.put(meta);
            }
        }
        finally
        {
            // The cursor is disposed even if building a row throws.
            cursor.dispose();
        }
    }

    /**
     * Adds the sender and the text of the row's message where it can be read; a row that does
     * not deserialize is still exported.
     */
    private static void describe(final SQLiteCursor cursor, final JSONObject meta)
    {
        NativeByteBuffer buffer = null;
        try
        {
            // The data blob is read as a native buffer. Its first int32 is passed to TLdeserialize
            // as the constructor that picks the message type.
            buffer = cursor.byteBufferValue(0);
            if (buffer == null || buffer.nativeByteBuffer == null) return;

            final TLRPC.Message message = TLRPC.Message.TLdeserialize(buffer, buffer.readInt32(false), false);
            if (message == null || message.message == null) return;

            final TLRPC.Peer from = message.getFrom_id();
            if (from != null && !from.isEmpty())
            {
                // Users keep a positive id; channels and chats are stored negated, and a channel
                // id wins over a chat id. For example, channel 777 gives sender_id -777.
                long sender = 0;
                if (from.getUser_id() != 0) sender = from.getUser_id();
                else sender = -(from.getChannel_id() != 0 ? from.getChannel_id() : from.getChat_id());
                if (sender != 0) meta.put("sender_id", sender);
            }

            final String text = message.getMessage();
            if (text != null && !text.isEmpty()) meta.put("text", text);
        }
        catch (final Throwable e)
        {
            // A failure here is only logged, and the row is still exported without sender_id or
            // text.
            Logger.l("Backup: could not read a message for its text: " + e);
        }
        finally
        {
            // The buffer is handed back with reuse on every path, after a failed deserialization
            // too.
            if (buffer != null && buffer.nativeByteBuffer != null) buffer.reuse();
        }
    }

    private static List<String> columns(final SQLiteDatabase db, final String table) throws Exception
    {
        final List<String> out = new ArrayList<>();
        final SQLiteCursor cursor = db.queryFinalized("SELECT " + paddedHex("name") + " FROM pragma_table_info('" + table + "')");
        try
        {
            while (cursor.next()) out.add(new String(hexBytes(readHex(cursor, 0)), StandardCharsets.UTF_8));
        }
        finally
        {
            cursor.dispose();
        }
        return out;
    }

    /**
     * The hex of an expression as a BLOB, padded with '.' to a multiple of four characters so
     * that it can be read in whole 32-bit words.
     */
    private static String paddedHex(final String expr)
    {
        // The hex of any value has an even length, so when length % 4 is 2 the string gets ".."
        // appended. "abc" gives "616263" (length 6), which becomes "616263.."; a length of 8 is
        // left as it is.
        return "CAST(hex(" + expr + ") || CASE length(hex(" + expr + ")) % 4"
                       + " WHEN 2 THEN '..' ELSE '' END AS BLOB)";
    }

    /**
     * Reads a column written by {@link #paddedHex} back as a hex string.
     */
    private static String readHex(final SQLiteCursor cursor, final int index)
    {
        final NativeByteBuffer buffer = cursor.byteBufferValue(index);
        // A null value or a missing native buffer reads as an empty string.
        if (buffer == null || buffer.nativeByteBuffer == null) return "";
        try
        {
            // A limit of 0, when no ByteBuffer field is found, makes the loop below read nothing
            // and return an empty string.
            final int        limit     = limit(buffer);
            final StringBuilder hex      = new StringBuilder(limit);
            // pos is advanced before the test, so a limit of 8 reads exactly two words and any
            // tail shorter than four bytes is skipped. Bytes are taken from the low end of each
            // word first, which restores their stored order for a word read in little-endian
            // order.
            for (int pos = 0; (pos += 4) <= limit; )
            {
                final int word = buffer.readInt32(false);
                for (int j = 0; j < 4; ++j) hex.append((char) ((word >>> (j << 3)) & 0xFF));
            }

            /*
             * Drop the '.' padding.
             */
            int end = hex.length();
            while (end > 0 && '.' == hex.charAt(end - 1)) --end;
            // '.' never occurs in hex digits, so only the padding is trimmed.
            return hex.substring(0, end);
        }
        finally
        {
            buffer.reuse();
        }
    }

    /**
     * The limit of the ByteBuffer inside the native buffer, found by reflection; 0 if there is none.
     */
    private static int limit(final NativeByteBuffer buffer)
    {
        // Walks from the runtime class up through its superclasses and returns the limit of the
        // first non-static ByteBuffer field that is non-null; fields that cannot be read are
        // passed over.
        for (Class<?> type = buffer.nativeByteBuffer.getClass(); null != type; type = type.getSuperclass())
        {
            for (final Field field : type.getDeclaredFields())
            {
                if (!ByteBuffer.class.isAssignableFrom(field.getType())
                            || Modifier.isStatic(field.getModifiers())) continue;

                try
                {
                    field.setAccessible(true);
                    final ByteBuffer inner = (ByteBuffer) field.get(buffer.nativeByteBuffer);
                    if (null != inner) return inner.limit();
                }
                catch (final Throwable ignored) { }
            }
        }
        return 0;
    }

    // ---- writing --------------------------------------------------------------

    /**
     * Returns the number of new rows, and fills applied with exactly those rows.
     */
    private static int writeRows(final SQLiteDatabase db, final JSONArray rows, final boolean overwrite,
                                 final JSONArray applied) throws Exception
    {
        final Map<String, Set<String>> tables = new HashMap<>();
        // The schema is read once per call. A table missing from this database gets an empty set,
        // so its entries are skipped below.
        for (final String table : TABLES) tables.put(table, new LinkedHashSet<>(columns(db, table)));

        int written = 0;
        for (int k = 0; k < rows.length(); ++k)
        {
            final JSONObject entry   = rows.getJSONObject(k);
            final Set<String>   columns = tables.get(entry.optString("table"));
            final JSONObject message = entry.optJSONObject("row");

            // Entries without a known table, a row object, uid or mid are skipped and not counted.
            if (columns == null || columns.isEmpty() || message == null
                        || !message.has("uid") || !message.has("mid")) continue;

            // insert returns null when a cell cannot be turned into a literal or no column
            // matches; such a row is skipped.
            final String sql = insert(entry.getString("table"), columns, message, overwrite);
            if (null == sql) continue;

            final SQLitePreparedStatement statement = db.executeFast(sql);
            try
            {
                statement.step();
            }
            finally
            {
                statement.dispose();
            }

            /*
             * An ignored insert changes no row.
             */
            if (changes(db) > 0)
            {
                // The stored entry keeps its export shape (table, ids, meta and row), so applied
                // mirrors the exported form of the written rows.
                ++written;
                applied.put(entry);
            }
        }

        return written;
    }

    /**
     * The number of rows the last statement changed, or 1 if it cannot be read.
     */
    private static int changes(final SQLiteDatabase db) throws Exception
    {
        // changes() reports the most recent statement on this connection, so it has to run right
        // after the step in writeRows. If no row comes back, the insert counts as written (1).
        final SQLiteCursor cursor = db.queryFinalized("SELECT changes()");
        try
        {
            return cursor.next() ? cursor.intValue(0) : 1;
        }
        finally
        {
            cursor.dispose();
        }
    }

    /**
     * A column of the entry that isn't in this schema is not inserted, and a column of the schema
     * that the entry lacks is left to its default. Returns null if a value cannot be written or
     * no column is left.
     */
    static String insert(final String table, final Set<String> columns, final JSONObject row, final boolean overwrite) throws Exception
    {
        // Columns come in the key order of the JSON row, and every name is quoted with quote.
        final StringBuilder list   = new StringBuilder();
        final StringBuilder values = new StringBuilder();

        final Iterator<String> keys = row.keys();
        while (keys.hasNext())
        {
            final String key = keys.next();
            if (!columns.contains(key)) continue;

            final String literal = literal(row.get(key));
            // One cell that cannot be written drops the whole row instead of inserting a partial
            // row.
            if (null == literal) return null;

            if (list.length() > 0)
            {
                list.append(", ");
                values.append(", ");
            }

            list.append(quote(key));
            values.append(literal);
        }

        // A row that shares no column with the schema yields no statement.
        if (list.length() == 0) return null;

        // With overwrite, an existing row with the same key is replaced and counts as written;
        // without it, the row is kept and the insert is ignored.
        return "INSERT OR " + (overwrite ? "REPLACE" : "IGNORE") + " INTO "
                       + table + " (" + list + ") VALUES ("
                       + values + ")";
    }

    private static String literal(final Object value) throws Exception
    {
        if (value == JSONObject.NULL) return "NULL";

        // A bare value such as a plain JSON number is not a tagged cell and is rejected.
        if (!(value instanceof JSONObject)) return null;
        final JSONObject cell = (JSONObject) value;

        if (cell.has("i")) return Long.toString(cell.getLong("i"));
        // Parsing and printing again lets only a number through, "1.5" giving 1.5. A non-number
        // throws, which ends the whole import with BackupFailed.
        if (cell.has("r")) return Double.toString(Double.parseDouble(cell.getString("r")));
        // Single quotes are doubled, so it's becomes 'it''s'.
        if (cell.has("t")) return "'" + cell.getString("t").replace("'", "''") + "'";
        if (cell.has("b"))
        {
            /*
             * Only pairs of hex digits go into the statement.
             */
            final String hex = cell.getString("b");
            // Only an even run of hex digits becomes a blob literal; odd-length or non-hex text
            // rejects the row.
            if (!hex.matches("([0-9A-Fa-f]{2})*")) return null;
            return "X'" + hex + "'";
        }

        return null;
    }

    private static String quote(final String identifier)
    {
        // Embedded double quotes are doubled, so a"b becomes "a""b".
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    static byte[] hexBytes(final String hex)
    {
        // "4142" gives the bytes 0x41, 0x42. A trailing odd character is ignored, and a non-hex
        // pair throws NumberFormatException.
        final byte[] out = new byte[hex.length() / 2];
        for (int k = 0; k < out.length; ++k) out[k] = (byte) Integer.parseInt(hex.substring(k << 1, (k << 1) + 2), 16);
        return out;
    }

    // ---- accounts -------------------------------------------------------------

    static final class Account
    {
        /**
         * index is the slot in UserConfig.instances() and is what MessagesStorage.getInstance
         * takes; userId is what backups are matched on.
         */
        final int  index;
        final long userId;

        Account(final int index, final long userId)
        {
            this.index  = index;
            this.userId = userId;
        }
    }

    /**
     * Every logged-in account, whether it is the one the UI is showing or not.
     */
    static List<Account> accounts()
    {
        final List<Account> out = new ArrayList<>();
        try
        {
            final Object[] instances = UserConfig.instances();
            for (int i = 0; instances != null && i < instances.length; ++i)
            {
                // Empty slots and slots whose client user id is 0 (not logged in) are skipped. Any
                // failure is logged, and the accounts found up to that point are returned.
                if (instances[i] == null) continue;
                final long userId = new UserConfig(instances[i]).getClientUserId();
                if (0 == userId) continue;
                out.add(new Account(i, userId));
            }
        }
        catch (final Throwable e)
        {
            Logger.e(e);
        }

        return out;
    }

    interface DatabaseWork<T>
    {
        T run(SQLiteDatabase db) throws Exception;
    }

    /**
     * Runs work on the account's storage queue and waits up to two minutes for its result.
     */
    static <T> T onStorage(final Account account, final DatabaseWork<T> work) throws Exception
    {
        final MessagesStorage storage = MessagesStorage.getInstance(account.index);

        // The one-element arrays let the queued lambda hand its result or throwable back to the
        // waiting thread.
        final Object[]          box   = new Object[1];
        final Throwable[] error = new Throwable[1];
        final CountDownLatch    done  = new CountDownLatch(1);

        storage.getStorageQueue().postRunnable(() ->
                                                       {
                                                           try
                                                           {
                                                               box[0] = work.run(storage.getDatabase());
                                                           }
                                                           catch (final Throwable t)
                                                           {
                                                               error[0] = t;
                                                           }
                                                           finally
                                                           {
                                                               done.countDown();
                                                           }
                                                       });

        // A timeout throws right away, and the caller reports it as a failure.
        if (!done.await(2, TimeUnit.MINUTES)) throw new IllegalStateException("storage queue timed out");
        // Checked exceptions are rethrown as they are, and other throwables such as errors are
        // wrapped in a RuntimeException.
        if (error[0] instanceof Exception) throw (Exception) error[0];
        if (error[0] != null) throw new RuntimeException(error[0]);

        // The cast is unchecked; T is whatever the given work returns.
        return (T) box[0];
    }

    private static void toast(final Activity activity, final String text)
    {
        // Posted to the main looper because every caller runs on a background thread.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(activity, text, Toast.LENGTH_LONG).show());
    }
}
