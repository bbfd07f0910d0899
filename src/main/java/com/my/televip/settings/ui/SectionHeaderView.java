/*
 * Builds a header row from a 28dp icon slot and a single-line title that is cut off with an
 * ellipsis and takes the rest of the width. Direction is read once from Translator.isRTL() when
 * the view is built. Under RTL the title comes first and is right-aligned, and the icon's 12dp gap
 * moves to its left. Callers fill the row through set(). The icon stays hidden until a drawable is
 * passed.
 */
package com.my.televip.settings.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.televip.application.AndroidUtilities;
import com.my.televip.language.Translator;

/**
 * Section title row: an optional glyph and a label in the primary colour. Under RTL the
 * glyph and label swap sides.
 */
public class SectionHeaderView extends LinearLayout {

    private final TextView title;
    private final ImageView icon;

    public SectionHeaderView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(AndroidUtilities.dp(18), AndroidUtilities.dp(14), AndroidUtilities.dp(18), AndroidUtilities.dp(6));

        boolean rtl = Translator.isRTL();

        icon = new ImageView(context);
        icon.setVisibility(GONE);
        LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(AndroidUtilities.dp(28), AndroidUtilities.dp(28));
        // The 12dp margin always sits on the side of the icon that faces the title.
        if (rtl) iconLp.leftMargin = AndroidUtilities.dp(12); else iconLp.rightMargin = AndroidUtilities.dp(12);

        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        title.setTextColor(SettingsPalette.get().primary);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setGravity((rtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        // Zero width with weight 1 makes the title fill the space the icon leaves, so long text is
        // ellipsized instead of pushing the icon out.
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);

        if (rtl) {
            addView(title, titleLp);
            addView(icon, iconLp);
        } else {
            addView(icon, iconLp);
            addView(title, titleLp);
        }
    }

    public void set(CharSequence label, Drawable iconDrawable) {
        title.setText(label);
        icon.setImageDrawable(iconDrawable);
        // A null drawable sets the icon to GONE, so neither the icon nor its margin takes space
        // and the title starts at the row's padding.
        icon.setVisibility(iconDrawable != null ? VISIBLE : GONE);
    }
}
