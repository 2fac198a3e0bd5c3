package com.calroto.transport.auth.exception;

/**
 * Stand-in for the messaging SDK's authentication failure, because the SDK can't be had here:
 * thrown by a session that cannot answer a server's challenge.
 */
public class AuthException extends RuntimeException {
}
