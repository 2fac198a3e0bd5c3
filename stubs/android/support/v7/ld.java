// Stand-in for the image loader's load provider (called by its short name ld), because that image
// library can't be had here: a() the model loader.
package android.support.v7;

public interface ld<A, T, Z, R> {
    hp<A, T> a();
}
