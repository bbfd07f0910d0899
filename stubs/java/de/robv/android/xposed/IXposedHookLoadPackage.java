// Stand-in for the Xposed framework's API (not the framework): the entry point a module's
// xposed_init class implements to be told when an app's package is loaded.
package de.robv.android.xposed;

import de.robv.android.xposed.callbacks.XC_LoadPackage;

public interface IXposedHookLoadPackage {
    void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) throws Throwable;
}
