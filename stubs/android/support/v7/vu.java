package android.support.v7;

import com.squareup.okhttp.Authenticator;

/**
 * Stand-in for the messaging SDK's HTTP authenticator (called by its short name), because the SDK
 * can't be had here; it is OkHttp 2.5's Authenticator, asked for new credentials on a 401.
 */
public interface vu extends Authenticator {
}
