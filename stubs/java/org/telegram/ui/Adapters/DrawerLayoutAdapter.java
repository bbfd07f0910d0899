// Stand-in for the messenger client's side menu adapter (not the client): the menu's items, built
// by resetItems; a tap on an item runs its listener.
package org.telegram.ui.Adapters;

import android.content.Context;
import android.view.View;

import org.telegram.messenger.R;

import java.util.ArrayList;

public class DrawerLayoutAdapter {
    private final Context mContext;
    public final ArrayList<Item> items = new ArrayList<>();

    public DrawerLayoutAdapter(Context context) {
        mContext = context;
        resetItems();
    }

    private void resetItems() {
        items.clear();
        items.add(new Item(2, "New Group", R.drawable.msg_groups));
        items.add(new Item(6, "Contacts", R.drawable.msg_contacts));
        items.add(new Item(8, "Settings", R.drawable.msg_settings));
    }

    public static class Item {
        public final int id;
        public final CharSequence text;
        public final int icon;
        public View.OnClickListener listener;

        public Item(int id, CharSequence text, int icon) {
            this.id = id;
            this.text = text;
            this.icon = icon;
        }

        public Item onClick(View.OnClickListener listener) {
            this.listener = listener;
            return this;
        }
    }
}
