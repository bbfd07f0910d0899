/*
 * Hooks the client's sendRequestInternal once and, before each call, checks the request in the
 * first argument against the ghost mode switches. A held request is passed to TopicReads.remember
 * and the call gets a null result, so the original never runs and the request is not sent. The
 * switches are read per request, so changing them takes effect without hooking again.
 */
package com.my.televip.features;

import com.my.televip.Class.ClassLoad;
import com.my.televip.Configs.ConfigManager;
import com.my.televip.base.AbstractMethodHook;
import com.my.televip.hooks.HMethod;
import com.my.televip.obfuscate.AutomationResolver;
import com.my.televip.virtuals.tgnet.TLConstructor;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Hide seen: while ghost mode and Hide seen are on, the client's read requests are held back
 * (with the channel option also channel and discussion reads), and each held request is handed
 * to {@link TopicReads#remember}.
 */
public final class HideSeen {
    private static final AtomicBoolean hooked = new AtomicBoolean();

    private HideSeen() {}

    public static void init() {
        // The flag is set before hooking, so later calls from each switch's change and from
        // startup return here, and a failed attempt is not repeated.
        if (hooked.getAndSet(true)) return;
        SwitchHooks.safely(() -> HMethod.hookMethod(ClassLoad.getClass("org.telegram.tgnet.ConnectionsManager"),
                AutomationResolver.resolve("ConnectionsManager", "sendRequestInternal", AutomationResolver.ResolverType.Method),
                AutomationResolver.merge(AutomationResolver.resolveObject("sendRequestInternal", new Class[]{
                        ClassLoad.getClass("org.telegram.tgnet.TLObject"),
                        ClassLoad.getClass("org.telegram.tgnet.RequestDelegate"),
                        ClassLoad.getClass("org.telegram.tgnet.RequestDelegateTimestamp"),
                        ClassLoad.getClass("org.telegram.tgnet.QuickAckDelegate"),
                        ClassLoad.getClass("org.telegram.tgnet.WriteToSocketDelegate"),
                        int.class, int.class, int.class, boolean.class, int.class,
                }), new AbstractMethodHook() {
                    @Override
                    protected void beforeMethod(MethodHookParam param) {
                        if (!held(param.args[0])) return;
                        TopicReads.remember(param.args[0]);
                        param.setResult(null);
                    }
                })));
    }

    static boolean held(Object request) {
        // With ghost mode on, hideSeen on and the channel switch off, a messages.readHistory
        // request is held but a channels.readHistory one is still sent.
        if (!ConfigManager.isGhostMode() || !ConfigManager.hideSeen.isEnable()) return false;
        if (TLConstructor.is(request, "org.telegram.tgnet.TLRPC$TL_messages_readHistory", TLConstructor.MESSAGES_READ_HISTORY))
            return true;
        return ConfigManager.hideSeenChannel.isEnable()
                && (TLConstructor.is(request, "org.telegram.tgnet.TLRPC$TL_channels_readHistory", TLConstructor.CHANNELS_READ_HISTORY)
                || TLConstructor.is(request, "org.telegram.tgnet.TLRPC$TL_messages_readDiscussion", TLConstructor.MESSAGES_READ_DISCUSSION));
    }
}
