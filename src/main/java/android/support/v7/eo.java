/*
 * Fluent builder that fixes the base builder's type parameters to hk, jw and jh and returns itself
 * from its setters so calls can be chained. Each typed setter forwards to a superclass method and
 * returns this, and the overrides at the end route the base class's own setters into these typed
 * ones, so chaining through the base type still yields this builder. Bitmap transformations are
 * wrapped into kb objects before they are stored.
 */
package android.support.v7;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class eo<ModelType> extends eq<ModelType, hk, jw, jh> {
    eo(Context context, Class<ModelType> modelClass, ld<ModelType, hk, jw, jh> glide, es imageLoader, ku requestTracker, ko lifecycle) {
        super(context, modelClass, glide, jh.class, imageLoader, requestTracker, lifecycle);
        // Runs once the superclass is set up, so every new builder already holds a fresh lk
        // without the caller invoking c().
        c();
    }

    public eo<ModelType> a(iq... transformations) {
        // The cast to fm[] makes the call pick the fm<Bitmap> overload below, which wraps each
        // element before storing it.
        return a((fm[]) transformations);
    }

    public eo<ModelType> a() {
        return b(new fm[]{c.c()});
    }

    public eo<ModelType> b() {
        return b(new fm[]{c.d()});
    }

    public eo<ModelType> a(fm<Bitmap>... transformations) {
        // One kb per input in the same order, each pairing c.a() with that transformation; three
        // bitmap transformations give three kb, and an empty call passes an empty array on.
        kb[] drawableTransformations = new kb[transformations.length];
        for (int i = 0; i < transformations.length; i++) {
            drawableTransformations[i] = new kb(c.a(), transformations[i]);
        }
        return b(drawableTransformations);
    }

    public eo<ModelType> b(fm<jw>... transformations) {
        // Qualified with super because the c(fm[]) override below calls back into this method; an
        // unqualified call would loop between the two.
        super.c(transformations);
        return this;
    }

    public final eo<ModelType> c() {
        super.a(new lk());
        return this;
    }

    @Override
    void e() {
        // When the superclass calls e() or f(), the single-item transformation from b() or a()
        // respectively is applied.
        b();
    }

    @Override
    void f() {
        a();
    }

    public eo<ModelType> a(int resourceId) {
        super.d(resourceId);
        return this;
    }

    public eo<ModelType> b(int resourceId) {
        super.c(resourceId);
        return this;
    }

    public eo<ModelType> a(lh<? super ModelType, jh> requestListener) {
        super.b(requestListener);
        return this;
    }

    public eo<ModelType> a(fx cacheStrategy) {
        super.b(cacheStrategy);
        return this;
    }

    public eo<ModelType> a(boolean cacheable) {
        super.b(cacheable);
        return this;
    }

    public eo<ModelType> a(int width, int height) {
        super.b(width, height);
        return this;
    }

    public eo<ModelType> a(fh<hk> builder) {
        super.b(builder);
        return this;
    }

    public eo<ModelType> a(fi signature) {
        super.b(signature);
        return this;
    }

    public eo<ModelType> a(fk<hk, jw> transformation) {
        super.b(transformation);
        return this;
    }

    public eo<ModelType> a(ModelType model) {
        super.b(model);
        return this;
    }

    public eo<ModelType> d() {
        // super.g() is required because g() is overridden below to call d(), so a plain g() would
        // recurse; the result is cast back to this builder type.
        return (eo<ModelType>) super.g();
    }

    @Override
    public ma<jh> a(ImageView view) {
        return super.a(view);
    }

    // The base builder's setters are routed to the typed variants above so this builder type is returned.
    @Override
    public eq b(int width, int height) {
        return a(width, height);
    }

    @Override
    public eq b(fh builder) {
        return a(builder);
    }

    @Override
    public eq b(fi signature) {
        return a(signature);
    }

    @Override
    public eq b(fk transformation) {
        return a(transformation);
    }

    @Override
    public eq b(fx cacheStrategy) {
        return a(cacheStrategy);
    }

    @Override
    public eq b(lh requestListener) {
        return a(requestListener);
    }

    @Override
    public eq b(Object model) {
        return a((ModelType) model);
    }

    @Override
    public eq b(boolean cacheable) {
        return a(cacheable);
    }

    @Override
    public eq c(int resourceId) {
        return b(resourceId);
    }

    @Override
    public eq c(fm[] transformations) {
        return b(transformations);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Cloning goes through d(), so the copy comes from the base g() and is typed as this
        // builder.
        return d();
    }

    @Override
    public eq d(int resourceId) {
        return a(resourceId);
    }

    @Override
    public eq g() {
        return d();
    }
}
