package com.calroto.transport.http;

import android.support.v7.vm;
import android.support.v7.vo;
import android.support.v7.vp;
import android.support.v7.vu;
import android.support.v7.vv;
import android.support.v7.xv;
import android.support.v7.yb;
import android.support.v7.yc;
import android.support.v7.yd;
import android.support.v7.ye;
import android.support.v7.yf;
import android.support.v7.yg;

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
    protected vu authenticator;
    protected yb connection;
    protected HostnameVerifier hostnameVerifier;
    protected AuthSession session;

    public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        this.hostnameVerifier = hostnameVerifier;
        // Before connect() there is no connection; connect() applies the stored verifier once it
        // builds one.
        if (connection != null) {
            connection.a(hostnameVerifier);
        }
    }

    public HttpClient(com.calroto.transport.model.AppInfo appInfo, int authThreadCount, ExecutorService executor, AuthSession session) {
        this.appInfo = appInfo;
        // One more than authThreadCount, e.g. 2 gives 3, and used for the default executor and
        // both xv limits.
        this.threadCount = authThreadCount + 1;
        // A null executor gets a default pool named "Transport", sized by threadCount.
        this.executor = executor == null ? new NamedThreadPoolExecutor("Transport", this.threadCount, 10000L, TimeUnit.MILLISECONDS) : executor;
        this.session = session;
    }

    public void setAuthenticator(vu authenticator) {
        this.authenticator = authenticator;
    }

    public void connect() throws IOException {
        obtainConnection(session.getSession());
        // The verifier goes on after obtainConnection because a newly built connection is created
        // without it.
        if (connection != null && hostnameVerifier != null) {
            connection.a(hostnameVerifier);
        }
    }

    public void disconnect() {
        if (connection != null && connection.m() != null) {
            connection.m().d();
        }
    }

    public Integer getActiveCount() {
        if (connection == null || connection.m() == null) {
            return null;
        }
        return Integer.valueOf(connection.m().c());
    }

    /**
     * Only the first call builds the connection; later calls, such as the refresh after an
     * SSLException, only swap in an interceptor for the new session handle. Synchronization keeps
     * concurrent callers from building two.
     */
    protected synchronized yb obtainConnection(SessionHandle sessionHandle) throws IOException {
        SessionInterceptor interceptor = new SessionInterceptor(sessionHandle);
        if (this.connection == null) {
            xv lthPool = new xv(this.executor);
            lthPool.a(this.threadCount);
            lthPool.b(this.threadCount);
            // The authenticator is read here only, so setAuthenticator after the first connect
            // does not reach this cache policy.
            vv cachePolicy = new vv(1, 60000L, this.authenticator);
            yb connection = new yb().a(interceptor).a(lthPool).a(cachePolicy).a(Arrays.asList(new yc[]{yc.SPDY_3, yc.HTTP_1_1})).a((vm) null);
            connection.a(20000L, TimeUnit.MILLISECONDS);
            connection.b(20000L, TimeUnit.MILLISECONDS);
            this.connection = connection;
        } else {
            this.connection.a(interceptor);
        }
        return this.connection;
    }

    /**
     * Only GET via fetch answers a 401 challenge by default; post, patch and delete pass false.
     */
    public yg fetch(URL endpoint, String path, Map<String, List<String>> headers) throws IOException {
        return fetch(endpoint, path, headers, true);
    }

    public yg fetch(URL endpoint, String path, Map<String, List<String>> headers, boolean authenticateToken) throws IOException {
        return execute(endpoint, HttpMethod.GET, path, headers, null, authenticateToken);
    }

    public yg post(URL url, String path, Map<String, List<String>> headers, yf body) throws IOException {
        return execute(url, HttpMethod.POST, path, headers, body);
    }

    public yg patch(URL url, String path, Map<String, List<String>> headers, yf body) throws IOException {
        return execute(url, HttpMethod.PATCH, path, headers, body);
    }

    public yg delete(URL url, String path, Map<String, List<String>> headers, yf body) throws IOException {
        return execute(url, HttpMethod.DELETE, path, headers, body);
    }

    /**
     * Async calls skip handleResponse and executeWithRetry, so they get no challenge handling or
     * SSL retry.
     */
    public vo fetchAsync(URL endpoint, String path, Map<String, List<String>> headers, vp response) throws IOException {
        return executeAsync(endpoint, HttpMethod.GET, path, headers, null, null, response);
    }

    public vo postAsync(URL url, String path, Map<String, List<String>> headers, yf body, vp response) throws IOException {
        return executeAsync(url, HttpMethod.POST, path, headers, body, null, response);
    }

    public vo execute(URL host, HttpMethod method, String path, Map<String, List<String>> headers, yf body, yd progressListener) throws IOException {
        return executeOn(host, method, path, headers, body, progressListener, this.connection);
    }

    public vo executeOn(URL host, HttpMethod method, String path, Map<String, List<String>> headers, yf body, yd progressListener, yb connection) throws IOException {
        // Calls made before connect() fail here with IllegalStateException.
        if (connection == null) {
            throw new IllegalStateException("Not connected");
        }
        URL url = com.calroto.transport.util.UrlUtils.resolve(host, path);
        ye.a requestBuilder = this.appInfo.applyHeaders(new ye.a()).a(method.name(), body).a(url);
        // The token is read per request, so one renewed by the session is used from the next call
        // on.
        String token = this.session.getToken();
        if (token != null) {
            requestBuilder.b("Authorization", token);
        }
        // Caller headers come after the app and Authorization headers. Each value of a list is
        // added separately, so an empty list adds nothing.
        addHeaders(requestBuilder, headers);
        if (progressListener != null) {
            requestBuilder.a(progressListener);
        }
        return connection.a(requestBuilder.b());
    }

    public vo executeAsync(URL host, HttpMethod method, String path, Map<String, List<String>> headers, yf body, yd progressListener, vp responseCallback) throws IOException {
        vo call = execute(host, method, path, headers, body, progressListener);
        call.a(responseCallback);
        return call;
    }

    public vo executeNoTimeout(URL host, HttpMethod method, String path, Map<String, List<String>> headers, yf body, yd progressListener, vp responseCallback) throws IOException {
        if (this.connection == null) {
            throw new IllegalStateException("Not connected");
        }
        // This object gets 0 ms where obtainConnection gives the shared connection 20000 ms.
        yb noTimeoutConnection = this.connection.w();
        noTimeoutConnection.a(0L, TimeUnit.MILLISECONDS);
        vo call = executeOn(host, method, path, headers, body, progressListener, noTimeoutConnection);
        call.a(responseCallback);
        return call;
    }

    public yg execute(URL endpoint, HttpMethod method, String path, Map<String, List<String>> headers, yf body) throws IOException {
        return executeWithRetry(endpoint, method, path, headers, body, 1, false);
    }

    public yg execute(URL endpoint, HttpMethod method, String path, Map<String, List<String>> headers, yf body, boolean authenticateToken) throws IOException {
        return executeWithRetry(endpoint, method, path, headers, body, 1, authenticateToken);
    }

    /**
     * Retries start at 1 and shouldRetry either throws or returns one less. So there is at most
     * one retry, only after an SSLException: 1 becomes 0, and a second failure throws.
     */
    private yg executeWithRetry(URL endpoint, HttpMethod method, String path, Map<String, List<String>> headers, yf body, int retries, boolean authenticateToken) throws IOException {
        vo call = null;
        yg response = null;
        try {
            call = execute(endpoint, method, path, headers, body, null);
            response = call.a();
            return handleResponse(response, authenticateToken);
        } catch (IOException e) {
            // The failed response's body is closed and the call's b() invoked before retrying. A
            // close error is only printed, so the original exception still decides the retry.
            if (response != null) {
                try {
                    response.f().close();
                } catch (Exception re) {
                    re.printStackTrace();
                }
            }
            if (call != null) {
                call.b();
            }
            return executeWithRetry(endpoint, method, path, headers, body, shouldRetry(retries, e), authenticateToken);
        }
    }

    /**
     * Rethrows the given exception when no retries remain or it is not an SSLException.
     */
    public int shouldRetry(int retriesRemaining, IOException exception) throws IOException {
        if (retriesRemaining <= 0) {
            throw exception;
        } else if (exception instanceof SSLException) {
            // Rebuilds the session interceptor on the existing connection before the retry.
            obtainConnection(this.session.getRefreshedSession());
            return retriesRemaining - 1;
        } else {
            throw exception;
        }
    }

    public static boolean hasAuthChallenge(yg response) {
        // Only presence is checked; the header value is passed on unread.
        if (response.a("WWW-Authenticate") != null) {
            return true;
        }
        return false;
    }

    /**
     * A 401 with a challenge and authenticateToken set goes to authenticate; a 401 without one
     * does nothing. Any other status goes to setCallback. The response is returned either way, so
     * callers must check the status.
     */
    public yg handleResponse(yg response, boolean authenticateToken) {
        if (response.c() == 401) {
            if (hasAuthChallenge(response) && authenticateToken) {
                this.session.authenticate(response.a("WWW-Authenticate"));
            }
        } else {
            this.session.setCallback(response.e());
        }
        return response;
    }

    private void addHeaders(ye.a ylrBuilder, Map<String, List<String>> headers) {
        // A null headers map throws NullPointerException here.
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            for (String value : entry.getValue()) {
                ylrBuilder.b(entry.getKey(), value);
            }
        }
    }
}
