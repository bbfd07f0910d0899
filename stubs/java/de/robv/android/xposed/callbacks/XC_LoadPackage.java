// Stand-in for the Xposed framework's API (not the framework): what the framework tells a module
// about the app package it loads.
package de.robv.android.xposed.callbacks;

public final class XC_LoadPackage {
    private XC_LoadPackage() {}

    public static final class LoadPackageParam {
        public String packageName;
        public ClassLoader classLoader;
    }
}
