package android.support.v7;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;

/**
 * Stand-in for the messaging SDK's HTTP client (called by its short name), because the SDK can't be
 * had here; it hands on to OkHttp 2.5's OkHttpClient.
 */
public class yb {
    private OkHttpClient client = new OkHttpClient();
    private Interceptor sessionInterceptor;
    private vv pool;

    /** Sets the one session interceptor, replacing the one set before. */
    public yb a(Interceptor interceptor) {
        client.interceptors().remove(sessionInterceptor);
        client.interceptors().add(interceptor);
        sessionInterceptor = interceptor;
        return this;
    }

    public yb a(xv dispatcher) {
        client.setDispatcher(dispatcher.dispatcher);
        return this;
    }

    /** Takes the pool and the authenticator that answers 401s. */
    public yb a(vv pool) {
        this.pool = pool;
        client.setConnectionPool(pool.pool);
        client.setAuthenticator(pool.authenticator);
        return this;
    }

    public yb a(List<yc> protocols) {
        List<Protocol> list = new ArrayList<>();
        for (yc protocol : protocols) {
            list.add(Protocol.valueOf(protocol.name()));
        }
        client.setProtocols(list);
        return this;
    }

    public yb a(vm cache) {
        client.setCache(cache == null ? null : cache.cache);
        return this;
    }

    /** Connect timeout. */
    public void a(long timeout, TimeUnit unit) {
        client.setConnectTimeout(timeout, unit);
    }

    /** Read timeout. */
    public void b(long timeout, TimeUnit unit) {
        client.setReadTimeout(timeout, unit);
    }

    public void a(HostnameVerifier verifier) {
        client.setHostnameVerifier(verifier);
    }

    public vv m() {
        return pool;
    }

    /** A copy with the same settings, pool and dispatcher, to be changed on its own. */
    public yb w() {
        yb copy = new yb();
        copy.client = client.clone();
        copy.sessionInterceptor = sessionInterceptor;
        copy.pool = pool;
        return copy;
    }

    public vo a(ye request) {
        return new vo(client.newCall(request.request));
    }
}
