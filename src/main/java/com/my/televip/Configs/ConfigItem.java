package com.my.televip.Configs;

import com.my.televip.logging.Logger;

import java.util.Arrays;
import java.util.List;

/**
 * One row of the settings list. Types: 0 header, 1 switch, 2 action, 3 end of section, 4 note,
 * 5 switch group, 6 accent picker, 7 slider. A switch (and a group) is stored under its key.
 */
public class ConfigItem {
    private final int type;
    private final String key;
    private final boolean enabledByDefault;
    private final boolean restartRequired;
    private final Runnable change;
    private final List<ConfigItem> children;

    ConfigItem(int type, String key, boolean enabledByDefault, boolean restartRequired, Runnable change,
               ConfigItem... children) {
        this.type = type;
        this.key = key;
        this.enabledByDefault = enabledByDefault;
        this.restartRequired = restartRequired;
        this.change = change;
        // Null, not an empty list, when there are no children, so callers must check for null. The
        // list is fixed-size.
        this.children = children.length == 0 ? null : Arrays.asList(children);
    }

    public int getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public boolean isEnable() {
        // Before the client's Application exists, this gives the default and not the stored state.
        return ConfigPreferences.getBoolean(key, enabledByDefault);
    }

    public void setEnable(boolean enable) {
        ConfigPreferences.putBoolean(key, enable);
    }

    /** Applies the item's change: starts its feature. */
    public void run() {
        // Headers, actions, notes and sliders have no change to run.
        if (change == null) return;
        try {
            change.run();
        } catch (Throwable e) {
            Logger.e(e);
        }
    }

    /** The rows here carry no value besides their switch state, so there is none to show. */
    public String getValue() {
        return null;
    }

    public boolean isRestartRequired() {
        return restartRequired;
    }

    public List<ConfigItem> getChildren() {
        return children;
    }

    public int getCustomCalendar() {
        // Shares the item's key with the switch state but reads it as an int, which is 0 while
        // unset.
        return ConfigPreferences.getInt(key, 0);
    }

    public void setCustomCalendar(int calendar) {
        ConfigPreferences.putInt(key, calendar);
    }
}
