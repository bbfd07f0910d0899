/*
 * Reads the host LocaleController class. Each wrapper instance fetches the host instance through
 * the static getInstance when it is constructed and reads its current locale from that instance,
 * while the static methods read and write the host class's RTL flag directly.
 */
package com.my.televip.virtuals.messenger;

import com.my.televip.Class.ClassLoad;
import com.my.televip.obfuscate.AutomationResolver;
import com.my.televip.reflect.XReflect;

import java.util.Locale;

public class LocaleController {
    /**
     * This initializer runs for every new LocaleController(), so each wrapper repeats the
     * reflective getInstance call.
     */
    Object localeController = XReflect.callStaticMethod(ClassLoad.getClass("org.telegram.messenger.LocaleController"),
            AutomationResolver.resolve("LocaleController", "getInstance", AutomationResolver.ResolverType.Method));

    public Locale getCurrentLocale(){
        return (Locale) XReflect.getObjectField(localeController, AutomationResolver.resolve("LocaleController", "currentLocale", AutomationResolver.ResolverType.Field));
    }

    public static boolean isRTL(){
        return XReflect.getStaticBooleanField(ClassLoad.getClass("org.telegram.messenger.LocaleController"), AutomationResolver.resolve("LocaleController", "isRTL", AutomationResolver.ResolverType.Field));
    }

    public static void setRTL(boolean rtl){
        // Writes the host's static field, so the new value is seen by all host code that reads it,
        // not only by this wrapper.
        XReflect.setStaticBooleanField(ClassLoad.getClass("org.telegram.messenger.LocaleController"), AutomationResolver.resolve("LocaleController", "isRTL", AutomationResolver.ResolverType.Field), rtl);
    }

}
