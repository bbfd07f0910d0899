// Stand-in for the messenger client's server updates (not the client): the two deletion updates.
package org.telegram.tgnet.tl;

import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;

public class TL_update {

    /** Messages deleted from a private chat or a basic group. */
    public static class TL_updateDeleteMessages extends TLRPC.Update {
        public ArrayList<Integer> messages = new ArrayList<>();
    }

    /** Messages deleted from a channel or supergroup. */
    public static class TL_updateDeleteChannelMessages extends TLRPC.Update {
        public long channel_id;
        public ArrayList<Integer> messages = new ArrayList<>();
    }
}
