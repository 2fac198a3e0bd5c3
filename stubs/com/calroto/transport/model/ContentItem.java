package com.calroto.transport.model;

import com.calroto.transport.thrift.sync.Content;

/**
 * Stand-in for the messaging SDK's message content model, because the SDK can't be had here: holds
 * the content of a sync answer.
 */
public class ContentItem {
    private final Content content;

    public ContentItem(Content content) {
        this.content = content;
    }
}
