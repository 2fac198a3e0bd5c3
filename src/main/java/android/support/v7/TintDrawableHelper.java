/*
 * Static helpers that forward tint settings and inflation to a Drawable, applying tint only to
 * TintAwareDrawable instances and wrapping other drawables once.
 */
package android.support.v7;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class TintDrawableHelper {

    /**
     * Any other drawable, and null, is silently ignored; the two setters below behave the same
     * way.
     */
    public static void setTint(Drawable drawable, int tint) {
        if (drawable instanceof TintAwareDrawable) {
            ((TintAwareDrawable) drawable).setTint(tint);
        }
    }

    public static void setTintList(Drawable drawable, ColorStateList tintList) {
        if (drawable instanceof TintAwareDrawable) {
            ((TintAwareDrawable) drawable).setTintList(tintList);
        }
    }

    public static void setTintMode(Drawable drawable, PorterDuff.Mode tintMode) {
        if (drawable instanceof TintAwareDrawable) {
            ((TintAwareDrawable) drawable).setTintMode(tintMode);
        }
    }

    /**
     * Returns the argument itself when it is already a WrappedDrawable, so repeated calls never
     * nest wrappers; null is handed to a new wrapper.
     */
    public static Drawable wrap(Drawable drawable) {
        if (!(drawable instanceof WrappedDrawable)) {
            drawable = new WrappedDrawable(drawable);
        }
        return drawable;
    }

    /**
     * The theme argument is not passed on; inflation uses the three-argument Drawable.inflate,
     * which takes no theme.
     */
    public static void inflate(Drawable drawable, Resources r, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme) throws IOException, XmlPullParserException {
        drawable.inflate(r, parser, attrs);
    }

}
