// Stand-in for the image loader's request builder (called by its short name eq; eo and ep build on it),
// because that image library can't be had here. It keeps what it is told and into (a(ImageView)) hands
// the load on to Picasso: the model's address from the load provider's model loader, placeholder,
// error image, transformations (sized to the view, or to b(width, height)), fade, memory caching, the
// signature as Picasso's cache key, and the listener. Decoding and the disk cache are Picasso's.
package android.support.v7;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.RequestCreator;

public abstract class eq<ModelType, DataType, ResourceType, TranscodeType> implements Cloneable {
    final es c;
    private final ld<ModelType, DataType, ResourceType, TranscodeType> loadProvider;
    private ModelType model;
    private int placeholderId;
    private int errorId;
    private fm<ResourceType>[] transformations;
    private lk animation;
    private lh<? super ModelType, TranscodeType> listener;
    private fi signature;
    private boolean cacheable = true;
    private int width;
    private int height;

    eq(Context context, Class<ModelType> modelClass, ld<ModelType, DataType, ResourceType, TranscodeType> loadProvider,
       Class<TranscodeType> transcodeClass, es glide, ku requestTracker, ko lifecycle) {
        this.c = glide;
        this.loadProvider = loadProvider;
    }

    public eq<ModelType, DataType, ResourceType, TranscodeType> b(ModelType model) {
        this.model = model;
        return this;
    }

    /** Placeholder. */
    public eq<ModelType, DataType, ResourceType, TranscodeType> d(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    /** Error image. */
    public eq<ModelType, DataType, ResourceType, TranscodeType> c(int resourceId) {
        errorId = resourceId;
        return this;
    }

    public eq<ModelType, DataType, ResourceType, TranscodeType> c(fm<ResourceType>... transformations) {
        this.transformations = transformations;
        return this;
    }

    eq<ModelType, DataType, ResourceType, TranscodeType> a(lk animation) {
        this.animation = animation;
        return this;
    }

    public eq<ModelType, DataType, ResourceType, TranscodeType> b(lh<? super ModelType, TranscodeType> listener) {
        this.listener = listener;
        return this;
    }

    /** Picasso and OkHttp keep the disk cache their own way, so the strategy changes nothing here. */
    public eq<ModelType, DataType, ResourceType, TranscodeType> b(fx cacheStrategy) {
        return this;
    }

    public eq<ModelType, DataType, ResourceType, TranscodeType> b(boolean cacheable) {
        this.cacheable = cacheable;
        return this;
    }

    public eq<ModelType, DataType, ResourceType, TranscodeType> b(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /** Picasso decodes and encodes the data itself, so an encoder changes nothing here. */
    public eq<ModelType, DataType, ResourceType, TranscodeType> b(fh<DataType> encoder) {
        return this;
    }

    public eq<ModelType, DataType, ResourceType, TranscodeType> b(fi signature) {
        this.signature = signature;
        return this;
    }

    /** Picasso decodes the data itself, so a decoder changes nothing here. */
    public eq<ModelType, DataType, ResourceType, TranscodeType> b(fk<DataType, ResourceType> decoder) {
        return this;
    }

    @SuppressWarnings("unchecked")
    public eq<ModelType, DataType, ResourceType, TranscodeType> g() {
        try {
            return (eq<ModelType, DataType, ResourceType, TranscodeType>) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Fit centre, applied when no transformation is chosen and the view's scale type fits. */
    abstract void e();

    /** Centre crop, applied when no transformation is chosen and the view's scale type crops. */
    abstract void f();

    public ma<TranscodeType> a(ImageView view) {
        if (transformations == null) {
            switch (view.getScaleType()) {
                case CENTER_CROP:
                    f();
                    break;
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                    e();
                    break;
                default:
            }
        }
        hp<ModelType, DataType> loader = loadProvider == null ? null : loadProvider.a();
        Uri uri = loader == null ? null : loader.a(model);
        RequestCreator request = c.a().load(uri);
        if (placeholderId != 0) {
            request.placeholder(placeholderId);
        }
        if (errorId != 0) {
            request.error(errorId);
        }
        if (width > 0 && height > 0) {
            request.resize(width, height);
        } else if (transformations != null && transformations.length > 0) {
            request.fit();
        }
        if (transformations != null) {
            for (fm<ResourceType> transformation : transformations) {
                transformation.a(request);
            }
        }
        if (animation == null) {
            request.noFade();
        }
        if (!cacheable) {
            request.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
        }
        if (signature != null) {
            request.stableKey(uri + "#" + signature);
        }
        request.into(view, listener);
        return new ma<>(view);
    }
}
