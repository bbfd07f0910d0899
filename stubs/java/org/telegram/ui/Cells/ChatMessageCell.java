// Stand-in for the messenger client's message bubble (not the client): the message's text over
// its time label, measured by measureTime into currentTimeString and its widths; a poll's
// answers or a song's line under the text.
package org.telegram.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;

import java.util.Calendar;
import java.util.Locale;

public class ChatMessageCell extends View {
    private MessageObject currentMessageObject;
    private CharSequence currentTimeString;
    private int timeTextWidth;
    private int timeWidth;
    private int availableTimeWidth;
    private StaticLayout textLayout;
    /** A poll's two answers, as wide as each other. */
    private StaticLayout optionLayout;
    private StaticLayout secondOptionLayout;
    /** A song's "played / length" and title line. */
    private StaticLayout durationLayout;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubble = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ChatMessageCell(Context context) {
        super(context);
        textPaint.setTextSize(dp(16));
    }

    private int dp(float value) {
        return (int) Math.ceil(getResources().getDisplayMetrics().density * value);
    }

    public void setMessageObject(MessageObject messageObject) {
        currentMessageObject = messageObject;
        availableTimeWidth = dp(260);
        measureTime(messageObject);
        requestLayout();
        invalidate();
    }

    public MessageObject getMessageObject() {
        return currentMessageObject;
    }

    /** The time label: a channel post's author, then the hour and minute the message was sent. */
    private void measureTime(MessageObject messageObject) {
        Calendar sent = Calendar.getInstance();
        sent.setTimeInMillis(messageObject.messageOwner.date * 1000L);
        // Always 24-hour H:mm in the device's default time zone, unlike the client, whose time
        // label follows the user's 12- or 24-hour setting.
        String time = String.format(LocaleController.getInstance().currentLocale, "%d:%02d",
                sent.get(Calendar.HOUR_OF_DAY), sent.get(Calendar.MINUTE));
        String author = messageObject.messageOwner.post_author;
        currentTimeString = author == null ? time : author + ", " + time;
        timeTextWidth = (int) Math.ceil(Theme.chat_timePaint.measureText(currentTimeString, 0, currentTimeString.length()));
        timeWidth = timeTextWidth + dp(4);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        String text = currentMessageObject == null ? "" : currentMessageObject.messageOwner.message;
        int inner = Math.max(1, width - dp(56));
        textLayout = layout(text, inner);
        int height = textLayout.getHeight() + dp(40);
        TLRPC.MessageMedia media = currentMessageObject == null ? null : currentMessageObject.messageOwner.media;
        optionLayout = secondOptionLayout = durationLayout = null;
        if (media instanceof TLRPC.TL_messageMediaPoll) {
            // Fixed answers "Yes" and "No" whatever the poll holds, where the client lays out the
            // poll's own answers.
            optionLayout = layout("Yes", inner - dp(40));
            secondOptionLayout = layout("No", inner - dp(40));
            height += optionLayout.getHeight() + secondOptionLayout.getHeight() + dp(16);
        } else if (media instanceof TLRPC.TL_messageMediaAudio) {
            TLRPC.TL_messageMediaAudio audio = (TLRPC.TL_messageMediaAudio) media;
            String line = String.format(Locale.US, "0:00 / %d:%02d %s", audio.duration / 60, audio.duration % 60, audio.title);
            durationLayout = layout(line, 10_000);
            height += durationLayout.getHeight();
        }
        setMeasuredDimension(width, height);
    }

    private StaticLayout layout(CharSequence text, int width) {
        return StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, Math.max(1, width)).build();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (currentMessageObject == null || textLayout == null) return;
        boolean out = currentMessageObject.messageOwner.out;
        // Hard-coded bubble colours that ignore Theme.dark, where the client takes them from the
        // current theme.
        bubble.setColor(out ? 0xFFE1FFC7 : 0xFFF1F1F1);
        rect.set(out ? dp(40) : dp(8), dp(4), out ? getWidth() - dp(8) : getWidth() - dp(40), getHeight() - dp(4));
        canvas.drawRoundRect(rect, dp(12), dp(12), bubble);
        canvas.save();
        canvas.translate(rect.left + dp(10), rect.top + dp(6));
        textLayout.draw(canvas);
        for (StaticLayout extra : new StaticLayout[]{optionLayout, secondOptionLayout, durationLayout}) {
            if (extra == null) continue;
            canvas.translate(0, dp(4) + extra.getHeight());
            extra.draw(canvas);
        }
        canvas.restore();
        // One fixed time colour for both directions and both themes, unlike the client's
        // theme-based time colours.
        Theme.chat_timePaint.setColor(0xFF6D8E5A);
        StaticLayout time = StaticLayout.Builder.obtain(currentTimeString, 0, currentTimeString.length(), Theme.chat_timePaint,
                Math.max(1, timeWidth)).setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
        canvas.save();
        canvas.translate(rect.right - dp(10) - timeWidth, rect.bottom - dp(20));
        time.draw(canvas);
        canvas.restore();
    }
}
