/*
 * Writes diagnostics to standard error: report adds an SLF4J prefix, and reportException prints
 * the message and then the stack trace.
 */
package android.support.v7;

public class ErrorReporter {

    public final static void reportException(String message, Throwable e) {
        System.err.println(message);
        System.err.println("Reported exception:");
        e.printStackTrace();
    }

    public final static void report(String message) {
        System.err.println("SLF4J: " + message);
    }
}
