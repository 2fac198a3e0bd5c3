package com.calroto.sdk.messaging;

/**
 * Stand-in for the messaging SDK's message sender, because the messaging service can't be had here.
 */
public class Actor {
    private final String userId;

    Actor(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
