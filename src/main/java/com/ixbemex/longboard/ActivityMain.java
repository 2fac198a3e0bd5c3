/*
 * Runs the main screen. onCreate wires both drawers, reads the last known location and sets up a
 * fragment callback that hands that location to every new HomeFragment. On a first start it opens
 * the section the intent asks for, and on every create it reruns pending syncs. A late location
 * fix, sync broadcasts and fragment or dialog callbacks reach the home or my-routes fragment by
 * looking it up by tag in the container. They act only if that fragment is added. Filter choices
 * are written to the default SharedPreferences, after which home is refreshed or rebuilt.
 */
package com.ixbemex.longboard;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.DeleteRouteDialog;
import android.support.v7.RemoveFavouriteDialog;
import android.support.v7.StatusResponse;
import android.support.v7.UnauthorizedDialog;
import android.support.v7.UserManager;
import android.support.v7.UserTracksResponse;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.FirstTimeDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixbemex.longboard.rest.DeleteTracksTask;
import com.ixbemex.longboard.rest.TrackSyncTask;
import com.ixbemex.longboard.ui.fragments.FragmentFiltersDrawer;
import com.ixbemex.longboard.ui.fragments.FragmentNavigationDrawer;
import com.ixbemex.longboard.ui.fragments.FragmentNavigationDrawer.DrawerSection;
import com.ixbemex.longboard.ui.fragments.HomeFragment;
import com.ixbemex.longboard.ui.fragments.LocationServicesOffFragment;
import com.ixbemex.longboard.ui.fragments.MyRoutesFragment;
import com.ixbemex.longboard.ui.fragments.NavigationDrawerListener;
import com.ixbemex.longboard.ui.fragments.NoInternetFragment;
import com.ixbemex.longboard.ui.fragments.RidingTypeFragment;
import com.ixbemex.longboard.ui.fragments.TrackListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: a navigation drawer (left), a filters drawer (right) and a container showing
 * the home routes, my routes, or the no-internet and location-off screens.
 */
public class ActivityMain extends AppCompatActivity implements
        FragmentNavigationDrawer.NavigationDrawerCallbacks,
        FragmentFiltersDrawer.FiltersDrawerCallbacks,
        NavigationDrawerListener,
        HomeFragment.HomeFragmentListener,
        MyRoutesFragment.MyRoutesListener,
        NoInternetFragment.OnFragmentNoInternetListener,
        LocationServicesOffFragment.LocationServicesOffListener,
        TrackListFragment.TrackListCallback,
        RidingTypeFragment.OnFragmentInteractionListener,
        UnauthorizedDialog.UnauthorizedListener,
        DeleteRouteDialog.DeleteRouteListener,
        RemoveFavouriteDialog.RemoveFavouriteListener,
        FirstTimeDialog.FirstTimeDialogListener {

    private static final String TAG = "ActivityMain";
    /**
     * Tags given to the container fragment by show(); every later lookup of home or my routes
     * depends on these tags matching.
     */
    private static final String TAG_HOME = "HomeFragment";
    private static final String TAG_MY_ROUTES = "MyRoutesFragment";
    /**
     * Request code matched in onRequestPermissionsResult to tell the location request apart.
     */
    private static final int REQUEST_LOCATION = 1;

    private DrawerLayout drawerLayout;
    private FragmentNavigationDrawer navigationDrawer;
    private FragmentFiltersDrawer filtersDrawer;
    private DrawerSection currentSection;
    /**
     * Null until a position is known. It is read whenever home or my routes is created and
     * whenever the sync receiver reloads my routes.
     */
    private LatLng usersLocation;
    /** Reloads my routes when a background sync has put them online (TrackSyncService). */
    private final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MyRoutesFragment myRoutes = (MyRoutesFragment) getSupportFragmentManager().findFragmentByTag(TAG_MY_ROUTES);
            // The isAdded check skips a fragment that has been found by tag but is not attached to
            // the activity.
            if (myRoutes != null && myRoutes.isAdded()) {
                myRoutes.onUsersLocationRetrieved(usersLocation);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationDrawer = (FragmentNavigationDrawer) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        navigationDrawer.setUp(R.id.navigation_drawer, drawerLayout, toolbar);
        filtersDrawer = (FragmentFiltersDrawer) getSupportFragmentManager().findFragmentById(R.id.filters_drawer);
        filtersDrawer.setupDrawer(R.id.filters_drawer, drawerLayout, toolbar, 0);
        // May return null and start a permission request or a single location update; the answer
        // arrives later through onRequestPermissionsResult or onLocationRetrieved.
        usersLocation = lastKnownLocation();
        // HomeFragment loads once told the user's location (none: it searches by country).
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentActivityCreated(FragmentManager fm, Fragment f, Bundle state) {
                // Reads the field at the moment the fragment's activity is created, so a home
                // shown after a fix arrives gets the current position. Because the second argument
                // is false, child fragments are not watched.
                if (f instanceof HomeFragment) {
                    ((HomeFragment) f).onUsersLocationRetrieved(usersLocation);
                }
            }
        }, false);
        // On recreation the fragment manager restores the container fragment, so the intent is
        // handled only on a first start; handling it again would replace the restored fragment.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
        // Runs on every create, recreation included; it returns at once when no flag is set.
        runPendingSync();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("MY_ROUTES_SYNC");
        // From API 33 the RECEIVER_NOT_EXPORTED flag limits the receiver to broadcasts from this
        // app; older versions take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(syncReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(syncReceiver, filter);
        }
    }

    @Override
    protected void onPause() {
        // Matches the registration in onResume, so the receiver is active only while the activity
        // is resumed and a sync finishing in the background is not seen.
        unregisterReceiver(syncReceiver);
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() returning the newest intent for any later reads.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Opens the drawer section sent (home when none) and starts a recording when asked to.
     */
    private void handleIntent(Intent intent) {
        // A missing extra gives null, which falls to the home branch. For example, MY_ROUTES
        // without other extras calls showMyRoutes(false, -1).
        DrawerSection section = (DrawerSection) intent.getSerializableExtra("extraCurrNavDrawerItem");
        Log.d(TAG, "handleIntent, section: " + section + ", sender: " + intent.getStringExtra("extraSender"));
        if (section == DrawerSection.MY_ROUTES) {
            showMyRoutes(intent.getBooleanExtra("extraOpenCreatedByMe", false), intent.getIntExtra("argShowDialog", -1));
        } else {
            showHome();
        }
        // Checked after the section is shown, so the recording screen opens on top of it.
        if (intent.getBooleanExtra("extraStartRecording", false)) {
            startActivity(new Intent(this, ActivityRecording.class));
        }
    }

    /**
     * Runs the syncs that TrackUtils could not schedule (no Play services) and left flags for.
     */
    private void runPendingSync() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The two flags are handled apart; either one alone is enough to start the task.
        final boolean sync = preferences.getBoolean("shouldSyncRoutesOnStart", false);
        final boolean delete = preferences.getBoolean("shouldDeleteRoutesOnStart", false);
        if (!sync && !delete) {
            return;
        }
        // Read on the main thread before the task starts; the task only uses this copy.
        final String idsJson = preferences.getString("routesToDeleteTrackIds", null);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The flag is cleared only when syncTracks returns true; a failed sync leaves it
                // set, so the next create tries again.
                if (sync && new TrackSyncTask().syncTracks()) {
                    preferences.edit().putBoolean("shouldSyncRoutesOnStart", false).apply();
                }
                if (delete) {
                    // A missing or empty list gives null, which clears the flag without calling
                    // delete. For example, ["a","b"] parses to two ids, and the flag and list are
                    // kept if deleteTracks returns false.
                    ArrayList<String> ids = TextUtils.isEmpty(idsJson) ? null
                            : new Gson().<ArrayList<String>>fromJson(idsJson, new TypeToken<ArrayList<String>>() {}.getType());
                    if (ids == null || new DeleteTracksTask().deleteTracks(ids)) {
                        preferences.edit().putBoolean("shouldDeleteRoutesOnStart", false)
                                .remove("routesToDeleteTrackIds").apply();
                    }
                }
                // The task has no onPostExecute; results only change the preferences.
                return null;
            }
        }.execute();
    }

    //region location
    /**
     * The last known position, also stored for the ride history; null without one or without the
     * location permission, which is then asked for.
     */
    private LatLng lastKnownLocation() {
        // Without the permission, the system dialog is shown and null is returned; a grant leads
        // back here through onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            return null;
        }
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // Keeps the newest fix among enabled providers. For example, a GPS fix at time 1000
            // and a network fix at time 2000 leave the network fix.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best == null) {
            // With no stored fix at all, a single fresh update is asked for and null is returned
            // for now.
            requestLocation(manager);
            return null;
        }
        return storeLocation(best);
    }

    private void requestLocation(LocationManager manager) {
        // GPS is chosen before network. With neither enabled, nothing is requested and
        // usersLocation stays null, so home searches by country.
        String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                : manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
        if (provider == null) {
            return;
        }
        // Passing the main looper makes the callback run on the UI thread, where the fragments can
        // be called directly.
        manager.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                onLocationRetrieved(storeLocation(location));
            }

            // The remaining listener methods do nothing; only the first fix matters.
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, Looper.getMainLooper());
    }

    private void onLocationRetrieved(LatLng location) {
        // Updates the field first, so fragments created afterwards also get this position.
        usersLocation = location;
        HomeFragment home = (HomeFragment) getSupportFragmentManager().findFragmentByTag(TAG_HOME);
        if (home != null && home.isAdded()) {
            home.onUsersLocationRetrieved(location);
        }
        MyRoutesFragment myRoutes = (MyRoutesFragment) getSupportFragmentManager().findFragmentByTag(TAG_MY_ROUTES);
        if (myRoutes != null && myRoutes.isAdded()) {
            myRoutes.onUsersLocationRetrieved(location);
        }
    }

    private LatLng storeLocation(Location location) {
        // The values are cast to float, which keeps about seven significant digits; the returned
        // LatLng keeps the full double values.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putFloat("prefsLastKnownLatitude", (float) location.getLatitude())
                .putFloat("prefsLastKnownLongitude", (float) location.getLongitude()).apply();
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request was cancelled, so that case and a denial are both
        // ignored.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            LatLng location = lastKnownLocation();
            // Null here means lastKnownLocation has started a single update, which later reaches
            // onLocationRetrieved itself.
            if (location != null) {
                onLocationRetrieved(location);
            }
        }
    }
    //endregion

    //region sections
    private void show(Fragment fragment, String tag) {
        // replace removes whatever the container held, so at most one section fragment is present.
        // Screens shown with a null tag make the home and my-routes lookups return null.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, tag).commit();
    }

    private void showHome() {
        // The second argument is true exactly when no position is known; the country comes from
        // the device locale.
        show(HomeFragment.newInstance(usersLocation, usersLocation == null,
                getResources().getConfiguration().locale.getCountry()), TAG_HOME);
    }

    private void showMyRoutes(boolean openCreatedByMe, int messageRouteCreatedId) {
        // Reads the id of the current user from UserManager at the moment the section opens.
        show(MyRoutesFragment.newInstance(UserManager.getInstance().getUser().getId(), usersLocation,
                openCreatedByMe, messageRouteCreatedId), TAG_MY_ROUTES);
    }

    @Override
    public void onNavigationDrawerItemSelected(DrawerSection section) {
        // HOME and MY_ROUTES swap the container fragment; the other sections open a new screen
        // over this one.
        switch (section) {
            case HOME:
                showHome();
                break;
            case PROFILE:
                startActivity(new Intent(this, ActivityMy.class));
                break;
            case MY_ROUTES:
                showMyRoutes(false, -1);
                break;
            case GAMER_ZONE:
                startActivity(new Intent(this, ActivityGame.class));
                break;
            case SETTINGS:
                startActivity(new Intent(this, ActivitySettings.class));
                break;
            case SEND_FEEDBACK:
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail
                // addresses.
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", getString(R.string.feedback_email), null))
                        .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject)), getString(R.string.title_section_feedback)));
                break;
            case RATE_US:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                break;
            case MESSAGING:
                startActivity(new Intent(this, ActivityMessaging.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onSectionSelected(DrawerSection section) {
        currentSection = section;
    }

    @Override
    public void onNavigationDrawerOpened() {
    }

    @Override
    public void onNavigationDrawerClosed() {
    }

    public boolean isAnyDrawerOpened() {
        // START is the navigation drawer and END the filters drawer.
        return drawerLayout.isDrawerOpen(GravityCompat.START) || drawerLayout.isDrawerOpen(GravityCompat.END);
    }

    public boolean isFiltersDrawerOpened() {
        return filtersDrawer != null && filtersDrawer.isDrawerOpen();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The action items are inflated only while both drawers are closed.
        if (!isAnyDrawerOpened()) {
            getMenuInflater().inflate(R.menu.activity_main, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        HomeFragment home = (HomeFragment) getSupportFragmentManager().findFragmentByTag(TAG_HOME);
        if (item.getItemId() == R.id.action_record_route) {
            startActivity(new Intent(this, ActivityRecording.class));
            return true;
        } else if (item.getItemId() == R.id.action_pin_route) {
            startActivity(new Intent(this, ActivityAddPins.class).putExtra("argLastUserLocation", usersLocation));
            return true;
        } else if (item.getItemId() == R.id.action_messaging) {
            onNavigationDrawerItemSelected(DrawerSection.MESSAGING);
            return true;
        } else if (item.getItemId() == R.id.action_filter) {
            filtersDrawer.openDrawer();
            return true;
        } else if (item.getItemId() == R.id.action_toggle_view && home != null) {
            // Switches the home view between positions 0 and 1, for example 0 to 1. Without a home
            // fragment, the item falls through to the superclass.
            home.selectNavigationItem(home.getSelectedPosition() == 0 ? 1 : 0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only with both closed does it leave the activity.
        if (isAnyDrawerOpened()) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }
    //endregion

    //region filters
    @Override
    public void applyFilters(String trackTypeName, int difficulty, String country, String countryCode,
                             int topSpeed, boolean showExplorable, boolean showOnlyNearest) {
        // The type is stored by name and the stored type id is removed, so the name is the only
        // type value left.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("currTrackTypeName", trackTypeName)
                .putInt("currDifficulty", difficulty)
                .putString("currCountry", country)
                .putString("currCountryCode", countryCode)
                .putInt("currTopSpeed", topSpeed)
                .putBoolean("showExplorable", showExplorable)
                .putBoolean("showOnlyNearest", showOnlyNearest)
                .remove("currTrackTypeId").apply();
        filtersDrawer.closeDrawer();
        // Refreshes the shown home, or builds a new one when another screen holds the container.
        refreshHome();
    }

    @Override
    public void clearFilters() {
        // Removes the same keys applyFilters writes, plus the type id; unlike applyFilters, it
        // leaves the drawer as it is.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .remove("currTrackTypeName").remove("currTrackTypeId").remove("currDifficulty")
                .remove("currCountry").remove("currCountryCode").remove("currTopSpeed")
                .remove("showExplorable").remove("showOnlyNearest").apply();
        refreshHome();
    }

    @Override
    public void onFilterLoadCancelled() {
        filtersDrawer.closeDrawer();
    }

    private void refreshHome() {
        HomeFragment home = (HomeFragment) getSupportFragmentManager().findFragmentByTag(TAG_HOME);
        if (home != null && home.isAdded()) {
            home.refresh(true);
        } else {
            showHome();
        }
    }

    @Override
    public void onRidingTypeChanged(String ridingType) {
        // Choices made in the riding-type screen are passed on to the filters drawer.
        filtersDrawer.setTrackType(ridingType);
    }

    @Override
    public void onDifficultyChanged(int selectedDifficulty) {
        filtersDrawer.setDifficulty(selectedDifficulty);
    }
    //endregion

    //region fragment callbacks
    @Override
    public void onLocationServicesOff() {
        // Shown with no tag, so a later refreshHome or onRetry builds a fresh home.
        show(LocationServicesOffFragment.newInstance(), null);
    }

    @Override
    public void openLocationSettings() {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    @Override
    public void onTrackSelected(String id) {
        Intent intent = new Intent(this, ActivityRouteDetails.class);
        intent.putExtra("extraRoute", id);
        startActivity(intent);
    }

    @Override
    public void onRefreshChanged(boolean isRefreshing) {
        HomeFragment home = (HomeFragment) getSupportFragmentManager().findFragmentByTag(TAG_HOME);
        // Only the start of a refresh is passed on to home; the end is ignored.
        if (isRefreshing && home != null) {
            home.refresh(false);
        }
    }

    @Override
    public void onNoInternet() {
        show(NoInternetFragment.newInstance(), null);
    }

    @Override
    public void onRetry() {
        // Replaces the no-internet screen with a new home, which retries the load.
        showHome();
    }

    @Override
    public void onLoadingChanged() {
    }

    @Override
    public void showLoading(boolean show) {
        // The my-routes callbacks below all forward to that fragment only when it is added;
        // otherwise the call is dropped.
        MyRoutesFragment myRoutes = (MyRoutesFragment) getSupportFragmentManager().findFragmentByTag(TAG_MY_ROUTES);
        if (myRoutes != null && myRoutes.isAdded()) {
            myRoutes.showProgress(show);
        }
    }

    @Override
    public void onMyRoutesRetrieved(UserTracksResponse tracksResponse, boolean unauthorized, boolean showCreatedByMe,
                                    int messageRouteCreatedId) {
        MyRoutesFragment myRoutes = (MyRoutesFragment) getSupportFragmentManager().findFragmentByTag(TAG_MY_ROUTES);
        if (myRoutes != null && myRoutes.isAdded()) {
            myRoutes.onMyRoutesRetrieved(tracksResponse, unauthorized, showCreatedByMe, messageRouteCreatedId);
        }
    }

    @Override
    public void onTracksDeleted(List<String> deletedTracks, boolean success) {
        MyRoutesFragment myRoutes = (MyRoutesFragment) getSupportFragmentManager().findFragmentByTag(TAG_MY_ROUTES);
        if (myRoutes != null && myRoutes.isAdded()) {
            myRoutes.removeCreatedTracks(deletedTracks, success);
        }
    }

    @Override
    public void onFavouriteRemoved(List<String> deletedTracks, StatusResponse response) {
        MyRoutesFragment myRoutes = (MyRoutesFragment) getSupportFragmentManager().findFragmentByTag(TAG_MY_ROUTES);
        if (myRoutes != null && myRoutes.isAdded()) {
            myRoutes.removeFavouriteTracks(deletedTracks, response);
        }
    }

    @Override
    public void onSignInClicked() {
        // Sign-in from the unauthorized dialog goes through UserManager's signOut of the current
        // user.
        UserManager.getInstance().signOut(this);
    }

    @Override
    public void onQuitClicked() {
        finish();
    }

    @Override
    public void onFirstTimeDialogOk(String dialogKey) {
    }
    //endregion
}
