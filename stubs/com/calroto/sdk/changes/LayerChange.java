package com.calroto.sdk.changes;

import com.calroto.sdk.messaging.LayerObject;

/**
 * Stand-in for the messaging SDK's change of a stored object, because the messaging service can't
 * be had here.
 */
public class LayerChange {
    public enum Type {
        UPDATE,
        DELETE
    }

    private final LayerObject object;
    private final Type changeType;

    public LayerChange(LayerObject object, Type changeType) {
        this.object = object;
        this.changeType = changeType;
    }

    public LayerObject getObject() {
        return object;
    }

    public LayerObject.Type getObjectType() {
        return object.getType();
    }

    public Type getChangeType() {
        return changeType;
    }
}
