/*
 * Checks the settings screen's layout by turning each section from SettingsSections.build() into
 * one string: its tab index, its header's key, and its row keys. The whole list is then compared
 * with the expected sequence. Header and row fields are indices into ConfigManager.getItems(), so
 * reordering either that list or the sections changes the strings and fails the test.
 */
package com.my.televip.settings.ui;

import static org.junit.Assert.assertEquals;

import com.my.televip.Configs.ConfigManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SettingsSectionsTest {
    @Test
    public void everyHeaderOpensASectionOnItsTab() {
        List<String> sections = new ArrayList<>();
        for (SettingsSections.Section section : SettingsSections.build()) {
            String header = ConfigManager.getItems().get(section.header).getKey();
            StringBuilder rows = new StringBuilder();
            for (int row : section.rows) rows.append(' ').append(ConfigManager.getItems().get(row).getKey());
            // Each string is the tab, a space, the header key and a colon, then a space before
            // every row key. For example, tab 0 with header GhostModeSettings and one row
            // GhostMode gives "0 GhostModeSettings: GhostMode".
            sections.add(section.tab + " " + header + ":" + rows);
        }
        // List equality also checks order, so the two sections on tab 2 and the two on tab 3 must
        // come in exactly this sequence.
        assertEquals(List.of(
                "0 GhostModeSettings: GhostMode",
                "1 MessagesSettings: ShowDeletedMessages ShowMessageId ShowReadTime ShowSeconds DisableNumberRounding",
                "2 LookSettings: SettingsStyle SettingsTheme SettingsColorStyle SettingsAccent GlassClarity GlassBlur",
                "2 UiSettings: TelegramLiquidGlass ChatGlassClarity ChatGlassBlur",
                "3 OtherFeaturesSettings: Language ExportDeletedMessages ImportDeletedMessages ClearSavedData",
                "3 AboutSettings: CheckForUpdates CheckForUpdatesNow RestartApp Support TeleVipGroup"), sections);
    }
}
