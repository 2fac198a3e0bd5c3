// Stand-in for the Facebook SDK's error (also called by its short name i), because the SDK can't be
// had here.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
