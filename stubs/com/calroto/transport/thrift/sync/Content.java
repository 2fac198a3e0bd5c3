package com.calroto.transport.thrift.sync;

/**
 * Stand-in for the messaging SDK's wire model of a content item (a message's body) of a sync answer, because the SDK can't be had here.
 */
public class Content {
}
