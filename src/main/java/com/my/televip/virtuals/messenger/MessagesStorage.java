/*
 * Wraps the client's per-account message storage object and forwards each call to it by
 * reflection, with every method name first resolved through AutomationResolver. getInstance gives
 * the wrapper that the other methods act on. The database and dispatch queue it exposes come back
 * wrapped as well, and both unpin methods go through the same resolved call.
 */
package com.my.televip.virtuals.messenger;

import com.my.televip.Class.ClassLoad;
import com.my.televip.obfuscate.AutomationResolver;
import com.my.televip.reflect.XReflect;
import com.my.televip.virtuals.SQLite.SQLiteDatabase;

import java.util.ArrayList;

public class MessagesStorage {
    /**
     * The client's storage object for one account. Each wrapper method calls into it.
     */
    private final Object messagesStorage;

    public MessagesStorage(Object messagesStorage) {
        this.messagesStorage = messagesStorage;
    }

    /**
     * Resolves the static getInstance name and calls it with the account index. The returned
     * client object is wrapped in a new wrapper on every call, so two calls give two wrappers
     * around the client's object.
     */
    public static MessagesStorage getInstance(int account) {
        return new MessagesStorage(XReflect.callStaticMethod(ClassLoad.getClass("org.telegram.messenger.MessagesStorage"),
                AutomationResolver.resolve("MessagesStorage", "getInstance", AutomationResolver.ResolverType.Method), account));
    }

    public SQLiteDatabase getDatabase() {
        // Resolves getDatabase, calls it on the wrapped storage and wraps the result in a new
        // SQLiteDatabase wrapper each time.
        return new SQLiteDatabase(XReflect.callMethod(messagesStorage,
                AutomationResolver.resolve("MessagesStorage", "getDatabase", AutomationResolver.ResolverType.Method)));
    }

    public DispatchQueue getStorageQueue() {
        return new DispatchQueue(XReflect.callMethod(messagesStorage,
                AutomationResolver.resolve("MessagesStorage", "getStorageQueue", AutomationResolver.ResolverType.Method)));
    }

    /** Unpins the messages of the dialog. */
    public void unpinMessages(long dialogId, ArrayList<Integer> ids) {
        // Calls the client's resolved updatePinnedMessages with the dialog id and ids. The five
        // trailing values are fixed, so every unpin through this wrapper passes the same ones.
        XReflect.callMethod(messagesStorage,
                AutomationResolver.resolve("MessagesStorage", "updatePinnedMessages", AutomationResolver.ResolverType.Method),
                dialogId, ids, false, -1, 0, false, null);
    }

    /** Unpins the messages of a private chat or basic group, found by id alone. */
    public void unpinChatMessages(ArrayList<Integer> ids) {
        // Delegates with dialog id 0, so this path shares the fixed trailing arguments of
        // unpinMessages.
        unpinMessages(0, ids);
    }
}
