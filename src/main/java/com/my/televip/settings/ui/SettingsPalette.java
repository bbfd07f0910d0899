package com.my.televip.settings.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;

import com.my.televip.Configs.ConfigPreferences;
import com.my.televip.logging.Logger;
import com.my.televip.virtuals.Theme;

/**
 * Resolves the current style + theme into colour roles: Glass Effect (token colours with an
 * optional accent overlay) or Material You (the system wallpaper palette, a seed-based scheme
 * from {@link ColorStyles}, or a blue fallback).
 */
public final class SettingsPalette {

    public static final int STYLE_GLASS        = 0;
    public static final int STYLE_MATERIAL_YOU = 1;
    public static final int THEME_APP    = 0;
    public static final int THEME_SYSTEM = 1;
    public static final int THEME_LIGHT  = 2;
    public static final int THEME_DARK   = 3;
    public static final int THEME_AMOLED = 4;

    public static final String STYLE_PREF = "SettingsStyleInt";
    public static final String THEME_PREF = "SettingsThemeInt";
    public static final String ACCENT_PREF = "SettingsAccentColor";
    public static final String COLOR_STYLE_PREF = "SettingsColorStyleInt";
    /** Glass Effect knobs: 0..100 sliders. Clarity drives the tint alpha, Blur the backdrop. */
    public static final String GLASS_CLARITY_PREF = "SettingsGlassClarity";
    public static final String GLASS_BLUR_PREF    = "SettingsGlassBlur";
    public static final int   GLASS_CLARITY_DEFAULT = 45;
    public static final int   GLASS_BLUR_DEFAULT    = 50;

    /** Curated accent dots for the picker. */
    public static final int[] ACCENTS = {
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7,
            0xFF3F51B5, 0xFF2196F3, 0xFF00BCD4, 0xFF009688,
            0xFF4FAF50, 0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800,
            0xFF795548, 0xFF607D8F, 0xFFFF9CA8
    };

    private static SettingsPalette current;

    public final int style;
    public final boolean dark;
    public final boolean amoled;
    /** Backdrop blur strength; set from the blur slider in create() for Glass. */
    public float glassBlur = 1.0f;

    // Colour roles (ARGB). Only the pairs Settings actually uses are needed.
    public int background;        // window behind everything
    public int surface;           // inactive tabs + neutral tag fill
    public int surfaceHigh;       // elevated surface, dialogs
    public int onSurface;         // primary text/icons
    public int onSurfaceVariant;  // secondary text/icons
    public int primary;           // accent fill (active tab, toolbar)
    public int onPrimary;          // content on primary
    public int primaryContainer;   // tinted tag fill
    public int onPrimaryContainer; // content on primaryContainer
    public int secondaryContainer; // active-tab fill
    public int onSecondaryContainer;

    // Outlines, then the glass extras; Material fills the extras in materialExtras().
    public int outline;           // glass rim + thumb outline
    public int outlineVariant;    // row dividers
    public int divider;           // indented chat-list separator (sits *under* the row content)
    public int glassRim;          // pill / selected-row liquid-glass edge
    public int glassTint;         // pill / selected-row frosted body
    public int glassIndicator;    // moving debossed-capsule fill
    /** Ripple colour, set in create() from the dark flag. */
    public int ripple;

    private SettingsPalette(int style, boolean dark, boolean amoled) {
        this.style = style;
        // AMOLED implies dark, so an AMOLED palette always takes the dark tokens and the dark
        // ripple even if the caller passes dark = false.
        this.dark = dark || amoled;
        this.amoled = amoled;
    }


    public boolean isGlass() { return style == STYLE_GLASS; }

    /** User-picked palette style (Glass Effect / Material You). */
    public static int pickedStyle() {
        // Any stored value other than STYLE_MATERIAL_YOU, including unknown ones, falls back to
        // Glass.
        return ConfigPreferences.getInt(STYLE_PREF, STYLE_GLASS) == STYLE_MATERIAL_YOU
                ? STYLE_MATERIAL_YOU : STYLE_GLASS;
    }

    /** User-picked colour scheme (App / System / Light / Dark / AMOLED). */
    public static int pickedTheme() {
        int t = ConfigPreferences.getInt(THEME_PREF, THEME_APP);
        // Values outside THEME_APP..THEME_AMOLED fall back to App, so later switches only see
        // known modes.
        return t < THEME_APP || t > THEME_AMOLED ? THEME_APP : t;
    }

    /** Resolve + cache the palette from stored prefs. */
    public static SettingsPalette load(Context ctx) {
        int theme = pickedTheme();
        // Replaces the cached palette, so get() returns this one until load() runs again.
        return current = create(ctx, pickedStyle(), isDark(ctx, theme), theme == THEME_AMOLED);
    }

    /** Cached palette; lazily resolved if {@link #load} hasn't run. */
    public static SettingsPalette get() {
        // With no Context this ignores the stored style and theme: it is always Glass, follows the
        // client day/night flag, and is never AMOLED. The stored accent and colour style still
        // apply.
        return current != null ? current : (current = create(null, STYLE_GLASS, !clientIsLight(), false));
    }

    static boolean isDark(Context ctx, int mode) {
        switch (mode) {
            case THEME_LIGHT: return false;
            case THEME_DARK:  case THEME_AMOLED: return true;
            case THEME_SYSTEM:
                // System mode needs a Context to read the night bit; without one it follows the
                // client flag, as App mode does.
                return ctx != null
                        ? (ctx.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                                == Configuration.UI_MODE_NIGHT_YES
                        : !clientIsLight();
            case THEME_APP:
            default:
                return !clientIsLight();
        }
    }

    /** Client day/night flag; if Theme can't be read, assume light. */
    private static boolean clientIsLight() {
        try {
            return Theme.isLight();
        } catch (Throwable ignored) {
            return true;
        }
    }

    private static SettingsPalette create(Context ctx, int style, boolean dark, boolean amoled) {
        SettingsPalette p = new SettingsPalette(style, dark, amoled);
        int accent = ConfigPreferences.getInt(ACCENT_PREF, 0);
        int color = ColorStyles.picked();
        // The system_accent / system_neutral colour resources exist only on API 31 (S) and up.
        boolean canWallpaper = ctx != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
        // Material You: the wallpaper palette when nothing is picked, else a seed-based
        // scheme, else the blue fallback.
        if (style == STYLE_MATERIAL_YOU) {
            // The wallpaper palette is tried only when both accent and colour style are unset (0).
            // A failure there falls through to the seed scheme.
            boolean done = accent == 0 && color == 0
                    && canWallpaper && p.fromWallpaper(ctx);
            // fromSeed assigns every role it touches, so it overwrites anything a failed
            // fromWallpaper left half-set. If it throws too, fromBlueSeed overwrites every role.
            if (!done) done = p.fromSeed(seed(ctx, accent), color);
            if (!done) p.fromBlueSeed();
        } else {
            // Glass Effect: token base, then overlay the user's accent + style on the interactive
            // roles only. Every other surface keeps its token colour, and the knobs adjust the body.
            p.glass();
            // Either an accent or a colour style alone is enough to trigger the overlay; the
            // missing one falls back to its default.
            if (accent != 0 || color != 0)
                p.glassAccent(seed(ctx, accent), color);
            int clarity = clamp(ConfigPreferences.getInt(GLASS_CLARITY_PREF, GLASS_CLARITY_DEFAULT));
            int blur    = clamp(ConfigPreferences.getInt(GLASS_BLUR_PREF,    GLASS_BLUR_DEFAULT));
            // Clarity replaces the token tint alpha. 0 gives 217, 100 gives 51, and the default 45
            // gives round(217 - 74.7) = 142.
            p.glassTint = withAlpha(p.glassTint, Math.round(217f - clarity * 166 / 100f));
            // Maps the 0..100 slider to a blur factor of 0.15..2.0.
            p.glassBlur = 0.15f + blur * 1.85f / 100f;
        }
        // AMOLED darkens the surfaces toward black; ripple is set last from the final dark flag.
        if (p.amoled) p.blackOut();
        // Dark ripple is white at 0x26 alpha; light ripple is black at 0x1F alpha.
        p.ripple = p.dark ? 0x26FFFFFF : 0x1F000000;
        return p;
    }

    private static int clamp(int v) {
        // Keeps stored slider values inside 0..100 even if the pref holds something out of range.
        return Math.max(0, Math.min(100, v));
    }

    private static int seed(Context ctx, int override) {
        // A stored accent of 0 means "unset"; any non-zero ARGB value wins over the system colour.
        if (override != 0) return override;
        if (ctx != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // If the system accent can't be read, falls through to the fixed blue seed below.
            try { return ctx.getColor(android.R.color.system_accent1_500); } catch (Throwable ignored) { }
        }
        return 0xFF3390EC;
    }

    private boolean fromSeed(int seed, int style) {
        try {
            // Material roles have no divider or glass rim; materialExtras() zeroes them and
            // derives the glass extras.
            ColorStyles.Roles roles = ColorStyles.roles(seed, style, dark);
            background  = roles.surface;
            surface     = roles.surfaceContainer;
            surfaceHigh = roles.surfaceContainerHigh;
            onSurface   = roles.onSurface;
            onSurfaceVariant = roles.onSurfaceVariant;
            primary             = roles.primary;
            onPrimary           = roles.onPrimary;
            primaryContainer    = roles.primaryContainer;
            onPrimaryContainer  = roles.onPrimaryContainer;
            secondaryContainer  = roles.secondaryContainer;
            onSecondaryContainer = roles.onSecondaryContainer;
            outline        = roles.outline;
            outlineVariant = roles.outlineVariant;
            materialExtras();
            return true;
        } catch (Throwable t) {
            Logger.e(t);
            return false;
        }
    }

    /**
     * Glass Effect accent-only overlay: only the interactive roles (primary and its container).
     * All other surfaces (background, surfaces, text, dividers) keep their token colour.
     */
    private void glassAccent(int seed, int style) {
        try {
            // An unset colour style (0) uses FIDELITY for the accent overlay.
            ColorStyles.Roles roles = ColorStyles.roles(seed, style == 0 ? ColorStyles.FIDELITY : style, dark);
            primary = roles.primary;
            onPrimary = roles.onPrimary;
            // Filled-row highlight: a low-alpha accent so the row reads tinted, not solid.
            primaryContainer = withAlpha(roles.primary, 51);
            onPrimaryContainer = roles.onPrimaryContainer;
        } catch (Throwable t) {
            Logger.e(t);
        }
    }

    /** Pure-black AMOLED overlay: black background, surfaces pushed toward black. */
    private void blackOut() {
        background = 0xFF000000;
        if (isGlass()) {
            // Glass AMOLED: near-black neutral surfaces, each keeping its own alpha.
            surface     = withAlpha(0xFF0E0E10, Color.alpha(surface));
            surfaceHigh = 0xFF17171A;
            // Keeps the alpha the clarity slider set in create().
            glassTint   = withAlpha(0xFF000000, Color.alpha(glassTint));
        } else {
            // Darken toward black, keeping a tier gap between surface and surfaceHigh.
            surface     = blend(surface, 0xFF000000, 0.55f);   // pill body + neutral tag
            surfaceHigh = blend(surfaceHigh, 0xFF000000, 0.45f); // pill rim + thumb, still lifted
            // materialExtras() already copied the undarkened surfaceHigh into glassTint, so it is
            // copied again here. glassIndicator is left as secondaryContainer.
            glassTint   = surfaceHigh; // material: control == surfaceHigh
        }
    }

    private void glass() {
        // Glass token colours for dark and light mode.
        if (dark) {
            background = 0xFF0E141B;
            surface = 0xC81C2631;               // frosted card/track body
            surfaceHigh = 0xFF243140;           // tag fill + thumb base
            onSurface = 0xFFF2F5F8;             // text
            onSurfaceVariant = 0xFF8B98A6;      // icons/labels
            primary = 0xFF6DB8F2;
            onPrimary = 0xFF00213A;
            primaryContainer = 0x3366B5F0;      // selected-row highlight
            onPrimaryContainer = 0xFFD2E9FF;     // value text
            secondaryContainer = 0x26FFFFFF;
            onSecondaryContainer = 0xFFFFFFFF;
            outline = 0xFF5E6B78;
            outlineVariant = 0x33FFFFFF;
            divider = 0x14FFFFFF;
            glassRim = 0x40FFFFFF;
            glassTint = 0x8C1A2430;
            glassIndicator = 0x26FFFFFF;
        } else {
            background = 0xFFEDF1F6;
            surface = 0xD9FFFFFF;               // frosted card body
            surfaceHigh = 0xFFFFFFFF;
            onSurface = 0xFF0F1419;             // near-black text
            onSurfaceVariant = 0xFF6D7781;      // icons/labels
            primary = 0xFF2F8FE0;
            onPrimary = 0xFFFFFFFF;
            primaryContainer = 0x332F8FE0;      // light selected-row fill
            onPrimaryContainer = 0xFF0D3B66;     // accent value text
            secondaryContainer = 0x14000000;
            onSecondaryContainer = 0xFF0F1419;
            outline = 0xFFA4AEB8;
            outlineVariant = 0x1F000000;
            divider = 0x14000000;
            glassRim = 0xCCFFFFFF;
            glassTint = 0x8CFFFFFF;
            glassIndicator = 0x1A000000;
        }
    }

    /** System palette from the live wallpaper colours, mapped to Material roles. */
    private boolean fromWallpaper(Context ctx) {
        try {
            if (dark) {
                primary = colorOf(ctx, android.R.color.system_accent1_200);
                onPrimary = colorOf(ctx, android.R.color.system_accent1_800);
                primaryContainer = colorOf(ctx, android.R.color.system_accent1_700);
                onPrimaryContainer = colorOf(ctx, android.R.color.system_accent1_100);
                secondaryContainer = colorOf(ctx, android.R.color.system_accent2_700);
                onSecondaryContainer = colorOf(ctx, android.R.color.system_accent2_100);
                int base = colorOf(ctx, android.R.color.system_neutral1_900);
                int mid  = colorOf(ctx, android.R.color.system_neutral1_800);
                background  = blend(base, 0xFF000000, 0.4f);   // pulled toward black
                surface     = blend(base, mid, 0.20f);        // softer tonal lift
                surfaceHigh = blend(base, mid, 0.70f);         // looser gap, interactive tag stands out
                onSurface        = colorOf(ctx, android.R.color.system_neutral1_100);
                onSurfaceVariant = colorOf(ctx, android.R.color.system_neutral2_200);
                outline        = colorOf(ctx, android.R.color.system_neutral2_400);
                outlineVariant = colorOf(ctx, android.R.color.system_neutral2_700);
            } else {
                primary = colorOf(ctx, android.R.color.system_accent1_600);
                onPrimary = colorOf(ctx, android.R.color.system_accent1_0);
                primaryContainer = colorOf(ctx, android.R.color.system_accent1_100);
                onPrimaryContainer = colorOf(ctx, android.R.color.system_accent1_900);
                secondaryContainer = colorOf(ctx, android.R.color.system_accent2_100);
                onSecondaryContainer = colorOf(ctx, android.R.color.system_accent2_900);
                int base = colorOf(ctx, android.R.color.system_neutral1_10);
                int mid  = colorOf(ctx, android.R.color.system_neutral1_50);
                int top  = colorOf(ctx, android.R.color.system_neutral1_100);
                background  = blend(base, mid, 0.4f);          // background + window surface
                surface     = blend(mid, top, 0.3f);          // inactive tag
                surfaceHigh = blend(mid, top, 0.6f);           // toolbar + thumb, looser gap
                onSurface        = colorOf(ctx, android.R.color.system_neutral1_900);
                onSurfaceVariant = colorOf(ctx, android.R.color.system_neutral2_700);
                outline        = colorOf(ctx, android.R.color.system_neutral2_500);
                outlineVariant = colorOf(ctx, android.R.color.system_neutral2_200);
            }
            // Must run after surfaceHigh and secondaryContainer are assigned, because it copies
            // them.
            materialExtras();
            return true;
        } catch (Throwable t) {
            Logger.e(t);
            return false;
        }
    }

    /** Fixed blue-seed roles, used when no other Material scheme could be built. */
    private void fromBlueSeed() {
        primary            = dark ? 0xFF9ECAFF : 0xFF0061A4;
        onPrimary          = dark ? 0xFF003258 : 0xFFFFFFFF;
        primaryContainer   = dark ? 0xFF00497D : 0xFFD1E4FF;
        onPrimaryContainer = dark ? 0xFFD1E4FF : 0xFF001D36;
        secondaryContainer = dark ? 0xFF3B4858 : 0xFFD7E3F7;
        onSecondaryContainer = dark ? 0xFFD7E3F7 : 0xFF101C2B;
        if (dark) {
            background = 0xFF0F1418;
            surface    = 0xFF1B2025;
            surfaceHigh = 0xFF252B30;
            onSurface = 0xFFDFE3E8;
            onSurfaceVariant = 0xFFC1C7CE;
            outline = 0xFF8B9198;
            outlineVariant = 0xFF41474D;
        } else {
            background = 0xFFF7F9FF;
            surface    = 0xFFEBEEF3;
            surfaceHigh = 0xFFE5E8ED;
            onSurface = 0xFF181C20;
            onSurfaceVariant = 0xFF41474D;
            outline = 0xFF72787E;
            outlineVariant = 0xFFC1C7CE;
        }
        materialExtras();
    }

    /** Material has no divider or glass rim; the frosted body follows surfaceHigh. */
    private void materialExtras() {
        // 0 is fully transparent ARGB, so these roles draw nothing under Material.
        divider = 0;
        glassRim = 0;
        glassTint = surfaceHigh;
        glassIndicator = secondaryContainer;
    }

    private static int colorOf(Context ctx, int resId) {
        // Callers must pass a non-null Context on API 31+; a throw here is caught by
        // fromWallpaper.
        return ctx.getColor(resId);
    }

    /** t = 0 keeps c1, t = 1 → c2. */
    static int blend(int c1, int c2, float t) {
        float r = 1f - t;
        // Alpha is interpolated too, so blending translucent colours gives an in-between alpha.
        return Color.argb(
                Math.round(Color.alpha(c1) * r + Color.alpha(c2) * t),
                Math.round(Color.red(c1) * r + Color.red(c2) * t),
                Math.round(Color.green(c1) * r + Color.green(c2) * t),
                Math.round(Color.blue(c1) * r + Color.blue(c2) * t));
    }

    static int withAlpha(int color, int alpha) {
        // Replaces the alpha byte and keeps RGB; alpha is expected in 0..255.
        return (color & 0x00FFFFFF) | (alpha << 24);
    }
}
