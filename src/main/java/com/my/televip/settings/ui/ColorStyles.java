/*
 * Maps a stored style index to one of nine Material Color Utilities scheme variants and extracts a
 * fixed set of colour roles from it. picked() reads the saved index and clamps it; roles()
 * converts the seed to HCT, builds the scheme for that style in light or dark mode, and reads
 * thirteen ARGB values into a Roles holder.
 */
package com.my.televip.settings.ui;

import com.my.televip.Configs.ConfigPreferences;
import com.materialkolor.scheme.DynamicScheme;
import com.materialkolor.dynamiccolor.MaterialDynamicColors;
import com.materialkolor.hct.Hct;
import com.materialkolor.scheme.SchemeContent;
import com.materialkolor.scheme.SchemeExpressive;
import com.materialkolor.scheme.SchemeFidelity;
import com.materialkolor.scheme.SchemeFruitSalad;
import com.materialkolor.scheme.SchemeMonochrome;
import com.materialkolor.scheme.SchemeNeutral;
import com.materialkolor.scheme.SchemeRainbow;
import com.materialkolor.scheme.SchemeTonalSpot;
import com.materialkolor.scheme.SchemeVibrant;

/**
 * The color style setting.
 *
 * <p>MCU (`com.materialkolor`) is the Material Color Utilities
 * library; a style selects which dynamic scheme builds the role
 * table from the seed color.
 *
 * <p>The selection persists through {@link ConfigPreferences}.
 */
public final class ColorStyles {

    /** Indices match `NAMES`. */
    public static final int TONAL_SPOT = 0;
    public static final int NEUTRAL = 1;
    public static final int VIBRANT = 2;
    public static final int EXPRESSIVE = 3;
    public static final int RAINBOW = 4;
    public static final int FRUIT_SALAD = 5;
    public static final int MONOCHROME = 6;
    public static final int FIDELITY = 7;
    /**
     * Each value is both a position in NAMES and a case in scheme(), so the constants, the names
     * and the switch must stay in the same order.
     */
    public static final int CONTENT = 8;

    /** Translator keys, in the same order. */
    public static final String[] NAMES = new String[]{
            "ColorStyleTonalSpot", "ColorStyleNeutral", "ColorStyleVibrant",
            "ColorStyleExpressive", "ColorStyleRainbow", "ColorStyleFruitSalad",
            "ColorStyleMonochrome", "ColorStyleFidelity", "ColorStyleContent"
    };

    /** The style currently selected in Settings. */
    public static int picked() {
        // A stored value outside 0 to 8, such as -1 or 9, falls back to tonal spot instead of
        // indexing past NAMES.
        int i = ConfigPreferences.getInt("SettingsColorStyleInt", TONAL_SPOT);
        return i < 0 || i >= NAMES.length ? TONAL_SPOT : i;
    }

    /**
     * The surface and accent roles a style generates for one seed color.
     */
    static Roles roles(int tone, int style, boolean dark) {
        // Hct.fromInt turns the ARGB seed into hue, chroma and tone, the form every scheme
        // constructor takes.
        DynamicScheme scheme = scheme(Hct.Companion.fromInt(tone), style, dark);
        // Each role is resolved against the built scheme, so one seed yields different values for
        // light and dark, and for each style.
        MaterialDynamicColors mcu = new MaterialDynamicColors(false);
        Roles r = new Roles();
        r.surface = mcu.surface().getArgb(scheme);
        r.surfaceContainer = mcu.surfaceContainer().getArgb(scheme);
        r.surfaceContainerHigh = mcu.surfaceContainerHigh().getArgb(scheme);
        r.onSurface = mcu.onSurface().getArgb(scheme);
        r.onSurfaceVariant = mcu.onSurfaceVariant().getArgb(scheme);
        r.primary = mcu.primary().getArgb(scheme);
        r.onPrimary = mcu.onPrimary().getArgb(scheme);
        r.primaryContainer = mcu.primaryContainer().getArgb(scheme);
        r.onPrimaryContainer = mcu.onPrimaryContainer().getArgb(scheme);
        r.secondaryContainer = mcu.secondaryContainer().getArgb(scheme);
        r.onSecondaryContainer = mcu.onSecondaryContainer().getArgb(scheme);
        r.outline = mcu.outline().getArgb(scheme);
        r.outlineVariant = mcu.outlineVariant().getArgb(scheme);
        return r;
    }

    /** The role values {@link #roles} extracts. */
    static final class Roles {
        /**
         * Package-private ARGB ints, filled once by roles() and never changed by this class.
         */
        int surface, surfaceContainer, surfaceContainerHigh;
        int onSurface, onSurfaceVariant;
        int primary, onPrimary, primaryContainer, onPrimaryContainer;
        int secondaryContainer, onSecondaryContainer;
        int outline, outlineVariant;
    }

    /**
     * Every scheme gets contrast level 0.0, the standard contrast; TONAL_SPOT and any unrecognised
     * index both reach the default branch.
     */
    private static DynamicScheme scheme(Hct seed, int style, boolean dark) {
        switch (style) {
            case NEUTRAL:
                return new SchemeNeutral(seed, dark, 0.0);
            case VIBRANT:
                return new SchemeVibrant(seed, dark, 0.0);
            case EXPRESSIVE:
                return new SchemeExpressive(seed, dark, 0.0);
            case RAINBOW:
                return new SchemeRainbow(seed, dark, 0.0);
            case FRUIT_SALAD:
                return new SchemeFruitSalad(seed, dark, 0.0);
            case MONOCHROME:
                return new SchemeMonochrome(seed, dark, 0.0);
            case FIDELITY:
                return new SchemeFidelity(seed, dark, 0.0);
            case CONTENT:
                return new SchemeContent(seed, dark, 0.0);
            default:
                return new SchemeTonalSpot(seed, dark, 0.0);
        }
    }

    /**
     * Not instantiable; every member is static.
     */
    private ColorStyles() {
    }
}
