// Stand-in for the messenger client's Application (not the client): keeps the context, starts the
// accounts' objects anew, signs in the first account, and opens a downloaded update for installing.
package org.telegram.messenger;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import org.telegram.tgnet.ConnectionsManager;

import org.telegram.tgnet.TLRPC;

import java.io.File;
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

    /** Opens the downloaded update for installing; false when it is not downloaded. */
    public boolean openApkInstall(Activity activity, TLRPC.Document document) {
        File apk = FileLoader.getPathToAttach(document);
        return apk.exists() && AndroidUtilities.openForView(apk, apk.getName(), "application/vnd.android.package-archive", activity, null, false);
    }
}
