// Stand-in for the messenger client's SQLite cursor (not the client): reads a query's rows.
package org.telegram.SQLite;

import android.database.Cursor;

import org.telegram.tgnet.NativeByteBuffer;

public class SQLiteCursor {
    private final Cursor cursor;

    SQLiteCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public boolean next() {
        return cursor.moveToNext();
    }

    public int intValue(int column) {
        return cursor.getInt(column);
    }

    public long longValue(int column) {
        return cursor.getLong(column);
    }

    /** The column's bytes, null when it holds none. */
    public NativeByteBuffer byteBufferValue(int column) {
        byte[] bytes = cursor.isNull(column) ? null : cursor.getBlob(column);
        return bytes == null ? null : new NativeByteBuffer(bytes);
    }

    public void dispose() {
        cursor.close();
    }
}
