package android.support.v7;

import com.squareup.okhttp.Dispatcher;

import java.util.concurrent.ExecutorService;

/**
 * Stand-in for the messaging SDK's call dispatcher (called by its short name), because the SDK
 * can't be had here; it hands on to OkHttp 2.5's Dispatcher.
 */
public class xv {
    final Dispatcher dispatcher;

    public xv(ExecutorService executor) {
        this.dispatcher = new Dispatcher(executor);
    }

    /** Most calls running at once. */
    public void a(int max) {
        dispatcher.setMaxRequests(max);
    }

    /** Most calls running at once to one host. */
    public void b(int max) {
        dispatcher.setMaxRequestsPerHost(max);
    }
}
