// The Facebook error (a stand-in, see FacebookException) under its short name i.
package com.facebook;

public class i extends FacebookException {
    public i(String message) {
        super(message);
    }
}
