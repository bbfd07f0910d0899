// Stand-in for the messenger client's forum topics (not the client): per account, the topics of
// each forum as the server last gave them.
package org.telegram.messenger;

import android.util.SparseArray;

import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TopicsController extends BaseController {
    static final TopicsController[] Instance = new TopicsController[UserConfig.MAX_ACCOUNT_COUNT];
    private final Map<Long, ArrayList<TLRPC.TL_forumTopic>> topics = new HashMap<>();

    private TopicsController(int account) {
        super(account);
    }

    public static synchronized TopicsController getInstance(int account) {
        if (Instance[account] == null) Instance[account] = new TopicsController(account);
        return Instance[account];
    }

    public ArrayList<TLRPC.TL_forumTopic> getTopics(long chatId) {
        return topics.get(chatId);
    }

    /** Takes the forum's topics as loaded from the server or the cache. */
    public void processTopics(long chatId, ArrayList<TLRPC.TL_forumTopic> newTopics, SparseArray<Object> messages,
                              boolean fromCache, int loadType, int totalCount) {
        topics.put(chatId, new ArrayList<>(newTopics));
    }
}
