// Stand-in for Play services' GoogleApiClient: Google Play services can't run here. connect (b())
// connects: the callbacks hear of it on the main thread, as soon as it runs its queue.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {
    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final List<Api> apis;
    private final List<Scope> scopes;
    private boolean connecting, connected;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        callbacks = builder.callbacks;
        failedListeners = builder.failedListeners;
        apis = builder.apis;
        scopes = builder.scopes;
    }

    public Context getContext() {
        return context;
    }

    /** Connects; the callbacks' onConnected follows on the main thread. */
    public void b() {
        if (connecting || connected) {
            return;
        }
        connecting = true;
        // Every connect succeeds on the next turn of the main looper: apis and scopes are never
        // checked and the failed listeners are never called, whereas the real client can fail, for
        // example when Play services is missing, and then calls onConnectionFailed.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return;
                }
                connecting = false;
                connected = true;
                for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
                    callback.onConnected(null);
                }
            }
        });
    }

    /** Disconnects; a connect still pending is dropped. */
    public void c() {
        connecting = false;
        connected = false;
    }

    /** Whether connected. */
    public boolean d() {
        return connected;
    }

    /** Whether connecting. */
    public boolean e() {
        return connecting;
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private final List<Api> apis = new ArrayList<>();
        private final List<Scope> scopes = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        /** addConnectionCallbacks, as the code calls it. */
        public Builder a(ConnectionCallbacks callback) {
            return addConnectionCallbacks(callback);
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /** addOnConnectionFailedListener, as the code calls it. */
        public Builder a(OnConnectionFailedListener listener) {
            return addOnConnectionFailedListener(listener);
        }

        /** Adds a service. */
        public Builder a(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addScope(Scope scope) {
            scopes.add(scope);
            return this;
        }

        /** addScope, as the code calls it. */
        public Builder a(Scope scope) {
            return addScope(scope);
        }

        public GoogleApiClient build() {
            // No check that an Api was added, while the real build refuses a client without one.
            return new GoogleApiClient(this);
        }

        /** build, as the code calls it. */
        public GoogleApiClient b() {
            return build();
        }
    }

    /** The code overrides either the readable or the short name of each method. */
    public interface ConnectionCallbacks {
        default void onConnected(Bundle connectionHint) {
            a(connectionHint);
        }

        default void a(Bundle connectionHint) {
        }

        default void onConnectionSuspended(int cause) {
            a(cause);
        }

        default void a(int cause) {
        }
    }

    /** The code overrides either the readable or the short name. */
    public interface OnConnectionFailedListener {
        default void onConnectionFailed(ConnectionResult result) {
            a(result);
        }

        default void a(ConnectionResult result) {
        }
    }
}
