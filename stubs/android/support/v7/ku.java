// Stand-in for the image loader's request tracker (called by its short name ku), because that image library can't
// be had here. Picasso tracks its requests itself; the code only names the type.
package android.support.v7;

public class ku {
}
