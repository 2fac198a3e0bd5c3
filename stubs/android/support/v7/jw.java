// Stand-in for the image loader's decoded image (called by its short name jw), because that image library can't
// be had here. Picasso holds it; the code only names the type.
package android.support.v7;

public class jw {
}
