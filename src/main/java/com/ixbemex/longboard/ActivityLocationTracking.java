/*
 * Builds a Play services API client and a location request in onCreate, and registers this
 * activity as the client's connection listener and as the location listener; incoming locations
 * are only logged. onStart calls the client's b() unless d() returns true. onConnected runs
 * startLocationUpdates, which runs stopLocationUpdates first and then passes the client, the
 * request and this activity to LocationServices.b.a. onDestroy runs stopLocationUpdates and then
 * the client's c(). A failed connection either goes to the result's own a(this, 9000) call or to
 * checkPlayServices, which can show ErrorDialogFragment.
 */
package com.ixbemex.longboard;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class ActivityLocationTracking extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    private GoogleApiClient apiClient;
    LocationRequest locationRequest;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_tracking);


        // The request is built before the client. onStart runs after onCreate, so the request
        // exists by the time onConnected passes it on.
        locationRequest = new LocationRequest();
        locationRequest.a(5000L);
        locationRequest.b(1000L);
        locationRequest.a(LocationRequest.PRIORITY_HIGH_ACCURACY);
        buildApiClient();
    }

    @Override
    protected void onStart() {

        super.onStart();
        // Guarded by d(), so b() is skipped on a restart while d() still returns true.
        if (!apiClient.d()) {
            apiClient.b();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Updates run while the screen is stopped too, so they end and the client is released
        // only here.
        stopLocationUpdates();
        apiClient.c();
    }

    /**
     * Replaces apiClient. Both callback interfaces and LocationServices.a are given to the builder
     * before b() produces the client.
     */
    protected synchronized void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(this)
                .a((GoogleApiClient.ConnectionCallbacks) this)
                .a((GoogleApiClient.OnConnectionFailedListener) this)
                .a(LocationServices.a)
                .b();

    }

    public boolean isApiConnected() {
        // The null check lets stopLocationUpdates run even if buildApiClient has not assigned a
        // client yet.
        return (apiClient != null && apiClient.d());
    }

    public void stopLocationUpdates() {
        Log.d("ActivityLocationTracking",
                "stopReceivingUpdates called, isConnected: " + isApiConnected());
        // When isApiConnected is false, only the log line runs.
        if (isApiConnected()) {
            LocationServices.b.a(apiClient, ActivityLocationTracking.this);
        }
    }

    public void startLocationUpdates() {
        Log.d("ActivityLocationTracking", "startReceivingUpdates called");
        // Stop runs first, so each repeated onConnected goes through the removal path before
        // registering again with locationRequest.
        stopLocationUpdates();
        LocationServices.b.a(apiClient, locationRequest, ActivityLocationTracking.this);
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_location_tracking, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConnected(final Bundle dataBundle) {
        Log.d("ActivityLocationTracking", "onConnected, dataBundle: " + dataBundle);
        startLocationUpdates();

    }


    @Override
    public void onConnectionSuspended(final int cause) {
        Log.d("ActivityLocationTracking", "onConnectionSuspended, i: " + cause);

    }


    @Override
    public void onConnectionFailed(final ConnectionResult connectionResult) {

        Log.d("ActivityLocationTracking",
                "onConnectionFailed, connectionResult: " + connectionResult);

        // The branch depends on connectionResult.a(). A SendIntentException from a(this, 9000) is
        // only printed; in the other branch the value of c() is handed to checkPlayServices.
        if (connectionResult.a()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.a(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            checkPlayServices(connectionResult.c());
        }


    }

    /**
     * Availability is checked again here: SUCCESS returns true and shows nothing. Otherwise the
     * dialog is built from the passed resultCode, not the fresh availability code, and is shown
     * inside ErrorDialogFragment. A null dialog shows nothing, and false is still returned.
     */
    private boolean checkPlayServices(int resultCode) {
        boolean returnVal;
        int resultCodePlayServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (resultCodePlayServices == ConnectionResult.SUCCESS) {
            returnVal = true;
        } else {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                    9000);
            if (dialog != null) {
                ErrorDialogFragment errorFragment =
                        new ErrorDialogFragment();
                errorFragment.setDialog(dialog);
                Bundle arguments = new Bundle();
                arguments.putInt("errorCode", resultCode);
                errorFragment.setArguments(arguments);
                errorFragment.show(
                        getSupportFragmentManager(),
                        "Location Updates");
            }
            returnVal = false;
        }
        return returnVal;
    }


    @Override
    public void onLocationChanged(final Location location) {
        Log.d("ActivityLocationTracking", "onLocationChanged, location: " + location);
    }


    /**
     * The dialog lives in this field; a fragment recreated by the system builds it again from the
     * error code in its arguments.
     */
    public static class ErrorDialogFragment extends DialogFragment {

        // Dialog shown by this fragment
        private Dialog dialog = null;

        public void setDialog(final Dialog dialog) {
            this.dialog = dialog;
        }

        /**
         * A dialog set through setDialog is reused. Otherwise one is rebuilt from the errorCode
         * argument, using the same request code 9000 as the other callers.
         */
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            if (dialog == null) {
                dialog = GooglePlayServicesUtil.getErrorDialog(getArguments().getInt("errorCode"), getActivity(), 9000);
            }
            return dialog;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            default:
                return;
        }
    }

}
