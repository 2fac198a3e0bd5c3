package com.calroto.transport.model;

import com.calroto.transport.thrift.sync.Conversation;

/**
 * Stand-in for the messaging SDK's conversation model, because the SDK can't be had here: holds the
 * conversation of a sync or policy answer.
 */
public class ConversationInfo {
    private final Conversation conversation;

    private ConversationInfo(Conversation conversation) {
        this.conversation = conversation;
    }

    public static ConversationInfo from(Conversation conversation) {
        return new ConversationInfo(conversation);
    }
}
