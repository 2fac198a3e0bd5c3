/*
 * Builder subclass whose constructor builds its load path from a stream loader and a
 * ParcelFileDescriptor loader before handing it to the superclass. The static helper joins those
 * loaders with a transcoder and a source encoder taken from the imageLoader into one lc; the
 * constructor then keeps both loaders and the listener in final fields.
 */
package android.support.v7;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import java.io.InputStream;

public class ep<ModelType> extends eo<ModelType> {
    private final hp<ModelType, InputStream> g;
    private final hp<ModelType, ParcelFileDescriptor> h;
    private final ev.c i;

    /**
     * Static because it is called inside the super(...) arguments, before any instance field
     * exists.
     */
    private static <A, Z, R> lc<A, hk, Z, R> a(es imageLoader,
                                                                                  hp<A, InputStream> streamLoader, hp<A, ParcelFileDescriptor> fileDescriptorLoader, Class<Z> decodedClass, Class<R> transcodedClass, kf<Z, R> treq) {
        lc result = null;
        // With both loaders null no lc is built and null is returned, which the constructor passes
        // straight to the superclass.
        if (streamLoader != null || fileDescriptorLoader != null) {
            // An explicit transcoder wins; the constructor passes null, so there the transcoder
            // always comes from imageLoader.a(jw.class, jh.class).
            kf<Z, R> transcoder = treq != null ? treq : imageLoader.a(decodedClass, transcodedClass);
            kz<hk, Z> sourceEncoder = imageLoader.b(hk.class, decodedClass);
            hj loadProvider =
                    new hj<>(streamLoader, fileDescriptorLoader);
            result = new lc<A, hk, Z, R>(loadProvider, transcoder,
                    sourceEncoder);
        }
        return result;
    }

    ep(Class<ModelType> modelClass, hp<ModelType, InputStream> streamLoader,
                                                                                     hp<ModelType, ParcelFileDescriptor> fileDescriptorLoader, Context context,
                                                                                     es imageLoader, ku requestTracker, ko lifecycle, ev.c
                                                                                             requestListener) {
        super(context, modelClass,
                a(imageLoader, streamLoader, fileDescriptorLoader, jw.class, jh.class, null),
                imageLoader, requestTracker, lifecycle);
        this.g = streamLoader;
        this.h = fileDescriptorLoader;
        this.i = requestListener;
    }
}
