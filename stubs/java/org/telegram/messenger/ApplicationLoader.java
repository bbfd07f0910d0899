// Stand-in for the messenger client's Application (not the client): keeps the context, starts the
// accounts' objects anew and signs in the first account.
package org.telegram.messenger;

import android.app.Application;
import android.content.Context;

import org.telegram.tgnet.ConnectionsManager;

import java.util.Arrays;

public class ApplicationLoader extends Application {
    public static volatile Context applicationContext;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = this;
        // A new Application stands for a new process: the accounts' objects start anew.
        for (Object[] instances : new Object[][]{UserConfig.Instance, MessagesController.Instance, MessagesStorage.Instance,
                NotificationCenter.Instance, NotificationsController.Instance, TopicsController.Instance,
                ConnectionsManager.instances()}) {
            Arrays.fill(instances, null);
        }
        LocaleController.instance = null;
        UserConfig.getInstance(0).signIn();
    }
}
