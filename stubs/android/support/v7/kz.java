// Stand-in for the image loader's data load provider (called by its short name kz), because that image library can't
// be had here. Picasso decodes and caches the data itself; the code only names the type.
package android.support.v7;

public interface kz<T, Z> {
}
