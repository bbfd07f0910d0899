package com.my.televip.settings.controller;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.my.televip.Class.ClassLoad;
import com.my.televip.base.AbstractMethodHook;
import com.my.televip.hooks.HMethod;
import com.my.televip.language.Translator;
import com.my.televip.logging.Logger;
import com.my.televip.obfuscate.AutomationResolver;
import com.my.televip.reflect.XReflect;
import com.my.televip.settings.ui.SettingsActivity;
import com.my.televip.updates.UpdateCheck;
import com.my.televip.virtuals.Drawables;
import com.my.televip.virtuals.Adapters.DrawerLayoutAdapter;

/**
 * Shows the settings screen as an overlay over the client's LaunchActivity. One controller
 * follows the LaunchActivity the client created last, so the hooks made for it stay right when the
 * activity is created again.
 */
public class SettingsController {
    /** The side menu item's id, apart from the client's own items. */
    private static final int MENU_ITEM_ID = 0x54567;
    /**
     * There is one controller for the whole process. The menu item's listener reads it at click
     * time, so the screen opens over the newest LaunchActivity.
     */
    private static SettingsController current;

    private Activity activity;
    public SettingsActivity settingsActivity;
    public View settingsView;

    public SettingsController(Activity activity) {
        this.activity = activity;
    }

    /** The client's LaunchActivity. */
    public Context getContext() {
        return activity;
    }

    /** Builds the settings screen and lays it over the activity's content. */
    public void show() {
        // Each show makes a new screen and view.
        settingsActivity = new SettingsActivity(activity);
        settingsView = settingsActivity.createView(this);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(settingsView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /** Removes the settings screen and gives the client its system bars back. */
    public void hide() {
        // The parent check makes hide harmless when the screen isn't shown.
        if (settingsView != null && settingsView.getParent() instanceof ViewGroup) {
            ((ViewGroup) settingsView.getParent()).removeView(settingsView);
        }
        SettingsActivity.isSettings = false;
        SettingsActivity.restoreSystemBars();
    }

    /** Builds the shown settings screen again, keeping its scroll. */
    public void refresh() {
        // The screen is rebuilt only while shown. The scroll is read before the view is removed.
        if (settingsActivity == null || settingsView == null || settingsView.getParent() == null) return;
        int y = settingsActivity.scrollY();
        int top = settingsActivity.scrollTop();
        ((ViewGroup) settingsView.getParent()).removeView(settingsView);
        show();
        settingsActivity.restoreScroll(y, top);
    }

    /** Called when the client creates its LaunchActivity. */
    public static void attach(Activity activity) {
        try {
            // When the activity is made again, the overlay is taken off the old activity and the
            // same controller moves to the new one. init runs only for the first activity.
            if (current != null) {
                current.hide();
                current.activity = activity;
            } else {
                current = new SettingsController(activity);
                SettingsActivity.init(current);
            }
            // The check itself runs at most once a day.
            UpdateCheck.init(current);
        } catch (Throwable e) {
            // Errors are logged so that the client's activity creation goes on.
            Logger.e(e);
        }
    }

    /** Adds the settings item to the client's side menu each time the menu's items are built. */
    public static void addMenuItem() {
        Class<?> adapter = ClassLoad.getClass("org.telegram.ui.Adapters.DrawerLayoutAdapter");
        // The hook runs after resetItems, which builds the list anew, so the item is appended each
        // time the list is built.
        HMethod.hookMethod(adapter,
                AutomationResolver.resolve("DrawerLayoutAdapter", "resetItems", AutomationResolver.ResolverType.Method),
                new AbstractMethodHook() {
                    @Override
                    protected void afterMethod(MethodHookParam param) {
                        try {
                            Context context = (Context) XReflect.getObjectField(param.thisObject,
                                    AutomationResolver.resolve("DrawerLayoutAdapter", "mContext", AutomationResolver.ResolverType.Field));
                            // The Item constructor is picked by the argument types: int id, String
                            // title, int drawable id.
                            Object item = XReflect.newInstance(ClassLoad.getClass("org.telegram.ui.Adapters.DrawerLayoutAdapter$Item"),
                                    MENU_ITEM_ID, Translator.get("SettingsName"), Drawables.id(context, "msg_settings_old", "msg_settings"));
                            XReflect.callMethod(item, AutomationResolver.resolve("DrawerLayoutAdapter$Item", "onClick", AutomationResolver.ResolverType.Method),
                                    (View.OnClickListener) v -> {
                                        if (current != null) current.show();
                                    });
                            @SuppressWarnings("unchecked")
                            java.util.ArrayList<Object> items = (java.util.ArrayList<Object>) new DrawerLayoutAdapter(param.thisObject).getItems();
                            items.add(item);
                        } catch (Throwable e) {
                            Logger.e(e);
                        }
                    }
                });
    }
}
