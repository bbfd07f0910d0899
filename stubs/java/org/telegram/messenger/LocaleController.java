// Stand-in for the messenger client's locale (not the client): the current locale and the
// right-to-left flag the client lays its screens out by.
package org.telegram.messenger;

import java.util.Locale;

public class LocaleController {
    public static boolean isRTL;
    private static LocaleController instance;

    public Locale currentLocale = Locale.getDefault();

    public static synchronized LocaleController getInstance() {
        if (instance == null) instance = new LocaleController();
        return instance;
    }
}
