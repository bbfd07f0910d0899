// Stand-in for the messenger client's SQLite statement (not the client): binds values and runs
// a statement that returns no rows.
package org.telegram.SQLite;

import android.database.sqlite.SQLiteStatement;

import org.telegram.tgnet.NativeByteBuffer;

import java.util.Arrays;

public class SQLitePreparedStatement {
    private final SQLiteStatement statement;

    SQLitePreparedStatement(SQLiteDatabase database, String sql) {
        statement = database.db.compileStatement(sql);
    }

    public void requery() {
        statement.clearBindings();
    }

    public void bindInteger(int index, int value) {
        statement.bindLong(index, value);
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public void bindByteBuffer(int index, NativeByteBuffer data) {
        statement.bindBlob(index, Arrays.copyOf(data.buffer.array(), data.buffer.limit()));
    }

    /**
     * Returns nothing, unlike the client's step, which returns the SQLite step result.
     */
    public void step() {
        statement.execute();
    }

    public void dispose() {
        statement.close();
    }
}
