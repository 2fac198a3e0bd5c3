package com.calroto.sdk.messaging;

/**
 * Stand-in for the messaging SDK's send options, because the messaging service can't be had here:
 * keeps the push notification text (no push is sent here).
 */
public class MessageOptions {
    private String pushNotificationMessage;

    public MessageOptions pushNotificationMessage(String text) {
        this.pushNotificationMessage = text;
        return this;
    }
}
