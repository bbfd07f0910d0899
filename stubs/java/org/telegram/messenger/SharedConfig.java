// Stand-in for the messenger client's shared settings (not the client): the update it offers.
package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

public class SharedConfig {
    public static TLRPC.TL_help_appUpdate pendingAppUpdate;
}
