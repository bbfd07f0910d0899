package com.my.televip;

import com.my.televip.Class.ClassLoad;

public final class ClientChecker {
    private ClientChecker() {}

    /** True when the client's TLRPC is not found under its source name. */
    public static boolean isTgnetObfuscated() {
        // The lookup does not initialise the class, so this check runs none of the client's code.
        return ClassLoad.getClass("org.telegram.tgnet.TLRPC") == null;
    }
}
