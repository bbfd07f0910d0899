package com.my.televip.virtuals.SQLite;

import com.my.televip.obfuscate.AutomationResolver;
import com.my.televip.reflect.XReflect;

/** The client's own SQLite database of an account. */
public class SQLiteDatabase {
    private final Object database;

    public SQLiteDatabase(Object database) {
        this.database = database;
    }

    public SQLitePreparedStatement executeFast(String sql) {
        // The caller owns the returned statement and must dispose it.
        return new SQLitePreparedStatement(XReflect.callMethod(database,
                AutomationResolver.resolve("SQLiteDatabase", "executeFast", AutomationResolver.ResolverType.Method), sql));
    }

    /** Runs a query; the arguments are bound to its ? in order. */
    public SQLiteCursor queryFinalized(String sql, Object... args) {
        // args is passed as one Object[] argument, not spread, so it fits a client method taking
        // (String, Object...).
        return new SQLiteCursor(XReflect.callMethod(database,
                AutomationResolver.resolve("SQLiteDatabase", "queryFinalized", AutomationResolver.ResolverType.Method),
                sql, args));
    }
}
