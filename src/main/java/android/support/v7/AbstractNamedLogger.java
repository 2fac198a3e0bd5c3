package android.support.v7;

import java.io.Serializable;

/**
 * Serializable, so the name field is part of the serialized form.
 */
abstract class AbstractNamedLogger implements Logger, Serializable {

	protected String name;

    /**
     * Return the name of this {@link Logger} instance.
     * 
     * @return name of this logger instance
     */
    public String getName() {
        // Null until a subclass assigns name.
        return name;
    }
    
}
