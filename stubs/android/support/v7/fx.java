// Stand-in for the image loader's disk cache strategy (called by its short name fx), because that image library can't
// be had here. Picasso and OkHttp keep the disk cache; the code only names the type.
package android.support.v7;

public class fx {
}
