package android.support.v7;

import com.squareup.okhttp.Call;

import java.io.IOException;

/**
 * Stand-in for the messaging SDK's HTTP call (called by its short name), because the SDK can't be
 * had here; it hands on to an OkHttp 2.5 Call.
 */
public class vo {
    private final Call call;

    vo(Call call) {
        this.call = call;
    }

    /** Runs the call and waits for the answer. */
    public yg a() throws IOException {
        return new yg(call.execute());
    }

    /** Cancels the call. */
    public void b() {
        call.cancel();
    }

    /** Runs the call on the dispatcher and hands the answer to the callback. */
    public void a(vp callback) {
        call.enqueue(callback);
    }
}
