package com.calroto.sdk.messaging;

import java.nio.charset.Charset;

/**
 * Stand-in for the messaging SDK's message part, because the messaging service can't be had here:
 * a text as UTF-8 bytes.
 */
public class MessagePart {
    private final byte[] data;

    public MessagePart(String text) {
        this.data = text.getBytes(Charset.forName("UTF-8"));
    }

    public byte[] getData() {
        return data;
    }
}
