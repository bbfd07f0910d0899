// Stand-in for the messenger client's main screen (not the client): a title over the update bar and
// the open chat's message cells, and a side menu built from the DrawerLayoutAdapter's items over them.
package org.telegram.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.ChatMessageCell;
import org.telegram.ui.Adapters.DrawerLayoutAdapter;

import java.util.ArrayList;

public class LaunchActivity extends Activity {
    public DrawerLayoutAdapter drawerLayoutAdapter;
    public FrameLayout contentView;
    public LinearLayout sideMenu;
    /** The bar offering the client's pending update. */
    public IUpdateLayout updateLayout;
    /** The open chat's message cells. */
    public LinearLayout chat;
    private View scrim;

    private int dp(float value) {
        return (int) Math.ceil(getResources().getDisplayMetrics().density * value);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = new FrameLayout(this);
        contentView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));

        TextView title = new TextView(this);
        title.setText("Chats");
        title.setTextColor(Color.WHITE);
        title.setBackgroundColor(0xFF517DA2);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setPadding(dp(16), dp(14), dp(16), dp(14));
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(title);
        contentView.addView(column, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        chat = new LinearLayout(this);
        chat.setOrientation(LinearLayout.VERTICAL);
        updateLayout = new IUpdateLayout(this);
        updateLayout.view.setBackgroundColor(0xFF4CA44D);
        updateLayout.view.setTextColor(Color.WHITE);
        updateLayout.view.setGravity(Gravity.CENTER);
        column.addView(updateLayout.view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(44)));
        ScrollView chatScroll = new ScrollView(this);
        chatScroll.addView(chat);
        column.addView(chatScroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        // The scrim dims the content behind the open side menu; a tap on it closes the menu.
        scrim = new View(this);
        scrim.setBackgroundColor(0x66000000);
        scrim.setVisibility(View.GONE);
        scrim.setOnClickListener(v -> closeDrawer());
        contentView.addView(scrim, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        sideMenu = new LinearLayout(this);
        sideMenu.setOrientation(LinearLayout.VERTICAL);
        sideMenu.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        sideMenu.setElevation(dp(8));
        sideMenu.setVisibility(View.GONE);
        drawerLayoutAdapter = new DrawerLayoutAdapter(this);
        // Rows are built once from the adapter's items, so later changes to items never show here,
        // unlike the client's list-backed menu.
        for (DrawerLayoutAdapter.Item item : drawerLayoutAdapter.items) {
            TextView row = new TextView(this);
            row.setText(item.text);
            row.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.icon, 0, 0, 0);
            row.setCompoundDrawablePadding(dp(24));
            row.setPadding(dp(18), 0, dp(18), 0);
            row.setOnClickListener(v -> {
                closeDrawer();
                if (item.listener != null) item.listener.onClick(v);
            });
            sideMenu.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(48)));
        }
        contentView.addView(sideMenu, new FrameLayout.LayoutParams(dp(280), FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(contentView);
    }

    /** Shows the loaded messages of the dialog, each in its cell. */
    public void openChat(long dialogId) {
        // Fills cells on this same screen, where the client opens a separate chat screen; a dialog
        // with no entry leaves the list empty.
        chat.removeAllViews();
        ArrayList<MessageObject> messages = MessagesController.getInstance(UserConfig.selectedAccount).dialogMessage.get(dialogId);
        if (messages == null) return;
        for (MessageObject message : messages) {
            ChatMessageCell cell = new ChatMessageCell(this);
            cell.setMessageObject(message);
            chat.addView(cell);
        }
    }

    public void openDrawer() {
        scrim.setVisibility(View.VISIBLE);
        sideMenu.setVisibility(View.VISIBLE);
    }

    public void closeDrawer() {
        scrim.setVisibility(View.GONE);
        sideMenu.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Only closes the menu or falls back to the platform default, which finishes the activity;
        // the client's screen also steps back through its own screens first.
        if (sideMenu.getVisibility() == View.VISIBLE) closeDrawer();
        else super.onBackPressed();
    }
}
