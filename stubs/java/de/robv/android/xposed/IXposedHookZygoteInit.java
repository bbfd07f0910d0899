// Stand-in for the Xposed framework's API (not the framework): the entry point called once at
// start-up with the module's path.
package de.robv.android.xposed;

public interface IXposedHookZygoteInit {
    void initZygote(StartupParam startupParam) throws Throwable;

    /**
     * Lacks Xposed's startsSystemServer field.
     */
    final class StartupParam {
        public String modulePath;
    }
}
