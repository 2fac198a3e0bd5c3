package com.calroto.sdk.listeners;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.messaging.Conversation;

/**
 * Stand-in for the messaging SDK's typing listener, because the messaging service can't be had
 * here: told when a user starts or stops typing in a conversation.
 */
public interface LayerTypingIndicatorListener {
    enum TypingIndicator {
        STARTED,
        FINISHED
    }

    void onTypingIndicator(LayerClient client, Conversation conversation, String userId, TypingIndicator indicator);
}
