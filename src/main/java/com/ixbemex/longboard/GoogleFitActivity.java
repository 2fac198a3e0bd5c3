/*
 * A base activity that builds a Google Play Services client with the Fitness API and two fitness
 * write scopes when it is created, and passes connect and suspend callbacks on to subclasses
 * through onFitConnected and onFitConnectionSuspended. When a connection fails and result.a() is
 * true, it starts the failure's resolution activity with request code 1 and sets authInProgress so
 * that further failures do not start a second one. onActivityResult clears the flag for request
 * code 1 and, on RESULT_OK, calls googleApiClient.b() when neither e() nor d() is true. The flag
 * is saved in the instance state, so it survives the activity being recreated while the resolution
 * screen is open.
 */
package com.ixbemex.longboard;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;

public abstract class GoogleFitActivity extends AppCompatActivity {
    private static final String TAG = "GoogleFitActivity";

    private static final String AUTH_PENDING = "auth_state_pending";
    protected boolean authInProgress;

    protected GoogleApiClient googleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the activity is being recreated, and restoring the flag stops a
        // resolution that is already open from being launched again.
        if (savedInstanceState != null)
            authInProgress = savedInstanceState.getBoolean(AUTH_PENDING);
        buildGoogleApiClient();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(AUTH_PENDING, authInProgress);
    }

    /**
     * Runs from onCreate after the flag is restored, and each call replaces googleApiClient with a
     * newly built client.
     */
    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        Log.d(TAG, "onConnected called, bundle: " + bundle);
                        onFitConnected();
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        Log.d(TAG, "onConnectionSuspended called, i: " + cause);
                        onFitConnectionSuspended();
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    // Called whenever the API client fails to connect.
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        Log.i(TAG, "Connection failed. Cause: " + result.toString());
                        // When result.a() is false, only the error dialog is shown, with request
                        // code 0, and no resolution is tried.
                        if (!result.a()) {
                            // Show the localized error dialog
                            GooglePlayServicesUtil.getErrorDialog(result.c(),
                                    GoogleFitActivity.this, 0).show();
                            return;
                        }
                        // The failure has a resolution. Resolve it.
                        if (!authInProgress) {
                            try {
                                Log.i(TAG, "Attempting to resolve failed connection");
                                // Set before the resolution starts, so a failure that arrives
                                // while the resolution screen is up skips this branch. It is not
                                // reset in the catch block, so after a SendIntentException it
                                // stays true until onActivityResult handles request code 1.
                                authInProgress = true;
                                // Request code 1 must match the check in onActivityResult, or the
                                // flag is never cleared.
                                result.startResolutionForResult(GoogleFitActivity.this,
                                        1);
                            } catch (IntentSender.SendIntentException e) {
                                Log.e(TAG,
                                        "Exception while starting resolution activity", e);
                            }
                        }
                    }
                })
                .a(Fitness.m)
                .a(Fitness.o)
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.location.write"))
                .build()
        ;
    }

    public boolean isGoogleApiConnected() {
        // Returns false while no client has been built yet; otherwise it returns what d() reports.
        return googleApiClient != null && googleApiClient.d();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        Log.d(TAG, "activity result " + requestCode + " " + resultCode);
        // Only the resolution started above uses request code 1. The flag is cleared even when the
        // user cancels, so a later failure can start a new resolution.
        if (requestCode == 1) {
            authInProgress = false;
            if (resultCode == Activity.RESULT_OK) {
                // Make sure the app is not already connected or attempting to connect
                if (!googleApiClient.e() && !googleApiClient.d()) {
                    googleApiClient.b();
                }
            }
        }
    }

    protected abstract void onFitConnected();

    protected abstract void onFitConnectionSuspended();
}
