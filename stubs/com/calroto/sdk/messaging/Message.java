package com.calroto.sdk.messaging;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the messaging SDK's message, because the messaging service can't be had here: its
 * parts, and once sent its sender, time and read state.
 */
public class Message implements LayerObject {
    private final UUID id = UUID.randomUUID();
    private final List<MessagePart> parts;
    private Actor sender;
    private Date receivedAt;
    private boolean read;

    public Message(List<MessagePart> parts) {
        this.parts = new ArrayList<>(parts);
    }

    @Override
    public Type getType() {
        return Type.MESSAGE;
    }

    void sent(String userId) {
        sender = new Actor(userId);
        receivedAt = new Date();
    }

    Date getReceivedAt() {
        return receivedAt;
    }

    boolean isRead() {
        return read;
    }

    public UUID getId() {
        return id;
    }

    public Actor getSender() {
        return sender;
    }

    public List<MessagePart> getMessageParts() {
        return parts;
    }

    public void markAsRead() {
        read = true;
    }
}
