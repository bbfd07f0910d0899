/*
 * Drives each chat hook through its ConfigItem switch in the Robolectric client, then checks what
 * the client shows, measures or sends. Messages are built by message(), pushed through
 * MessagesController, opened in LaunchActivity and measured 1080 px wide. sent() reads the
 * requests the connection's server recorded, so its counts show whether a hook held a request
 * back. Glass colour and blur are checked both through the client's drawables and through
 * ChatGlassTuner's pure scale functions.
 */
package com.my.televip.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.my.televip.Configs.ConfigItem;
import com.my.televip.Configs.ConfigManager;
import com.my.televip.Configs.ConfigPreferences;
import com.my.televip.HostExample;
import com.my.televip.settings.Screen;
import com.my.televip.settings.ui.SettingsPalette;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemClock;
import org.telegram.messenger.LiteMode;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.TopicsController;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Cells.ChatMessageCell;
import org.telegram.ui.Components.blur3.DownscaleScrollableNoiseSuppressor;
import org.telegram.ui.Components.blur3.drawable.BlurredBackgroundDrawable;
import org.telegram.ui.LaunchActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The chat hooks, each following its switch, in the client stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChatHooksTest {
    /**
     * A user dialog id. Channels are passed as -CHANNEL where a dialog id is expected and as
     * CHANNEL where a channel id is.
     */
    private static final long USER = 42;
    private static final long CHANNEL = 77;

    /**
     * The flag is set before run(), so the item's run acts on the new value.
     */
    private static void set(ConfigItem item, boolean on) {
        item.setEnable(on);
        item.run();
    }

    private static TLRPC.Message message(int id, long channel) {
        TLRPC.Message message = new TLRPC.TL_message();
        message.id = id;
        // An hour ago, at second 40 of its minute.
        message.date = (int) (System.currentTimeMillis() / 60_000) * 60 - 3600 + 40;
        message.message = "text " + id;
        // The peer type follows the channel argument. The id that does not apply stays 0, so the
        // dialog id comes from either USER or the channel.
        message.peer_id = channel == 0 ? new TLRPC.TL_peerUser() : new TLRPC.TL_peerChannel();
        message.peer_id.user_id = channel == 0 ? USER : 0;
        message.peer_id.channel_id = channel;
        return message;
    }

    private static ChatMessageCell shown(LaunchActivity activity, TLRPC.Message message) throws Exception {
        // Clearing the dialog's last messages makes the chat open with this message as child 0.
        MessagesController.getInstance(0).dialogMessage.clear();
        MessagesController.getInstance(0).processNewMessages(new ArrayList<>(List.of(message)), 0);
        activity.openChat(message.getDialogId());
        ChatMessageCell cell = (ChatMessageCell) activity.chat.getChildAt(0);
        // Width is exactly 1080 px. A height spec of 0 is UNSPECIFIED, so the cell takes the
        // height it needs, and the tests compare those heights.
        cell.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), 0);
        return cell;
    }

    private static String time(ChatMessageCell cell) throws Exception {
        // Reads the cell's private time label by reflection. This is the text drawn beside the
        // bubble.
        return Screen.field(cell, "currentTimeString").toString();
    }

    private static List<TLObject> sent() {
        return ConnectionsManager.getInstance(0).server.received;
    }

    @Test
    public void theTimeLabelShowsIdSecondsAndReadTime() throws Throwable {
        LaunchActivity activity = HostExample.launch().get();
        set(ConfigManager.showMessageId, true);
        set(ConfigManager.showSeconds, true);
        set(ConfigManager.showReadTime, true);
        TLRPC.Message message = message(5, 0);
        message.out = true;
        // Records on the server side a read date 300 seconds ago for USER. 300 seconds is what
        // shows as 5m in the second label.
        ConnectionsManager.getInstance(0).server.outboxRead(USER, 9, (int) (System.currentTimeMillis() / 1000) - 300);

        String first = time(shown(activity, message));
        // Removes everything up to the last space, leaving only the clock.
        String clock = first.replaceAll(".* ", "");
        assertTrue(clock, clock.matches("\\d+:\\d\\d:40"));
        // On the first measure the read time is not known yet, so only the id and clock show.
        assertEquals("ID 5 " + clock, first);
        // Asked once; the answer shows from the next measure on.
        assertEquals(1, sent().stream().filter(r -> r instanceof TLRPC.TL_messages_getOutboxReadDate).count());
        assertEquals("ID 5 read 5m ago · " + clock, time(shown(activity, message)));
        assertEquals(1, sent().stream().filter(r -> r instanceof TLRPC.TL_messages_getOutboxReadDate).count());

        // The seconds take the digits the label is written in.
        LocaleController.getInstance().currentLocale = new Locale("ar");
        set(ConfigManager.showMessageId, false);
        // With an Arabic locale and the id switched off, the label is the clock alone, and even
        // the fixed 40 seconds are written in Arabic-Indic digits.
        String arabic = time(shown(activity, message(6, 0)));
        assertTrue(arabic, arabic.matches("[٠-٩]+:[٠-٩]{2}:٤٠"));
    }

    @Test
    public void longAuthorsAreShortenedAndPollsAndSongsGetARow() throws Throwable {
        LaunchActivity activity = HostExample.launch().get();
        float density = activity.getResources().getDisplayMetrics().density;
        TLRPC.Message post = message(7, CHANNEL);
        post.out = true;
        // Long enough to overrun the bubble, so the hook must cut it.
        post.post_author = "An author whose name runs on and on far beyond what any bubble could ever hold";
        TLRPC.Message poll = message(8, CHANNEL);
        poll.media = new TLRPC.TL_messageMediaPoll();
        TLRPC.TL_messageMediaAudio audio = new TLRPC.TL_messageMediaAudio();
        audio.duration = 205;
        audio.title = "Hi";
        TLRPC.Message song = message(9, CHANNEL);
        song.media = audio;
        // These baseline heights are taken before the id switch is on and before the song's title
        // is lengthened, so the later asserts measure only the added rows.
        int pollHeight = shown(activity, poll).getMeasuredHeight();
        int songHeight = shown(activity, song).getMeasuredHeight();
        // A title that runs into the time takes a row of its own.
        audio.title = "A song with a title that goes on for a long long while";

        set(ConfigManager.showMessageId, true);
        ChatMessageCell cell = shown(activity, post);
        // Shows the id, then the author cut with an ellipsis, then a comma and the time.
        assertTrue(time(cell), time(cell).matches("ID 7 An author.*…, \\d+:\\d\\d"));
        // It now fits the room the bubble leaves, give or take the cell's own 4dp.
        int timeWidth = (Integer) Screen.field(cell, "timeWidth");
        // The bound is 260 dp of room plus the cell's 4 dp, with 1 px allowed for the two
        // roundings.
        assertTrue(timeWidth <= Math.round(260 * density) + Math.round(4 * density) + 1);

        // The poll gains an 18 dp row and the song, with its long title, a 14 dp row over their
        // baselines.
        assertEquals(pollHeight + Math.round(18 * density), shown(activity, poll).getMeasuredHeight());
        assertEquals(songHeight + Math.round(14 * density), shown(activity, song).getMeasuredHeight());
    }

    @Test
    public void liquidGlassFollowsItsSwitch() throws Throwable {
        HostExample.launch();
        // Off until its switch is set, then on.
        assertFalse(LiteMode.isEnabled(LiteMode.FLAG_LIQUID_GLASS));
        set(ConfigManager.telegramLiquidGlass, true);
        assertTrue(LiteMode.isEnabled(LiteMode.FLAG_LIQUID_GLASS));
        LiteMode.batterySaving = true;
        // Under battery saving, getValue(false) still reports the glass flag, and only that flag.
        assertEquals(LiteMode.FLAG_LIQUID_GLASS, LiteMode.getValue(false));
        LiteMode.batterySaving = false;
        // In the Material You style the glass stays off even with its bit saved. The bit is
        // cleared afterwards so it does not carry into other checks.
        ConfigPreferences.putInt(SettingsPalette.STYLE_PREF, SettingsPalette.STYLE_MATERIAL_YOU);
        LiteMode.saved |= LiteMode.FLAG_LIQUID_GLASS;
        assertFalse(LiteMode.isEnabled(LiteMode.FLAG_LIQUID_GLASS));
        LiteMode.saved &= ~LiteMode.FLAG_LIQUID_GLASS;
    }

    @Test
    public void chatGlassFollowsItsSlidersInTheGlassStyle() throws Throwable {
        HostExample.launch();
        BlurredBackgroundDrawable glass = new BlurredBackgroundDrawable();
        DownscaleScrollableNoiseSuppressor.DownscaledRenderNode node = new DownscaleScrollableNoiseSuppressor.DownscaledRenderNode();
        glass.updateColors();
        node.setPrimaryEffectBlur(10f);
        // With no slider prefs set, alpha stays at 0xA0 and blur at 10.
        assertEquals(0xA0, glass.getBackgroundColor() >>> 24);
        assertEquals(10f, node.blurRadius, 0f);

        // Worked example: clarity 75 gives an alpha scale of 0.5, so 0xA0 becomes 0x50. Blur 100
        // gives a blur scale of 2, so 10 becomes 20. The two-argument blur overload is scaled as
        // well.
        ConfigPreferences.putInt(ChatGlassTuner.CLARITY_PREF, 75);
        ConfigPreferences.putInt(ChatGlassTuner.BLUR_PREF, 100);
        glass.updateColors();
        node.setPrimaryEffectBlur(10f, null);
        assertEquals(0x50, glass.getBackgroundColor() >>> 24);
        assertEquals(20f, node.blurRadius, 0.001f);

        // The Material You style ignores the sliders, bringing back 0xA0 and 10.
        ConfigPreferences.putInt(SettingsPalette.STYLE_PREF, SettingsPalette.STYLE_MATERIAL_YOU);
        glass.updateColors();
        node.setPrimaryEffectBlur(10f);
        assertEquals(0xA0, glass.getBackgroundColor() >>> 24);
        assertEquals(10f, node.blurRadius, 0f);
    }

    private static TLRPC.TL_messages_getUnreadReactions lastReactionsRequest() {
        List<TLObject> all = sent();
        // Takes the newest recorded request and casts it, so the asserts fail if the last request
        // sent was of another type.
        return (TLRPC.TL_messages_getUnreadReactions) all.get(all.size() - 1);
    }

    @Test
    public void unreadReactionsJustAfterATopicsMentionAreScopedToIt() throws Throwable {
        HostExample.launch();
        MessagesController controller = MessagesController.getInstance(0);
        // Just after a mention in topic 7, the reactions request is scoped to it: top_msg_id 7
        // with flags 1.
        controller.getNextReactionMention(-CHANNEL, 7, 10, null);
        assertEquals(7, lastReactionsRequest().top_msg_id);
        assertEquals(1, lastReactionsRequest().flags);
        // An id past an int, or a request asked over 10 s after the mention, stays as the client built it.
        controller.getNextReactionMention(-CHANNEL, Integer.MAX_VALUE + 1L, 10, null);
        assertEquals(0, lastReactionsRequest().flags);
        // Moves the clock 11 seconds, past the 10-second window.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        controller.getNextReactionMention(-CHANNEL, 0, 10, null);
        assertEquals(0, lastReactionsRequest().flags);
    }

    private static TLRPC.TL_forumTopic topic(int id, int read, int top) {
        TLRPC.TL_forumTopic topic = new TLRPC.TL_forumTopic();
        topic.id = id;
        topic.read_inbox_max_id = read;
        topic.top_message = top;
        // The unread count is derived from the other two values. For example, topic(8, 45, 60)
        // gives 15.
        topic.unread_count = top - read;
        return topic;
    }

    @Test
    public void hideSeenHoldsReadsBackAndKeepsTopicsReadPositions() throws Throwable {
        HostExample.launch();
        MessagesController controller = MessagesController.getInstance(0);
        set(ConfigManager.hideSeen, true);
        set(ConfigManager.ghostMode, true);
        // With hideSeen and ghostMode on, the user read is held back while the channel read is
        // sent, so exactly one channel readHistory is recorded.
        controller.markDialogAsRead(USER, 5);
        controller.markDialogAsRead(-CHANNEL, 5);
        assertEquals(1, sent().size());
        assertTrue(sent().get(0) instanceof TLRPC.TL_channels_readHistory);

        set(ConfigManager.hideSeenChannel, true);
        // With hideSeenChannel also on, the channel read and all three topic reads are held, so
        // the count stays at 1.
        controller.markDialogAsRead(-CHANNEL, 6);
        controller.markTopicAsRead(CHANNEL, 7, 50);
        controller.markTopicAsRead(CHANNEL, 7, 40);
        controller.markTopicAsRead(CHANNEL, 8, 30);
        assertEquals(1, sent().size());

        TopicsController topics = TopicsController.getInstance(0);
        // Topic 7 was marked read at 50 and then 40. The higher mark is kept, so 50 overrides the
        // server's 20 and unread becomes 0. Topic 8 was marked at 30, below the server's 45, so 45
        // and the unread count of 15 stay.
        topics.processTopics(CHANNEL, new ArrayList<>(List.of(topic(7, 20, 50), topic(8, 45, 60))), null, false, 0, 2);
        TLRPC.TL_forumTopic seven = topics.getTopics(CHANNEL).get(0);
        assertEquals(50, seven.read_inbox_max_id);
        assertEquals(0, seven.unread_count);
        TLRPC.TL_forumTopic eight = topics.getTopics(CHANNEL).get(1);
        assertEquals(45, eight.read_inbox_max_id);
        assertEquals(15, eight.unread_count);

        set(ConfigManager.hideSeen, false);
        // Turning hideSeen off lets the user read through again, making a second request.
        controller.markDialogAsRead(USER, 6);
        assertEquals(2, sent().size());
    }

    @Test
    public void glassScalesMapTheirSlidersAndKeepAlphaInBounds() {
        // Alpha scale runs linearly from 2 at slider 0 through 1 at 50 down to 0 at 100.
        assertEquals(2f, ChatGlassTuner.alphaScale(0), 0f);
        assertEquals(1f, ChatGlassTuner.alphaScale(50), 0f);
        assertEquals(0f, ChatGlassTuner.alphaScale(100), 0f);
        // Blur scale runs from 0.1 at slider 0 to 2 at slider 100.
        assertEquals(0.1f, ChatGlassTuner.blurScale(0), 0.0001f);
        assertEquals(2f, ChatGlassTuner.blurScale(100), 0f);
        // Only the alpha byte changes. The low 24 colour bits stay 0x123456 in every case, and
        // 0x80 halves to 0x40. The alphas 0xF0, 0xFF and 0x00 are left as they are.
        assertEquals(0xEB123456, ChatGlassTuner.tinted(0x80123456, 2f));
        assertEquals(0xF0123456, ChatGlassTuner.tinted(0xF0123456, 1.5f));
        assertEquals(0x40123456, ChatGlassTuner.tinted(0x80123456, 0.5f));
        assertEquals(0xFF123456, ChatGlassTuner.tinted(0xFF123456, 0.5f));
        assertEquals(0x00123456, ChatGlassTuner.tinted(0x00123456, 2f));
    }
}
