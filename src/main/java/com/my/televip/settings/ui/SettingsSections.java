package com.my.televip.settings.ui;

import com.my.televip.Configs.ConfigItem;
import com.my.televip.Configs.ConfigManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Groups the flat ConfigManager item list into sections for the 4 settings tabs.
 *
 * A type-0 item starts a section and, if its key is known, sets the tab and sort order for it
 * and the sections after it. Rows before any header join a header-less section. A type-3 item
 * ends the current section; type-4 items are notes. Sections are sorted by tab, then order.
 */
public final class SettingsSections {

    private SettingsSections() {}

    public static final String[] TAB_KEYS = {
            "TabPrivacy", "TabChats", "TabAppearance", "TabTools"
    };
    public static final int PRIVACY    = 0;
    public static final int CHATS      = 1;
    public static final int APPEARANCE = 2;
    public static final int TOOLS      = 3;

    /** Section key → tab. Unknown keys give -1. */
    static int tabOf(String key) {
        if (key == null) return -1;
        switch (key) {
            case "GhostModeSettings":
                return PRIVACY;
            case "MessagesSettings":
            case "MediaSettings":
            case "StoriesSettings":
            case "ConnectionsSettings":
                return CHATS;
            case "LookSettings":
            case "UiSettings":
                return APPEARANCE;
            case "OtherFeaturesSettings":
            case "AboutSettings":
                return TOOLS;
            default:
                return -1;
        }
    }

    /** Sort order of a section within its tab. */
    static int orderOf(String key) {
        // Unknown keys and keys without an entry sort first (0) within their tab.
        if (key == null) return 0;
        switch (key) {
            case "MediaSettings": return 1;
            case "StoriesSettings": return 2;
            case "ConnectionsSettings": return 3;
            default: return 0;
        }
    }

    public static final class Section {
        /** Position of this section's header row in the item list, or -1 if header-less. */
        public int header = -1;
        /** Item positions of this section's rows. */
        public final List<Integer> rows = new ArrayList<>();
        /** Item positions of the notes attached to this section. */
        public final List<Integer> notes = new ArrayList<>();
        /** The tab this section renders under (Privacy / Chats / Appearance / Tools). */
        public int tab;
        /** Sort key within the tab. */
        int order;
    }

    /**
     * A type-3 item closes the section, and any following non-header row opens a new header-less
     * section on the current tab and order.
     */
    public static List<Section> build() {
        List<Section> out = new ArrayList<>();
        List<ConfigItem> items = ConfigManager.getItems();
        Section cur = null;
        // Rows before any header, or after an end marker with no new header yet, take the current
        // tab; at the start that is PRIVACY.
        int tab = PRIVACY; // a pre-header row belongs to the first tab
        int order = 0;

        for (int i = 0; i < items.size(); i++) {
            int type = items.get(i).getType();
            if (type == 3) {          // ends the current section
                cur = null;
                continue;
            }
            if (type == 0) {
                cur = new Section();
                cur.header = i;
                int t = tabOf(items.get(i).getKey());
                // A header with an unknown key starts its own section but inherits the tab and
                // order of the previous known header.
                if (t >= 0) {                        // unknown keys keep the previous tab + order
                    order = orderOf(items.get(i).getKey());
                    tab = t;
                }
                cur.tab = tab;
                cur.order = order;
                out.add(cur);
            } else {
                // Also reached after a type-3 end marker, not only for leading rows; such a
                // section has header == -1.
                if (cur == null) {                       // headerless leading rows
                    cur = new Section();
                    cur.tab = tab;
                    cur.order = order;
                    out.add(cur);
                }
                // Every type other than 0, 3 and 4 counts as a row.
                if (type == 4) cur.notes.add(i);
                else cur.rows.add(i);
            }
        }
        // Collections.sort is stable, so sections with the same tab and order keep their item-list
        // order.
        Collections.sort(out, (a, b) -> a.tab != b.tab
                ? Integer.compare(a.tab, b.tab) : Integer.compare(a.order, b.order));
        return out;
    }
}
