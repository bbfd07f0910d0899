/*
 * Wraps a host drawer-layout adapter object and reads its items list through XReflect, using the
 * field name AutomationResolver returns for the DrawerLayoutAdapter key.
 */
package com.my.televip.virtuals.Adapters;

import com.my.televip.obfuscate.AutomationResolver;
import com.my.televip.reflect.XReflect;

import java.util.ArrayList;

public class DrawerLayoutAdapter {

    private final Object drawerLayout;

    public DrawerLayoutAdapter(Object drawerLayout){
        this.drawerLayout = drawerLayout;
    }

    public ArrayList<?> getItems(){
        // A null field value passes the cast, but a value that is not an ArrayList throws
        // ClassCastException here.
        return ((ArrayList<?>) XReflect.getObjectField(drawerLayout, AutomationResolver.resolve("DrawerLayoutAdapter", "items", AutomationResolver.ResolverType.Field)));
    }

}
