package com.calroto.sdk.query;

import com.calroto.sdk.messaging.Conversation;

import java.util.Collection;
import java.util.HashSet;

/**
 * Stand-in for the messaging SDK's query predicate, because the messaging service can't be had
 * here: a conversation property equal to a value (a collection counts as a set).
 */
public class Predicate {
    public enum Operator {
        EQUAL_TO
    }

    private final Conversation.Property property;
    private final Object value;

    public Predicate(Conversation.Property property, Operator operator, Object value) {
        this.property = property;
        this.value = value instanceof Collection ? new HashSet<>((Collection<?>) value) : value;
    }

    boolean matches(Conversation conversation) {
        Object actual = conversation.get(property);
        return actual == null ? value == null : actual.equals(value);
    }
}
