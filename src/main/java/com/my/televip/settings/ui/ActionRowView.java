package com.my.televip.settings.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.televip.application.AndroidUtilities;
import com.my.televip.language.Translator;

/**
 * A tappable row that is not a choice: an optional icon, a title, an optional
 * subtitle and an optional trailing value.
 *
 * <p>The children are placed by hand in the user's direction, so in RTL the icon
 * sits on the right and the value on the left.
 */
public class ActionRowView extends LinearLayout {
    private final boolean rtl;
    private final ImageView icon;
    private final LinearLayout texts;

    private final Paint dividerPaint = new Paint();
    private boolean divider;

    public ActionRowView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(dp(56));
        setPadding(dp(21), dp(10), dp(21), dp(10));
        rtl = Translator.isRTL();
        // Gravity is given as explicit LEFT or RIGHT because the row does not set a layout
        // direction of its own.
        int gravity = rtl ? Gravity.RIGHT : Gravity.LEFT;

        // The icon on the leading side, hidden until set() is given a drawable.
        icon = new ImageView(context);
        icon.setVisibility(GONE);
        LayoutParams iconParams = new LayoutParams(dp(36), dp(36));
        // The gap always goes on the side that faces the text.
        if (rtl) iconParams.leftMargin = dp(16); else iconParams.rightMargin = dp(16);

        // The title and subtitle fill the space between icon and value.
        texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        // Zero width with weight 1 lets the texts take all space the icon and value leave over.
        LayoutParams textParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);

        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTextColor(SettingsPalette.get().onSurface);
        title.setGravity(gravity);
        texts.addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        subtitle = new TextView(context);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        subtitle.setTextColor(SettingsPalette.get().onSurfaceVariant);
        subtitle.setPadding(0, dp(2), 0, 0);
        subtitle.setGravity(gravity);
        subtitle.setVisibility(GONE);
        texts.addView(subtitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The value sits at the trailing edge.
        value = new TextView(context);
        value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        value.setTextColor(SettingsPalette.get().primary);
        value.setVisibility(GONE);
        LayoutParams valueParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The children are added in reverse for RTL, so the visual order is mirrored by hand and
        // does not depend on the layout direction.
        if (rtl) {
            valueParams.rightMargin = dp(12);
            addView(value, valueParams);
            addView(texts, textParams);
            addView(icon, iconParams);
        } else {
            valueParams.leftMargin = dp(12);
            addView(icon, iconParams);
            addView(texts, textParams);
            addView(value, valueParams);
        }

        dividerPaint.setColor(SettingsPalette.get().divider);
        // LinearLayout skips onDraw by default; without this the divider is never drawn.
        setWillNotDraw(false);
    }

    /** The hairline drawn under the row, spanning from the text to the trailing edge. */
    public void setDivider(boolean value) {
        divider = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!divider) return;
        // The line starts under the text, so it skips the icon. In RTL it instead runs from the
        // left edge to the text's right edge, which leaves out the icon on that side.
        int startInset = rtl ? 0 : texts.getLeft();
        int endInset = rtl ? texts.getRight() : getWidth();
        // One pixel tall, at the very bottom row of the view.
        canvas.drawRect(startInset, getHeight() - 1, endInset, getHeight(), dividerPaint);
    }

    public void set(CharSequence title, CharSequence subtitle, CharSequence value, Drawable icon) {
        this.title.setText(title);
        show(this.subtitle, subtitle);
        show(this.value, value);
        this.icon.setImageDrawable(icon);
        // A null icon removes the slot with GONE, so the text shifts to the leading edge.
        this.icon.setVisibility(icon == null ? GONE : VISIBLE);
    }

    public TextView getTitleView() {
        return title;
    }

    private final TextView title;
    private final TextView subtitle;
    private final TextView value;

    private static void show(TextView target, CharSequence text) {
        target.setText(text);
        // Empty or null text hides the view entirely, so no blank line takes up space.
        target.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    private static int dp(float value) {
        return AndroidUtilities.dp(value);
    }
}
