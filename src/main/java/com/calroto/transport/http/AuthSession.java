/*
 * Defines the session that HttpClient works with: it gives the Authorization token and session
 * handles, takes 401 challenges, and receives the headers of other responses.
 */
package com.calroto.transport.http;

import com.calroto.transport.auth.exception.AuthException;

import com.squareup.okhttp.Headers;

import java.io.IOException;

/**
 * Manages a client session with authentication callbacks
 */
public interface AuthSession {
    void authenticate(String challenge) throws AuthException;

    String getToken();

    SessionHandle getSession() throws IOException;

    SessionHandle getRefreshedSession() throws IOException;

    void setCallback(Headers headers);
}
