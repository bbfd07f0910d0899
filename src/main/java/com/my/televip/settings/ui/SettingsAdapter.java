package com.my.televip.settings.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.my.televip.Configs.ConfigItem;
import com.my.televip.Configs.ConfigManager;
import com.my.televip.Configs.ConfigPreferences;
import com.my.televip.language.Translator;
import com.my.televip.logging.Logger;
import com.my.televip.messages.DeletedMessagesBackup;
import com.my.televip.settings.controller.SettingsController;
import com.my.televip.updates.UpdateCheck;
import com.my.televip.utils.Utils;
import com.my.televip.virtuals.ActionBar.AlertDialog;

/**
 * Row adapter for the settings page. Maps each {@link com.my.televip.Configs.ConfigItem} {@code type}
 * to its cell, binds the item's data onto it and runs the built-in row actions.
 *
 * <p>{@link #bind} is wrapped in try/catch → {@link Logger#e}; one bad row must not kill the whole page.
 */
public class SettingsAdapter {

    /** A row's view plus the typed cell it holds (only the field for its type is set). */
    public static final class Row {
        /**
         * The root view given back to the list; for every type it is the typed cell itself, so
         * listeners set on itemView land on that cell.
         */
        final View itemView;
        SectionHeaderView header;
        SwitchRowView check;
        ActionRowView action;
        SliderRowView slider;
        AccentRowView accents;
        TextView info;             // info text, including DownloadSpeedWarning
        SwitchGroupView expandable;

        private Row(View itemView) {
            this.itemView = itemView;
        }

        /** Hide or show the divider on whichever sub-view this row is bound to. */
        void setDivider(boolean show) {
            // Only switch, action and group rows have a divider; other row kinds ignore this call.
            if (check != null) check.setDivider(show);
            else if (action != null) action.setDivider(show);
            else if (expandable != null) expandable.setDivider(show);
        }
    }

    /** "OfflineVisibilityInfo" folds to this many lines; tap toggles. */
    private static final int FOLDED_LINES = 2;

    /** Text colours of the DownloadSpeedWarning row for day and night palettes. */
    private static final int WARNING_DAY = 0xFFD45500;
    private static final int WARNING_NIGHT = 0xFFFFA94D;

    /**
     * Positions passed to createRow, bind and searchText must lie in 0..getRowCount()-1 of this
     * same item list.
     */
    public static int getRowCount() {
        return ConfigManager.getItems().size();
    }

    /** Build the cell for a row; unknown types fall back to a header cell. */
    public static Row createRow(Context context, int index) {
        // Type 3 and any other unlisted type get a header cell here, and bind then leaves it
        // unfilled with only a no-op click listener.
        int type = ConfigManager.getItems().get(index).getType();
        switch (type) {
            case 0:
                SectionHeaderView header = SettingsCells.createHeaderCell(context);
                Row headerRow = new Row(header);
                headerRow.header = header;
                return headerRow;
            case 1:
                SwitchRowView check = SettingsCells.createSwitchRow(context);
                Row checkRow = new Row(check);
                checkRow.check = check;
                return checkRow;
            case 2:
                ActionRowView action = SettingsCells.createActionRow(context);
                Row actionRow = new Row(action);
                actionRow.action = action;
                return actionRow;
            case 4:
                // Plain info text (e.g. OfflineVisibilityInfo, DownloadSpeedWarning).
                TextView info = SettingsCells.createInfoCell(context);
                Row infoRow = new Row(info);
                infoRow.info = info;
                return infoRow;
            case 5:
                SwitchGroupView group = SettingsCells.createSwitchGroup(context);
                Row groupRow = new Row(group);
                groupRow.expandable = group;
                return groupRow;
            case 6:
                // Accent and slider cells are built directly, without the ripple background the
                // factory gives switch and action rows.
                AccentRowView accents = new AccentRowView(context);
                Row accentsRow = new Row(accents);
                accentsRow.accents = accents;
                return accentsRow;
            case 7:
                SliderRowView slider = new SliderRowView(context);
                Row sliderRow = new Row(slider);
                sliderRow.slider = slider;
                return sliderRow;
            default:
                SectionHeaderView def = SettingsCells.createHeaderCell(context);
                Row defRow = new Row(def);
                defRow.header = def;
                return defRow;
        }
    }

    /**
     * Bind data to the row. Wrapped in try/catch → {@link Logger#e} so one bad row does not kill
     * the whole page.
     */
    public static void bind(Row holder, SettingsController controller, int position) {
        try {
            ConfigItem item = ConfigManager.getItems().get(position);
            switch (item.getType()) {
                case 0: // header
                    holder.header.set(Translator.get(item.getKey()), SettingsIcons.forGroup(item.getKey()));
                    break;
                case 1: // switch row
                    // 'TelegramLiquidGlass' needs the Glass style: with any other style the row is
                    // greyed, shown off, and a tap explains where the style is changed.
                    if ("TelegramLiquidGlass".equals(item.getKey())
                            && SettingsPalette.pickedStyle() != SettingsPalette.STYLE_GLASS) {
                        final String reason = Translator.get("TelegramLiquidGlassNeedsGlass")
                                + ": " + Translator.get("TabAppearance") + " → "
                                + Translator.get("LookSettings") + " → " + Translator.get("SettingsStyle");
                        holder.check.set(Translator.get(item.getKey()), reason, false);
                        holder.itemView.setAlpha(0.5f);
                        holder.itemView.setOnClickListener(v ->
                                Toast.makeText(v.getContext(), reason, Toast.LENGTH_LONG).show());
                        // Return, not break, so the no-op listener at the end of bind does not
                        // replace the toast listener.
                        return;
                    }
                    // Reset the opacity in case this same holder was greyed by an earlier bind.
                    holder.itemView.setAlpha(1f);
                    holder.check.set(Translator.get(item.getKey()), describe(item), item.isEnable());
                    holder.itemView.setOnClickListener(v -> {
                        // The new state comes from what the switch shows, then is written to the
                        // item and applied by run().
                        boolean next = !holder.check.isChecked();
                        holder.check.setChecked(next);
                        item.setEnable(next);
                        item.run();
                    });
                    // Return keeps the toggle listener from being overwritten by the trailing
                    // no-op listener.
                    return;
                case 2: // action row
                    // bindAction only fills the view; the tap itself is dispatched by key in
                    // onAction.
                    bindAction(holder.action, item);
                    holder.itemView.setOnClickListener(v -> onAction(holder, controller, position, item));
                    return;
                case 4: // info text; 'OfflineVisibilityInfo' is folded and expands on tap
                    if ("OfflineVisibilityInfo".equals(item.getKey())) {
                        // bindFoldingInfo sets its own tap listener on the info view, which is
                        // itemView, so this path must return before the no-op listener below.
                        bindFoldingInfo(holder.info);
                        return;
                    }
                    holder.info.setText(Translator.get(item.getKey()));
                    // The download speed warning is tinted, with a separate colour for dark palettes.
                    if ("DownloadSpeedWarning".equals(item.getKey()))
                        holder.info.setTextColor(SettingsPalette.get().dark ? WARNING_NIGHT : WARNING_DAY);
                    break;
                case 5: // expandable switch group
                    holder.expandable.addChildren(item);
                    break;
                case 6: // accent color picker
                    bindAccents(holder.accents, controller);
                    break;
                case 7: // slider (glass blur/clarity)
                    bindSlider(holder.slider, item, controller);
                    break;
            }
            // Rows without an action of their own get a no-op click listener.
            holder.itemView.setOnClickListener(v -> {});
        } catch (Throwable t) {
            // Throwable, not only Exception, is caught, so even an Error from one row is just
            // logged; that row may stay partly bound.
            Logger.e(t);
        }
    }

    // ── type 4 info: folded to FOLDED_LINES with an ellipsis, a tap toggles the full text ───────

    /** Start in the folded state bound to (and toggled by taps on) its own text view. */
    private static void bindFoldingInfo(TextView view) {
        fold(view, true);
        view.setText(Translator.get("OfflineVisibilityInfo"));
        // A folded view holds exactly FOLDED_LINES, so a tap on it unfolds, and a tap on an
        // unfolded one (Integer.MAX_VALUE lines) folds it again.
        view.setOnClickListener(v -> fold(view, view.getMaxLines() != FOLDED_LINES));
    }

    private static void fold(TextView view, boolean folded) {
        // Integer.MAX_VALUE lifts the line limit; a null ellipsize drops the trailing ellipsis.
        view.setMaxLines(folded ? FOLDED_LINES : Integer.MAX_VALUE);
        view.setEllipsize(folded ? android.text.TextUtils.TruncateAt.END : null);
    }

    /** Every selectable Style (index = value) — shared by the picker and the current-value readout. */
    private static String[] styleNames() {
        // Index 0 must stay StyleGlass: the TelegramLiquidGlass row in bind treats pickedStyle() 0
        // as the Glass style.
        return new String[]{
                Translator.get("StyleGlass"),
                Translator.get("StyleMaterialYou")};
    }

    // The palette's accent swatches, prefixed by a leading "custom" swatch that opens a full
    // picker ({@link ColorPickerView}) in a dialog. Persists SettingsAccentColor (0 = same-as-app).
    private static void bindAccents(AccentRowView view, SettingsController controller) {
        // Slot 0 stays at the int default 0 and the palette's ACCENTS fill slots 1..n; e.g. 8
        // accents give 9 swatches.
        final int[] swatches = new int[SettingsPalette.ACCENTS.length + 1];
        System.arraycopy(SettingsPalette.ACCENTS, 0, swatches, 1, SettingsPalette.ACCENTS.length);
        final int picked = ConfigPreferences.getInt("SettingsAccentColor", 0);
        view.set(Translator.get("SettingsAccent"), Translator.optional("SettingsAccentDesc"), swatches,
                picked, colour -> {
                    // A colour value of 1 opens the full picker instead of being stored; picking
                    // the stored colour again skips both the write and the refresh.
                    if (colour == 1) { pickAnyColour(controller, picked); return; }
                    if (colour == picked) return;
                    ConfigPreferences.putInt("SettingsAccentColor", colour);
                    controller.refresh();
                });
    }

    /** Shows the full colour picker in a dialog; Done stores the chosen colour as the accent. */
    private static void pickAnyColour(SettingsController controller, int current) {
        Context context = controller.getContext();
        ColorPickerView picker = new ColorPickerView(context, current);
        // The picker sits inside a ScrollView so it can scroll when taller than the dialog.
        android.widget.ScrollView scroll = new android.widget.ScrollView(context);
        scroll.addView(picker);
        AlertDialog dialog = new AlertDialog(context);
        dialog.setTitle(Translator.get("CustomColor"));
        dialog.setView(scroll);
        dialog.setPositiveButton(Translator.get("Done"), AlertDialog.click(() -> {
            ConfigPreferences.putInt("SettingsAccentColor", picker.color());
            controller.refresh();
        }));
        dialog.setNegativeButton(Translator.get("Cancel"), null);
        Translator.withTextDirection(dialog::show);
    }

    // Glass blur/clarity sliders. The chat panel rows store every change directly; the others
    // store a changed value and refresh the page.
    private static void bindSlider(SliderRowView view, ConfigItem item, SettingsController controller) {
        final String key = item.getKey();
        // Only the two chat keys are instant: every value is stored at once, with no equality
        // check and no page refresh.
        final boolean instant = "ChatGlassClarity".equals(key)
                || "ChatGlassBlur".equals(key);
        // ChatGlassClarity and ChatGlassBlur keep their own preference names, GlassClarity maps to
        // SettingsGlassClarity and every other key to SettingsGlassBlur.
        final String pref = "ChatGlassClarity".equals(key) ? "ChatGlassClarity"
                : "ChatGlassBlur".equals(key) ? "ChatGlassBlur"
                : "GlassClarity".equals(key) ? "SettingsGlassClarity"
                : "SettingsGlassBlur";
        // Only GlassClarity defaults to 45; every other key, ChatGlassClarity included, defaults
        // to 50.
        final int fallback = "GlassClarity".equals(key) ? 45 : 50;
        final int picked = ConfigPreferences.getInt(pref, fallback);
        view.set(Translator.get(key), Translator.optional(key + "Desc"), picked, value -> {
            if (instant) { ConfigPreferences.putInt(pref, value); return; }
            // picked is the value read at bind time, so ending on the same value avoids a
            // redundant write and refresh.
            if (value == picked) return;
            ConfigPreferences.putInt(pref, value);
            controller.refresh();
        });
    }

    /** Localized names of every palette, in {@link ColorStyles#NAMES} index order, for its picker. */
    private static String[] colorStyleNames() {
        // ColorStyles.picked() indexes this array in bindAction, so it must stay below
        // NAMES.length.
        String[] out = new String[ColorStyles.NAMES.length];
        for (int i = 0; i < out.length; i++) out[i] = Translator.get(ColorStyles.NAMES[i]);
        return out;
    }

    /** Every selectable App theme (index = value) — shared by the picker and the readout. */
    private static String[] themeNames() {
        // bindAction indexes this with pickedTheme(), which must be 0..4.
        return new String[]{
                Translator.get("ThemeSameAsApp"),
                Translator.get("ThemeSystem"),
                Translator.get("ThemeLight"),
                Translator.get("ThemeDark"),
                Translator.get("ThemeAmoled")};
    }

    /** Shows a single-choice picker and stores the picked index under {@code pref}, then refreshes
     *  the page. Re-picking the current value is a no-op. */
    private static void pick(SettingsController controller, String titleKey, String[] names,
                             String pref, int current) {
        Translator.withTextDirection(() -> com.my.televip.utils.DialogUtils.createSingleChoiceDialog(
                (android.app.Activity) controller.getContext(), names, Translator.get(titleKey),
                current,
                (d, which) -> {
                    // current is the index at show time; choosing it again writes nothing, shows
                    // no toast and skips the refresh.
                    if (which == current) return;
                    ConfigPreferences.putInt(pref, which);
                    // A style change while Telegram's liquid glass is on needs a restart.
                    if ("SettingsStyleInt".equals(pref)
                            && ConfigManager.telegramLiquidGlass != null
                            && ConfigManager.telegramLiquidGlass.isEnable()) {
                        Toast.makeText(controller.getContext(),
                                Translator.get("RestartRequired"), Toast.LENGTH_SHORT).show();
                    }
                    controller.refresh();
                }).show());
    }

    /** Flattened, lower-cased text of the row's title + description and those of its children,
     *  used for search matching. */
    public static String searchText(int position) {
        ConfigItem item = ConfigManager.getItems().get(position);
        StringBuilder out = new StringBuilder();
        // Keyless items add no title or description, though their children are still read.
        if (item.getKey() != null) {
            // Each piece ends with a newline so the end of one text never runs into the start of
            // the next.
            out.append(Translator.get(item.getKey())).append('\n');
            // An action row uses only its description, not describe().
            String d = (item.getType() == 2)
                    ? Translator.optional(item.getKey() + "Desc") : describe(item);
            // Both Translator.optional and describe can return null; null parts are skipped.
            if (d != null) out.append(d).append('\n');
        }
        if (item.getChildren() != null) {
            for (ConfigItem child : item.getChildren()) {
                // Null children and children without a key are skipped.
                if (child != null && child.getKey() != null) {
                    out.append(Translator.get(child.getKey())).append('\n');
                    String d = describe(child);
                    if (d != null) out.append(d).append('\n');
                }
            }
        }
        // Locale.ROOT keeps lower-casing the same on every device locale, e.g. "I" never becomes a
        // dotless i under Turkish rules.
        return out.toString().toLowerCase(java.util.Locale.ROOT);
    }

    /** Localized names of the selectable calendars, in custom-calendar index order (used by the
     *  row's value and the picker). */
    private static String[] calendarNames() {
        // Order is the custom-calendar value: 0 Gregorian, 1 Hijri, 2 Persian; bindAction shows no
        // value for an index outside 0..2.
        return new String[]{Translator.get("Gregorian"), Translator.get("Hijri"), Translator.get("Persian")};
    }

    /** Splits a {@code "head: rest"} string (first ASCII or full-width colon) into
     *  {@code "head\nRest"} so a picker entry reads as a title over its explanation.
     *  A string with no usable colon is returned unchanged. */
    static String titleAndDetail(String s) {
        // Only the first colon counts; e.g. "Merge: keep both copies" becomes "Merge\nKeep both
        // copies".
        int colon = -1;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == ':' || c == '\uFF1A') { colon = i; break; }
        }
        // A colon at index 0 or as the last character leaves the string unchanged.
        if (colon <= 0 || colon >= s.length() - 1) return s;
        String rest = s.substring(colon + 1).trim();
        // A detail made only of spaces also leaves the string unchanged.
        if (rest.isEmpty()) return s;
        return s.substring(0, colon).trim()
                + "\n" + Character.toUpperCase(rest.charAt(0)) + rest.substring(1);
    }

    /** Runs an action row's built-in behaviour (links, pickers, backup, restart, clearing data). */
    private static void onAction(Row holder, SettingsController controller, int position, ConfigItem item) {
        final Context ctx = controller.getContext();
        // Keys not listed here do nothing on tap.
        switch (item.getKey()) {
            case "Support":
                com.my.televip.virtuals.messenger.browser.Browser.openUrl(ctx, "https://www.patreon.com/example/membership");
                break;
            case "TeleVipGroup":
                // Opens the group link, then closes the page.
                com.my.televip.virtuals.messenger.browser.Browser.openUrl(ctx, "https://t.me/example_group");
                controller.hide();
                break;
            case "Calendar":
                Translator.withTextDirection(() -> com.my.televip.utils.DialogUtils.createSingleChoiceDialog(
                        (android.app.Activity) ctx, calendarNames(), Translator.get("Calendar"),
                        item.getCustomCalendar(),
                        (d, which) -> {
                            // The choice is stored on the item and applied by run() before the row
                            // is rebound.
                            item.setCustomCalendar(which);
                            item.run();
                            // Rebind this row so its value shows the new choice.
                            bind(holder, controller, position);
                        }).show());
                break;
            case "SettingsStyle":
                pick(controller, "SettingsStyle", styleNames(), "SettingsStyleInt", SettingsPalette.pickedStyle());
                break;
            case "SettingsTheme":
                pick(controller, "SettingsTheme", themeNames(), "SettingsThemeInt",
                        SettingsPalette.pickedTheme());
                break;
            case "CheckForUpdatesNow":
                UpdateCheck.checkNow(controller);
                break;
            case "SettingsColorStyle":
                pick(controller, "SettingsColorStyle", colorStyleNames(),
                        "SettingsColorStyleInt", ColorStyles.picked());
                break;
            case "RestartApp":
                restart(ctx);
                break;
            case "Language":
                showLanguagePicker(controller);
                break;
            case "ExportDeletedMessages":
                DeletedMessagesBackup.startExport((android.app.Activity) ctx);
                break;
            case "ImportDeletedMessages":
                // Ask how to import first. Index 0 = Merge, 1 = Overwrite.
                Translator.withTextDirection(() -> com.my.televip.utils.DialogUtils.createSingleChoiceDialog(
                        (android.app.Activity) ctx,
                        new String[]{
                                titleAndDetail(Translator.get("ImportMerge")),
                                titleAndDetail(Translator.get("ImportOverwrite"))},
                        Translator.get("ImportDeletedMessages"), -1,
                        (d, which) -> DeletedMessagesBackup.startImport(
                                (android.app.Activity) ctx, which == 1) // 1 = Overwrite
                ).show());
                break;
            case "ClearSavedData":
                confirmClearSavedData(ctx);
                break;
        }
    }

    /** Relaunches the app: starts the launch activity in a new task, then kills this process. */
    private static void restart(Context ctx) {
        // getLaunchIntentForPackage returns null when the package has no launcher activity; the
        // process is then ended without a relaunch.
        android.content.Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(Utils.pkgName);
        if (intent != null) {
            // CLEAR_TASK only works together with NEW_TASK; it drops the old task so the launch
            // activity starts alone.
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ctx.startActivity(intent);
        }
        ((android.app.Activity) ctx).finishAffinity();
        // The launch was requested above, so it runs in a fresh process after this one ends.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /** Asks for confirmation, then clears the saved data. */
    private static void confirmClearSavedData(Context ctx) {
        AlertDialog dialog = new AlertDialog(ctx);
        dialog.setTitle(Translator.get("ClearSavedDataTitle"));
        dialog.setMessage(Translator.get("ClearSavedDataMessage"));
        // The data is cleared only from the Delete button.
        dialog.setPositiveButton(Translator.get("Delete"), AlertDialog.click(() -> {
            com.my.televip.features.ClearSavedData.run();
            Toast.makeText(ctx, Translator.get("SavedDataCleared"), Toast.LENGTH_SHORT).show();
        }));
        dialog.setNegativeButton(Translator.get("Cancel"), null);
        dialog.show();
    }

    /**
     * A row's description: its localized description, else the item's value, followed by the
     * "restart required" note for any {@link ConfigItem#isRestartRequired() restart-required} option.
     */
    public static String describe(ConfigItem item) {
        // E.g. no description, value "X", restart required gives "X\n" plus the note; with neither
        // text nor the restart flag the result is null, which callers must handle.
        String d = Translator.optional(item.getKey() + "Desc");
        if (d == null) d = item.getValue();
        if (item.isRestartRequired()) {
            final String note = Translator.get("RestartRequired");
            return (d == null) ? note : (d + "\n" + note);
        }
        return d;
    }

    private static void showLanguagePicker(SettingsController controller) {
        final String[] langs = Translator.PICKER_LANGUAGES;
        // +1 row for the "Same as app" entry above the first language group; picking it clears
        // the chosen language. Each group's first language carries the group's section header.
        final String[] headeredLabels = new String[langs.length + 1];
        // Both arrays are indexed by list row: row 0 is the same-as-app entry, row k+1 is language
        // k of PICKER_LANGUAGES; headeredLabels stays null except at each group's first row.
        final String[] labels         = new String[langs.length + 1];
        final String sameAsApp = Translator.get("LanguageSameAsApp");
        labels[0] = sameAsApp;
        int preselectIndex = 0;
        final String[][] sections = Translator.PICKER_GROUPS;
        int idx = 0;
        // Each group is {headerKey, entry, ...}; only group[0] is read and the rest are counted,
        // so the entries of all groups must add up to PICKER_LANGUAGES.length, in that order. E.g.
        // groups of 3 and 2 items cover 2 + 1 = 3 languages.
        for (String[] group : sections) {
            for (int i = 1; i < group.length; i++) {
                if (i == 1) headeredLabels[idx + 1] = Translator.get(group[0]);
                labels[idx + 1] = Translator.nativeName(langs[idx]);
                // Preselect stays 0 (same as app) when the picked language is not in the list.
                if (langs[idx].equals(Translator.getPickedLanguage())) preselectIndex = idx + 1;
                idx++;
            }
        }
        final int finalPreselect = preselectIndex;
        Translator.withTextDirection(() -> com.my.televip.utils.DialogUtils.createSingleChoiceDialog(
                (android.app.Activity) controller.getContext(), labels, headeredLabels,
                Translator.get("Language"), finalPreselect,
                (d, which) -> {
                    // Re-picking the preselected row changes nothing.
                    if (which == finalPreselect) return;
                    // Row 0 stores an empty language, which bindAction shows as "same as app"; row
                    // k stores language k-1.
                    Translator.setPickedLanguage(which == 0 ? "" : langs[which - 1]);
                    controller.refresh();
                }).show());
    }

    /** Apply the model onto an action (type-2) row: title, description, trailing value and icon.
     *  The Support and group rows also get a coloured title. */
    private static void bindAction(ActionRowView view, ConfigItem item) {
        final String title = Translator.get(item.getKey());
        final String descKey = item.getKey() + "Desc";
        final String desc = Translator.optional(descKey);
        switch (item.getKey()) {
            case "Support":
                view.set(title, desc, null, SettingsIcons.support());
                view.getTitleView().setTextColor(0xFFFF5A5F);
                break;
            case "TeleVipGroup":         // description = the group link
                view.set(title, "t.me/example_group", null, SettingsIcons.logo());
                view.getTitleView().setTextColor(SettingsPalette.get().primary);
                break;
            case "Calendar": {            // trailing value = the active calendar
                int customCalendar = item.getCustomCalendar();
                String[] cals = calendarNames();
                // An out-of-range calendar index leaves the trailing value empty instead of
                // throwing.
                String value = (customCalendar >= 0 && customCalendar < cals.length) ? cals[customCalendar] : null;
                view.set(title, desc, value, null);
                break;
            }
            case "SettingsStyle":        // trailing = active style
                // pickedStyle() must be 0 or 1 here; anything else throws and bind only logs it.
                view.set(title, desc, styleNames()[SettingsPalette.pickedStyle()], SettingsIcons.style());
                break;
            case "SettingsTheme":        // trailing = active theme
                view.set(title, desc, themeNames()[SettingsPalette.pickedTheme()], SettingsIcons.theme());
                break;
            case "CheckForUpdatesNow":   // trailing = installed version
                // An embedded copy replaces the description; the installed version is the trailing
                // value either way.
                view.set(title, UpdateCheck.isEmbeddedCopy()
                        ? Translator.get("UpdateEmbeddedCopy") : desc,
                        UpdateCheck.installedVersion(), SettingsIcons.update());
                break;
            case "RestartApp":
                view.set(title, desc, null, SettingsIcons.restart());
                break;
            case "SettingsColorStyle":
                view.set(title, desc, colorStyleNames()[ColorStyles.picked()], SettingsIcons.colorStyle());
                break;
            case "Language": {
                // Trailing = the picked language's native name, or "same as app" when none is picked.
                final String preselected =
                        Translator.getPickedLanguage().isEmpty() ? Translator.get("LanguageSameAsApp")
                                : Translator.nativeName(Translator.getPickedLanguage());
                view.set(title, desc, preselected, SettingsIcons.language());
                break;
            }
            default:
                view.set(title, desc, null, null);
                break;
        }
    }

}
