/*
 * Declares an empty public class with no fields or methods.
 */
package android.support.v7;

public class UnusedPlaceholder {
}
