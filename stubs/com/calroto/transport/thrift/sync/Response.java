package com.calroto.transport.thrift.sync;

import java.util.Set;

/**
 * Stand-in for the messaging SDK's wire model of a sync answer, because the SDK can't be had here;
 * a part the answer lacks is null.
 */
public class Response {
    public Conversation conversation;
    public Content content;
    public Stream stream;
    public Set<Stream> streams;
    public StreamMetadata metadata;
    public Set<Content> contents;

    public Set<Content> getContents() {
        return contents;
    }
}
