// Stand-in for the messenger client's Application (not the client): keeps the context and signs in
// the first account.
package org.telegram.messenger;

import android.app.Application;
import android.content.Context;

public class ApplicationLoader extends Application {
    public static volatile Context applicationContext;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = this;
        UserConfig.getInstance(0).signIn();
    }
}
