package android.support.v7;

import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

/**
 * Stand-in for the messaging SDK's HTTP answer (called by its short name), because the SDK can't be
 * had here; it hands on to an OkHttp 2.5 Response.
 */
public class yg {
    private final Response response;

    yg(Response response) {
        this.response = response;
    }

    /** The last value of the header, or null. */
    public String a(String name) {
        return response.header(name);
    }

    /** Status code. */
    public int c() {
        return response.code();
    }

    public xx e() {
        return new xx(response.headers());
    }

    public ResponseBody f() {
        return response.body();
    }
}
