package com.calroto.transport.thrift.sync;

/**
 * Stand-in for the messaging SDK's wire model of a stream's metadata in a sync answer, because the SDK can't be had here.
 */
public class StreamMetadata {
}
