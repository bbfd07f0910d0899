package com.my.televip.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.my.televip.HostExample;
import com.my.televip.StartTest;

import org.robolectric.shadows.ShadowDialog;
import org.telegram.ui.LaunchActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.Predicate;

/** Drives the client stand-in's screen as a person would: finds what shows and taps it. */
public final class Screen {
    private Screen() {}

    /** Starts the module and the client, then opens the settings from the side menu. */
    public static LaunchActivity openSettings() throws Throwable {
        LaunchActivity activity = HostExample.launch().get();
        activity.openDrawer();
        idle();
        StartTest.menuItem(activity, "Module settings").performClick();
        idle();
        return activity;
    }

    public static void idle() {
        // Runs the main looper 600 ms ahead so posted work and short animations settle before the
        // next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** The settings overlay: the last child of the activity's content. */
    public static View settings(LaunchActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Returns whatever was added last, so anything added over the settings would be returned
        // instead.
        return content.getChildAt(content.getChildCount() - 1);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, Predicate<View> wanted) {
        // A view that is not visible hides its whole subtree, and the first match in depth-first
        // order wins.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (wanted.test(root)) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), wanted);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown text view whose text starts with the text, or null. */
    public static TextView text(View root, String text) {
        return find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith(text));
    }

    /** The tappable row that shows the title. */
    public static View row(View root, String title) {
        View view = text(root, title);
        while (view != null && !view.hasOnClickListeners()) view = (View) view.getParent();
        return view;
    }

    /**
     * Scrolls the view to the middle of each list it is in, then puts a finger down and up at the
     * fraction of its width, at its middle height.
     */
    public static void tap(View view, float fraction) {
        // Each scroll container on the way up is scrolled so the view sits at its centre, using
        // the view's rect in that container's coordinates.
        for (View child = view; child.getParent() instanceof ViewGroup; child = (View) child.getParent()) {
            ViewGroup list = (ViewGroup) child.getParent();
            if (!(list instanceof ScrollView) && !(list instanceof HorizontalScrollView)) continue;
            Rect place = new Rect(0, 0, view.getWidth(), view.getHeight());
            list.offsetDescendantRectToMyCoords(view, place);
            if (list instanceof ScrollView) list.scrollTo(0, place.centerY() - list.getHeight() / 2);
            else list.scrollTo(place.centerX() - list.getWidth() / 2, 0);
            idle();
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates are used because the touch is dispatched to the root view.
        tapAt(view.getRootView(), at[0] + view.getWidth() * fraction, at[1] + view.getHeight() / 2f);
    }

    public static void tapAt(View window, float x, float y) {
        long time = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Both events share the down time and the up follows 60 ms later, so this is a short tap
        // and not a long press.
        window.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The content of the dialog shown last. */
    public static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown or the last one is no longer showing.
        return dialog == null || !dialog.isShowing() ? null : dialog.getWindow().getDecorView();
    }

    public static Object field(Object owner, String name) throws Exception {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException ignored) {}
        }
        // Searches from the runtime class up through every superclass, so private inherited fields
        // are found and the nearest declaration wins.
        throw new NoSuchFieldException(name);
    }
}
