/*
 * Turns policy and sync thrift responses into one holder whose fields are set only by the two
 * static factories. A field stays null when its source is absent. fromSyncResponse wraps the
 * conversation, content, stream and streams in model types and passes metadata and contents
 * through. fromPolicyResponse fills only the conversation and timestamps, turning
 * epoch-millisecond longs into Dates.
 */
package com.calroto.transport.model;

import com.calroto.transport.thrift.sync.Content;
import com.calroto.transport.thrift.sync.Response;
import com.calroto.transport.thrift.sync.Stream;
import com.calroto.transport.thrift.sync.StreamMetadata;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SyncData {
    private ConversationInfo conversation;
    private ContentItem message;
    private StreamInfo stream;
    private List<StreamInfo> streams;
    private StreamMetadata metadata;
    private Map<String, Date> timestamps;
    private Set<Content> contents;

    public ConversationInfo getConversation() {
        return this.conversation;
    }

    public ContentItem getMessage() {
        return this.message;
    }

    public StreamInfo getStream() {
        return this.stream;
    }

    public List<StreamInfo> getStreams() {
        return this.streams;
    }

    public StreamMetadata getMetadata() {
        return this.metadata;
    }

    public Map<String, Date> getTimestamps() {
        return this.timestamps;
    }

    public Set<Content> getContents() {
        return this.contents;
    }

    /**
     * Follows the set's iteration order, and an empty set gives an empty list.
     */
    private static List<StreamInfo> toStreamInfoList(Set<Stream> streams) {
        List<StreamInfo> streamInfos = new ArrayList();
        for (Stream stream : streams) {
            streamInfos.add(new StreamInfo(stream));
        }
        return streamInfos;
    }

    /**
     * Each value becomes a Date in epoch milliseconds, so 1000L gives one second after the epoch.
     * A null value fails when it is unboxed.
     */
    private static Map<String, Date> toDateMap(Map<String, Long> timestamps) {
        Map<String, Date> dateMap = new HashMap();
        for (String key : timestamps.keySet()) {
            dateMap.put(key, new Date(timestamps.get(key).longValue()));
        }
        return dateMap;
    }

    /**
     * Every field apart from conversation and timestamps stays null.
     */
    public static SyncData fromPolicyResponse(com.calroto.transport.thrift.policy.Response policyResponse) {
        SyncData syncData = new SyncData();
        syncData.conversation = policyResponse.conversation == null ? null : ConversationInfo.from(policyResponse.conversation);
        syncData.timestamps = policyResponse.getTimestamps() == null ? null : toDateMap(policyResponse.getTimestamps());
        return syncData;
    }

    public static SyncData fromSyncResponse(Response syncResponse) {
        SyncData syncData = new SyncData();
        syncData.conversation = syncResponse.conversation == null ? null : ConversationInfo.from(syncResponse.conversation);
        syncData.message = syncResponse.content == null ? null : new ContentItem(syncResponse.content);
        syncData.stream = syncResponse.stream == null ? null : new StreamInfo(syncResponse.stream);
        syncData.streams = syncResponse.streams == null ? null : toStreamInfoList(syncResponse.streams);
        // Metadata and contents are stored as they come, with no null check or wrapping.
        syncData.metadata = syncResponse.metadata;
        syncData.contents = syncResponse.getContents();
        return syncData;
    }
}
