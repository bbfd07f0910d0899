/*
 * Stores, per account, group and topic, the highest read position found in readDiscussion requests
 * passed to remember, in a private SharedPreferences file. init hooks the topics controller's
 * processTopics method. While ghost mode and both hide-seen options are on, it raises each
 * incoming topic's read inbox max id to the stored value before the client processes the list. It
 * also clears the unread count once the stored position reaches the topic's top message. Stored
 * and applied positions only ever move forward.
 */
package com.my.televip.features;

import android.content.Context;
import android.content.SharedPreferences;

import com.my.televip.Class.ClassLoad;
import com.my.televip.ClientChecker;
import com.my.televip.Configs.ConfigManager;
import com.my.televip.application.ApplicationLoaderHook;
import com.my.televip.base.AbstractMethodHook;
import com.my.televip.diagnostics.HookHealth;
import com.my.televip.hooks.HMethod;
import com.my.televip.logging.Logger;
import com.my.televip.obfuscate.AutomationResolver;
import com.my.televip.reflect.XReflect;
import com.my.televip.virtuals.messenger.BaseController;
import com.my.televip.virtuals.messenger.UserConfig;
import com.my.televip.virtuals.tgnet.TLConstructor;
import com.my.televip.virtuals.tgnet.TLRPC;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Keeps forum topics' read positions while Hide seen holds reads back: the position is recorded
 * from the client's {@code readDiscussion} requests and restored into {@code processTopics}
 * snapshots.
 */
public final class TopicReads {
    /**
     * Positions are kept in this file, so they survive app restarts.
     */
    private static final String PREFS = "TeleVipTopicReads";

    /**
     * compareAndSet lets only the first of any concurrent init calls install the hook.
     */
    private static final AtomicBoolean hooked = new AtomicBoolean();
    private static volatile SharedPreferences prefs;

    private TopicReads() {
    }

    public static void remember(Object request) {
        try {
            if (!isReadDiscussion(request)) return;
            String name = ClientChecker.isTgnetObfuscated() ? "TLRPC$TL_messages_readDiscussion"
                    : request.getClass().getSimpleName();
            TLRPC.InputPeer peer = new TLRPC.InputPeer(XReflect.getObjectField(request,
                    AutomationResolver.resolve(name, "peer", AutomationResolver.ResolverType.Field)));
            long groupId = peer.getChannel_id();
            int topicId = XReflect.getIntField(request, AutomationResolver.resolve(name, "msg_id", AutomationResolver.ResolverType.Field));
            int position = XReflect.getIntField(request, AutomationResolver.resolve(name, "read_max_id", AutomationResolver.ResolverType.Field));
            // Requests without a channel peer, or with a zero topic or position, are not recorded.
            if (groupId <= 0 || topicId <= 0 || position <= 0) return;
            long userId = selectedUser();
            if (userId == 0) return;
            SharedPreferences prefs = prefs();
            if (prefs == null) return;
            // For user 10, group 42 and topic 3, the key is "10:42:3", the same form apply reads
            // back.
            String key = userId + ":" + groupId + ":" + topicId;
            // Missing keys read as 0; with 120 stored, a position of 100 is ignored and 130
            // replaces it.
            if (prefs.getInt(key, 0) < position) {
                prefs.edit().putInt(key, position).apply();
                Logger.l("topic reads: kept read position " + position + " of topic " + topicId
                        + " in group " + groupId + " (Hide seen held the read back)");
            }
        } catch (Throwable e) {
            Logger.e(e);
        }
    }

    private static boolean isReadDiscussion(Object request) {
        if (request == null) return false;
        if (ClientChecker.isTgnetObfuscated())
            return TLConstructor.is(request, "org.telegram.tgnet.TLRPC$TL_messages_readDiscussion", TLConstructor.MESSAGES_READ_DISCUSSION);
        return request.getClass().getName().endsWith("TL_messages_readDiscussion");
    }

    /**
     * Returns 0 when the config array is missing or the selected index is out of range; remember
     * treats 0 as having no user.
     */
    private static long selectedUser() {
        Object[] configs = UserConfig.instances();
        int account = UserConfig.getSelectedAccount();
        if (configs == null || account < 0 || account >= configs.length || configs[account] == null)
            return 0;
        return new UserConfig(configs[account]).getClientUserId();
    }

    /**
     * Returns null until an application context exists; callers then do nothing, and the next call
     * tries again.
     */
    private static SharedPreferences prefs() {
        if (prefs == null) {
            Context context = ApplicationLoaderHook.getApplicationContext();
            if (context == null) return null;
            prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static void init() {
        if (!hooked.compareAndSet(false, true)) return;
        try {
            Class<?> topicsController = ClassLoad.getClass("org.telegram.messenger.TopicsController");
            Method processTopics = null;
            String name = AutomationResolver.resolve("TopicsController", "processTopics", AutomationResolver.ResolverType.Method);
            if (topicsController != null) {
                // Matches six-parameter methods whose first two parameters are long and ArrayList;
                // if several match, the last one found wins.
                for (Method method : topicsController.getDeclaredMethods()) {
                    Class<?>[] types = method.getParameterTypes();
                    if (method.getName().equals(name) && types.length == 6
                            && types[0] == long.class && types[1] == ArrayList.class)
                        processTopics = method;
                }
            }
            if (processTopics == null) {
                HookHealth.missingMember("TopicsController#processTopics");
                Logger.w("topic reads: processTopics not found; with Hide seen on, "
                        + "topics may open at their first message");
                return;
            }
            HMethod.hookMethod(processTopics, new AbstractMethodHook() {
                @Override
                protected void beforeMethod(MethodHookParam param) {
                    if (!active() || !(param.args[1] instanceof ArrayList)) return;
                    try {
                        // The user id comes from the controller's own account rather than the
                        // selected one, so with several accounts each list uses the right keys.
                        apply(new BaseController(param.thisObject).getUserConfig().getClientUserId(),
                                (long) param.args[0], (ArrayList<?>) param.args[1]);
                    } catch (Throwable e) {
                        Logger.e(e);
                    }
                }
            });
            Logger.l("topic reads: keeping topics' read positions while Hide seen is on ("
                    + processTopics.getName() + ")");
        } catch (Throwable e) {
            Logger.e(e);
        }
    }

    private static boolean active() {
        return ConfigManager.isGhostMode()
                && ConfigManager.hideSeen.isEnable()
                && ConfigManager.hideSeenChannel.isEnable();
    }

    private static void apply(long userId, long topicsForId, ArrayList<?> topics) {
        SharedPreferences prefs = prefs();
        if (prefs == null || topics == null || topics.isEmpty()) return;
        // The key uses the positive channel id while this id can be negative, so -42 becomes 42.
        long groupId = Math.abs(topicsForId);
        int restored = 0;
        for (Object item : topics) {
            if (item == null) continue;
            TLRPC.ForumTopic topic = new TLRPC.ForumTopic(item);
            int position = prefs.getInt(userId + ":" + groupId + ":" + topic.getId(), 0);
            // A topic whose read position is already at or past the stored value is left as it is.
            if (position > topic.getReadInboxMaxId()) {
                //only move the read position forward
                topic.setReadInboxMaxId(position);
                // With 130 stored and a top message of 130, the unread count becomes 0; with a top
                // message of 140, the count is left unchanged.
                if (position >= topic.getTopMessage()) topic.setUnreadCount(0);
                restored++;
            }
        }
        if (restored > 0)
            Logger.l("topic reads: restored the read position of " + restored + " topic(s) in group " + groupId);
    }
}
