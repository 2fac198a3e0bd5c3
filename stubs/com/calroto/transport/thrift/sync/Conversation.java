package com.calroto.transport.thrift.sync;

/**
 * Stand-in for the messaging SDK's wire model of a conversation in a sync or policy answer, because the SDK can't be had here.
 */
public class Conversation {
}
