package android.support.v7;

/**
 * Stand-in for the messaging SDK's upload progress listener (called by its short name), because the
 * SDK can't be had here; told how much of a request body has been written.
 */
public interface yd {
    void a(long bytesWritten, long contentLength);
}
