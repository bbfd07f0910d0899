// Stand-in for the messenger client's accounts (not the client): each account keeps its signed-in
// user id in the app's preferences; account 0 is signed in on start.
package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;

public class UserConfig {
    public static final int MAX_ACCOUNT_COUNT = 4;
    public static int selectedAccount;
    public static final UserConfig[] Instance = new UserConfig[MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    private UserConfig(int account) {
        currentAccount = account;
    }

    public static synchronized UserConfig getInstance(int account) {
        if (Instance[account] == null) Instance[account] = new UserConfig(account);
        return Instance[account];
    }

    private SharedPreferences preferences() {
        return ApplicationLoader.applicationContext.getSharedPreferences("userconfig" + currentAccount, Context.MODE_PRIVATE);
    }

    /** Signs the account in as the user whose id it kept, or as a new user 1000000 + account. */
    public void signIn() {
        if (getClientUserId() == 0) preferences().edit().putLong("clientUserId", 1_000_000L + currentAccount).apply();
    }

    public long getClientUserId() {
        return preferences().getLong("clientUserId", 0);
    }
}
