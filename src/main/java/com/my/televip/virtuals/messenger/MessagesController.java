/*
 * Wraps the client's messages controller for one account. getInstance asks the client's static
 * factory for it, and the other methods read its message maps, wrap its storage or delete
 * messages, each by reflection on a resolved name.
 */
package com.my.televip.virtuals.messenger;

import android.util.SparseArray;

import com.my.televip.Class.ClassLoad;
import com.my.televip.obfuscate.AutomationResolver;
import com.my.televip.reflect.XReflect;
import com.my.televip.virtuals.androidx.LongSparseArray;

import java.util.ArrayList;

public class MessagesController {
    private final Object messagesController;

    public MessagesController(Object messagesController) {
        this.messagesController = messagesController;
    }

    public static MessagesController getInstance(int account) {
        return new MessagesController(XReflect.callStaticMethod(ClassLoad.getClass("org.telegram.messenger.MessagesController"),
                AutomationResolver.resolve("MessagesController", "getInstance", AutomationResolver.ResolverType.Method), account));
    }

    /** The loaded message objects of private chats and basic groups, by message id. */
    @SuppressWarnings("unchecked")
    public SparseArray<Object> getDialogMessagesByIds() {
        // The client's own array is returned uncopied, so a change made through it is seen by the
        // client, and the unchecked cast does not check its element type.
        return (SparseArray<Object>) XReflect.getObjectField(messagesController,
                AutomationResolver.resolve("MessagesController", "dialogMessagesByIds", AutomationResolver.ResolverType.Field));
    }

    /** The loaded message objects by dialog id. */
    public LongSparseArray getDialogMessage() {
        return new LongSparseArray(XReflect.getObjectField(messagesController,
                AutomationResolver.resolve("MessagesController", "dialogMessage", AutomationResolver.ResolverType.Field)));
    }

    public MessagesStorage getMessagesStorage() {
        return new MessagesStorage(XReflect.callMethod(messagesController,
                AutomationResolver.resolve("MessagesController", "getMessagesStorage", AutomationResolver.ResolverType.Method)));
    }

    /**
     * Deletes the messages through the client's deleteMessages, with mode 0 and no task; true once
     * the client took the call.
     */
    public boolean deleteMessages(ArrayList<Integer> ids, long dialogId, boolean forAll, boolean cacheOnly) {
        // There are twelve arguments, so only a twelve-parameter overload can fit. The boxed
        // dialogId and 0L need long parameters, the 0 values need int ones, the booleans need
        // boolean ones, and each null can take any reference type.
        XReflect.callMethod(messagesController,
                AutomationResolver.resolve("MessagesController", "deleteMessages", AutomationResolver.ResolverType.Method),
                ids, null, null, dialogId, forAll, 0, cacheOnly, 0L, null, 0, false, 0);
        // A failed call throws out of callMethod, so false is never returned.
        return true;
    }
}
