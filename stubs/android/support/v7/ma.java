// Stand-in for the image loader's target (called by its short name ma), because that image library
// can't be had here: the view a request loads into.
package android.support.v7;

import android.widget.ImageView;

public class ma<R> {
    private final ImageView view;

    ma(ImageView view) {
        this.view = view;
    }
}
