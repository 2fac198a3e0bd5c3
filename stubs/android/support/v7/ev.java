// Stand-in for the image loader's request manager (called by its short name ev), because that image
// library can't be had here. a(String) starts a request (ep) for an image address: a URL, or a file
// path.
package android.support.v7;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;

public class ev {
    /** The type of ep's options applier; the code only names it. */
    public interface c {
    }

    private static final hp<String, InputStream> addresses = new hp<String, InputStream>() {
        @Override
        public Uri a(String model) {
            if (model == null) {
                return null;
            }
            Uri uri = Uri.parse(model);
            return uri.getScheme() == null ? Uri.fromFile(new File(model)) : uri;
        }
    };
    private final Context context;
    private final es loader;

    ev(Context context, es loader) {
        this.context = context;
        this.loader = loader;
    }

    public ep<String> a(String model) {
        ep<String> request = new ep<>(String.class, addresses, null, context, loader, null, null, null);
        request.a(model);
        return request;
    }
}
