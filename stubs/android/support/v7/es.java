// Stand-in for the image loader's entry point (called by its short name es), because that image
// library can't be had here. a(Activity) gives a request manager (ev) for the activity; the loading
// is handed on to Picasso (a()), which also decodes the image and makes the view's drawable, so there
// is no transcoder or data provider to give (both null).
package android.support.v7;

import android.app.Activity;
import android.content.Context;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class es {
    private final Context context;

    private es(Context context) {
        this.context = context;
    }

    public static ev a(Activity activity) {
        return new ev(activity, new es(activity.getApplicationContext()));
    }

    /** The Picasso that loads the images. */
    Picasso a() {
        return Picasso.with(context);
    }

    <Z, R> kf<Z, R> a(Class<Z> decodedClass, Class<R> transcodedClass) {
        return null;
    }

    <T, Z> kz<T, Z> b(Class<T> dataClass, Class<Z> decodedClass) {
        return null;
    }

    /** Centre crop: the image fills the target size and is cut to it. */
    fm<jw> c() {
        return new fm<jw>() {
            @Override
            public void a(RequestCreator request) {
                request.centerCrop();
            }
        };
    }

    /** Fit centre: the whole image fits inside the target size. */
    fm<jw> d() {
        return new fm<jw>() {
            @Override
            public void a(RequestCreator request) {
                request.centerInside();
            }
        };
    }
}
