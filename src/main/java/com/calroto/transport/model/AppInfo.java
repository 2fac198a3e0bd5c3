/*
 * Holds the app's identity and writes it onto OkHttp request builders; HttpClient calls
 * applyHeaders first when it builds each request.
 */
package com.calroto.transport.model;

import com.squareup.okhttp.Request;

import java.util.UUID;

/**
 * Identifies the app to the server through request headers.
 */
public class AppInfo {
    private final UUID appId;
    private final String name;
    private final String platform;
    private final String userAgent;

    private final Integer protocolVersion = Integer.valueOf(7);

    public AppInfo(UUID appId, String name, String platform, String userAgent) {
        this.appId = appId;
        this.name = name;
        this.platform = platform;
        this.userAgent = userAgent;
    }

    public UUID getAppId() {
        return this.appId;
    }

    public String getName() {
        return this.name;
    }

    public String getUserAgent() {
        return this.userAgent;
    }

    /**
     * Turns null into an empty string so that addHeader always gets a value.
     */
    private static String stringOrEmpty(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * Appends the headers, so a caller header with the same name adds a second value.
     */
    public Request.Builder applyHeaders(Request.Builder requestBuilder) {
        return requestBuilder
                .addHeader("LAYER-APP-ID", stringOrEmpty(getAppId()))
                .addHeader("User-Agent", stringOrEmpty(getUserAgent()));
    }
}
