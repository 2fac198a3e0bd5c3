/*
 * Minimal logger contract: an implementation only has to report its name.
 */
package android.support.v7;

public interface Logger {
    String getName();
}
