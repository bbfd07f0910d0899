// Stand-in for the messenger client's SQLite database (not the client): the client's calls on
// Android's SQLite.
package org.telegram.SQLite;

import android.database.Cursor;

import java.io.File;

public class SQLiteDatabase {
    final android.database.sqlite.SQLiteDatabase db;

    public SQLiteDatabase(File file) {
        db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
    }

    /** A statement to bind and step. */
    public SQLitePreparedStatement executeFast(String sql) {
        return new SQLitePreparedStatement(this, sql);
    }

    /** Runs a query; the arguments are bound to its ? in order. */
    public SQLiteCursor queryFinalized(String sql, Object... args) {
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) values[i] = String.valueOf(args[i]);
        Cursor cursor = db.rawQuery(sql, values);
        return new SQLiteCursor(cursor);
    }
}
