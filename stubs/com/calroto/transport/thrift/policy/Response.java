package com.calroto.transport.thrift.policy;

import com.calroto.transport.thrift.sync.Conversation;

import java.util.Map;

/**
 * Stand-in for the messaging SDK's wire model of a policy answer, because the SDK can't be had
 * here: a conversation and named times in milliseconds since the epoch; a part it lacks is null.
 */
public class Response {
    public Conversation conversation;
    public Map<String, Long> timestamps;

    public Map<String, Long> getTimestamps() {
        return timestamps;
    }
}
