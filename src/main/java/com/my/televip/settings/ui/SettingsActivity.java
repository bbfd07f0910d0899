/*
 * Builds a settings overlay: a scrolling list of setting rows under a floating header that holds a
 * toolbar and a tab bar, styled by a palette that is either glass or flat. createView must run
 * before the other instance methods. It loads the palette, wires the header to the scroll
 * paddings, then calls render, which rebuilds every row from SettingsSections for the current tab,
 * or for all tabs while a search query is set. The selected tab and the saved system bar flags are
 * static, so every instance shares them. init hooks the host app so that, while isSettings is
 * true, back presses close the search or the overlay and the tablet check reports true.
 */
package com.my.televip.settings.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.my.televip.Class.ClassLoad;
import com.my.televip.Configs.ConfigManager;
import com.my.televip.Configs.ConfigPreferences;
import com.my.televip.Drawable.IconTileDrawable;
import com.my.televip.application.AndroidUtilities;
import com.my.televip.base.AbstractMethodHook;
import com.my.televip.hooks.HMethod;
import com.my.televip.language.Translator;
import com.my.televip.logging.Logger;
import com.my.televip.obfuscate.AutomationResolver;
import com.my.televip.settings.controller.SettingsController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SettingsActivity {
    /**
     * Set by the constructor; both hooks installed by init read it to decide whether to step in.
     */
    public static boolean isSettings = false;
    private static final String FOOTER = "Made in Saudi 🇸🇦 By: dev_example🚀";
    /**
     * The window whose system UI flags were captured, and those flags before the overlay changed
     * them. Both are null until applySystemBars runs and again after restoreSystemBars.
     */
    private static Window savedWindow;
    private static Integer savedSystemUi;
    // Lowercased search text: empty shows the current tab only, non-empty
    // filters the sections of every tab.
    private String query = "";

    private final Context context;
    private SettingsController controller;
    // Look snapshot, loaded once in createView and reused by every render().
    private SettingsPalette palette;
    private ScrollView scroll;
    private LinearLayout rows;
    /**
     * Static, so the chosen tab is shared by every instance and kept when a new instance is built.
     */
    private static int currentTab = 0;
    private SettingsToolbar toolbar;

    public SettingsActivity(Context context) {
        this.context = context;
        isSettings = true;
    }

    /**
     * Any failure while building is logged, and the root is returned in whatever state it reached.
     */
    public View createView(SettingsController settingsController) {
        controller = settingsController;

        FrameLayout root = new FrameLayout(context);
        try {
            palette = SettingsPalette.load(context);
            // Icon tiles are drawn round in the flat look and not round in the glass look.
            IconTileDrawable.setRound(!palette.isGlass());

            root.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

            Drawable backdrop;
            if (palette.isGlass()) {
                backdrop = GlassStyle.backdrop(palette);
            } else {
                backdrop = new ColorDrawable(palette.background);
            }
            root.setBackground(backdrop);
            // A clickable root consumes touches, so they do not reach host views beneath the
            // overlay.
            root.setClickable(true);

            scroll = new ScrollView(context);
            scroll.setVerticalScrollBarEnabled(false);
            // Content scrolls underneath the floating header; the real
            // paddings are set below once the header height is known.
            scroll.setClipToPadding(false);

            rows = new LinearLayout(context);
            rows.setOrientation(LinearLayout.VERTICAL);
            scroll.addView(rows, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Added before the header, so the rows lie behind it in z-order.
            root.addView(scroll, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Header with toolbar and tab row floats at the top, over the rows.
            GlassHeader header = new GlassHeader(context);
            header.setSource(scroll, backdrop);
            header.addView(createToolbar());
            GlassTabBar tabs = new GlassTabBar(context, tabLabels(),
                    Translator.isRTL(),
                    index -> {
                        // On a tab change, the tab is stored, the rows are rebuilt for it, and the
                        // list jumps back to the top.
                        currentTab = index;
                        render();
                        scroll.scrollTo(0, 0);
                    });
            // Starts on the stored tab, so a rebuilt view reopens on the last tab that was chosen.
            tabs.select(currentTab, false);
            header.addView(tabs, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            header.setLens(tabs.capsule());
            root.addView(header, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));

            // Bottom padding clears the navigation bar plus 20dp; for example, a 126px bar with
            // dp(20) = 60 at density 3 gives 186px.
            final int bottomInset = navigationBarHeight(context.getResources())
                    + AndroidUtilities.dp(20);
            scroll.setPadding(0, scroll.getPaddingTop(), 0, bottomInset);
            // Keep the top padding equal to the header height.
            header.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, orr, ob) -> {
                // The header's laid-out height becomes the scroll's top padding, so the first row
                // starts just below the header.
                int requested = b - t;
                if (scroll.getPaddingTop() != requested) {
                    // Defer the padding write out of the layout pass
                    scroll.post(() -> scroll.setPadding(0, requested, 0, bottomInset));
                }
            });
            // The header is redrawn whenever the rows scroll or lay out again, so it stays current
            // with the content beneath it.
            scroll.setOnScrollChangeListener((v, x, y, ox, oy) -> header.invalidate());
            rows.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, orr, ob) -> header.invalidate());

            render();
            // Runs after render, once the palette that decides the light or dark icons is loaded.
            applySystemBars();
        } catch (Throwable r) {
            Logger.e(r);
        }
        return root;
    }

    private SettingsToolbar createToolbar() {
        toolbar = new SettingsToolbar(context);
        toolbar.setTitle(Translator.get("SettingsName"));
        toolbar.setSearchHint(Translator.get("SearchSettings"));
        toolbar.setOnBack(v -> controller.hide());
        toolbar.setOnTheme(v -> {
            // Switch the settings theme to the other side
            ConfigPreferences.putInt("SettingsThemeInt", palette.dark ? SettingsPalette.THEME_LIGHT : SettingsPalette.THEME_DARK);
            controller.refresh();
        });
        toolbar.setOnSearch(text -> {
            // Normalizes the query; "  WiFi " becomes "wifi". Locale.ROOT keeps case mapping
            // independent of the device language.
            query = text.trim().toLowerCase(Locale.ROOT);
            render();
        });
        return toolbar;
    }

    /** Closes an open search; returns true if it did, so the back press is consumed. */
    public boolean closeSearch() {
        // Returns false when no search is open, and also before createView has made the toolbar.
        if (toolbar != null && toolbar.isSearching()) {
            toolbar.setSearching(false);
            return true;
        }
        return false;
    }

    private static String[] tabLabels() {
        // Labels follow TAB_KEYS in the same order, so a tab index matches section.tab.
        String[] out = new String[SettingsSections.TAB_KEYS.length];
        for (int i = 0; i < out.length; i++) out[i] = Translator.get(SettingsSections.TAB_KEYS[i]);
        return out;
    }

    private void render() {
        try {
            // Each call discards and rebuilds every row; on an exception the list is left as far
            // as it got and the error is logged.
            rows.removeAllViews();
            boolean searching = !query.isEmpty();
            boolean anything = false;
            for (SettingsSections.Section section : SettingsSections.build()) {
                // Search crosses every tab; idle shows the active tab only
                if (!searching && section.tab != currentTab) continue;
                final List<Integer> visible = visibleRows(section, searching);
                if (visible.isEmpty()) continue;
                anything = true;
                Translator.withTextDirection(() ->
                        addSection(section, visible, searching));
            }
            // The "nothing found" note appears only when no section kept a row; the footer is
            // always appended.
            if (!anything) rows.addView(createNote(Translator.get("NoSettingsFound")), noteParams());
            // Signature under the rows
            rows.addView(createFooter(), footerParams());
        } catch (Throwable r) {
            Logger.e(r);
        }
    }

    /** Rows that survive the current look and the active search query. */
    private List<Integer> visibleRows(SettingsSections.Section section, boolean searching) {
        // Outside search, or when the section header matches, every row of the section qualifies.
        boolean headerMatch = !searching || (section.header >= 0
                && SettingsAdapter.searchText(section.header).contains(query));
        // For example, with the query "blur", a section whose header text lacks "blur" keeps only
        // the rows whose own search text contains it. A header value below zero means there is no
        // header, so only rows can match.
        List<Integer> out = new ArrayList<>();
        for (int row : section.rows) {
            // The look filter applies even when the header matches.
            if (!shownInThisLook(row)) continue;
            if (headerMatch || SettingsAdapter.searchText(row).contains(query)) out.add(row);
        }
        return out;
    }

    /** Glass-only rows are hidden while another look is active. */
    private boolean shownInThisLook(int position) {
        // The row's position is its index in the config item list.
        String key = ConfigManager.getItems().get(position).getKey();
        // The glass look shows every row; any other look drops the four glass tuning keys below.
        if (palette.isGlass()) return true;
        return !"GlassClarity".equals(key)
                && !"GlassBlur".equals(key)
                && !"ChatGlassClarity".equals(key)
                && !"ChatGlassBlur".equals(key);
    }

    /** Current scroll offset, or 0 without a view. */
    public int scrollY() {
        return scroll != null ? scroll.getScrollY() : 0;
    }

    /**
     * The current top padding, which tracks the header height, or 0 without a view.
     */
    public int scrollTop() {
        return scroll != null ? scroll.getPaddingTop() : 0;
    }

    /** Re-applies a saved top padding and, on the next draw, a saved scroll offset. */
    public void restoreScroll(int y, int top) {
        if (scroll == null) return;
        // A top value of 0 or less is ignored, leaving the current padding.
        if (top > 0 && scroll.getPaddingTop() != top) {
            scroll.setPadding(0, top, 0, scroll.getPaddingBottom());
        }
        // Offsets of 0 or less need no restore, because a fresh scroll view already starts at the
        // top.
        if (y <= 0) return;
        // The scroll is deferred to the next pre-draw, after layout has measured the rows, so the
        // offset is not clamped against empty content.
        scroll.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewTreeObserver vto = scroll.getViewTreeObserver();
                // The listener removes itself so the scroll is applied once; the observer is
                // checked first because a dead one cannot be changed.
                if (vto.isAlive()) vto.removeOnPreDrawListener(this);
                scroll.scrollTo(0, y);
                return true;
            }
        });
    }

    /**
     * The header row is built from section.header when it is zero or above. In the glass look, all
     * rows share one rounded card. In the flat look, each row gets its own rounded background, and
     * together they form a group.
     */
    private void addSection(SettingsSections.Section section, List<Integer> visible, boolean searching) {
        View head = null;
        if (section.header >= 0) {
            SettingsAdapter.Row headRow = SettingsAdapter.createRow(context, section.header);
            SettingsAdapter.bind(headRow, controller, section.header);
            head = headRow.itemView;
        }

        if (palette.isGlass()) {
            LinearLayout card = new LinearLayout(context);
            card.setOrientation(LinearLayout.VERTICAL);
            card.setBackground(GlassStyle.card(palette));
            card.setClipToOutline(true); // ripples clip to the rounded card
            if (head != null) card.addView(head, matchWrap());
            for (int i = 0; i < visible.size(); i++) {
                // In the card, every row but the last draws a divider.
                View row = createRow(visible.get(i), i < visible.size() - 1, null);
                if (row != null) card.addView(row, matchWrap());
            }
            rows.addView(card, cardParams());
        } else {
            if (head != null) {
                head.setPadding(AndroidUtilities.dp(22), AndroidUtilities.dp(18), AndroidUtilities.dp(22), AndroidUtilities.dp(8));
                rows.addView(head, matchWrap());
            }
            int big = AndroidUtilities.dp(24);
            int gap = AndroidUtilities.dp(6);
            for (int i = 0; i < visible.size(); i++) {
                boolean top = i == 0;
                boolean bottom = i == visible.size() - 1;
                GradientDrawable bg = new GradientDrawable();
                bg.setColor(palette.surface);
                // Group ends get 24dp corners, inner joins 6dp. With 3 rows: the first is 24 at
                // the top and 6 at the bottom, the middle is 6 on both, and the last is 6 then 24.
                // A single row is 24 on both.
                float r0 = top ? big : gap, r1 = bottom ? big : gap;
                // The array lists x,y pairs for top-left, top-right, bottom-right and bottom-left,
                // so r0 covers the top corners and r1 the bottom ones.
                bg.setCornerRadii(new float[]{r0, r0, r0, r0, r1, r1, r1, r1});
                View row = createRow(visible.get(i), false, bg);
                if (row != null) {
                    row.setClipToOutline(true); // ripple follows the rounded group
                    LinearLayout.LayoutParams params = matchWrap();
                    // The first row of a group with no header gets 14dp above it to stand apart
                    // from the section before; every other row gets 2dp.
                    int topGap = top && head == null ? AndroidUtilities.dp(14) : AndroidUtilities.dp(2);
                    params.setMargins(AndroidUtilities.dp(14), topGap, AndroidUtilities.dp(14), 0);
                    rows.addView(row, params);
                }
            }
        }

        // Section notes are only shown outside search.
        if (!searching) {
            for (int note : section.notes) {
                SettingsAdapter.Row row = SettingsAdapter.createRow(context, note);
                SettingsAdapter.bind(row, controller, note);
                rows.addView(row.itemView, matchWrap());
            }
        }
    }

    /**
     * Returns null on failure, so one broken row is skipped while the rest of the section still
     * renders.
     */
    private View createRow(int position, boolean divider, GradientDrawable background) {
        try {
            SettingsAdapter.Row row = SettingsAdapter.createRow(context, position);
            SettingsAdapter.bind(row, controller, position);
            row.setDivider(divider);
            if (background != null) {
                // Ripple mask = the row's own rounded shape, so press feedback
                // stays inside the group card
                Drawable mask = row.itemView instanceof SwitchGroupView
                        ? background
                        : SettingsCells.rowRipple(background);
                row.itemView.setBackground(mask);
            }
            return row.itemView;
        } catch (Throwable r) {
            Logger.e(r);
            return null;
        }
    }

    private static LinearLayout.LayoutParams matchWrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static LinearLayout.LayoutParams cardParams() {
        LinearLayout.LayoutParams params = matchWrap();
        // 12dp on the sides and top, none below, so the gap between cards comes from the top
        // margin of the next one.
        params.setMargins(AndroidUtilities.dp(12), AndroidUtilities.dp(12), AndroidUtilities.dp(12), 0);
        return params;
    }

    private TextView createNote(String text) {
        TextView note = new TextView(context);
        note.setText(text);
        note.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Uses the palette, so createNote needs the palette from createView.
        note.setTextColor(palette.onSurfaceVariant);
        note.setGravity(Gravity.CENTER);
        return note;
    }

    private static LinearLayout.LayoutParams noteParams() {
        LinearLayout.LayoutParams params = matchWrap();
        params.setMargins(AndroidUtilities.dp(24), AndroidUtilities.dp(48), AndroidUtilities.dp(24), 0);
        return params;
    }

    /** Small credit line as the list tail, styled like the search note. */
    private TextView createFooter() {
        TextView footer = createNote(FOOTER);
        footer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // Forces left-to-right text so the line keeps its order under right-to-left languages.
        footer.setTextDirection(View.TEXT_DIRECTION_LTR); // flag + handle stay intact
        return footer;
    }

    private static LinearLayout.LayoutParams footerParams() {
        LinearLayout.LayoutParams params = matchWrap();
        params.setMargins(AndroidUtilities.dp(16), AndroidUtilities.dp(24), AndroidUtilities.dp(16), AndroidUtilities.dp(8));
        return params;
    }

    /** Height of the system navigation bar, or 0 if the host defines none. */
    private static int navigationBarHeight(Resources res) {
        // getIdentifier returns 0 when the resource does not exist, and that case yields 0 here.
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * Matches the light/dark status and navigation bar icons to the palette,
     * remembering the window's original flags first.
     */
    private void applySystemBars() {
        if (!(context instanceof Activity)) return;
        try {
            Window window = ((Activity) context).getWindow();
            View decor = window.getDecorView();
            // Flags are captured only on a new window. Repeated calls, such as after a theme
            // switch, keep the original flags instead of capturing the ones already changed.
            if (savedWindow != window) {
                savedWindow = window;
                savedSystemUi = decor.getSystemUiVisibility();
            }
            // Starts from the saved flags, so only the two light-bar bits differ from the host's
            // own state.
            int flags = savedSystemUi;
            if (palette.dark) {
                flags &= ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            } else {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
            decor.setSystemUiVisibility(flags);
        } catch (Throwable r) {
            Logger.e(r);
        }
    }

    /** Give the host's status icons back when the overlay closes. */
    public static void restoreSystemBars() {
        try {
            if (savedWindow != null && savedSystemUi != null) {
                savedWindow.getDecorView().setSystemUiVisibility(savedSystemUi);
            }
        } catch (Throwable r) {
            Logger.e(r);
        }
        // Cleared even if the restore threw, so the next overlay captures fresh flags.
        savedWindow = null;
        savedSystemUi = null;
    }

    /** Overlay lifecycle hooks. */
    public static void init(SettingsController controller) {
        try {
            // While isSettings is true, the hook suppresses the host's own back handling. It
            // closes an open search first; otherwise it hides the overlay and drops the
            // controller's view.
            HMethod.hookMethod(
                    ClassLoad.getClass("org.telegram.ui.LaunchActivity"),
                    "onBackPressed",
                    new AbstractMethodHook() {
                        @Override
                        protected void beforeMethod(MethodHookParam param) {
                            if (isSettings) {
                                param.setResult(null);
                                if (controller.settingsActivity == null
                                        || !controller.settingsActivity.closeSearch()) {
                                    controller.hide();
                                    controller.settingsView = null;
                                }
                            }
                        }
                    });
            // The method name is looked up through AutomationResolver. While isSettings is true,
            // the host's tablet check is forced to return true.
            HMethod.hookMethod(ClassLoad.getClass("org.telegram.messenger.AndroidUtilities"),
                    AutomationResolver.resolve("AndroidUtilities", "isTabletInternal", AutomationResolver.ResolverType.Method),
                    new AbstractMethodHook() {
                        @Override
                        protected void beforeMethod(MethodHookParam param) {
                            if (isSettings) param.setResult(true);
                        }
                    });
        } catch (Throwable e) {
            Logger.e(e);
        }
    }
}
