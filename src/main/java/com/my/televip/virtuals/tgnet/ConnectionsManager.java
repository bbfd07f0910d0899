/*
 * Wraps a per-account host connections manager. getInstance fetches the host instance for an
 * account index through its static getInstance, and sendRequest forwards a request object and a
 * delegate to that instance reflectively.
 */
package com.my.televip.virtuals.tgnet;

import com.my.televip.Class.ClassLoad;
import com.my.televip.obfuscate.AutomationResolver;
import com.my.televip.reflect.XReflect;

public class ConnectionsManager {

    final Object connectionsManager;

    public ConnectionsManager(Object connectionsManager){
        this.connectionsManager = connectionsManager;
    }

    /**
     * Both arguments are passed unchanged, so the delegate should be a host-side object such as
     * the proxy returned by RequestDelegate.run.
     */
    public void sendRequest(Object req, Object requestDelegate){
        XReflect.callMethod(connectionsManager, AutomationResolver.resolve("ConnectionsManager", "sendRequest", AutomationResolver.ResolverType.Method), req, requestDelegate);
    }

    public static ConnectionsManager getInstance(int account) {
        return new ConnectionsManager(XReflect.callStaticMethod(ClassLoad.getClass("org.telegram.tgnet.ConnectionsManager"), AutomationResolver.resolve("ConnectionsManager", "getInstance", AutomationResolver.ResolverType.Method), account));
    }

}
