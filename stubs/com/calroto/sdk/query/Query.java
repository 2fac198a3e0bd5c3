package com.calroto.sdk.query;

import com.calroto.sdk.messaging.Conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the messaging SDK's query, because the messaging service can't be had here: the
 * objects of a type that match the predicate, in the sort order.
 */
public class Query<T> {
    public enum ResultType {
        OBJECTS
    }

    private final Class<T> type;
    private final Predicate predicate;
    private final SortDescriptor sortDescriptor;

    private Query(Class<T> type, Predicate predicate, SortDescriptor sortDescriptor) {
        this.type = type;
        this.predicate = predicate;
        this.sortDescriptor = sortDescriptor;
    }

    public static <T> Builder<T> builder(Class<T> type) {
        return new Builder<>(type);
    }

    public Class<T> getType() {
        return type;
    }

    public List<Conversation> select(List<Conversation> conversations) {
        List<Conversation> result = new ArrayList<>();
        for (Conversation conversation : conversations) {
            if (predicate == null || predicate.matches(conversation)) {
                result.add(conversation);
            }
        }
        if (sortDescriptor != null) {
            Collections.sort(result, sortDescriptor);
        }
        return result;
    }

    public static class Builder<T> {
        private final Class<T> type;
        private Predicate predicate;
        private SortDescriptor sortDescriptor;

        private Builder(Class<T> type) {
            this.type = type;
        }

        public Builder<T> predicate(Predicate predicate) {
            this.predicate = predicate;
            return this;
        }

        public Builder<T> sortDescriptor(SortDescriptor sortDescriptor) {
            this.sortDescriptor = sortDescriptor;
            return this;
        }

        public Query<T> build() {
            return new Query<>(type, predicate, sortDescriptor);
        }
    }
}
