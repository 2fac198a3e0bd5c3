/*
 * Empty abstract base for Logger: it adds no members, so concrete subclasses must implement
 * getName().
 */
package android.support.v7;

public abstract class AbstractLogger implements Logger {
}
