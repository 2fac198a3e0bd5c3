package android.support.v7;

import com.squareup.okhttp.Headers;

/**
 * Stand-in for the messaging SDK's answer headers (called by its short name), because the SDK can't
 * be had here; it hands on to OkHttp 2.5's Headers.
 */
public class xx {
    private final Headers headers;

    xx(Headers headers) {
        this.headers = headers;
    }

    /** The last value of the header, or null. */
    public String a(String name) {
        return headers.get(name);
    }
}
