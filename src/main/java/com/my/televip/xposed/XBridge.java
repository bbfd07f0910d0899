package com.my.televip.xposed;

import com.my.televip.application.ApplicationLoaderHook;
import com.my.televip.utils.Utils;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

/**
 * The module's entry, named in assets/xposed_init: keeps the module's path at start-up and, in
 * the client's process, hooks the client's Application.
 */
public class XBridge implements IXposedHookZygoteInit, IXposedHookLoadPackage {
    /**
     * Written once in initZygote and read later through modulePath().
     */
    private static String modulePath;

    /** The module's path as the framework gave it at start-up. */
    public static String modulePath() {
        return modulePath;
    }

    @Override
    public void initZygote(StartupParam startupParam) {
        // The framework calls initZygote before any handleLoadPackage, so the path is set before
        // the client's hooks run.
        modulePath = startupParam.modulePath;
    }

    @Override
    public void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) {
        // The framework calls this for every loaded package. Only the client's package goes on.
        if (!"org.telegram.messenger".equals(lpparam.packageName)) return;
        // The class loader and package name must be set before init, because the hooks find the
        // client's classes through them.
        Utils.classLoader = lpparam.classLoader;
        Utils.pkgName = lpparam.packageName;
        ApplicationLoaderHook.init();
    }
}
