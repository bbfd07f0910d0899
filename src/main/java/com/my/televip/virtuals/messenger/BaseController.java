/*
 * Wraps a host controller object and calls its resolved user-config getter, wrapping each result
 * in a new UserConfig on every call.
 */
package com.my.televip.virtuals.messenger;

import com.my.televip.obfuscate.AutomationResolver;
import com.my.televip.reflect.XReflect;

public class BaseController {

    Object baseController;

    public BaseController(Object baseController){
        this.baseController = baseController;
    }

    public UserConfig getUserConfig(){
        return new UserConfig(XReflect.callMethod(baseController, AutomationResolver.resolve("BaseController", "getUserConfig", AutomationResolver.ResolverType.Method)));
    }

}
