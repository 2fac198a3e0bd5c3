// Stand-in for the image loader's request listener (called by its short name lh), because that image
// library can't be had here: Picasso tells it whether the image loaded.
package android.support.v7;

import com.squareup.picasso.Callback;

public interface lh<T, R> extends Callback {
}
