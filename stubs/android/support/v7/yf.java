package android.support.v7;

import com.squareup.okhttp.RequestBody;

/**
 * Stand-in for the messaging SDK's request body (called by its short name), because the SDK can't
 * be had here; it is an OkHttp 2.5 RequestBody.
 */
public abstract class yf extends RequestBody {
}
