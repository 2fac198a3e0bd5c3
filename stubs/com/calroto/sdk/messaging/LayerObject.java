package com.calroto.sdk.messaging;

/**
 * Stand-in for the messaging SDK's stored object kinds, because the messaging service can't be had
 * here: a conversation or a message.
 */
public interface LayerObject {
    enum Type {
        CONVERSATION,
        MESSAGE
    }

    Type getType();
}
