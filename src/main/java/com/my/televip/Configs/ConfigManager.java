/*
 * Declares every settings row once, as static ConfigItem instances built by small factory helpers,
 * and lists them in the order the settings screen shows them, where each header row starts a new
 * section. Features and the startup code read the public switches directly, while the screen walks
 * getItems. A switch row's change runnable is what ConfigItem.run calls after the switch flips.
 */
package com.my.televip.Configs;

import com.my.televip.features.DisableNumberRounding;
import com.my.televip.features.HideSeen;
import com.my.televip.features.ShowDeletedMessages;
import com.my.televip.features.TelegramLiquidGlass;
import com.my.televip.virtuals.ui.Cells.ChatMessageCell;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The settings rows, in the order the settings screen groups them into sections, and the switches
 * the features read.
 */
public final class ConfigManager {

    /**
     * The two ghost mode switches are not in items themselves; they are reached through the
     * group's children. All three rows start the same HideSeen.init, which hooks only on its first
     * call.
     */
    public static final ConfigItem hideSeen = toggle("HideSeen", false, HideSeen::init);
    public static final ConfigItem hideSeenChannel = toggle("HideSeenChannel", false, HideSeen::init);
    public static final ConfigItem ghostMode =
            new ConfigItem(5, "GhostMode", false, false, HideSeen::init, hideSeen, hideSeenChannel);

    public static final ConfigItem showDeletedMessages =
            toggle("ShowDeletedMessages", false, ShowDeletedMessages::initProcessing);
    public static final ConfigItem showMessageId = toggle("ShowMessageId", false, ChatMessageCell::init);
    public static final ConfigItem showReadTime = toggle("ShowReadTime", false, ChatMessageCell::init);
    public static final ConfigItem showSeconds = toggle("ShowSeconds", false, ChatMessageCell::init);
    public static final ConfigItem disableNumberRounding =
            toggle("DisableNumberRounding", false, DisableNumberRounding::init);
    /**
     * Built directly rather than through toggle because it is the only row here that marks a
     * restart as required.
     */
    public static final ConfigItem telegramLiquidGlass =
            new ConfigItem(1, "TelegramLiquidGlass", false, true, TelegramLiquidGlass::init);

    /**
     * Fixed at class load and read-only; the accent picker row and the update switch, which is on
     * by default, carry no change runnable, so running them does nothing.
     */
    private static final List<ConfigItem> items = Collections.unmodifiableList(Arrays.asList(
            header("GhostModeSettings"),
            ghostMode,

            header("MessagesSettings"),
            showDeletedMessages,
            showMessageId,
            showReadTime,
            showSeconds,
            disableNumberRounding,

            header("LookSettings"),
            action("SettingsStyle"),
            action("SettingsTheme"),
            action("SettingsColorStyle"),
            new ConfigItem(6, "SettingsAccent", false, false, null),
            slider("GlassClarity"),
            slider("GlassBlur"),
            header("UiSettings"),
            telegramLiquidGlass,
            slider("ChatGlassClarity"),
            slider("ChatGlassBlur"),

            header("OtherFeaturesSettings"),
            action("Language"),
            action("ExportDeletedMessages"),
            action("ImportDeletedMessages"),
            action("ClearSavedData"),
            header("AboutSettings"),
            toggle("CheckForUpdates", true, null),
            action("CheckForUpdatesNow"),
            action("RestartApp"),
            action("Support"),
            action("TeleVipGroup")));

    private ConfigManager() {}

    public static List<ConfigItem> getItems() {
        return items;
    }

    /** Ghost mode is on while any of its switches is. */
    public static boolean isGhostMode() {
        // Reads only the group row's own stored switch under GhostMode, not its children;
        // HideSeen.held checks hideSeen separately.
        return ghostMode.isEnable();
    }

    private static ConfigItem header(String key) {
        return new ConfigItem(0, key, false, false, null);
    }

    private static ConfigItem toggle(String key, boolean enabledByDefault, Runnable change) {
        return new ConfigItem(1, key, enabledByDefault, false, change);
    }

    private static ConfigItem action(String key) {
        return new ConfigItem(2, key, false, false, null);
    }

    private static ConfigItem slider(String key) {
        return new ConfigItem(7, key, false, false, null);
    }
}
