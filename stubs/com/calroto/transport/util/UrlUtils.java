package com.calroto.transport.util;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Stand-in for the messaging SDK's URL helper, because the SDK can't be had here.
 */
public class UrlUtils {
    /** The path resolved against the host URL, as a link in a page at that URL would be. */
    public static URL resolve(URL host, String path) throws MalformedURLException {
        return new URL(host, path);
    }
}
