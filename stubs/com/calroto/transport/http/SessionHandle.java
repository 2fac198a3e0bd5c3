package com.calroto.transport.http;

/**
 * Stand-in for the messaging SDK's session handle, because the SDK can't be had here: the session
 * cookie every request of a connection carries.
 */
public class SessionHandle {
    final String cookie;

    public SessionHandle(String cookie) {
        this.cookie = cookie;
    }
}
