// Stand-in for the image loader's decoder (called by its short name fk), because that image library can't
// be had here. Picasso decodes the data itself; the code only names the type.
package android.support.v7;

public interface fk<T, Z> {
}
