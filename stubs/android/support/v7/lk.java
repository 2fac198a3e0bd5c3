// Stand-in for the image loader's cross-fade (called by its short name lk), because that image library
// can't be had here: a request given one fades the image in (Picasso's fade); one without shows it at once.
package android.support.v7;

public class lk {
}
