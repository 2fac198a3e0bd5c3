/*
 * Tint contract for drawables: a single colour, a state-dependent ColorStateList, or the
 * PorterDuff blend mode to apply.
 */
package android.support.v7;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

public interface TintAwareDrawable {
    void setTint(int tint);

    void setTintList(ColorStateList tint);

    void setTintMode(PorterDuff.Mode tintMode);
}
