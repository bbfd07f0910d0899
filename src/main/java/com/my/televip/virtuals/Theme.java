/*
 * Finds the client's theme class by name on each call and reads its static members by reflection.
 * Colours go through the private color helper, darkness through a static method, and the time
 * paint through a static field.
 */
package com.my.televip.virtuals;

import android.text.TextPaint;

import com.my.televip.Class.ClassLoad;
import com.my.televip.obfuscate.AutomationResolver;
import com.my.televip.reflect.XReflect;

/**
 * Reads colours and paints from the client's theme on every call, so they follow theme changes.
 */
public final class Theme {
    private static final String THEME = "org.telegram.ui.ActionBar.Theme";

    private Theme() {}

    public static boolean isLight() {
        // The boxed result of the dark check is negated, so a light theme is any theme the client
        // does not report as dark.
        return !(Boolean) XReflect.callStaticMethod(ClassLoad.getClass(THEME),
                AutomationResolver.resolve("Theme", "isCurrentThemeDark", AutomationResolver.ResolverType.Method));
    }

    public static int getTextColor() {
        return color("key_windowBackgroundWhiteBlackText");
    }

    public static int getTextBlueColor() {
        return color("key_windowBackgroundWhiteBlueText");
    }

    public static int getBackgroundWhiteOrBlueColor() {
        return color("key_windowBackgroundWhite");
    }

    public static int getArrowDrawableColor() {
        return color("key_windowBackgroundWhiteGrayIcon");
    }

    /** The paint the client draws a chat message's time with. */
    public static TextPaint getTextPaint() {
        return (TextPaint) XReflect.getStaticObjectField(ClassLoad.getClass(THEME),
                AutomationResolver.resolve("Theme", "chat_timePaint", AutomationResolver.ResolverType.Field));
    }

    private static int color(String key) {
        Class<?> theme = ClassLoad.getClass(THEME);
        // Takes two steps: the key's static int field gives the client's colour key, which is then
        // passed to the client's one-argument static getColor.
        int id = XReflect.getStaticIntField(theme, AutomationResolver.resolve("Theme", key, AutomationResolver.ResolverType.Field));
        return (Integer) XReflect.callStaticMethod(theme,
                AutomationResolver.resolve("Theme", "getColor", AutomationResolver.ResolverType.Method), id);
    }
}
