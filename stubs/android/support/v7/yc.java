package android.support.v7;

/**
 * Stand-in for the messaging SDK's HTTP protocols (called by its short name), because the SDK can't
 * be had here; each is the OkHttp 2.5 Protocol of the same name.
 */
public enum yc {
    SPDY_3,
    HTTP_1_1
}
