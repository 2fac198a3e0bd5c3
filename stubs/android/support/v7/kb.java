// Stand-in for the image loader's drawable transformation made from a bitmap one (called by its short
// name kb), because that image library can't be had here. Picasso (the first argument) transforms the
// bitmap before it makes the drawable, so the bitmap transformation applies as it is.
package android.support.v7;

import android.graphics.Bitmap;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class kb implements fm<jw> {
    private final fm<Bitmap> transformation;

    kb(Picasso picasso, fm<Bitmap> transformation) {
        this.transformation = transformation;
    }

    @Override
    public void a(RequestCreator request) {
        transformation.a(request);
    }
}
