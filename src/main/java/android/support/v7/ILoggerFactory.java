/*
 * Contract that returns the Logger for a given name string.
 */
package android.support.v7;

public interface ILoggerFactory {
    Logger getLogger(String name);
}
