// Stand-in for the image loader's transformation (called by its short name fm), because that image
// library can't be had here: it applies itself to the Picasso request that loads the image.
package android.support.v7;

import com.squareup.picasso.RequestCreator;

public interface fm<T> {
    void a(RequestCreator request);
}
