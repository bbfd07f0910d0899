package com.my.televip.settings.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.my.televip.application.AndroidUtilities;
import com.my.televip.language.Translator;

/**
 * Factory for the settings cells ({@link SwitchRowView}, {@link ActionRowView},
 * {@link SectionHeaderView}, {@link SwitchGroupView}, info text); also provides the shared
 * themed ripple backgrounds.
 */
public final class SettingsCells {

    private SettingsCells() {}

    /**
     * The row background — a press ripple in the palette's ripple colour, with a white mask so
     * the ripple covers the whole row.
     */
    public static android.graphics.drawable.Drawable rowRipple() {
        // Only the mask's opacity matters, so opaque white lets the ripple fill the whole row;
        // with no content layer the row stays clear until pressed.
        return new android.graphics.drawable.RippleDrawable(
                android.content.res.ColorStateList.valueOf(SettingsPalette.get().ripple),
                null, new android.graphics.drawable.ColorDrawable(0xFFFFFFFF));
    }

    /**
     * A press ripple in the palette's ripple colour drawn over {@code shape} as its content.
     */
    public static android.graphics.drawable.Drawable rowRipple(android.graphics.drawable.GradientDrawable shape) {
        // With no mask, the ripple is clipped to the shape it draws over.
        return new android.graphics.drawable.RippleDrawable(
                android.content.res.ColorStateList.valueOf(SettingsPalette.get().ripple),
                shape, null);
    }

    /** A switch row with the ripple background. */
    public static SwitchRowView createSwitchRow(Context context) {
        // rowRipple() builds a new drawable on each call, so no two rows share one drawable's
        // bounds or press state.
        SwitchRowView row = new SwitchRowView(context);
        row.setBackground(rowRipple());
        return row;
    }

    /** An expandable switch group. */
    public static SwitchGroupView createSwitchGroup(Context context) {
        // The group gets no ripple background here.
        return new SwitchGroupView(context);
    }

    /** An action row with the ripple background, clickable and focusable. */
    public static ActionRowView createActionRow(Context context) {
        ActionRowView row = new ActionRowView(context);
        row.setBackground(rowRipple());
        // Clickable and focusable so the ripple's pressed and focused states can show.
        row.setClickable(true);
        row.setFocusable(true);
        return row;
    }

    /** A section header. */
    public static SectionHeaderView createHeaderCell(Context context) {
        return new SectionHeaderView(context);
    }

    /**
     * A plain info line — a muted (theme {@code onSurfaceVariant}) wrapping TextView with a
     * touch of line spacing and inset padding.
     */
    public static TextView createInfoCell(Context context) {
        TextView info = new TextView(context);
        info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // Colour and gravity are read once here; a cell already built keeps them after a palette
        // or language change.
        info.setTextColor(SettingsPalette.get().onSurfaceVariant);
        info.setLineSpacing(AndroidUtilities.dp(1), 1f);
        // Aligned to the reading side of the current language.
        info.setGravity(Translator.isRTL() ? Gravity.RIGHT : Gravity.LEFT);
        info.setPadding(AndroidUtilities.dp(24), AndroidUtilities.dp(8),
                AndroidUtilities.dp(24), AndroidUtilities.dp(4));
        return info;
    }

}
