package android.support.v7;

import com.squareup.okhttp.Cache;

import java.io.File;

/**
 * Stand-in for the messaging SDK's response cache (called by its short name), because the SDK can't
 * be had here; it hands on to OkHttp 2.5's Cache.
 */
public class vm {
    final Cache cache;

    public vm(File directory, long maxSize) {
        this.cache = new Cache(directory, maxSize);
    }
}
