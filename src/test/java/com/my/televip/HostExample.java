package com.my.televip;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.android.controller.ActivityController;
import org.telegram.ui.LaunchActivity;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import de.robv.android.xposed.IXposedHookLoadPackage;
import stubs.ReleaseServer;
import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

/**
 * The start example: does the framework's part (the entry named in xposed_init gets initZygote and
 * handleLoadPackage for the client), lets Robolectric create the client's Application, launches
 * its LaunchActivity with the side menu open and saves the screen as target/host-example.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HostExample {
    /**
     * Static, so it holds for the whole class loader, across test classes in the same run.
     */
    private static boolean loaded;

    /** The framework's part, once per class loader, as the framework loads the module once. */
    public static synchronized void load() throws Throwable {
        // Loading a second time would hook the client twice. Synchronized so parallel callers run
        // it only once.
        if (loaded) return;
        loaded = true;
        // Installed before the module starts, so anything the module asks for at start finds it.
        ReleaseServer.install();
        // The entry class is read from the same asset the framework reads, so a rename there is
        // followed here.
        String entry = new String(Files.readAllBytes(Paths.get("src/main/assets/xposed_init")), StandardCharsets.UTF_8).trim();
        Object module = Class.forName(entry).getDeclaredConstructor().newInstance();
        IXposedHookZygoteInit.StartupParam startup = new IXposedHookZygoteInit.StartupParam();
        startup.modulePath = "/data/app/com.my.televip/base.apk";
        ((IXposedHookZygoteInit) module).initZygote(startup);
        XC_LoadPackage.LoadPackageParam client = new XC_LoadPackage.LoadPackageParam();
        client.packageName = "org.telegram.messenger";
        // The client's classes come from the test classpath, so the test's own loader serves as
        // the client's.
        client.classLoader = HostExample.class.getClassLoader();
        ((IXposedHookLoadPackage) module).handleLoadPackage(client);
    }

    /** Starts the module, then the client, and gives its LaunchActivity. */
    public static ActivityController<LaunchActivity> launch() throws Throwable {
        // The module must be loaded before the Application exists, or its Application hooks would
        // miss its creation.
        load();
        // Robolectric creates the Application lazily; this call forces it after the hooks are in
        // place.
        RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(LaunchActivity.class).setup();
    }

    /** Draws the activity's window as a person would see it into a PNG. */
    public static File save(Activity activity, String name) throws Exception {
        // Pending layout and draw work runs first. Otherwise the window may still be 0 by 0, which
        // createBitmap rejects.
        shadowOf(Looper.getMainLooper()).idle();
        View window = activity.getWindow().getDecorView();
        // ARGB_8888 keeps full colour and alpha for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG ignores the quality value; 100 is only a placeholder for the argument.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void start() throws Throwable {
        LaunchActivity activity = launch().get();
        activity.openDrawer();
        System.out.println("Package " + activity.getPackageName() + ", application " + activity.getApplication().getClass().getName());
        System.out.println("The client's screen with its side menu: " + save(activity, "host-example.png").getAbsolutePath());
    }
}
