/*
 * Intercepts the client's update actions (starting the update download, opening the update
 * document and installing an APK) and shows a dialog first, saying whether the pending update
 * version is tested, broken or unknown for the installed client. install finds candidate methods
 * by their parameter shapes and wraps each one in the same gate. The gate cancels the call, shows
 * the dialog, and on confirmation replays the call with replaying set so the gate lets it through.
 * The pending update is read from a static field of SharedConfig, and confirmed versions go into
 * agreed so later taps pass without asking. Weak references to the last resumed activity and the
 * last built update layout serve as the fallback dialog host and as the view refreshed after a
 * replay.
 */
package com.my.televip.features;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.televip.Class.ClassLoad;
import com.my.televip.application.AndroidUtilities;
import com.my.televip.application.ApplicationLoaderHook;
import com.my.televip.base.AbstractMethodHook;
import com.my.televip.hooks.HMethod;
import com.my.televip.language.Translator;
import com.my.televip.logging.Logger;
import com.my.televip.obfuscate.AutomationResolver;
import com.my.televip.reflect.XReflect;
import com.my.televip.updates.ClientCompat;
import com.my.televip.updates.UpdateCheck;
import com.my.televip.virtuals.ActionBar.AlertDialog;
import com.my.televip.virtuals.Theme;
import com.my.televip.virtuals.messenger.UserConfig;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class UpdateCompatCheck {

    /**
     * Headline colours per verdict: the _DAY value is used when Theme.isLight() is true, otherwise
     * the _NIGHT value.
     */
    private static final int GREEN_DAY = -13730510;
    private static final int GREEN_NIGHT = -10038918;
    private static final int ORANGE_DAY = -2861824;
    private static final int ORANGE_NIGHT = -22195;
    private static final int RED_DAY = -2937041;
    private static final int RED_NIGHT = -38037;

    /**
     * MIME type that isUpdateApk requires as the third argument of the hooked install method; any
     * other type is never treated as the update.
     */
    private static final String APK = "application/vnd.android.package-archive";

    private static final AtomicBoolean hooked = new AtomicBoolean();

    /**
     * Versions the user has confirmed; once a version is here the gate lets its update calls
     * through untouched. It is held only in memory, so it starts empty after each process start.
     */
    private static final Set<String> agreed = Collections.synchronizedSet(new HashSet<>());

    /**
     * Static SharedConfig field whose type is exactly the app-update class; when it is null,
     * pending() yields null and no version or document can be matched.
     */
    private static Field pendingField;
    private static Class<?> appUpdateClass;

    /**
     * True only while the gate replays a confirmed call, so the nested pass through the same hook
     * is not intercepted a second time.
     */
    private static boolean replaying;
    private static WeakReference<Activity> resumed = new WeakReference<>(null);
    private static WeakReference<Object> updateBar = new WeakReference<>(null);

    private UpdateCompatCheck() {
    }

    public static void init() {
        // getAndSet checks and marks in one atomic step, so only the first caller continues; the
        // flag stays set even if install returns early.
        if (hooked.getAndSet(true)) {
            return;
        }
        SwitchHooks.safely(UpdateCompatCheck::install);
    }

    private static void install() {
        ClientCompat.refreshWeekly();

        appUpdateClass = ClassLoad.getClass("org.telegram.tgnet.TLRPC$TL_help_appUpdate");
        Class<?> documentClass = ClassLoad.getClass("org.telegram.tgnet.TLRPC$TL_document");
        // Without either class no method can be matched, so nothing is hooked and activity
        // tracking is skipped as well.
        if (appUpdateClass == null || documentClass == null) {
            return;
        }
        // Hooked signatures take the base document type, not the concrete subclass.
        if (documentClass.getSuperclass() != null && documentClass.getSuperclass() != Object.class) {
            // Only one level is climbed; the direct superclass is used when it is anything other
            // than Object.
            documentClass = documentClass.getSuperclass();
        }

        pendingField = staticFieldOfType(ClassLoad.getClass("org.telegram.messenger.SharedConfig"), appUpdateClass);

        trackActivities();
        trackUpdateBar();

        // Counts installed hooks for the log line only; zero means no update tap will show the
        // dialog.
        int hooks = 0;

        Class<?> fileLoader = ClassLoad.getClass("org.telegram.messenger.FileLoader");
        if (fileLoader != null) {
            for (Method method : fileLoader.getDeclaredMethods()) {
                Class<?>[] params = method.getParameterTypes();
                // Matches FileLoader methods shaped (document, Object, int, int). The gate fires
                // only when the second argument equals "update", and since no activity comes from
                // the arguments, the resumed activity hosts the dialog.
                if (params.length == 4
                        && params[0] == documentClass && params[1] == Object.class
                        && params[2] == int.class && params[3] == int.class) {
                    HMethod.hookMethod(method, gate(
                            args -> "update".equals(args[1]),
                            args -> null
                    ));
                    hooks++;
                }
            }
        }

        Context appCtx = ApplicationLoaderHook.getApplicationContext();
        Class<?> loaderClass = appCtx == null ? null : appCtx.getClass();
        // Walks up from the runtime class of the application context, stopping before Object,
        // because the matching method may be declared on a superclass. Abstract declarations are
        // skipped because they have no body to intercept.
        while (loaderClass != null && loaderClass != Object.class) {
            for (Method method : loaderClass.getDeclaredMethods()) {
                Class<?>[] params = method.getParameterTypes();
                if (method.getReturnType() == boolean.class
                        && params.length == 2
                        && params[0] == Activity.class && params[1] == documentClass
                        && !Modifier.isAbstract(method.getModifiers())) {
                    // Fires only when the document argument is the very object held by the pending
                    // update, and the dialog opens over the activity passed as the first argument.
                    HMethod.hookMethod(method, gate(
                            args -> isPendingDocument(args[1]),
                            args -> (Activity) args[0]
                    ));
                    hooks++;
                }
            }
            loaderClass = loaderClass.getSuperclass();
        }

        Class<?> androidUtilities = ClassLoad.getClass("org.telegram.messenger.AndroidUtilities");
        if (androidUtilities != null) {
            for (Method method : androidUtilities.getDeclaredMethods()) {
                Class<?>[] params = method.getParameterTypes();
                // Static boolean methods whose first four parameters are (File, String, String,
                // Activity); extra trailing parameters are allowed and are passed through
                // unchanged on replay.
                if (Modifier.isStatic(method.getModifiers())
                        && method.getReturnType() == boolean.class
                        && params.length >= 4
                        && params[0] == File.class && params[1] == String.class
                        && params[2] == String.class && params[3] == Activity.class) {
                    HMethod.hookMethod(method, gate(
                            UpdateCompatCheck::isUpdateApk,
                            args -> (Activity) args[3]
                    ));
                    hooks++;
                }
            }
        }

        Logger.l("update compatibility check: " + hooks + " update taps watched");
    }

    // Holds back an update action until the user confirms the dialog, then replays the original call.
    private static AbstractMethodHook gate(Test isUpdate, ActivityOf activityOf) {
        return new AbstractMethodHook() {
            @Override
            protected void beforeMethod(MethodHookParam param) {
                // Calls that are not update actions, and the gate's own replay, run normally.
                if (replaying || !isUpdate.test(param.args)) {
                    return;
                }
                // With a null version nothing is recorded on confirm, so the dialog appears on
                // every tap.
                String version = pendingVersion();
                if (version != null && agreed.contains(version)) {
                    return;
                }
                Activity activity = activityOf.of(param.args);
                if (activity == null) {
                    activity = resumed.get();
                }
                // With no usable host the original call proceeds without any dialog.
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                Method method = (Method) param.method;
                Object self = param.thisObject;
                // A copy of the arguments is kept for the replay, so it does not depend on the
                // hook parameter after this method returns.
                Object[] args = param.args.clone();
                show(activity, version, () -> {
                    if (version != null) {
                        agreed.add(version);
                    }
                    // invoke goes back through this same hook; the flag makes it return at once,
                    // and finally clears it even when the call throws.
                    replaying = true;
                    try {
                        method.setAccessible(true);
                        method.invoke(self, args);
                    } catch (Throwable t) {
                        Logger.e(t);
                    } finally {
                        replaying = false;
                    }
                    // Runs after the replay so the update bar reflects any state the replayed call
                    // changed.
                    refreshUpdateBar();
                });
                // The original call is skipped. Boolean-returning methods get Boolean.TRUE because
                // a null result cannot be unboxed into a primitive boolean; other methods get
                // null.
                param.setResult(method.getReturnType() == boolean.class ? Boolean.TRUE : null);
            }
        };
    }

    private static void show(Activity activity, String version, Runnable onConfirm) {
        ClientCompat.Verdict verdict = ClientCompat.verdict(version);
        Logger.l("update compatibility check: " + version + " is " + verdict);

        String client = UpdateCheck.installedVersion();
        boolean day = Theme.isLight();

        final String title;
        final String body;
        final int color;
        switch (verdict) {
            case TESTED:
                title = Translator.get("UpdateCompatTested");
                body = Translator.get("UpdateCompatTestedDesc", version, client);
                color = day ? GREEN_DAY : GREEN_NIGHT;
                break;
            case BROKEN:
                title = Translator.get("UpdateCompatBroken");
                body = Translator.get("UpdateCompatBrokenDesc", version, client);
                color = day ? RED_DAY : RED_NIGHT;
                break;
            // Covers every verdict other than TESTED and BROKEN, with separate text when no
            // version could be read.
            default:
                title = Translator.get("UpdateCompatUnknown");
                body = version == null
                        ? Translator.get("UpdateCompatUnknownNoVersion", client)
                        : Translator.get("UpdateCompatUnknownDesc", version, client);
                color = day ? ORANGE_DAY : ORANGE_NIGHT;
                break;
        }

        Translator.withTextDirection(() -> {
            AlertDialog dialog = new AlertDialog(activity);
            dialog.setView(content(activity, title, body, color));
            // Only a TESTED verdict gets the plain update label; every other verdict gets the
            // "anyway" wording.
            dialog.setPositiveButton(
                    Translator.get(verdict == ClientCompat.Verdict.TESTED ? "UpdateCompatUpdate" : "UpdateCompatAnyway"),
                    AlertDialog.click(onConfirm::run));
            // Cancel does nothing, so the call stays cancelled and the version stays unrecorded,
            // and the next tap asks again.
            dialog.setNegativeButton(
                    Translator.get("Cancel"),
                    AlertDialog.click(() -> {
                    }));
            dialog.show();
        });
    }

    private static LinearLayout content(Context context, String title, String body, int color) {
        // Text follows the translator's direction: right-aligned for right-to-left languages,
        // left-aligned otherwise.
        int align = Translator.isRTL() ? Gravity.RIGHT : Gravity.LEFT;

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(AndroidUtilities.dp(24), AndroidUtilities.dp(20), AndroidUtilities.dp(24), AndroidUtilities.dp(4));

        TextView headline = new TextView(context);
        headline.setText(title);
        headline.setTextColor(color);
        headline.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        headline.setTypeface(Typeface.DEFAULT_BOLD);
        headline.setGravity(align);
        column.addView(headline);

        TextView detail = new TextView(context);
        detail.setText(body);
        detail.setTextColor(Theme.getTextColor());
        detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        detail.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
        detail.setGravity(align);
        detail.setPadding(0, AndroidUtilities.dp(10), 0, 0);
        column.addView(detail);

        return column;
    }

    private static Object pending() {
        try {
            // Any reflection failure is treated the same as having no pending update.
            return pendingField == null ? null : pendingField.get(null);
        } catch (Throwable t) {
            return null;
        }
    }

    private static String pendingVersion() {
        Object update = pending();
        if (update == null) {
            return null;
        }
        try {
            Object version = XReflect.getObjectField(update, AutomationResolver.resolve(
                    "TLRPC$TL_help_appUpdate", "version", AutomationResolver.ResolverType.Field));
            // A non-string or empty version counts as unknown, for example "" becomes null, which
            // also disables remembering the choice.
            return version instanceof String && !((String) version).isEmpty() ? (String) version : null;
        } catch (Throwable t) {
            Logger.e(t);
            return null;
        }
    }

    private static Object pendingDocument() {
        Object update = pending();
        if (update == null) {
            return null;
        }
        try {
            return XReflect.getObjectField(update, AutomationResolver.resolve(
                    "TLRPC$TL_help_appUpdate", "document", AutomationResolver.ResolverType.Field));
        } catch (Throwable t) {
            return null;
        }
    }

    private static boolean isPendingDocument(Object value) {
        // Uses identity, not equality; a null argument never matches, even when no pending
        // document exists.
        return value != null && value == pendingDocument();
    }

    // An APK counts as the update when its file size matches the pending update document.
    private static boolean isUpdateApk(Object[] args) {
        if (!(args[0] instanceof File) || !APK.equals(args[2])) {
            return false;
        }
        Object document = pendingDocument();
        if (document == null) {
            return false;
        }
        try {
            long size = XReflect.getLongField(document, AutomationResolver.resolve(
                    "TLRPC$Document", "size", AutomationResolver.ResolverType.Field));
            // A size of zero or less never matches. File.length() returns 0 for a missing file, so
            // a missing file can never equal a positive size; for example, a 52000000-byte
            // document matches only a file of exactly that length.
            return size > 0 && ((File) args[0]).length() == size;
        } catch (Throwable t) {
            Logger.e(t);
            return false;
        }
    }

    private static Field staticFieldOfType(Class<?> owner, Class<?> type) {
        if (owner == null) {
            return null;
        }
        for (Field field : owner.getDeclaredFields()) {
            // Returns the first static field whose declared type is exactly the given class; a
            // field typed as a superclass or subclass is not accepted.
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }

    private static void trackUpdateBar() {
        Class<?> layoutClass = ClassLoad.getClass("org.telegram.ui.IUpdateLayout");
        if (layoutClass == null) {
            return;
        }
        // Every constructor is hooked, and after each construction the new instance replaces the
        // previous reference, so the most recently built layout is the one refreshed.
        for (Constructor<?> constructor : layoutClass.getDeclaredConstructors()) {
            HMethod.hookMember(constructor, new AbstractMethodHook() {
                @Override
                protected void afterMethod(MethodHookParam param) {
                    updateBar = new WeakReference<>(param.thisObject);
                }
            });
        }
    }

    private static void refreshUpdateBar() {
        Object layout = updateBar.get();
        try {
            if (layout == null) {
                return;
            }
            // Looked up on the layout's runtime class; if the layout has been collected or the
            // method is absent, the refresh is skipped and nothing is logged.
            Method method = XReflect.findMethodExactIfExists(layout.getClass(), "updateAppUpdateViews", int.class, boolean.class);
            if (method != null) {
                method.setAccessible(true);
                method.invoke(layout, UserConfig.getSelectedAccount(), true);
            }
        } catch (Throwable t) {
            Logger.e(t);
        }
    }

    private static void trackActivities() {
        Context context = ApplicationLoaderHook.getApplicationContext();
        // Without an Application context no activity is tracked, so hooks whose arguments carry no
        // activity never show a dialog and their calls run unchanged.
        if (!(context instanceof Application)) {
            return;
        }
        ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // The reference is never cleared on pause or destroy; the gate's isFinishing check
                // filters out activities that are finishing.
                resumed = new WeakReference<>(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Decides from the raw hooked arguments whether a call is an update action the gate should
     * hold back.
     */
    private interface Test {
        boolean test(Object[] args);
    }

    /**
     * Picks the dialog host out of the hooked arguments; null makes the gate fall back to the last
     * resumed activity.
     */
    private interface ActivityOf {
        Activity of(Object[] args);
    }
}
