// Stand-in for the image loader's signature (called by its short name fi), because that image library can't
// be had here. Part of Picasso's cache key (its toString).
package android.support.v7;

public interface fi {
}
