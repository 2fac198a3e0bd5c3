/*
 * Appends every requested logger name, duplicates included, to a list that getMessages exposes
 * live, and always returns the shared NopLogger.
 */
package android.support.v7;

import java.util.ArrayList;
import java.util.List;

public class RecordingLoggerFactory implements ILoggerFactory {
    final List messages = new ArrayList();

    @Override
    public Logger getLogger(String name) {
        messages.add(name);
        return NopLogger.INSTANCE;
    }

    public List getMessages() {
        return messages;
    }

}
