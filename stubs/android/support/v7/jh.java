// Stand-in for the image loader's image drawable (called by its short name jh), because that image library can't
// be had here. Picasso makes the view's drawable; the code only names the type.
package android.support.v7;

public class jh {
}
