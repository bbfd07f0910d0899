/*
 * Fetches the host Utilities class's static stage queue and wraps it in a new DispatchQueue on
 * each call.
 */
package com.my.televip.virtuals.messenger;

import com.my.televip.Class.ClassLoad;
import com.my.televip.obfuscate.AutomationResolver;
import com.my.televip.reflect.XReflect;

public class Utilities {

    public static DispatchQueue getStageQueue(){
        return new DispatchQueue(XReflect.getStaticObjectField(ClassLoad.getClass("org.telegram.messenger.Utilities"), AutomationResolver.resolve("Utilities", "stageQueue", AutomationResolver.ResolverType.Field)));
    }
}
