/*
 * Wraps one client cursor object. Each method forwards to the cursor's method of the same resolved
 * name through the private call helper and unboxes the result.
 */
package com.my.televip.virtuals.SQLite;

import com.my.televip.obfuscate.AutomationResolver;
import com.my.televip.reflect.XReflect;
import com.my.televip.virtuals.tgnet.NativeByteBuffer;

public class SQLiteCursor {
    private final Object cursor;

    public SQLiteCursor(Object cursor) {
        this.cursor = cursor;
    }

    private Object call(String name, Object... args) {
        return XReflect.callMethod(cursor, AutomationResolver.resolve("SQLiteCursor", name, AutomationResolver.ResolverType.Method), args);
    }

    public boolean next() {
        return (Boolean) call("next");
    }

    public int intValue(int column) {
        // column is boxed to Integer, which fits only an int parameter of the client's method.
        return (Integer) call("intValue", column);
    }

    public long longValue(int column) {
        return (Long) call("longValue", column);
    }

    /** The column's bytes in the client's buffer; null when the column holds none. */
    public NativeByteBuffer byteBufferValue(int column) {
        Object buffer = call("byteBufferValue", column);
        // A null return gives null, not a wrapper around null.
        return buffer == null ? null : new NativeByteBuffer(buffer);
    }

    public void dispose() {
        call("dispose");
    }
}
