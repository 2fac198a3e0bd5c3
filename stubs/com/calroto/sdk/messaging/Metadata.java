package com.calroto.sdk.messaging;

import java.util.HashMap;

/**
 * Stand-in for the messaging SDK's conversation metadata, because the messaging service can't be
 * had here: named values kept with a conversation.
 */
public class Metadata extends HashMap<String, Object> {
    public static Metadata newInstance() {
        return new Metadata();
    }
}
