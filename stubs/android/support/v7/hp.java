// Stand-in for the image loader's model loader (called by its short name hp), because that image
// library can't be had here: the address (a Uri Picasso loads) of a model's data of type Y.
package android.support.v7;

import android.net.Uri;

public interface hp<T, Y> {
    Uri a(T model);
}
