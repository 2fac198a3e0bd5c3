// Stand-in for the image loader's image-or-video model loader (called by its short name hj), because
// that image library can't be had here: the stream loader's address, else the file descriptor loader's.
package android.support.v7;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.InputStream;

public class hj<A> implements hp<A, hk> {
    private final hp<A, InputStream> streamLoader;
    private final hp<A, ParcelFileDescriptor> fileDescriptorLoader;

    hj(hp<A, InputStream> streamLoader, hp<A, ParcelFileDescriptor> fileDescriptorLoader) {
        this.streamLoader = streamLoader;
        this.fileDescriptorLoader = fileDescriptorLoader;
    }

    @Override
    public Uri a(A model) {
        Uri uri = streamLoader == null ? null : streamLoader.a(model);
        return uri != null || fileDescriptorLoader == null ? uri : fileDescriptorLoader.a(model);
    }
}
