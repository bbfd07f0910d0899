// Stand-in for the messenger client's per-account controller base (not the client).
package org.telegram.messenger;

public class BaseController {
    protected final int currentAccount;

    public BaseController(int account) {
        currentAccount = account;
    }

    public UserConfig getUserConfig() {
        return UserConfig.getInstance(currentAccount);
    }
}
