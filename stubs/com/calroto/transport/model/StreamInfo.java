package com.calroto.transport.model;

import com.calroto.transport.thrift.sync.Stream;

/**
 * Stand-in for the messaging SDK's stream model, because the SDK can't be had here: holds a stream
 * of a sync answer.
 */
public class StreamInfo {
    private final Stream stream;

    public StreamInfo(Stream stream) {
        this.stream = stream;
    }
}
