/*
 * Checks how SyncData is built from the two thrift answers: fromSyncResponse carries over the
 * conversation, content, stream, streams, metadata and contents of a sync Response, and
 * fromPolicyResponse takes the conversation and read timestamps of a policy Response. A second
 * test builds from empty responses to show that parts an answer lacks come out as null, with no
 * exception.
 */
package com.calroto.transport.model;

import com.calroto.transport.thrift.sync.Content;
import com.calroto.transport.thrift.sync.Conversation;
import com.calroto.transport.thrift.sync.Response;
import com.calroto.transport.thrift.sync.Stream;
import com.calroto.transport.thrift.sync.StreamMetadata;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import static org.junit.Assert.*;

public class SyncDataTest {
    @Test
    public void buildsFromSyncAndPolicyAnswers() {
        Response sync = new Response();
        sync.conversation = new Conversation();
        sync.content = new Content();
        sync.stream = new Stream();
        sync.streams = new HashSet<>(Arrays.asList(new Stream(), new Stream()));
        sync.metadata = new StreamMetadata();
        // contents holds the same Content object as content, so the message and the contents both
        // come from one object.
        sync.contents = Collections.singleton(sync.content);
        SyncData data = SyncData.fromSyncResponse(sync);
        assertNotNull(data.getConversation());
        assertNotNull(data.getMessage());
        assertNotNull(data.getStream());
        assertEquals(2, data.getStreams().size());
        // assertSame requires the same instance, so metadata and contents are passed through
        // without being copied.
        assertSame(sync.metadata, data.getMetadata());
        assertSame(sync.contents, data.getContents());

        com.calroto.transport.thrift.policy.Response policy = new com.calroto.transport.thrift.policy.Response();
        policy.conversation = new Conversation();
        policy.timestamps = Collections.singletonMap("read", 1000L);
        data = SyncData.fromPolicyResponse(policy);
        assertNotNull(data.getConversation());
        // Policy timestamps arrive as epoch milliseconds and come out as Dates, so 1000L becomes
        // new Date(1000L).
        assertEquals(new Date(1000L), data.getTimestamps().get("read"));
        // A policy answer has no message part, so getMessage stays null.
        assertNull(data.getMessage());
    }

    @Test
    public void partsAnAnswerLacksStayNull() {
        // A response with no fields set leaves every getter null instead of throwing.
        SyncData data = SyncData.fromSyncResponse(new Response());
        assertNull(data.getConversation());
        assertNull(data.getMessage());
        assertNull(data.getStreams());
        assertNull(SyncData.fromPolicyResponse(new com.calroto.transport.thrift.policy.Response()).getConversation());
    }
}
