/*
 * Checks the translator under Robolectric after launching the host example: texts for the English
 * and Arabic picks, arguments formatted into the pattern, and unknown keys falling back to the key
 * itself. It also checks that an empty pick leaves the text direction to the locale in
 * LocaleController.
 */
package com.my.televip.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.my.televip.HostExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.telegram.messenger.LocaleController;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TranslatorTest {

    @Test
    public void textsAreFormattedAndMissingKeysFallBack() throws Throwable {
        HostExample.launch();
        Translator.setPickedLanguage("en");
        assertEquals("Installed: 1.2", Translator.get("UpdateInstalled", "1.2"));
        // Without arguments the text stays a pattern for the caller's own format.
        assertEquals("Exported %d messages", Translator.get("BackupExported"));
        assertEquals("NoSuchKey", Translator.get("NoSuchKey"));
        // optional gives null where get falls back to the key, so a caller can tell a missing text
        // apart.
        assertNull(Translator.optional("NoSuchKey"));

        Translator.setPickedLanguage("ar");
        assertEquals("إلغاء", Translator.get("Cancel"));
        assertEquals("NoSuchKey", Translator.get("NoSuchKey"));
        assertEquals("العربية", Translator.nativeName("ar"));
    }

    @Test
    public void withNothingPickedTheClientsLocaleDecidesTheDirection() throws Throwable {
        HostExample.launch();
        Translator.setPickedLanguage("");
        LocaleController.getInstance().currentLocale = new Locale("ar");
        assertTrue(Translator.isRTL());
        boolean[] during = new boolean[1];
        // The flag is cleared first, so the true seen inside the callback can only come from
        // withTextDirection, and the false afterwards shows it was put back.
        LocaleController.isRTL = false;
        Translator.withTextDirection(() -> during[0] = LocaleController.isRTL);
        assertTrue(during[0]);
        assertFalse(LocaleController.isRTL);

        LocaleController.getInstance().currentLocale = Locale.FRENCH;
        assertFalse(Translator.isRTL());
        assertEquals("Cancel", Translator.get("Cancel"));
    }
}
