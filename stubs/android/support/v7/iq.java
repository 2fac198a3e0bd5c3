// Stand-in for the image loader's bitmap transformation (called by its short name iq), because that
// image library can't be had here: a transformation (fm) of the loaded bitmap.
package android.support.v7;

import android.graphics.Bitmap;

public interface iq extends fm<Bitmap> {
}
