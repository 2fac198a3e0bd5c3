// Stand-in for the image loader's lifecycle (called by its short name ko), because that image library can't
// be had here. Picasso ends a view's request itself; the code only names the type.
package android.support.v7;

public class ko {
}
