package com.my.televip.virtuals.SQLite;

import com.my.televip.obfuscate.AutomationResolver;
import com.my.televip.reflect.XReflect;

public class SQLitePreparedStatement {
    private final Object statement;

    public SQLitePreparedStatement(Object statement) {
        this.statement = statement;
    }

    private void call(String name, Object... args) {
        XReflect.callMethod(statement, AutomationResolver.resolve("SQLitePreparedStatement", name, AutomationResolver.ResolverType.Method), args);
    }

    /** Clears the bindings, so the statement can run again with new values. */
    public void requery() {
        call("requery");
    }

    /** Binds an int to the ?, counted from 1. */
    public void bindInteger(int index, int value) {
        // The int is boxed and fits the client's int parameter.
        call("bindInteger", index, value);
    }

    public void bindLong(int index, long value) {
        call("bindLong", index, value);
    }

    public void step() {
        call("step");
    }

    /**
     * Call this after the last step; the statement can't be used afterwards.
     */
    public void dispose() {
        call("dispose");
    }
}
