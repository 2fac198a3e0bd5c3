// Stand-in for the image loader's encoder (called by its short name fh), because that image library can't
// be had here. Picasso encodes the data itself; the code only names the type.
package android.support.v7;

public interface fh<T> {
}
