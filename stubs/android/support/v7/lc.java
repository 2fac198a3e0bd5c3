// Stand-in for the image loader's fixed load provider (called by its short name lc), because that image
// library can't be had here. Picasso decodes and makes the drawable, so only the model loader is kept.
package android.support.v7;

public class lc<A, T, Z, R> implements ld<A, T, Z, R> {
    private final hp<A, T> modelLoader;

    lc(hp<A, T> modelLoader, kf<Z, R> transcoder, kz<T, Z> dataProvider) {
        this.modelLoader = modelLoader;
    }

    @Override
    public hp<A, T> a() {
        return modelLoader;
    }
}
