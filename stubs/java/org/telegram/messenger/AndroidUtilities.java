// Stand-in for the messenger client's utilities (not the client): the tablet check.
package org.telegram.messenger;

public class AndroidUtilities {
    /** A screen at least 600dp wide on its short side is a tablet's. */
    public static boolean isTabletInternal() {
        return ApplicationLoader.applicationContext.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
