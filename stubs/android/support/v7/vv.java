package android.support.v7;

import com.squareup.okhttp.ConnectionPool;

/**
 * Stand-in for the messaging SDK's connection pool settings (called by its short name), because the
 * SDK can't be had here; it hands on to OkHttp 2.5's ConnectionPool and keeps the authenticator
 * the client uses with it.
 */
public class vv {
    final ConnectionPool pool;
    final vu authenticator;

    public vv(int maxIdleConnections, long keepAliveMillis, vu authenticator) {
        this.pool = new ConnectionPool(maxIdleConnections, keepAliveMillis);
        this.authenticator = authenticator;
    }

    /** Open connections. */
    public int c() {
        return pool.getConnectionCount();
    }

    /** Closes the idle connections. */
    public void d() {
        pool.evictAll();
    }
}
