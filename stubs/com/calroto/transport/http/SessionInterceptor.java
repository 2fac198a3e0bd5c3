package com.calroto.transport.http;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Stand-in for the messaging SDK's session interceptor, because the SDK can't be had here: an
 * OkHttp 2.5 interceptor that sends each request with its session handle's cookie.
 */
public class SessionInterceptor implements Interceptor {
    private final SessionHandle session;

    public SessionInterceptor(SessionHandle session) {
        this.session = session;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().header("Cookie", session.cookie).build());
    }
}
