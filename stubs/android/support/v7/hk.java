// Stand-in for the image loader's image-or-video data (called by its short name hk), because that image library can't
// be had here. Picasso fetches the data itself; the code only names the type.
package android.support.v7;

public class hk {
}
