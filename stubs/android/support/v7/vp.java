package android.support.v7;

import com.squareup.okhttp.Callback;

/**
 * Stand-in for the messaging SDK's HTTP answer callback (called by its short name), because the SDK
 * can't be had here; it is OkHttp 2.5's Callback.
 */
public interface vp extends Callback {
}
