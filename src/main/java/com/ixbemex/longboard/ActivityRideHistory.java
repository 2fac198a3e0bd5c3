/*
 * Shows one user's ride history by hosting MyRoutesFragment under the tag FragmentMyRoutes. The
 * fragment is built from the intent's user id and flag plus the last known position saved in
 * default shared preferences. The activity acts as the fragment's listener: it forwards route
 * results back to the tagged fragment, toggles a shared progress view and opens route details for
 * a selected track. Choosing sign-in on the unauthorized dialog signs the user out, quit finishes
 * the screen, and several callbacks are left empty.
 */
package com.ixbemex.longboard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.UnauthorizedDialog;
import android.support.v7.UserManager;
import android.support.v7.UserTracksResponse;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.ixbemex.longboard.ui.fragments.FragmentNavigationDrawer;
import com.ixbemex.longboard.ui.fragments.MyRoutesFragment;
import com.ixbemex.longboard.ui.fragments.TrackListFragment;
import com.google.android.gms.maps.model.LatLng;

public class ActivityRideHistory extends AppCompatActivity implements MyRoutesFragment.MyRoutesListener, TrackListFragment.TrackListCallback,
        UnauthorizedDialog.UnauthorizedListener {

    private View progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_history);
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // If extraUserName is missing, the title reads "null's Shreds", because string
        // concatenation prints a null reference as null.
        getSupportActionBar().setTitle(getIntent().getStringExtra("extraUserName") + "'s Shreds");

        progressView = findViewById(R.id.progressBar);

        // Get the last known coordinates
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Coordinates are stored as floats, and -1 is returned when a key is absent; -1 marks an
        // unknown position.
        double lat = sharedPreferences.getFloat("prefsLastKnownLatitude", -1.0F);
        double lng = sharedPreferences.getFloat("prefsLastKnownLongitude", -1.0F);

        Log.d("ActivityRideHistory", "latitude: " + lat + ", longitude: " + lng);

        LatLng userPos = new LatLng(lat, lng);
        // Either coordinate equal to -1.0 counts as unknown, so the fragment receives a null
        // position instead of (-1, -1).
        if(lat == -1.0 || lng == -1.0) {
            userPos = null;
        }

        // The tag given here must match the one onMyRoutesRetrieved looks up, because that method
        // casts and calls the fragment it finds.
        getSupportFragmentManager().beginTransaction().replace(R.id.container,
                MyRoutesFragment.newInstance(getIntent().getStringExtra("extraUserId"), userPos,
                        getIntent().getBooleanExtra("extraShowCreatedByMe", false),
                        -1), "FragmentMyRoutes").commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onSectionSelected(FragmentNavigationDrawer.DrawerSection section) {

    }

    @Override
    public void onRefreshChanged(boolean enable) {

    }

    @Override
    public void showLoading(boolean show) {
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onMyRoutesRetrieved(UserTracksResponse result, boolean error, boolean requestMore, int retries) {
        // Hands the result straight back to the hosted fragment, then hides the progress view
        // whether or not the result is an error.
        MyRoutesFragment fragmentMyRoutes = (MyRoutesFragment) getSupportFragmentManager()
                .findFragmentByTag("FragmentMyRoutes");
        fragmentMyRoutes.onMyRoutesRetrieved(result, error, requestMore, retries);
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onNoInternet() {

    }

    @Override
    public void onTrackSelected(final String trackId) {
        // A null id shows a toast and opens nothing; otherwise ActivityRouteDetails starts with
        // the id as extraRoute, and the launch is made from a newly started thread.
        if (trackId!=null) {

            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(ActivityRideHistory.this,
                            ActivityRouteDetails.class);
                    intent.putExtra("extraRoute", trackId);
                    startActivity(intent);
                }
            });
            th.start();
        } else {
            Toast.makeText(this, R.string.oooops, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLoadingChanged() {
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onSignInClicked() {
        // Choosing sign-in on the unauthorized dialog signs out through UserManager, passing this
        // activity.
        UserManager.getInstance().signOut(this);
    }

    @Override
    public void onQuitClicked() {
        finish();
    }
}
