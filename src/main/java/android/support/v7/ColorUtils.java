/*
 * Thin wrapper that resolves a colour resource id to its packed colour int through ContextCompat.
 */
package android.support.v7;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/**
 * Colour lookups for the screens.
 */
public class ColorUtils {

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
