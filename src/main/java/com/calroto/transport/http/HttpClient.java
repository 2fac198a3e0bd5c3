/*
 * Sends HTTP requests through one OkHttpClient that is built lazily, on behalf of an AuthSession.
 * connect() must run first, because every request path throws "Not connected" until the client
 * exists. executeOn builds each request from the app headers, the session token and the caller's
 * headers. Synchronous calls go through executeWithRetry, which rebuilds the session interceptor
 * and retries once after an SSLException. They also go through handleResponse, which passes a 401
 * challenge, or the headers of any other response, back to the session. Async variants enqueue the
 * same kind of call with a caller Callback and skip both the retry and handleResponse.
 */
package com.calroto.transport.http;

import android.support.v7.yd;

import com.squareup.okhttp.Authenticator;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import com.calroto.common.concurrent.NamedThreadPoolExecutor;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;

public class HttpClient {
    public enum HttpMethod {
        GET,
        PATCH,
        PUT,
        POST,
        DELETE
    }

    private final int threadCount;
    protected ExecutorService executor;
    protected com.calroto.transport.model.AppInfo appInfo;
    protected Authenticator authenticator;
    protected OkHttpClient connection;
    protected HostnameVerifier hostnameVerifier;
    protected AuthSession session;

    /**
     * Stored so that connect() can apply it to a client built later, and also applied at once when
     * a client already exists.
     */
    public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        this.hostnameVerifier = hostnameVerifier;
        if (connection != null) {
            connection.setHostnameVerifier(hostnameVerifier);
        }
    }

    public HttpClient(com.calroto.transport.model.AppInfo appInfo, int authThreadCount, ExecutorService executor, AuthSession session) {
        this.appInfo = appInfo;
        // One more than authThreadCount, e.g. 2 gives 3, and used for the default executor and
        // both Dispatcher limits.
        this.threadCount = authThreadCount + 1;
        // A null executor gets a default pool with threadCount threads, which the Dispatcher also
        // uses.
        this.executor = executor == null ? new NamedThreadPoolExecutor("Transport", this.threadCount, 10000L, TimeUnit.MILLISECONDS) : executor;
        this.session = session;
    }

    public void setAuthenticator(Authenticator authenticator) {
        this.authenticator = authenticator;
    }

    /**
     * The first call builds the client from the session's current handle. Later calls only swap
     * the interceptor, so the pool, dispatcher and timeouts are kept.
     */
    public void connect() throws IOException {
        obtainConnection(session.getSession());
        if (connection != null && hostnameVerifier != null) {
            connection.setHostnameVerifier(hostnameVerifier);
        }
    }

    /**
     * Closes the pooled connections but keeps the client, so later requests still pass the "Not
     * connected" check and open new sockets.
     */
    public void disconnect() {
        if (connection != null && connection.getConnectionPool() != null) {
            connection.getConnectionPool().evictAll();
        }
    }

    /**
     * Returns null before connect(), otherwise the number of connections in the pool.
     */
    public Integer getActiveCount() {
        if (connection == null || connection.getConnectionPool() == null) {
            return null;
        }
        return Integer.valueOf(connection.getConnectionPool().getConnectionCount());
    }

    /**
     * Synchronized so that concurrent connect and SSL retries cannot build two clients. The
     * session interceptor always sits at index 0, because the else branch replaces that slot with
     * one bound to the new handle.
     */
    protected synchronized OkHttpClient obtainConnection(SessionHandle sessionHandle) throws IOException {
        SessionInterceptor interceptor = new SessionInterceptor(sessionHandle);
        if (this.connection == null) {
            Dispatcher dispatcher = new Dispatcher(this.executor);
            dispatcher.setMaxRequests(this.threadCount);
            dispatcher.setMaxRequestsPerHost(this.threadCount);
            // The authenticator is read here only, so setAuthenticator after the first connect
            // does not reach this connection.
            ConnectionPool connectionPool = new ConnectionPool(1, 60000L);
            // Offers SPDY/3 and HTTP/1.1, with no response cache.
            OkHttpClient connection = new OkHttpClient().setDispatcher(dispatcher).setConnectionPool(connectionPool).setAuthenticator(this.authenticator).setProtocols(Arrays.asList(new Protocol[]{Protocol.SPDY_3, Protocol.HTTP_1_1})).setCache(null);
            connection.interceptors().add(interceptor);
            // Connect and read each time out after 20 seconds.
            connection.setConnectTimeout(20000L, TimeUnit.MILLISECONDS);
            connection.setReadTimeout(20000L, TimeUnit.MILLISECONDS);
            this.connection = connection;
        } else {
            this.connection.interceptors().set(0, interceptor);
        }
        return this.connection;
    }

    public Response fetch(URL endpoint, String path, Map<String, List<String>> headers) throws IOException {
        // A GET passes WWW-Authenticate challenges to the session by default, while post, patch
        // and delete go through execute with authenticateToken false.
        return fetch(endpoint, path, headers, true);
    }

    public Response fetch(URL endpoint, String path, Map<String, List<String>> headers, boolean authenticateToken) throws IOException {
        return execute(endpoint, HttpMethod.GET, path, headers, null, authenticateToken);
    }

    public Response post(URL url, String path, Map<String, List<String>> headers, RequestBody body) throws IOException {
        return execute(url, HttpMethod.POST, path, headers, body);
    }

    public Response patch(URL url, String path, Map<String, List<String>> headers, RequestBody body) throws IOException {
        return execute(url, HttpMethod.PATCH, path, headers, body);
    }

    public Response delete(URL url, String path, Map<String, List<String>> headers, RequestBody body) throws IOException {
        return execute(url, HttpMethod.DELETE, path, headers, body);
    }

    /**
     * The returned Call is already enqueued, and its response does not go through handleResponse.
     */
    public Call fetchAsync(URL endpoint, String path, Map<String, List<String>> headers, Callback response) throws IOException {
        return executeAsync(endpoint, HttpMethod.GET, path, headers, null, null, response);
    }

    public Call postAsync(URL url, String path, Map<String, List<String>> headers, RequestBody body, Callback response) throws IOException {
        return executeAsync(url, HttpMethod.POST, path, headers, body, null, response);
    }

    /**
     * Returns a Call that has not yet run on the shared client, so the caller decides whether to
     * execute or enqueue it.
     */
    public Call execute(URL host, HttpMethod method, String path, Map<String, List<String>> headers, RequestBody body, yd progressListener) throws IOException {
        return executeOn(host, method, path, headers, body, progressListener, this.connection);
    }

    public Call executeOn(URL host, HttpMethod method, String path, Map<String, List<String>> headers, RequestBody body, yd progressListener, OkHttpClient connection) throws IOException {
        if (connection == null) {
            throw new IllegalStateException("Not connected");
        }
        URL url = com.calroto.transport.util.UrlUtils.resolve(host, path);
        // App headers come first, then the token, then the caller's headers. Because addHeader
        // appends, a repeated name adds a value instead of replacing one.
        Request.Builder requestBuilder = this.appInfo.applyHeaders(new Request.Builder()).method(method.name(), body).url(url);
        // The token is read for each request, so a token changed by authenticate() applies from
        // the next request on.
        String token = this.session.getToken();
        if (token != null) {
            requestBuilder.addHeader("Authorization", token);
        }
        // headers must not be null, because addHeaders iterates over it directly.
        addHeaders(requestBuilder, headers);
        // A body is wrapped for progress only when both a listener and a body exist, and setting
        // the method again swaps in the wrapped body.
        if (progressListener != null && body != null) {
            requestBuilder.method(method.name(), new ProgressRequestBody(body, progressListener));
        }
        return connection.newCall(requestBuilder.build());
    }

    public Call executeAsync(URL host, HttpMethod method, String path, Map<String, List<String>> headers, RequestBody body, yd progressListener, Callback responseCallback) throws IOException {
        Call call = execute(host, method, path, headers, body, progressListener);
        call.enqueue(responseCallback);
        return call;
    }

    public Call executeNoTimeout(URL host, HttpMethod method, String path, Map<String, List<String>> headers, RequestBody body, yd progressListener, Callback responseCallback) throws IOException {
        if (this.connection == null) {
            throw new IllegalStateException("Not connected");
        }
        // Only the clone's connect timeout is cleared, with 0 meaning no limit, so the shared
        // client keeps its 20-second values.
        OkHttpClient noTimeoutConnection = this.connection.clone();
        noTimeoutConnection.setConnectTimeout(0L, TimeUnit.MILLISECONDS);
        Call call = executeOn(host, method, path, headers, body, progressListener, noTimeoutConnection);
        call.enqueue(responseCallback);
        return call;
    }

    public Response execute(URL endpoint, HttpMethod method, String path, Map<String, List<String>> headers, RequestBody body) throws IOException {
        // Allows one retry and never forwards auth challenges.
        return executeWithRetry(endpoint, method, path, headers, body, 1, false);
    }

    public Response execute(URL endpoint, HttpMethod method, String path, Map<String, List<String>> headers, RequestBody body, boolean authenticateToken) throws IOException {
        return executeWithRetry(endpoint, method, path, headers, body, 1, authenticateToken);
    }

    /**
     * Recurses through shouldRetry. With retries=1, a first SSLException refreshes the session and
     * returns 0, and a second attempt runs. Another SSLException on that attempt reaches
     * shouldRetry(0), which rethrows it. Any other IOException is rethrown at once.
     */
    private Response executeWithRetry(URL endpoint, HttpMethod method, String path, Map<String, List<String>> headers, RequestBody body, int retries, boolean authenticateToken) throws IOException {
        Call call = null;
        Response response = null;
        try {
            call = execute(endpoint, method, path, headers, body, null);
            response = call.execute();
            return handleResponse(response, authenticateToken);
        } catch (IOException e) {
            // The failed response's body is closed and the call cancelled before retrying. A
            // close error is only printed, so the original exception still decides the retry.
            if (response != null) {
                try {
                    response.body().close();
                } catch (Exception re) {
                    re.printStackTrace();
                }
            }
            if (call != null) {
                call.cancel();
            }
            return executeWithRetry(endpoint, method, path, headers, body, shouldRetry(retries, e), authenticateToken);
        }
    }

    /**
     * Either rethrows the exception or returns the lowered count. It has a side effect: it rebinds
     * the client's interceptor to a refreshed session handle.
     */
    public int shouldRetry(int retriesRemaining, IOException exception) throws IOException {
        if (retriesRemaining <= 0) {
            throw exception;
        } else if (exception instanceof SSLException) {
            obtainConnection(this.session.getRefreshedSession());
            return retriesRemaining - 1;
        } else {
            throw exception;
        }
    }

    public static boolean hasAuthChallenge(Response response) {
        if (response.header("WWW-Authenticate") != null) {
            return true;
        }
        return false;
    }

    /**
     * A 401 without a challenge, or with authenticateToken false, is returned untouched. On any
     * 401 the session does not get the response headers.
     */
    public Response handleResponse(Response response, boolean authenticateToken) {
        if (response.code() == 401) {
            if (hasAuthChallenge(response) && authenticateToken) {
                this.session.authenticate(response.header("WWW-Authenticate"));
            }
        } else {
            this.session.setCallback(response.headers());
        }
        return response;
    }

    /**
     * Each value in a list becomes its own header line, and an empty list adds nothing.
     */
    private void addHeaders(Request.Builder requestBuilder, Map<String, List<String>> headers) {
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            for (String value : entry.getValue()) {
                requestBuilder.addHeader(entry.getKey(), value);
            }
        }
    }
}
