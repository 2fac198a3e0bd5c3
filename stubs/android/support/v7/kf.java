// Stand-in for the image loader's transcoder (called by its short name kf), because that image library can't
// be had here. Picasso makes the view's drawable itself; the code only names the type.
package android.support.v7;

public interface kf<Z, R> {
}
