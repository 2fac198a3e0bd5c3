package com.calroto.sdk.changes;

import java.util.List;

/**
 * Stand-in for the messaging SDK's change event, because the messaging service can't be had here:
 * the changes told to the event listeners at once.
 */
public class LayerChangeEvent {
    private final List<LayerChange> changes;

    public LayerChangeEvent(List<LayerChange> changes) {
        this.changes = changes;
    }

    public List<LayerChange> getChanges() {
        return changes;
    }
}
