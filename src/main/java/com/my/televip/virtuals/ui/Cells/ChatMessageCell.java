/*
 * Hooks the messenger's chat message cell so that, after it measures a message's time string,
 * extra labels are written into that string and the cell's cached time widths grow by each label's
 * drawn width. The labels are seconds, a read-time label, the message ID and a red "Deleted"
 * marker. When the longer time text no longer fits, the author part before the clock is ellipsized
 * or removed. For poll-like media, a cell whose time would hit the poll footer is recorded in a
 * weak map, and a second hook on onMeasure reads that map to add height. A music-duration check
 * can also add height. init must run once before any of this takes effect.
 */
package com.my.televip.virtuals.ui.Cells;

import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.my.televip.Class.ClassLoad;
import com.my.televip.Configs.ConfigItem;
import com.my.televip.Configs.ConfigManager;
import com.my.televip.base.AbstractMethodHook;
import com.my.televip.features.ShowDeletedMessages;
import com.my.televip.features.ReadTime;
import com.my.televip.hooks.HMethod;
import com.my.televip.language.Translator;
import com.my.televip.logging.Logger;
import com.my.televip.obfuscate.AutomationResolver;
import com.my.televip.reflect.XReflect;
import com.my.televip.virtuals.OfficialChatMessageCell;
import com.my.televip.virtuals.Theme;
import com.my.televip.virtuals.messenger.MessageObject;
import com.my.televip.virtuals.tgnet.TLConstructor;
import com.my.televip.virtuals.tgnet.TLRPC;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatMessageCell {

    /**
     * The wrapped messenger cell; every accessor reaches it through reflection.
     */
    private final Object cell;
    public ChatMessageCell(Object cell) {
        this.cell = cell;
    }

    public Object getChatMessageCell() {
        return cell;
    }

    /**
     * Resolves the getter's name on each call and wraps whatever it returns.
     */
    public MessageObject getMessageObject() {
        return new MessageObject(
                XReflect.callMethod(cell, AutomationResolver.resolve("ChatMessageCell", "getMessageObject",
                        AutomationResolver.ResolverType.Method))
        );
    }
    /**
     * Makes sure the hooks are installed at most once, even when init is called repeatedly or from
     * several threads.
     */
    private static final AtomicBoolean hooked = new AtomicBoolean();
    public static void init() {
        // The first caller sets the flag; if installing then fails, the flag stays set and init
        // does not try again.
        if (!hooked.compareAndSet(false, true)) return;
        try {
            Class<?> cellClass = ClassLoad.getClass("org.telegram.ui.Cells.ChatMessageCell");
            if (cellClass == null) return;
            // merge combines these resolved parameter types with the callback into the argument
            // list that HMethod.hookMethod takes.
            Class<?>[] resolveObjectClasses = AutomationResolver.resolveObject("measureTime",
                    new Class[]{ClassLoad.getClass("org.telegram.messenger.MessageObject")});
            HMethod.hookMethod(
                    cellClass,
                    AutomationResolver.resolve("ChatMessageCell", "measureTime",
                            AutomationResolver.ResolverType.Method),
                    AutomationResolver.merge(resolveObjectClasses, new AbstractMethodHook() {
                @Override
                protected void afterMethod(MethodHookParam param) {
                    // args[0] is the message passed to measureTime. Because this runs after the
                    // original method, the cell's time string and widths are already computed and
                    // can be edited.
                    markTimeLine(param.thisObject, param.args[0]);
                }
            }));
            // Runs only if the measureTime hook was installed without throwing.
            givePollTimeItsOwnRow(cellClass);
        } catch (Throwable problem) {
            Logger.e(problem);
        }
    }

    /**
     * A missing config item counts as switched off.
     */
    private static boolean on(ConfigItem item) {
        return item != null && item.isEnable();
    }

    /**
     * Edits the time string in place. Seconds go after the clock first, then each prefix is
     * inserted at index 0, so the last one added ends up first: "12:34" becomes "Deleted ID 42 5m
     * · 12:34:56".
     */
    private static void markTimeLine(Object cell, Object messageObject) {
        final boolean deleted = on(ConfigManager.showDeletedMessages);
        final boolean id = on(ConfigManager.showMessageId);
        final boolean readTime = on(ConfigManager.showReadTime);
        final boolean seconds = on(ConfigManager.showSeconds);

        // Cells are reused for other messages, so the old poll mark is dropped and set again below
        // only if it is still needed.
        POLL_TIME_ROW.remove(cell);

        try {
            MessageObject messageObjectWrapper = new MessageObject(messageObject);
            if (messageObjectWrapper.getMessageObject() == null) return;
            TLRPC.Message message = messageObjectWrapper.getMessageOwner();
            if (message == null) return;

            Object media = pollMedia(message);

            // With every feature off, only poll layout is handled, and non-poll messages are left
            // as they are.
            if ((!deleted) && (!id) && (!readTime) && (!seconds)) {
                if (media == null) return;

                // The marked length is 0 because nothing was prepended.
                fitAuthorName(cell, messageObjectWrapper, 0, media);

                if (timeCrowdsPollFooter(cell, media)) {
                    POLL_TIME_ROW.put(cell, Boolean.TRUE);
                }
                return;
            }

            boolean timeChanged = false;
            if (seconds && addSeconds(message, cell)) timeChanged = true;
            // Measured after the seconds are added but before any prefix, so the later difference
            // equals the prefix length, e.g. 6 for "ID 42 ".
            final int timeLengthBefore = timeLength(cell);
            if (readTime) {
                String readAgo = ReadTime.label(messageObjectWrapper.getMessageObject(), message);
                if (readAgo != null) {
                    timeChanged |= prependToTime(cell, readAgo + " \u00b7", false);
                }
            }
            final int messageId = message.getID();
            // An ID of 0 is not shown.
            if (id && messageId != 0) {
                timeChanged |= prependToTime(cell, "ID " + messageId, false);
            }
            final boolean deletedMessage = deleted && (message.getFlags() & ShowDeletedMessages.FLAG_DELETED) != 0;
            if (deletedMessage) {
                timeChanged |= prependToTime(cell, Translator.get("Deleted"), true);
            }

            // Fitting is needed only when the text grew or when a poll may narrow the limit.
            if (timeChanged || media != null) {
                // Trim before poll handling does its own second-row check.
                fitAuthorName(cell, messageObjectWrapper, timeLength(cell) - timeLengthBefore, media);
            }

            // A poll gets an extra row when the labels widened a time that the poll has no
            // built-in room for, or when the time is too wide for the footer gap in any case.
            if (media != null && ((timeChanged && !clientMakesRoom(media))
                    || timeCrowdsPollFooter(cell, media))) {
                POLL_TIME_ROW.put(cell, Boolean.TRUE);
            }
            // A zero radius clears any shadow layer on the shared time paint.
            if (!deletedMessage) {
                Theme.getTextPaint().setShadowLayer(0, 0, 0, 0xFFFFFFFF);
            }
        } catch (Throwable problem) {
            Logger.e(problem);
        }
    }

    private static int timeLength(Object cell) {
        CharSequence time = new OfficialChatMessageCell(cell).getCurrentTimeString();
        // A missing time string counts as length 0.
        return time == null ? 0 : time.length();
    }

    /**
     * Shortens only the author text that lies between the prefixes and the last ", " before the
     * clock, by the pixel excess over the limit. It then lowers both cached widths by the pixels
     * removed.
     */
    private static void fitAuthorName(Object cell, MessageObject messageObject, int markedLength, Object media) {
        try {
            OfficialChatMessageCell tool = new OfficialChatMessageCell(cell);
            float density = ((View) cell).getResources().getDisplayMetrics().density;
            // A non-positive value means no width limit is known.
            int limit = tool.getAvailableTimeWidth();
            if (media != null) {
                int pollWidth = pollWidth(cell, density);
                if (pollWidth > 0) {
                    // With density 2 and a poll width of 600, the media limit is 600 - 62 = 538.
                    int mediaLimit = pollWidth - Math.round(31 * density);
                    limit = limit > 0 ? Math.min(limit, mediaLimit) : mediaLimit;
                }
            }
            if (limit > 0) {
                TLRPC.Message message = messageObject.getMessageOwner();
                int flags = message == null ? 0 : message.getFlags();
                // When bit 2 is set and bit 0x4000 is clear, a further 96dp is reserved.
                boolean withStats = (flags & 2) != 0
                        && (flags & 0x4000) == 0;
                if (withStats) limit -= Math.round(density * 96);

                int excess = tool.getTimeWidth() - limit;
                if (excess > 0) {
                    SpannableStringBuilder text = convertToStringBuilder(tool.getCurrentTimeString());
                    TextPaint paint = Theme.getTextPaint();
                    if (text != null && paint != null) {
                        Matcher time = CLOCK.matcher(text);
                        int end = -1;
                        while (time.find()) end = time.start();
                        if (end >= 0) {
                            // Searching back from the clock finds the ", " that ends the author
                            // part.
                            int authorEnd = text.toString().lastIndexOf(", ", end);
                            if (authorEnd > 0) {
                                // Starting after the marked prefixes keeps them from ever being
                                // ellipsized.
                                int authorStart = Math.max(markedLength, 0);
                                if (authorStart < authorEnd) {
                                    CharSequence author = text.subSequence(authorStart, authorEnd);
                                    float wanted = paint.measureText(author, 0, author.length()) - excess;
                                    CharSequence shortened = wanted <= 0
                                            ? ""
                                            : TextUtils.ellipsize(author, paint, wanted, TextUtils.TruncateAt.END);
                                    // When the author vanishes, its ", " goes too: "Alice, 12:34"
                                    // becomes "12:34".
                                    if (shortened.length() == 0) authorEnd += 2;

                                    CharSequence removed = text.subSequence(authorStart, authorEnd);
                                    // Rounded up, and taken from both cached widths so that they
                                    // stay consistent with the text.
                                    int removedWidth = (int) Math.ceil(
                                            paint.measureText(removed, 0, removed.length())
                                                    - paint.measureText(shortened, 0, shortened.length()));
                                    text.replace(authorStart, authorEnd, shortened);
                                    tool.setCurrentTimeString(text);
                                    tool.setTimeTextWidth(tool.getTimeTextWidth() - removedWidth);
                                    tool.setTimeWidth(tool.getTimeWidth() - removedWidth);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable problem) {
            Logger.e(problem);
        }
    }

    /**
     * An existing builder is returned as is, so edits change the cell's own string object.
     */
    public static SpannableStringBuilder convertToStringBuilder(CharSequence text) {
        if (text == null) {
            return null;
        }
        if (text instanceof SpannableStringBuilder) {
            return (SpannableStringBuilder) text;
        }
        return new SpannableStringBuilder(text);
    }

    /**
     * Weak keys let discarded cells be collected, and synchronization covers access from the hooks
     * on different calls.
     */
    private static final Map<Object, Boolean> POLL_TIME_ROW =
            Collections.synchronizedMap(new WeakHashMap<Object, Boolean>());

    /**
     * setMeasuredDimension is protected on View, so it is called through reflection.
     * getDeclaredMethod finds onMeasure only if the cell class itself declares it; otherwise the
     * exception is logged and no height hook exists.
     */
    private static void givePollTimeItsOwnRow(Class<?> cell) {
        try {
            Method onMeasure = cell.getDeclaredMethod("onMeasure", int.class, int.class);
            final Method setMeasured =
                    View.class.getDeclaredMethod("setMeasuredDimension", int.class, int.class);
            setMeasured.setAccessible(true);
            HMethod.hookMethod(onMeasure,  new AbstractMethodHook() {
                @Override
                protected void afterMethod(MethodHookParam param) {
                    try {
                        View cell = (View) param.thisObject;
                        float density = cell.getResources().getDisplayMetrics().density;
                        final int extra;
                        // The poll mark takes priority over the music check.
                        if (POLL_TIME_ROW.containsKey(cell)) {
                            extra = Math.round(density * 18);
                        } else if (musicDurationCrowdsTime(cell, density)) {
                            extra = Math.round(density * 14);
                        } else {
                            return;
                        }
                        // Width is kept and only height grows, e.g. 18dp at density 3 adds 54 px.
                        setMeasured.invoke(cell, cell.getMeasuredWidth(), cell.getMeasuredHeight() + extra);
                    } catch (Throwable problem) {
                        Logger.e(problem);
                    }
                }
            });
        } catch (Throwable problem) {
            Logger.e(problem);
        }
    }

    /**
     * Matches text that starts with a position/duration pair such as "1:05 / 3:20", allowing an
     * hours part and '.', ':' or the Arabic decimal separator.
     */
    private static final Pattern MUSIC_DURATION =
            Pattern.compile("^\\s*\\p{Nd}{1,2}(?:[:.\u066B]\\p{Nd}{2}){1,2} / \\p{Nd}{1,2}(?:[:.\u066B]\\p{Nd}{2}){1,2}");

    /**
     * Treats the first layout whose text starts with a duration as the audio label, and the widest
     * first line of the other layouts as content width. Returns true when that label's first line
     * reaches the space left beside the time while the duration alone still fits.
     */
    private static boolean musicDurationCrowdsTime(Object cell, float density) {
        try {
            float audioLine = 0;
            int audioEnd = 0;
            StaticLayout audio = null;
            for (Field label : fieldsOf(cell.getClass(), StaticLayout.class)) {
                StaticLayout layout = (StaticLayout) label.get(cell);
                if (layout == null || layout.getLineCount() == 0) continue;

                Matcher duration = MUSIC_DURATION.matcher(layout.getText());
                if (audio == null && duration.find()) {
                    audio = layout;
                    audioEnd = duration.end();
                } else {
                    audioLine = Math.max(audioLine, layout.getLineWidth(0));
                }
            }
            if (audio == null) return false;

            CharSequence text = audio.getText();
            // With nothing after the duration, nothing can crowd the time.
            if (audioEnd >= text.length()) return false;

            // With density 2 and a 1080 px screen: min(540, 1080 - 204) = 540, and the limit is
            // then max(540, audioLine + 208) - timeWidth - 24 - 152.
            float available = Math.min(270 * density,
                    ((View) cell).getResources().getDisplayMetrics().widthPixels - 102 * density);
            float content = Math.max(available, audioLine + 104 * density);
            float limit = content
                    - new OfficialChatMessageCell(cell).getTimeWidth()
                    - 12 * density
                    - 76 * density;
            TextPaint paint = audio.getPaint();
            float wantedLine = audio.getLineWidth(0);
            float line = paint.measureText(text, 0, audioEnd);
            return wantedLine >= limit && line < limit;
        } catch (Throwable problem) {
            return false;
        }
    }

    /**
     * Group 1 is the hour, 2 the separator, 3 the minutes, and 4 optional seconds that must reuse
     * the same separator. The lookahead stops a match inside a longer digit run, so "12:34" leaves
     * group 4 null while "12:34:56" gives ":56".
     */
    private static final Pattern CLOCK =
            Pattern.compile("(\\p{Nd}{1,2})([:.\u066B])(\\p{Nd}{2})(\\2\\p{Nd}{2})?(?!\\p{Nd})");
    /**
     * Keyed weakly by class, then by field type name.
     */
    private static final Map<Class<?>, Map<String, Field[]>> FIELDS_BY_TYPE =
            Collections.synchronizedMap(new WeakHashMap<Class<?>, Map<String, Field[]>>());

    /**
     * Footer width used when no footer text can be measured.
     */
    private static final int POLL_FOOTER_DP = 110;

    /**
     * True only when the poll object has a public_voters or multiple_choice field that is set; any
     * reflection failure counts as false.
     */
    private static boolean clientMakesRoom(Object media) {
        try {
            Field poll = XReflect.findFieldIfExists(media.getClass(), "poll");
            Object pollObject = poll == null ? null : poll.get(media);
            return pollObject != null
                    && (flag(pollObject, "public_voters") || flag(pollObject, "multiple_choice"));
        } catch (Throwable reflectionProblem) {
            return false;
        }
    }

    private static boolean flag(Object object, String name) throws IllegalAccessException {
        Field field = XReflect.findFieldIfExists(object.getClass(), name);
        // Only primitive boolean fields count.
        return field != null && field.getType() == boolean.class && field.getBoolean(object);
    }

    /**
     * The space reserved for the time is half of what the centered footer line leaves, minus 18dp.
     * With density 2, a poll width of 600 and no footer found: (600 - 220) / 2 - 36 = 154 px.
     */
    private static boolean timeCrowdsPollFooter(Object cell, Object media) {
        if (clientMakesRoom(media)) return false;
        try {
            View view = (View) cell;
            float density = view.getResources().getDisplayMetrics().density;
            int pollWidth = pollWidth(cell, density);
            if (pollWidth <= 0) {
                int screen = view.getResources().getDisplayMetrics().widthPixels;
                // When no poll width is detected, falls back to min(531dp, screen - 100dp).
                pollWidth = Math.min(Math.round(531 * density), screen - Math.round(100 * density));
            }
            float footer = lastFooterLineWidth(cell);
            float lastLine = footer > 0 ? footer : POLL_FOOTER_DP * density;
            float reserved = (pollWidth - lastLine) / 2f - 18 * density;
            return new OfficialChatMessageCell(cell).getTimeWidth() > reserved;
        } catch (Throwable problem) {
            return false;
        }
    }

    /**
     * Collects the non-static fields assignable to the given type, made accessible and cached per
     * class and type.
     */
    private static Field[] fieldsOf(Class<?> cell, Class<?> type) {
        String key = type.getName();
        Map<String, Field[]> perType = FIELDS_BY_TYPE.computeIfAbsent(
                cell, klass -> new ConcurrentHashMap<String, Field[]>()
        );
        Field[] cached = perType.get(key);
        if (cached != null) return cached;

        List<Field> fields = new ArrayList<>();
        Class<?> current = cell;
        // Stops at View so that framework fields are not scanned; a class outside View is walked
        // up to Object.
        while (current != null && current != View.class) {
            for (Field field : current.getDeclaredFields()) {
                if ((field.getModifiers() & Modifier.STATIC) == 0
                        && type.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            current = current.getSuperclass();
        }

        Field[] result = fields.toArray(new Field[0]);
        perType.put(key, result);
        return result;
    }

    /**
     * Takes the largest width shared by at least two layouts as the poll width. Widths [400, 250,
     * 400] at density 2 give 400 + 58 = 458; with no shared width the result is 0.
     */
    private static int pollWidth(Object cell, float density) throws IllegalAccessException {
        List<Integer> counts = new ArrayList<>();
        for (Field label : fieldsOf(cell.getClass(), StaticLayout.class)) {
            Object layout = label.get(cell);
            if (layout != null) {
                counts.add(((Layout) layout).getWidth());
            }
        }
        int pollWidth = 0;
        for (int i = 0; i < counts.size(); i++) {
            for (int j = i + 1; j < counts.size(); j++) {
                if (counts.get(i).intValue() == counts.get(j).intValue()) {
                    pollWidth = Math.max(pollWidth, counts.get(i));
                }
            }
        }
        return pollWidth > 0 ? pollWidth + Math.round(density * 29) : 0;
    }

    /**
     * Considers only drawable fields with exactly one TextPaint and at least one text. Picks the
     * smallest text size, with ties going to the wider text; returns 0 when none qualify.
     */
    private static float lastFooterLineWidth(Object cell) throws IllegalAccessException {
        float bestSize = Float.MAX_VALUE;
        float bestWidth = 0;
        for (Field drawable : fieldsOf(cell.getClass(), Drawable.class)) {
            Object drawableObject = drawable.get(cell);
            if (drawableObject == null) continue;
            Field[] paints = fieldsOf(drawableObject.getClass(), TextPaint.class);
            Field[] texts = fieldsOf(drawableObject.getClass(), CharSequence.class);
            if (paints.length != 1 || texts.length == 0) continue;
            TextPaint paint = (TextPaint) paints[0].get(drawableObject);
            if (paint == null) continue;

            float width = 0;
            for (Field text : texts) {
                CharSequence value = (CharSequence) text.get(drawableObject);
                if (value != null) {
                    width = Math.max(width, paint.measureText(value, 0, value.length()));
                }
            }
            if (width <= 0) continue;

            float size = paint.getTextSize();
            if (size < bestSize || (size == bestSize && width > bestWidth)) {
                bestSize = size;
                bestWidth = width;
            }
        }
        return bestWidth;
    }

    private static boolean addSeconds(TLRPC.Message message, Object cell) {
        try {
            // Reads the message's date field, whose value modulo 60 becomes the seconds shown.
            int date = XReflect.getIntField(message.message,
                    AutomationResolver.resolve("TLRPC$Message", "date", AutomationResolver.ResolverType.Field));
            if (date <= 0) return false;
            OfficialChatMessageCell tool = new OfficialChatMessageCell(cell);
            SpannableStringBuilder text = convertToStringBuilder(tool.getCurrentTimeString());
            if (text == null) return false;

            Matcher time = CLOCK.matcher(text);
            int end = -1;
            boolean alreadyHasSeconds = false;
            String separator = ":";
            char digitZero = '0';
            while (time.find()) {
                end = time.end();
                alreadyHasSeconds = time.group(4) != null;
                // Subtracting a digit's value from its character gives that script's zero, so
                // Arabic-Indic minutes produce Arabic-Indic seconds.
                digitZero = (char) (time.group(3).charAt(0) - Character.getNumericValue(time.group(3).charAt(0)));
                separator = time.group(2);
            }
            // Returns false when there is no clock or seconds are already shown, so the time is
            // not counted as changed.
            if (end < 0 || alreadyHasSeconds) return false;

            // The second within the minute: a date of 125 gives 5, added as ":05".
            int second = (date % 60 + 60) % 60;
            String addition = separator
                    + (char) (digitZero + second / 10)
                    + (char) (digitZero + second % 10);
            // Inserted at the end of the last clock match, directly after its minutes.
            text.insert(end, addition);
            tool.setCurrentTimeString(text);

            TextPaint paint = Theme.getTextPaint();
            if (paint != null) {
                int width = (int) Math.ceil(paint.measureText(addition));
                tool.setTimeTextWidth(tool.getTimeTextWidth() + width);
                tool.setTimeWidth(tool.getTimeWidth() + width);
            }
            return true;
        } catch (Throwable problem) {
            Logger.e(problem);
            return false;
        }
    }

    /**
     * Inserts the prefix and a space at index 0 and grows both widths by the measured insert,
     * space included. Returns false only when there is no time string.
     */
    private static boolean prependToTime(Object cell, String prefix, boolean red) {
        OfficialChatMessageCell tool = new OfficialChatMessageCell(cell);
        SpannableStringBuilder text = convertToStringBuilder(tool.getCurrentTimeString());
        if (text == null) return false;

        SpannableStringBuilder insert = new SpannableStringBuilder(prefix);
        if (red) {
            // Exclusive at both ends, so text inserted at the edges does not turn red.
            insert.setSpan(new ForegroundColorSpan(0xffff0000), 0, insert.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The space is appended after the span is set, so it stays uncolored.
        insert.append(' ');
        text.insert(0, insert);
        tool.setCurrentTimeString(text);

        TextPaint paint = Theme.getTextPaint();
        if (paint != null) {
            int width = (int) Math.ceil(paint.measureText(insert, 0, insert.length()));
            tool.setTimeTextWidth(tool.getTimeTextWidth() + width);
            tool.setTimeWidth(tool.getTimeWidth() + width);
        }
        return true;
    }

    /**
     * Returns the media when its class name contains MediaPoll or MediaToDo, or when its
     * constructor matches either of two values; otherwise, or on any error, it returns null.
     */
    private static Object pollMedia(TLRPC.Message message) {
        try {
            Object media = XReflect.getObjectField(message.message,
                    AutomationResolver.resolve("TLRPC$Message", "media", AutomationResolver.ResolverType.Field));
            if (media == null) return null;

            String name = media.getClass().getSimpleName();
            if (name.contains("MediaPoll") || name.contains("MediaToDo")) {
                return media;
            }

            Integer constructor = TLConstructor.of(media);
            if (constructor == null) return null;
            return constructor == 1272375192
                    || constructor == -1974226924
                    ? media : null;
        } catch (Throwable problem) {
            return null;
        }
    }

}
