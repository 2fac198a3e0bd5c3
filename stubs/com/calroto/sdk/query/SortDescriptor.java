package com.calroto.sdk.query;

import com.calroto.sdk.messaging.Conversation;

import java.util.Comparator;

/**
 * Stand-in for the messaging SDK's sort order, because the messaging service can't be had here:
 * conversations by a property, largest first; a missing value (no message yet) comes last.
 */
public class SortDescriptor implements Comparator<Conversation> {
    public enum Order {
        DESCENDING
    }

    private final Conversation.Property property;

    public SortDescriptor(Conversation.Property property, Order order) {
        this.property = property;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int compare(Conversation left, Conversation right) {
        Comparable<Object> a = (Comparable<Object>) left.get(property);
        Comparable<Object> b = (Comparable<Object>) right.get(property);
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? 1 : -1;
        }
        return b.compareTo(a);
    }
}
