package com.my.televip.features;

import android.util.SparseArray;

import com.my.televip.Class.ClassLoad;
import com.my.televip.ClientChecker;
import com.my.televip.Configs.ConfigManager;
import com.my.televip.base.AbstractMethodHook;
import com.my.televip.hooks.HMethod;
import com.my.televip.logging.Logger;
import com.my.televip.messages.KeepDeletedRows;
import com.my.televip.messages.MessageStorage;
import com.my.televip.obfuscate.AutomationResolver;
import com.my.televip.reflect.XReflect;
import com.my.televip.utils.Utils;
import com.my.televip.virtuals.messenger.MessageObject;
import com.my.televip.virtuals.messenger.MessagesController;
import com.my.televip.virtuals.messenger.NotificationCenter;
import com.my.televip.virtuals.tgnet.TLRPC;
import com.my.televip.virtuals.ui.Cells.ChatMessageCell;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;

/**
 * Show Deleted Messages: keeps deleted messages and marks them as deleted, hooking the several
 * places the client deletes them from.
 */
public final class ShowDeletedMessages {

    /**
     * Flag on a message that marks it as deleted.
     */
    public static final int FLAG_DELETED = 0x80000000;

    /**
     * Set while a user initiated deleteMessages call runs, so that deletion goes through.
     */
    private static volatile boolean  userDeleting,

    /**
     * Set while {@link #forget} runs, so {@link #keepExpired} lets that deletion through.
     */
    forgetting;

    /**
     * Did we hook successfully once already?
     */
    private static final AtomicBoolean hooked = new AtomicBoolean();

    private static boolean enabled() {
        return ConfigManager.showDeletedMessages != null && ConfigManager.showDeletedMessages.isEnable();
    }

    /**
     * Whether deleted messages are currently being kept: not while a user initiated deletion runs.
     */
    public static boolean keeping() {
        return !userDeleting && ShowDeletedMessages.enabled();
    }

    private ShowDeletedMessages() {
    }

    /**
     * For a deleteMessages call of one exact shape (a list of positive ids, no second list, no
     * encrypted chat, args[5] == 0, args[6] == true, args[7] == 0), marks the messages as deleted
     * instead of letting them be removed.
     *
     * @return true if the messages were kept and the call should be skipped
     */
    private static boolean keepExpired(AbstractMethodHook.MethodHookParam param) {
        if (forgetting) return false; // forget() deletes on purpose
        try {
            Object[] args = param.args;
            //noinspection ConstantConditions
            if (args.length < 8 || !(args[0] instanceof ArrayList) || !(args[1] == null) || !(args[2] == null)
                    || !(args[6] instanceof Boolean) || !(boolean) args[6]
                    || !(args[7] instanceof Long) || (long) args[7] != 0
                    || !(args[5] instanceof Integer) || (int) args[5] != 0) return false;
            ArrayList<Integer> ids = Utils.castList(args[0], Integer.class);
            if (ids.isEmpty()) return false;
            for (Integer id : ids)
                if (id == null || id <= 0) return false;
            long dialogId = (long) args[3];
            MessagesController controller = new MessagesController(param.thisObject);
            //noinspection ExtractMethodRecommender
            SparseArray<Object> byIds = controller.getDialogMessagesByIds();
            if (byIds != null)
                for (Integer id : ids) markDeleted(byIds.get(id));
            MessageStorage.markMessagesDeleted(controller.getMessagesStorage(), dialogId, new ArrayList<>(ids));
            return true;
        } catch (Throwable ex) {
            Logger.e(ex);
            return false;
        }
    }

    /**
     * Deletes the messages for real, without them being kept.
     */
    public static boolean forget(int account, long dialogId, ArrayList<Integer> ids) {
        forgetting = true;
        try {
            return MessagesController.getInstance(account).deleteMessages(ids, dialogId, false, true);
        } finally {
            forgetting = false;
        }
    }

    /**
     * Set the {@link #FLAG_DELETED} flag on the message.
     */
    private static void markDeleted(Object messageObject) {
        if (messageObject == null) return;
        TLRPC.Message message = new MessageObject(messageObject).getMessageOwner();
        message.setFlags(message.getFlags() | FLAG_DELETED);
    }

    private static boolean isUpdate(Object update, String tlUpdate) {
        // IF OBFUSCATED. //
        if (ClientChecker.isTgnetObfuscated())
            return update.getClass().equals(ClassLoad.getClass(tlUpdate));
        else // IF NOT OBFUSCATED. //
            return update.getClass().getName().contains(tlUpdate.substring(tlUpdate.lastIndexOf('$') + 1));
    }

    /**
     * Deletion updates coming in from the server: found by the parameter shape of processUpdateArray,
     * they are marked as deleted and removed from the update list.
     */
    private static void hookIncomingDeletions() {
        Class<?> controller = ClassLoad.getClass("org.telegram.messenger.MessagesController");
        if (controller == null) return;

        Method processMethod = null;
        List<Method> candidates = new ArrayList<>();
        for (Method method : controller.getDeclaredMethods()) {
            Class<?>[] parameterTypes = method.getParameterTypes();
            if (Arrays.equals(parameterTypes, new Class[]{ArrayList.class, ArrayList.class, ArrayList.class, boolean.class, int.class}))
                candidates.add(method);
        }
        if (candidates.size() == 1) processMethod = candidates.get(0);
        if (processMethod == null) {
            Logger.w("Failed to hook processUpdateArray! Reason: " + (candidates.isEmpty() ? "No method found" : "Multiple methods found") + ", Your Telegram client may be an incompatible version with TeleVip. Please download the latest version that is compatible with TeleVip.");
            return;
        }

        HMethod.hookMethod(controller, processMethod.getName(), ArrayList.class, ArrayList.class, ArrayList.class, boolean.class, int.class, new AbstractMethodHook() {
            @SuppressWarnings("unchecked")
            @Override
            protected void beforeMethod(MethodHookParam param) {
                if (!enabled()) return;
                try {
                    List<Object> source = new ArrayList<>(Utils.castList(param.args[0], Object.class));
                    if (source.isEmpty()) return;

                    MessagesController controllerInstance = new MessagesController(param.thisObject);
                    ArrayList<Object> filtered = new ArrayList<>(source.size());
                    for (Object update : source) {
                        //noinspection ConstantConditions
                        if (isUpdate(update, "org.telegram.tgnet.tl.TL_update$TL_updateDeleteChannelMessages"))
                            onChannelDeletion(controllerInstance, new TLRPC.TL_updateDeleteChannelMessages(update));
                        else if (isUpdate(update, "org.telegram.tgnet.tl.TL_update$TL_updateDeleteMessages"))
                            onChatDeletion(controllerInstance, new TLRPC.TL_updateDeleteMessages(update).getMessages());
                        else filtered.add(update);
                    }

                    param.args[0] = filtered;
                } catch (Throwable ex) {
                    Logger.e(ex);
                }
            }
        });
    }

    private static void onChannelDeletion(MessagesController messagesController, TLRPC.TL_updateDeleteChannelMessages update) {
        long dialogId = -update.getChannelID();
        ArrayList<Integer> messageIds = update.getMessages();

        ArrayList<Object> dialogMessages = messagesController.getDialogMessage().get(dialogId);
        if (dialogMessages != null)
            for (Object message : dialogMessages)
                if (messageIds.contains(new MessageObject(message).getMessageOwner().getID())) {
                    markDeleted(message);
                }

        MessageStorage.markMessagesDeleted(messagesController.getMessagesStorage(), dialogId, messageIds);
        messagesController.getMessagesStorage().unpinMessages(dialogId, messageIds);
    }

    private static void onChatDeletion(MessagesController messagesController, ArrayList<Integer> messageIds) {
        //noinspection ExtractMethodRecommender
        SparseArray<Object> byIds = messagesController.getDialogMessagesByIds();
        for (Integer id : messageIds) markDeleted(byIds.get(id));
        MessageStorage.markMessagesDeleted(messagesController.getMessagesStorage(), 0, messageIds);
        messagesController.getMessagesStorage().unpinChatMessages(messageIds);
    }

    /**
     * Finds MessagesController's deleteMessages by its resolved name and exact parameter types,
     * falling back to the overload with a trailing {@link BiConsumer} parameter.
     */
    private static Method findDeleteMessages() {
        Class<?> controller = ClassLoad.getClass("org.telegram.messenger.MessagesController");
        Class<?>[] signature = AutomationResolver.resolveObject("deleteMessages", new Class[]{ArrayList.class, ArrayList.class, ClassLoad.getClass("org.telegram.tgnet.TLRPC$EncryptedChat"), long.class, boolean.class, int.class, boolean.class, long.class, ClassLoad.getClass("org.telegram.tgnet.TLObject"), int.class, boolean.class, int.class});
        Method method = XReflect.findMethodExactIfExists(controller, AutomationResolver.resolve("MessagesController", "deleteMessages", AutomationResolver.ResolverType.Method), signature);
        if (method == null && controller != null) {
            // Overload with an extra trailing BiConsumer parameter. //
            Class<?>[] overload = Arrays.copyOf(signature, signature.length + 1);
            overload[signature.length] = BiConsumer.class;
            method = XReflect.findMethodExactIfExists(controller, AutomationResolver.resolveOverload("MessagesController", "deleteMessagesAAOJZIZJOIZIB", "deleteMessages"), overload);
        }
        return method;
    }

    public static void initProcessing() {
        // HOOK ONLY ONCE. //
        if (hooked.compareAndSet(false, true)) {
            try {
                installHooks();
            } catch (Throwable ex) {
                Logger.e(ex);
            }
        }

        // SET OUR UPDATE ANIMATION MECHANISM, SO WE KNOW WHAT TO COLOR //
        // BASED ON THE FLAG BY MARKING EACH MESSAGE AS DELETED /
        if (enabled())
            ChatMessageCell.init();
    }

    private static void installHooks() {
        // DONT MARK AS AN ACTUALLY DELETED. //
        HMethod.hookMethod(ClassLoad.getClass("org.telegram.messenger.MessagesStorage"),
                AutomationResolver.resolve("MessagesStorage", "markMessagesAsDeleted", AutomationResolver.ResolverType.Method),
                AutomationResolver.merge(AutomationResolver.resolveObject("markMessagesAsDeleted", new Class[]{long.class, ArrayList.class, boolean.class, boolean.class, int.class, int.class}), new AbstractMethodHook() {
                    @Override
                    protected void beforeMethod(MethodHookParam param) {
                        if (!userDeleting && enabled()) param.setResult(null);
                    }
                }));

        // SINCE WE DONT DELETE ANY, NO NOTIFICATIONS SHOULD BE REMOVED. //
        String removeNotifications = AutomationResolver.resolve("NotificationsController", "removeDeletedMessagesFromNotifications", AutomationResolver.ResolverType.Method);
        Method removeDeletedMessagesFromNotifications = null;
        for (Method method : ClassLoad.getClass("org.telegram.messenger.NotificationsController").getDeclaredMethods()) {
            if (method.getName().equals(removeNotifications))
                removeDeletedMessagesFromNotifications = method;
        }

        if (removeDeletedMessagesFromNotifications == null) {
            Logger.w("Failed to hook removeDeletedMessagesFromNotifications! Reason: No method found, Your Telegram client may be an incompatible version with TeleVip. Please download the latest version that is compatible with TeleVip.");
        } else {
            HMethod.hookMethod(removeDeletedMessagesFromNotifications, new AbstractMethodHook() {

                @Override
                protected void beforeMethod(MethodHookParam param) {
                    if (enabled()) param.setResult(null);
                }
            });
        }

        // deleteMessages: KEEP THE MESSAGES WHEN keepExpired MATCHES, //
        // OTHERWISE IT IS A USER INITIATED DELETION THAT GOES THROUGH. //
        Method deleteMessages = findDeleteMessages();
        if (deleteMessages == null) {
            Logger.w("Failed to hook deleteMessages! Reason: No method found, Your Telegram client may be an incompatible version with TeleVip. Please download the latest version that is compatible with TeleVip.");
        } else {
            HMethod.hookMethod(deleteMessages, new AbstractMethodHook() {
                @Override
                protected void beforeMethod(MethodHookParam param) {
                    if (enabled() && keepExpired(param)) param.setResult(null);
                    else userDeleting = true;
                }

                @Override
                protected void afterMethod(MethodHookParam param) {
                    // THE USER INITIATED DELETION IS OVER WHEN ITS CALL RETURNS. //
                    userDeleting = false;
                }
            });
        }

        // DONT POST THE MESSAGES DELETED NOTIFICATION, //
        // UNLESS THE DELETION IS USER INITIATED. //
        HMethod.hookMethod(ClassLoad.getClass("org.telegram.messenger.NotificationCenter"),
                AutomationResolver.resolve("NotificationCenter", "postNotificationName", AutomationResolver.ResolverType.Method),
                AutomationResolver.merge(AutomationResolver.resolveObject("postNotificationName", new Class[]{int.class, Object[].class}), new AbstractMethodHook() {
                    @Override
                    protected void beforeMethod(MethodHookParam param) {
                        if (!userDeleting && enabled() && (int) param.args[0] == NotificationCenter.getMessagesDeleted())
                            param.setResult(null);
                    }
                }));

        // Deletion updates coming in from the server.
        hookIncomingDeletions();
        KeepDeletedRows.init();
    }
}
