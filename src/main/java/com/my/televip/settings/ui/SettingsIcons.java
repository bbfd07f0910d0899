/*
 * Builds the coloured icon tiles shown beside settings entries. forGroup maps a settings group key
 * to a tile colour and a glyph path. The row methods each pair one fixed colour with one glyph.
 * Every method except logo passes an ARGB colour and an SVG path string to
 * IconTileDrawable.material; logo instead wraps an AppIconDrawable with IconTileDrawable.of. The
 * glyph strings are constants at the end of the class, and several are shared between methods. The
 * class has no mutable state, so its static methods can be called in any order.
 */
package com.my.televip.settings.ui;

import android.graphics.drawable.Drawable;

import com.my.televip.Drawable.AppIconDrawable;
import com.my.televip.Drawable.IconTileDrawable;

/**
 * Icon tiles for the settings UI: a coloured tile with a vector glyph drawn on it.
 */
public final class SettingsIcons {

    /**
     * The private constructor keeps this static-only holder from being instantiated.
     */
    private SettingsIcons() { }

    /** The settings-search glyph (a magnifying glass). */
    static final String SEARCH = "M15.5 14h-.79l-.28-.27a6.5 6.5 0 0 0 1.48-5.34c-.47-2.78-" +
            "2.79-5-5.59-5.34a6.505 6.505 0 0 0-7.27 7.27c.34 2.8 2.56 5.12 5.34 5.59a6.5 6.5 0 " +
            "0 0 5.34-1.48l.27.28v.79l4.25 4.25c.41.41 1.08.41 1.49 0 .41-.41.41-1.08 0-1.49L15.5 " +
            "14zm-6 0C7.01 14 5 11.99 5 9.5S7.01 5 9.5 5 14 7.01 14 9.5 11.99 14 9.5 14z";

    /** The close / clear X glyph. */
    static final String CLOSE = "M18.3 5.71a.996.996 0 0 0-1.41 0L12 10.59 7.11 5.7A.996.996 0 " +
            "1 0 5.7 7.11L10.59 12 5.7 16.89a.996.996 0 1 0 1.41 1.41L12 13.41l4.89 4.89a.996.996 " +
            "0 1 0 1.41-1.41L13.41 12l4.89-4.89c.38-.38.38-1.02 0-1.4z";

    // -----------------------------------------------------------------------
    // Per-group artwork (the option icon).
    // -----------------------------------------------------------------------

    /**
     * The icon tile for a settings group key; {@code null} for a {@code null} or unknown group.
     */
    public static Drawable forGroup(String group) {
        // This check has to come before the switch, because switching on a null String throws a
        // NullPointerException instead of reaching the default branch.
        if (group == null) {
            return null;
        }
        int bg;
        String path;
        // The String switch matches keys exactly and is case-sensitive. For example,
        // "lookSettings" or "LookSettings " reaches the default and returns null, so callers must
        // pass the exact group key.
        switch (group) {
            case "GhostModeSettings":
                // Colours are 32-bit ARGB literals, and every one has an alpha byte of FF, so each
                // tile is fully opaque.
                bg = 0xFF8E6CEF;
                path = GHOST;
                break;
            case "MediaSettings":
                bg = 0xFFFF5C7A;
                path = MEDIA;
                break;
            case "StoriesSettings":
                bg = 0xFFF5A623;
                path = STORIES;
                break;
            case "OtherFeaturesSettings":
                bg = 0xFFFF8A3D;
                path = OTHER;
                break;
            case "MessagesSettings":
                bg = 0xFF34C759;
                path = MESSAGES;
                break;
            case "LookSettings":
                // The Look group reuses BRUSH, the same glyph that style() draws, but here it sits
                // on a purple tile of the same colour, 0xFFAF52DE.
                bg = 0xFFAF52DE;
                path = BRUSH;
                break;
            case "ConnectionsSettings":
                bg = 0xFF2F9BF4;
                path = CONNECTIONS;
                break;
            case "AboutSettings":
                bg = 0xFF5AC8FA;
                path = INFO;
                break;
            // The UiSettings group and colorStyle() both draw UI, but on different tiles: teal
            // here and orange there.
            case "UiSettings":
                bg = 0xFF16B5A4;
                path = UI;
                break;
            // Any key not listed above yields null rather than a fallback tile, so callers must
            // handle the missing icon.
            default:
                return null;
        }
        // The colour and glyph chosen above go through the same builder that the fixed row icons
        // use, so group tiles and row tiles share one look.
        return IconTileDrawable.material(bg, path);
    }

    /** The hub top-bar mark: the app icon on a yellow tile. */
    public static Drawable logo() {
        // This is the only tile whose content is a Drawable rather than a path string. A new
        // AppIconDrawable is built on each call, so separate logo tiles do not share that inner
        // drawable.
        return IconTileDrawable.of(0xFFFFD500, new AppIconDrawable());
    }

    /** The Support row: a heart glyph on a red tile. */
    public static Drawable support() {
        // The colour comes from the public SUPPORT_COLOR constant instead of an inline literal, so
        // other code can match this tile's colour without copying the number.
        return IconTileDrawable.material(SUPPORT_COLOR, SUPPORT);
    }

    /** The restart row glyph — a refresh arrow on a red tile. */
    public static Drawable restart() {
        // The restart tile red, 0xFFFF4D4F, is a different value from SUPPORT_COLOR, 0xFFFF5A5F,
        // so the two red rows do not share a shade.
        return IconTileDrawable.material(0xFFFF4D4F, RESTART);
    }

    /** The language row glyph — a globe on a blue tile. */
    public static Drawable language() {
        // The blue 0xFF2F9BF4 is the same as the ConnectionsSettings group tile, so these two
        // icons differ only in their glyph.
        return IconTileDrawable.material(0xFF2F9BF4, LANGUAGE);
    }

    /** The update row glyph — a download arrow on a green tile. */
    public static Drawable update() {
        // The green 0xFF34C759 is the same as the MessagesSettings group tile.
        return IconTileDrawable.material(0xFF34C759, UPDATE);
    }

    // -----------------------------------------------------------------------
    // The Look artwork.
    // -----------------------------------------------------------------------

    /** The theme row glyph — a moon on an indigo tile. */
    public static Drawable theme() {
        // DARK_MODE is package-private, unlike most glyphs here, so other classes in this package
        // can read it too.
        return IconTileDrawable.material(0xFF5856D6, DARK_MODE);
    }

    /** The colour row glyph — a palette on an orange tile. */
    public static Drawable colorStyle() {
        return IconTileDrawable.material(0xFFFF9500, UI);
    }

    /** The style row glyph — a brush on a purple tile. */
    public static Drawable style() {
        return IconTileDrawable.material(0xFFAF52DE, BRUSH);
    }

    // -----------------------------------------------------------------------
    // Glyph source data (24px SVG path strings).
    // -----------------------------------------------------------------------

    /** Tile colour of the support icon. */
    public static final int SUPPORT_COLOR = 0xFFFF5A5F;

    /**
     * BRUSH is used by two callers, forGroup for the Look group and style(). Changing this string
     * changes both icons.
     */
    private static final String BRUSH =
            "M7 14c-1.66 0-3 1.34-3 3 0 1.31-1.16 2-2 2 .92 1.22 2.49 2 4 2 2.21 0 4-1.79 4-4 0-1.66" +
                    "-1.34-3-3-3zm13.71-9.37-1.34-1.34a.996.996 0 0 0-1.41 0L9 12.25 11.75 15l8.96-8." +
                    "96a.996.996 0 0 0 0-1.41z";

    /**
     * Like SEARCH and CLOSE, this has no private modifier, so it is visible to the whole
     * settings.ui package.
     */
    static final String DARK_MODE =
            "M11.01 3.03c-5.03.47-9.01 4.73-9.01 9.97 0 5.52 4.48 10 10 10 5.24 0 9.5-3.98 9.97-9.01" +
                    ".04-.39-.39-.65-.73-.43-.98.63-2.15 1.01-3.41 1.01-3.47 0-6.29-2.82-6.29-6.29 0-1.26" +
                    ".37-2.42 1.01-3.41.21-.33-.04-.77-.44-.73z";

    /** Palette with colour dabs. */
    private static final String UI =
            "M12 2C6.49 2 2 6.49 2 12s4.49 10 10 10a2.5 2.5 0 0 0 2.5-2.5c0-.61-.23-1.2-.64-1.67a." +
                    "528.528 0 0 1-.13-.33c0-.28.22-.5.5-.5H16c3.31 0 6-2.69 6-6 0-4.96-4.49-9-10-9zm5" +
                    ".5 11c-.83 0-1.5-.67-1.5-1.5s.67-1.5 1.5-1.5 1.5.67 1.5 1.5-.67 1.5-1.5 1.5zm-3-4" +
                    "c-.83 0-1.5-.67-1.5-1.5S13.67 6 14.5 6s1.5.67 1.5 1.5S15.33 9 14.5 9zM5 11.5c0-.8" +
                    "3.67-1.5 1.5-1.5s1.5.67 1.5 1.5S7.33 13 6.5 13 5 12.33 5 11.5zm6-4c0 .83-.67 1.5-1" +
                    ".5 1.5S8 8.33 8 7.5 8.67 6 9.5 6s1.5.67 1.5 1.5z";

    /**
     * This glyph is used only by the MessagesSettings case of forGroup.
     */
    private static final String MESSAGES =
            "M20 6h-1v8c0 .55-.45 1-1 1H6v1c0 1.1.9 2 2 2h10l4 4V8c0-1.1-.9-2-2-2zm-3 5V4c0-1.1-." +
                    "9-2-2-2H4c-1.1 0-2 .9-2 2v13l4-4h9c1.1 0 2-.9 2-2z";

    /**
     * The space before the second "M" starts a new subpath within the same string, so both shapes
     * are drawn from this one constant.
     */
    private static final String MEDIA =
            "M19 19H3V7c0-.55-.45-1-1-1s-1 .45-1 1v12c0 1.1.9 2 2 2h16c.55 0 1-.45 1-1s-.45-1-1-1z" +
                    " M21 4h-7l-1.41-1.41c-.38-.38-.89-.59-1.42-.59H7c-1.1 0-1.99.9-1.99 2L5 15c0 1.1.9 " +
                    "2 2 2h14c1.1 0 2-.9 2-2V6c0-1.1-.9-2-2-2zm-3 9h-8a.5.5 0 0 1-.4-.8l1.38-1.83c.2-.27." +
                    "6-.27.8 0L13 12l2.22-2.97c.2-.27.6-.27.8 0l2.38 3.17a.5.5 0 0 1-.4.8z";

    /**
     * This glyph is used only by the StoriesSettings case of forGroup.
     */
    private static final String STORIES =
            "m18.15 1.35-4 4c-.1.1-.15.22-.15.36v8.17c0 .43.51.66.83.37l4-3.6a.48.48 0 0 0 .17-" +
                    ".37V1.71a.5.5 0 0 0-.85-.36zm4.32 3.85c-.47-.24-.96-.44-1.47-.61v12.03c-1.14-." +
                    "41-2.31-.62-3.5-.62-1.9 0-3.78.54-5.5 1.58V5.48C10.38 4.55 8.51 4 6.5 4c-1.79 0-3." +
                    "48.44-4.97 1.2-.33.16-.53.51-.53.88v12.08c0 .76.81 1.23 1.48.87C3.69 18.4 5.05 18" +
                    " 6.5 18c2.07 0 3.98.82 5.5 2 1.52-1.18 3.43-2 5.5-2 1.45 0 2.81.4 4.02 1.04.67.36 " +
                    "1.48-.11 1.48-.87V6.08c0-.37-.2-.72-.53-.88z";

    /**
     * This string also holds two subpaths separated by " M", and the second ends with "z" to close
     * its shape.
     */
    private static final String CONNECTIONS =
            "M19.46 10a1 1 0 0 0-.07 1 7.55 7.55 0 0 1 .52 1.81 8 8 0 0 1-.69 4.73 1 1 0 0 1-.89.5" +
                    "3H5.68a1 1 0 0 1-.89-.54A8 8 0 0 1 13 6.06a7.69 7.69 0 0 1 2.11.56 1 1 0 0 0 1-.07" +
                    " 1 1 0 0 0-.17-1.76A10 10 0 0 0 3.35 19a2 2 0 0 0 1.72 1h13.85a2 2 0 0 0 1.74-1 " +
                    "10 10 0 0 0 .55-8.89 1 1 0 0 0-1.75-.11z M10.59 12.59a2 2 0 0 0 2.83 2.83l5.66-8.4" +
                    "9z";

    /**
     * This glyph is used only by the GhostModeSettings case of forGroup.
     */
    private static final String GHOST =
            "M12 6.5c2.76 0 5 2.24 5 5 0 .51-.1 1-.24 1.46l3.06 3.06c1.39-1.23 2.49-2.77 3.18-4." +
                    "53C21.27 7.11 17 4 12 4c-1.27 0-2.49.2-3.64.57l2.17 2.17c.47-.14.96-.24 1.47-.24" +
                    "zM2.71 3.16a.996.996 0 0 0 0 1.41l1.97 1.97A11.892 11.892 0 0 0 1 11.5C2.73 15.8" +
                    "9 7 19 12 19c1.52 0 2.97-.3 4.31-.82l2.72 2.72a.996.996 0 1 0 1.41-1.41L4.13 3.16" +
                    "c-.39-.39-1.03-.39-1.42 0zM12 16.5c-2.76 0-5-2.24-5-5 0-.77.18-1.5.49-2.14l1.57 1" +
                    ".57c-.03.18-.06.37-.06.57 0 1.66 1.34 3 3 3 .2 0 .38-.03.57-.07L14.14 16c-.65.32-1" +
                    ".37.5-2.14.5zm2.97-5.33a2.97 2.97 0 0 0-2.64-2.64l2.64 2.64z";

    /**
     * This glyph is used only by the OtherFeaturesSettings case of forGroup.
     */
    private static final String OTHER =
            "m19.46 8 .79-1.75L22 5.46a.5.5 0 0 0 0-.91l-1.75-.79L19.46 2a.5.5 0 0 0-.91 0l-.79 1." +
                    "75-1.76.79a.5.5 0 0 0 0 .91l1.75.79.79 1.76c.18.39.74.39.92 0zM11.5 9.5 9.91 6c-." +
                    "35-.78-1.47-.78-1.82 0L6.5 9.5 3 11.09c-.78.36-.78 1.47 0 1.82l3.5 1.59L8.09 18c.3" +
                    "6.78 1.47.78 1.82 0l1.59-3.5 3.5-1.59c.78-.36.78-1.47 0-1.82L11.5 9.5zm7.04 6.5-.7" +
                    "9 1.75-1.75.79a.5.5 0 0 0 0 .91l1.75.79.79 1.76a.5.5 0 0 0 .91 0l.79-1.75 1.76-.7" +
                    "9a.5.5 0 0 0 0-.91l-1.75-.79-.79-1.76a.508.508 0 0 0-.92 0z";

    /**
     * support() pairs this glyph with SUPPORT_COLOR.
     */
    private static final String SUPPORT =
            "M13.35 20.13c-.76.69-1.93.69-2.69-.01l-.11-.1C5.3 15.27 1.87 12.16 2 8.28c.06-1.7.9" +
                    "3-3.33 2.34-4.29 2.64-1.8 5.9-.96 7.66 1.1 1.76-2.06 5.02-2.91 7.66-1.1 1.41.96 2" +
                    ".28 2.59 2.34 4.29.14 3.88-3.3 6.99-8.55 11.76l-.1.09z";

    /**
     * Only restart() uses this glyph.
     */
    private static final String RESTART =
            "M12 5V3.21c0-.45-.54-.67-.85-.35l-2.8 2.79c-.2.2-.2.51 0 .71l2.79 2.79c.32.31.86.09" +
                    ".86-.36V7c3.31 0 6 2.69 6 6 0 2.72-1.83 5.02-4.31 5.75-.42.12-.69.52-.69.95 0 .6" +
                    "5.62 1.16 1.25.97A7.991 7.991 0 0 0 20 13c0-4.42-3.58-8-8-8zm-6 8c0-1.34.44-2.58" +
                    " 1.19-3.59.3-.4.26-.95-.09-1.31-.42-.42-1.14-.38-1.5.1a7.991 7.991 0 0 0 4.15 12." +
                    "47c.63.19 1.25-.32 1.25-.97 0-.43-.27-.83-.69-.95C7.83 18.02 6 15.72 6 13z";

    /**
     * Only language() uses this glyph. Many subpaths are joined here with "z" followed by "m" or
     * "M", so the whole shape is one path string.
     */
    private static final String LANGUAGE =
            "M11.99 2C6.47 2 2 6.48 2 12s4.47 10 9.99 10C17.52 22 22 17.52 22 12S17.52 2 11.99 2z" +
                    "m6.93 6h-2.95c-.32-1.25-.78-2.45-1.38-3.56 1.84.63 3.37 1.91 4.33 3.56zM12 4.04c.8" +
                    "3 1.2 1.48 2.53 1.91 3.96h-3.82c.43-1.43 1.08-2.76 1.91-3.96zM4.26 14C4.1 13.36 4 1" +
                    "2.69 4 12s.1-1.36.26-2h3.38c-.08.66-.14 1.32-.14 2s.06 1.34.14 2H4.26zm.82 2h2.95c." +
                    "32 1.25.78 2.45 1.38 3.56-1.84-.63-3.37-1.9-4.33-3.56zm2.95-8H5.08c.96-1.66 2.49-2" +
                    ".93 4.33-3.56C8.81 5.55 8.35 6.75 8.03 8zM12 19.96c-.83-1.2-1.48-2.53-1.91-3.96h3.8" +
                    "2c-.43 1.43-1.08 2.76-1.91 3.96zM14.34 14H9.66c-.09-.66-.16-1.32-.16-2s.07-1.35.16-" +
                    "2h4.68c.09.65.16 1.32.16 2s-.07 1.34-.16 2zm.25 5.56c.6-1.11 1.06-2.31 1.38-3.56h2" +
                    ".95c-.96 1.65-2.49 2.93-4.33 3.56zM16.36 14c.08-.66.14-1.32.14-2s-.06-1.34-.14-2h3." +
                    "38c.16.64.26 1.31.26 2s-.1 1.36-.26 2h-3.38z";

    /**
     * Only update() uses this glyph.
     */
    private static final String UPDATE =
            "M16.59 9H15V4c0-.55-.45-1-1-1h-4c-.55 0-1 .45-1 1v5H7.41c-.89 0-1.34 1.08-.71 1.71l4." +
                    "59 4.59c.39.39 1.02.39 1.41 0l4.59-4.59c.63-.63.19-1.71-.7-1.71zM5 19c0 .55.45 1 " +
                    "1 1h12c.55 0 1-.45 1-1s-.45-1-1-1H6c-.55 0-1 .45-1 1z";

    /**
     * This glyph is used only by the AboutSettings case of forGroup.
     */
    private static final String INFO =
            "M12 2C6.48 2 2 6.48 2 12s4.48 10 10 10 10-4.48 10-10S17.52 2 12 2zm0 15c-.55 0-1-." +
                    "45-1-1v-4c0-.55.45-1 1-1s1 .45 1 1v4c0 .55-.45 1-1 1zm1-8h-2V7h2v2z";
}
