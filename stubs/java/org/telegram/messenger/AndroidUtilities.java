// Stand-in for the messenger client's utilities (not the client): the tablet check and opening
// a file for view.
package org.telegram.messenger;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class AndroidUtilities {
    /** Hands the file to an app that shows or installs it. */
    public static boolean openForView(File file, String fileName, String mimeType, Activity activity, Object resourcesProvider, boolean restrict) {
        // Hands over a plain file URI, unlike the client, which passes a content URI.
        activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), mimeType));
        return true;
    }

    /** A screen at least 600dp wide on its short side is a tablet's. */
    public static boolean isTabletInternal() {
        return ApplicationLoader.applicationContext.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
