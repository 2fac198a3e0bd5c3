package com.calroto.sdk.messaging;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.changes.LayerChange;
import com.calroto.sdk.listeners.LayerTypingIndicatorListener.TypingIndicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * Stand-in for the messaging SDK's conversation, because the messaging service can't be had here:
 * its participants (user ids), metadata and messages, kept in the client that made it. Every change
 * is told to the client's event listeners as an UPDATE.
 */
public class Conversation implements LayerObject {
    public enum Property {
        LAST_MESSAGE_RECEIVED_AT,
        CREATED_AT,
        PARTICIPANTS
    }

    private final LayerClient client;
    private final List<String> participants = new ArrayList<>();
    private final Metadata metadata = new Metadata();
    private final List<Message> messages = new ArrayList<>();
    private final Date createdAt = new Date();

    public Conversation(LayerClient client, List<String> participants) {
        this.client = client;
        this.participants.addAll(participants);
    }

    @Override
    public Type getType() {
        return Type.CONVERSATION;
    }

    /** The value a query sorts or selects by; participants as a set, so their order does not count. */
    public Object get(Property property) {
        switch (property) {
            case CREATED_AT:
                return createdAt;
            case PARTICIPANTS:
                return new HashSet<>(participants);
            default:
                return messages.isEmpty() ? null : messages.get(messages.size() - 1).getReceivedAt();
        }
    }

    public List<String> getParticipants() {
        return participants;
    }

    public void addParticipants(List<String> userIds) {
        for (String userId : userIds) {
            if (!participants.contains(userId)) {
                participants.add(userId);
            }
        }
        client.changed(this, LayerChange.Type.UPDATE);
    }

    public Metadata getMetadata() {
        return metadata;
    }

    /** Merges the values in, or with merge false replaces all metadata with them. */
    public void putMetadata(Metadata values, boolean merge) {
        if (!merge) {
            metadata.clear();
        }
        metadata.putAll(values);
        client.changed(this, LayerChange.Type.UPDATE);
    }

    /** Messages not yet marked read, other than the signed-in user's own. */
    public Integer getTotalUnreadMessageCount() {
        int count = 0;
        for (Message message : messages) {
            if (!message.isRead() && !message.getSender().getUserId().equals(client.getAuthenticatedUserId())) {
                count++;
            }
        }
        return count;
    }

    /** Sends the message from the signed-in user. */
    public void send(Message message) {
        message.sent(client.getAuthenticatedUserId());
        messages.add(message);
        client.changed(this, LayerChange.Type.UPDATE);
    }

    public void send(TypingIndicator indicator) {
        client.typing(this, indicator);
    }

    public void delete(LayerClient.DeletionMode mode) {
        client.remove(this);
    }

    public List<Message> messages() {
        return new ArrayList<>(messages);
    }
}
