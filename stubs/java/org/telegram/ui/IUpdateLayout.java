// Stand-in for the messenger client's update bar (not the client): offers the pending update; a
// tap downloads it, and once downloaded installs it.
package org.telegram.ui;

import android.app.Activity;
import android.widget.TextView;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.SharedConfig;

public class IUpdateLayout {
    public final TextView view;
    private final Activity activity;

    public IUpdateLayout(Activity activity) {
        this.activity = activity;
        view = new TextView(activity);
        view.setOnClickListener(v -> {
            if (SharedConfig.pendingAppUpdate == null) return;
            if (FileLoader.getPathToAttach(SharedConfig.pendingAppUpdate.document).exists()) {
                ((ApplicationLoader) activity.getApplication()).openApkInstall(activity, SharedConfig.pendingAppUpdate.document);
            } else {
                FileLoader.getInstance(0).loadFile(SharedConfig.pendingAppUpdate.document, "update", 1, 1);
            }
            updateAppUpdateViews(0, true);
        });
        updateAppUpdateViews(0, false);
    }

    /** Shows the bar while an update is offered: "Update" before the download, "Install" after. */
    public void updateAppUpdateViews(int account, boolean animated) {
        if (SharedConfig.pendingAppUpdate == null) {
            view.setVisibility(android.view.View.GONE);
            return;
        }
        view.setVisibility(android.view.View.VISIBLE);
        boolean loaded = FileLoader.getPathToAttach(SharedConfig.pendingAppUpdate.document).exists();
        view.setText((loaded ? "Install " : "Update to ") + SharedConfig.pendingAppUpdate.version);
    }
}
