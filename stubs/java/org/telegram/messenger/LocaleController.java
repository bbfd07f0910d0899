// Stand-in for the messenger client's locale (not the client): the current locale and the
// right-to-left flag the client lays its screens out by, and its short number format.
package org.telegram.messenger;

import java.util.Locale;

public class LocaleController {
    public static boolean isRTL;
    static LocaleController instance;

    public Locale currentLocale = Locale.getDefault();

    /** The number shortened to thousands or millions with one decimal, e.g. 1234 as "1.2K"; rounded[0] gets the shown value. */
    public static String formatShortNumber(int number, int[] rounded) {
        int unit = number >= 1_000_000 ? 1_000_000 : number >= 1_000 ? 1_000 : 1;
        int tenths = number / (unit / 10 == 0 ? 1 : unit / 10);
        if (rounded != null && rounded.length > 0) rounded[0] = unit == 1 ? number : tenths * (unit / 10);
        if (unit == 1) return Integer.toString(number);
        return (tenths / 10) + (tenths % 10 == 0 ? "" : "." + tenths % 10) + (unit == 1_000 ? "K" : "M");
    }

    public static synchronized LocaleController getInstance() {
        if (instance == null) instance = new LocaleController();
        return instance;
    }
}
