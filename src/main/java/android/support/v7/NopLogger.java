/*
 * Shared logger instance that always reports the fixed name NOP instead of a stored name.
 */
package android.support.v7;

public class NopLogger extends AbstractLogger {
	
    public static final NopLogger INSTANCE = new NopLogger();

    protected NopLogger() {
    }
    
    @Override
    public String getName() {
        return "NOP";
    }
}
