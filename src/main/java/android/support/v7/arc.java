package android.support.v7;

/**
 * Logger factory that always hands out the no-op logger. Its class is loaded by name.
 */
public class arc implements ILoggerFactory {
    @Override
    public Logger getLogger(String name) {
        // The name is ignored; every caller gets the same shared instance.
        return NopLogger.INSTANCE;
    }
}
