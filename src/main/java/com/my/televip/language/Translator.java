package com.my.televip.language;

import com.my.televip.Configs.ConfigPreferences;
import com.my.televip.logging.Logger;
import com.my.televip.virtuals.messenger.LocaleController;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The module's strings in English and Arabic, read from the language's properties file beside this
 * class. The picked language wins; with none picked, the client's current locale decides.
 */
public final class Translator {

    /**
     * These are also the only client languages followed. Any other client language falls back to
     * English.
     */
    public static final String[] PICKER_LANGUAGES = {"en", "ar"};
    /** One group: its header key, then its languages. */
    public static final String[][] PICKER_GROUPS = {{"LanguagesAvailable", "en", "ar"}};

    private static final String PICKED = "TranslatorLanguage";
    private static final Map<String, Properties> texts = new ConcurrentHashMap<>();

    private Translator() {}

    /** The text of the key, formatted with the arguments; English, then the key, when missing. */
    public static String get(String key, Object... args) {
        // A key missing from both files gives the key itself, unformatted.
        String text = optional(key);
        if (text == null) return key;
        // Without arguments the text is used as it is, so a literal % needs no escaping.
        return args.length == 0 ? text : String.format(text, args);
    }

    /** The text of the key, English when the active language lacks it, or null. */
    public static String optional(String key) {
        String text = texts(language()).getProperty(key);
        // English fills in single missing keys, not only missing files.
        return text != null ? text : texts("en").getProperty(key);
    }

    /** The language's name in itself, e.g. "العربية" for "ar". */
    public static String nativeName(String code) {
        Locale locale = new Locale(code);
        String name = locale.getDisplayLanguage(locale);
        return name.isEmpty() ? code : name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }

    /** The picked language's code, "" for the same as the client. */
    public static String getPickedLanguage() {
        // Empty and unset both mean following the client.
        String picked = ConfigPreferences.getString(PICKED);
        return picked == null ? "" : picked;
    }

    public static void setPickedLanguage(String code) {
        ConfigPreferences.putString(PICKED, code);
    }

    public static boolean isRTL() {
        return "ar".equals(language());
    }

    /** Runs with the client's RTL flag set to this language's direction, then restores the flag. */
    public static void withTextDirection(Runnable run) {
        boolean before;
        // If the client's flag cannot be read or set, run still goes ahead and nothing is
        // restored.
        try {
            before = LocaleController.isRTL();
            LocaleController.setRTL(isRTL());
        } catch (Throwable e) {
            Logger.e(e);
            run.run();
            return;
        }
        try {
            run.run();
        } finally {
            // Restored even when run throws.
            LocaleController.setRTL(before);
        }
    }

    static String language() {
        String picked = getPickedLanguage();
        // A picked code is used as stored, without being checked against the picker list.
        if (!picked.isEmpty()) return picked;
        String client;
        try {
            client = new LocaleController().getCurrentLocale().getLanguage();
        } catch (Throwable e) {
            // The device locale stands in when the client's LocaleController fails.
            client = Locale.getDefault().getLanguage();
        }
        return Arrays.asList(PICKER_LANGUAGES).contains(client) ? client : "en";
    }

    private static Properties texts(String language) {
        // Cached per language, as an empty set when the file is absent or unreadable. It is not
        // read again until the process restarts.
        return texts.computeIfAbsent(language, code -> {
            Properties properties = new Properties();
            // A relative name, so the file sits in this class's package. It is read as UTF-8,
            // which Properties.load on a raw stream would not do.
            try (InputStream in = Translator.class.getResourceAsStream(code + ".properties")) {
                if (in != null) properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (Throwable e) {
                Logger.e(e);
            }
            return properties;
        });
    }
}
