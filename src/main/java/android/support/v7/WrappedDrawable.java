/*
 * Wraps a drawable in the platform DrawableWrapper and marks it TintAwareDrawable.
 */
package android.support.v7;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

class WrappedDrawable extends DrawableWrapper implements TintAwareDrawable {
    WrappedDrawable(Drawable drawable) {
        super(drawable);
    }
}
