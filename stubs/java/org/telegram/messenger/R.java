// Stand-in for the messenger client's resource ids (not the client): its menu icons are the
// platform's own icons.
package org.telegram.messenger;

public final class R {
    public static final class drawable {
        public static final int msg_groups = android.R.drawable.ic_menu_add;
        public static final int msg_contacts = android.R.drawable.ic_menu_myplaces;
        public static final int msg_settings = android.R.drawable.ic_menu_preferences;
    }
}
