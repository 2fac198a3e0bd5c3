// Stand-in for the Instabug bug reporter, because the Instabug service can't be had here. Plain: it
// keeps the email reports would be sent from.
package com.instabug.library;

public class Instabug {
    private static String userEmail;

    public static void setUserEmail(String email) {
        userEmail = email;
    }
}
