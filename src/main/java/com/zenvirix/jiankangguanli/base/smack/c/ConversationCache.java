/*
 * Holds one process-wide conversation list, created lazily on the first getInstance call.
 */
package com.zenvirix.jiankangguanli.base.smack.c;

import com.veltabex.lib.imsmacklib.message.HMConversation;

import java.util.ArrayList;
import java.util.List;

public class ConversationCache {

    private static class InstanceHolder {
        static ConversationCache instance = new ConversationCache();
    }

    private List<HMConversation> conversations = new ArrayList<>();

    public static ConversationCache getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Null is ignored and keeps the old contents; otherwise the list is replaced by the given
     * elements.
     */
    public void setConversations(List<HMConversation> c) {
        if (c != null) {
            conversations.clear();
            conversations.addAll(c);
        }
    }
}
