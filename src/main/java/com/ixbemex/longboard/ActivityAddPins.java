/*
 * Lets the user build a route by tapping a map. The first tap places a start pin and opens a
 * contextual action bar. Each later tap links the previous route point to the tapped one, either
 * by a directions request or by a straight segment. A directions request tries bicycling, then
 * driving, then walking. Every tap pushes one entry onto parallel undo stacks for location count
 * and distance, and every tap after the first usually adds one polyline. Undo can then pop exactly
 * what a tap added. While a request is in flight, fetchingDirections blocks taps, undo and done.
 * Done hands the collected locations to ActivitySaveNewRoute, and leaving action mode discards the
 * route.
 */
package com.ixbemex.longboard;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.DirectionsResult;
import android.support.v7.UnitConstants;
import android.support.v7.UserManager;
import android.support.v7.TrackUtils;
import android.support.v7.mw;
import android.support.v7.rf;
import android.support.v7.rl;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.ixbemex.longboard.rest.MapsService;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Allows the user to add routes via route points
 */
@rl(a="createRoute/pins")
public class ActivityAddPins extends AppCompatActivity {

    private static final String TAG = "ActivityAddPins";
    /**
     * Passed as the last argument of every directions request made through mapsService.
     */
    private static final String MAPS_API_KEY = "YOUR_MAPS_API_KEY";
    /**
     * Zoom used when the camera is first placed on lastUserLocation in configureMap.
     */
    private static final float CAMERA_ZOOM_LEVEL_CITY = 14.0F;
    /**
     * The only message code the handler acts on; it re-arms the back-press warning two seconds
     * after the warning was shown.
     */
    private static final int MESSAGE_RESET_FIRST_BACK_PRESS = 1;
    /**
     * Cap on routeDistance, which is kept in metres, applied when the speed unit is kmPerHour.
     */
    private static final float MAX_ROUTE_DISTANCE_METERS = 20000.0F;
    private static final double MILES_PER_METER = 0.000621371192;
    /**
     * Equal to MAX_ROUTE_DISTANCE_METERS times MILES_PER_METER (20000 × 0.000621371192 =
     * 12.42742384), so both unit settings stop the route at the same length.
     */
    private static final double MAX_ROUTE_DISTANCE_MILES = 12.42742384;

    /**
     * Stays null until the map fragment returns a map; setupMap tries again on every resume until
     * it does.
     */
    private GoogleMap googleMap;

    private Toolbar toolbar;

    /**
     * Every route point in order. A start tap or a straight segment appends one point, and an
     * assisted segment appends two per directions step, so a point can appear twice in a row. This
     * list is what done hands to the save screen.
     */
    private List<Location> locations;
    /**
     * One marker per completed tap, in tap order; the last one carries the finish_pin icon.
     */
    private List<Marker> markers;
    /**
     * Gets nothing for the start tap, so it usually holds one entry fewer than markers.
     */
    private List<Polyline> polylines;
    /**
     * newLatLng, newLocation and lastLocation describe the tap being processed so the async
     * callbacks and onRouteAssistantFailed can reach it. The next tap overwrites them, but taps
     * are ignored while fetchingDirections is set.
     */
    private LatLng newLatLng;
    private Location newLocation;
    private Location lastLocation;
    /**
     * One entry per tap: how many points that tap appended to locations, so undo can cut exactly
     * that many from the end.
     */
    private List<Integer> numLocationsAddedPerStep;
    /**
     * One entry per map tap, holding the distance that tap added, so undo takes exactly that off.
     */
    private List<Float> distanceAddedPerStep;
    /**
     * Per-tap accumulators, reset at the start of each tap and pushed onto the undo stacks once
     * the tap's points are known.
     */
    private float segmentDistance;
    private int numLocationsAdded;
    private Snackbar snackbar;
    private LatLng lastUserLocation;
    /**
     * Running route length in metres, kept as the sum of the distanceAddedPerStep entries and
     * checked by isWithinMaxDistance after every marker is added.
     */
    private float routeDistance;
    /**
     * True from the moment an assisted request starts until its result is drawn; while true the
     * tap, undo and done handlers do nothing.
     */
    private boolean fetchingDirections;
    /**
     * Read from and written to default shared preferences under routeAssistantActive, defaulting
     * to true.
     */
    private boolean routeAssistantActive;

    private View rootLayout;
    private View progressView;

    private MapsService mapsService;

    /**
     * inActionMode, backWasPressedInActionMode and backKeyHandled drive the two-press back
     * handling in dispatchKeyEvent.
     */
    private boolean inActionMode;
    private boolean backWasPressedInActionMode;
    private boolean backKeyHandled;
    private ActionMode actionMode;

    /**
     * Started by the first tap on an empty route; its lifetime matches the route, since ending it
     * clears everything.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            mode.getMenuInflater().inflate(R.menu.add_pins_menu, menu);
            inActionMode = true;
            // The route is empty when the mode starts, and the start tap adds zero distance, so
            // the total begins from nothing.
            routeDistance = 0;

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            Log.d(TAG, "onPrepareActionMode called");

            // The done and undo items use action views, so their clicks reach the listeners set
            // here rather than onActionItemClicked.
            MenuItem doneItem = menu.findItem(R.id.action_done);
            View doneView = doneItem.getActionView();
            doneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!fetchingDirections) {
                        AppManager.getInstance().register(new mw("Map new Route").a("btnClick", "done"));
                        Intent intent = new Intent(ActivityAddPins.this, ActivitySaveNewRoute.class);
                        Log.d(TAG, "locations: " + locations);
                        intent.putExtra("results", (Serializable) locations);
                        startActivity(intent);
                        // Finishing here removes this screen from the back stack, so back from the
                        // save screen does not return to the editor.
                        finish();

                    }
                }
            });

            MenuItem undoItem = menu.findItem(R.id.action_undo);
            View undoView = undoItem.getActionView();
            undoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!fetchingDirections) {
                        undoLastEntry();

                        // When the undo removed the last marker, ending the action mode lets
                        // onDestroyActionMode clear whatever is left and return to the empty
                        // state.
                        if (markers.size() == 0) {
                            if (actionMode != null) {
                                actionMode.finish();
                            }
                        }
                        AppManager.getInstance().register(new mw("Map new Route").a("btnClick", "undo"));
                    }
                }
            });

            // The menu items themselves are not changed here; only their listeners are attached.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Any way the mode ends (back, undo down to nothing, or done) discards the drawn
            // route, so the next tap starts a new route.
            if (actionMode != null) {

                if (googleMap != null) {
                    clearRoute();
                }
            }

            // Resetting these lets the next start tap open a fresh mode and makes dispatchKeyEvent
            // treat back normally again.
            actionMode = null;
            inActionMode = false;
        }
    };

    /**
     * clears the route. E.g. removes markers, polylines, locations, undo counter and so on
     */
    private void clearRoute() {
        // Emptying locations is what makes the next tap count as a start tap; the undo stacks and
        // distance are reset with it so they never describe points that no longer exist.
        googleMap.c();
        markers.clear();
        locations.clear();
        polylines.clear();
        numLocationsAddedPerStep.clear();
        distanceAddedPerStep.clear();
        routeDistance = 0;
    }

    /**
     * Undoes the last operation
     */
    private void undoLastEntry() {

        // Pops everything the most recent tap added: its polyline, its distance entry, its marker
        // and its points. Callers include the undo button and addMarker, which rolls back a tap
        // that pushed the route over the distance cap.
        Log.d(TAG, "undoLastEntry called");

        /* handle polylines: remove last polyline and update route distance */
        if (polylines.size() > 0) {
            Polyline lastPolyline = polylines.get(polylines.size() - 1);
            lastPolyline.a();
            polylines.remove(polylines.size() - 1);
        }
        if (distanceAddedPerStep.size() > 0) {
            // The popped entry is exactly what that tap added, so for example a total of 1500 with
            // a last entry of 400 leaves 1100.
            routeDistance -= distanceAddedPerStep.remove(distanceAddedPerStep.size() - 1);
        }

        /* remove last marker */
        removeLastMarker();

        /* remove all locations of last operation */
        if (numLocationsAddedPerStep.size() > 0) {
            Log.d(TAG, "locations size: " + locations.size() + ", listNumLocationsAdded.size: "
                    + numLocationsAddedPerStep.size());
            // Example: with 7 points and a last entry of 4 (two assisted steps), fromIndex is 3,
            // so points 3 to 6 are cut and 3 remain. Undoing the only remaining tap gives 1 point
            // with an entry of 1, so fromIndex is 0. That fails the range test and the whole route
            // is cleared instead.
            int fromIndex =  locations.size() -numLocationsAddedPerStep.get
                    (numLocationsAddedPerStep.size() - 1);
            if ((fromIndex > 0) && (fromIndex < locations.size())) {
                locations.subList(fromIndex, locations.size()).clear();
                // Popped only when the cut succeeded; in the other branch clearRoute empties this
                // stack along with the rest.
                numLocationsAddedPerStep.remove(numLocationsAddedPerStep.size() - 1);
            } else {
                clearRoute();
            }

        }

        Log.d(TAG, "Undo finished, polylines.size: " + polylines.size() + ", routeDistance: " + routeDistance +
                ", locations.size:" + locations.size() + ", listNumLocationsAdded: " + numLocationsAddedPerStep +
                ", markers.size: " + markers.size());
    }

    /**
     * removes the last marker from both map and internal list
     */
    private void removeLastMarker() {

        // Called from undo only. If two or more markers remain, the new last marker is passed the
        // pin_end string and true and gets the finish_pin icon back, matching what addMarker gives
        // a new end marker. A start marker left on its own is not touched.
        if (markers.size() > 0) {
            Marker lastMarker = markers.get(markers.size() - 1);
            lastMarker.a();
            markers.remove(markers.size() - 1);
            Log.d(TAG, "markers size after deletion: " + markers.size());

            if (markers.size() > 1) {
                Marker currentLastMarker = markers.get(markers.size() - 1);
                currentLastMarker.a(getString(R.string.pin_end));
                currentLastMarker.a(true);
                currentLastMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.finish_pin));
            }
        }
        // With no markers left, the indefinite hint from configureMap comes back, as before the
        // first tap.
        if (markers.size() == 0) {
            snackbar.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pins);

        // Directions requests go to the Google Maps web API, with Gson turning the JSON reply into
        // DirectionsResult.
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://maps.googleapis.com/maps/api/").
                addConverterFactory(GsonConverterFactory.create()).build();
        // The Retrofit call objects built from this service are sent with enqueue, so results
        // arrive in callbacks rather than as return values.
        mapsService = retrofit.create(MapsService.class);

        /* setup toolbar */
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.bringToFront();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.title_activity_activity_add_pins);

        /* get persisted settings from shared preferences */
        routeAssistantActive = PreferenceManager.getDefaultSharedPreferences(ActivityAddPins.this)
                .getBoolean("routeAssistantActive", true);
        // The listener only updates the field; the value reaches preferences in onPause.
        SwitchCompat routeAssistantSwitch = (SwitchCompat) findViewById(R.id.switchRouteAssistant);
        routeAssistantSwitch.setChecked(routeAssistantActive);
        routeAssistantSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                routeAssistantActive = isChecked;

                if (routeAssistantActive) {
                    AppManager.getInstance().register(new mw("Route Assistant").a("enable", "on"));
                } else {
                    AppManager.getInstance().register(new mw("Route Assistant").a("enable", "off"));
                }
            }
        });

        rootLayout = findViewById(R.id.root_layout);
        progressView = findViewById(R.id.progress);

        // These lists must exist before setupMap, at the end of onCreate, registers the tap
        // listener that fills them.
        numLocationsAddedPerStep = new ArrayList<>();
        distanceAddedPerStep = new ArrayList<>();
        polylines = new ArrayList<>();
        locations = new ArrayList<>();
        markers = new ArrayList<>();

        /* get intent arguments, e.g. last location */
        lastUserLocation = getIntent().getParcelableExtra("argLastUserLocation");

        /* Check if started from Hoko. If yes and there is no signed-in user, send the user to the onboarding screen,
         * which opens this screen again on success */
        if (rf.a().a(this)) {

            Log.i(TAG, "onCreate was started from Hoko");
            // When getUser() returns null the user is sent to onboarding with screen ID 2, which
            // reopens this screen by class name on success. The task is cleared, so back does not
            // return here.
            if (UserManager.getInstance().getUser() == null) {
                Intent intent = new Intent(ActivityAddPins.this, ActivityOnboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent
                        .FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("extraScreenID", 2);
                intent.putExtra("extraOnSuccessOpenScreen", getClass().getSimpleName());
                startActivity(intent);
                finish();
            }
        }
        else {
            Log.i(TAG, "onCreate wasn't started from Hoko");
        }

        // Together with the call in onResume, this means the map is fetched and configured once,
        // as soon as the fragment returns a non-null map.
        setupMap();
    }

    @Override
    protected void onPause() {
        // Saving on every pause means the next onCreate reads back the switch's last state.
        super.onPause();

        /* persist via shared preferences */
        PreferenceManager.getDefaultSharedPreferences(ActivityAddPins.this)
                .edit()
                        .putBoolean("routeAssistantActive", routeAssistantActive)
                        .apply();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Does nothing once googleMap is set, so configureMap and its listeners are not registered
        // twice.
        setupMap();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets isDeeplinked read the extras of the newest launch.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case android.R.id.home: {
                handled = true;

                Intent upIntent = NavUtils.getParentActivityIntent(this);

                // A deep-linked launch has no parent in its task, so up builds a parent stack in a
                // new task instead of navigating within the current one.
                if (NavUtils.shouldUpRecreateTask(this, upIntent) || isDeeplinked()) {
                    Log.d(TAG, "Recreating new task");
                    // This activity is NOT part of this app's task, so create a new task
                    // when navigating up, with a synthesized back stack.
                    TaskStackBuilder.create(this)
                            .addNextIntentWithParentStack(upIntent)
                            .startActivities();

                } else {
                    // This activity is part of this app's task, so simply navigate up to the parent activity.
                    NavUtils.navigateUpTo(this, upIntent);
                }
            }
            break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;

        }

        return handled;
    }

    private boolean isDeeplinked() {
        // The extraDeeplinked extra defaults to false when absent.
        return rf.a().a(this) || getIntent().getBooleanExtra("extraDeeplinked", false);
    }

    /**
     * sets up the map
     */
    private void setupMap() {

        /* do we have a map yet? */
        if (googleMap == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // getMap can return null before the map is ready; configureMap runs only once a map is
            // returned.
            googleMap = mapFragment.getMap();
            if (googleMap != null) {
                configureMap();
            }
        }
    }

    /**
     * configures map settings, e.g. sets last known user position, registers callbacks and so on
     */
    private void configureMap() {
        if (googleMap != null) {

            // LENGTH_INDEFINITE keeps the hint until the first tap
            // dismisses it.
            snackbar = Snackbar
                    .make(rootLayout, R.string.add_pins_description, Snackbar.LENGTH_INDEFINITE);

            googleMap.a(true);

            UiSettings uiSettings = googleMap.getUiSettings();
            uiSettings.b(true);
            uiSettings.f(true);
            uiSettings.e(true);
            uiSettings.c(true);
            uiSettings.a(true);
            uiSettings.d(true);
            uiSettings.g(false);

            /* set camera around last known position */
            if (lastUserLocation != null) {
                // The two zeros are tilt and bearing, giving a flat, north-up view.
                CameraPosition cameraPosition
                        = new CameraPosition(lastUserLocation, CAMERA_ZOOM_LEVEL_CITY, 0, 0);
                CameraUpdate cameraUpdate
                        = CameraUpdateFactory.newCameraPosition(cameraPosition);
                googleMap.b(cameraUpdate);
            }

            /* pad the map at top and bottom by the action bar height */
            googleMap.setPadding(0, (int)getResources().getDimension(R.dimen.abc_action_bar_default_height_material),
                    0, (int)getResources().getDimension(R.dimen.abc_action_bar_default_height_material));

            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(final LatLng latLng) {

                    // Taps during a request are dropped, not queued, so the shared per-tap fields
                    // cannot be overwritten mid-request.
                    if (!fetchingDirections) {

                        newLatLng = latLng;
                        // The empty provider string marks a point made in code rather than from a
                        // location fix.
                        newLocation = new Location("");
                        newLocation.setLatitude(latLng.latitude);
                        newLocation.setLongitude(latLng.longitude);
                        // Each tap starts its own distance and point count; the branches below add
                        // to them and push the totals onto the stacks.
                        segmentDistance = 0;
                        numLocationsAdded = 0;

                        int locationsSize = locations.size();
                        Log.d(TAG, "onMapClick, locations.size: " + locationsSize);

                        /* first click on map, add start marker */
                        if (locationsSize == 0) {
                            String title = getString(R.string.pin_start);
                            BitmapDescriptor requiredMarkerIcon
                                    = BitmapDescriptorFactory.fromResource(R.drawable.start_pin);

                            // Start the CAB using the ActionMode.Callback defined above
                            actionMode = startActionMode(actionModeCallback);

                            /* add location and dismiss hint view */
                            locations.add(newLocation);
                            numLocationsAdded++;
                            numLocationsAddedPerStep.add(numLocationsAdded);
                            // The start tap pushes a count of 1 and a distance of 0, so undo can
                            // pop it like any other tap.
                            distanceAddedPerStep.add(segmentDistance);
                            snackbar.dismiss();

                            /* add marker */
                            addMarker(latLng, title, requiredMarkerIcon);

                        }
                        /* every further click extends the route */
                        else {

                            BitmapDescriptor requiredMarkerIcon;
                            String title = getString(R.string.pin_end);
                            requiredMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.finish_pin);
                            // The segment starts from the last stored point. After an assisted
                            // segment, that point is the end of the last directions step, which
                            // can differ from where the user tapped.
                            lastLocation = locations.get(locationsSize - 1);

                            /* should route assistance be used? */
                            if (routeAssistantActive) {

                                  progressView.setVisibility(View.VISIBLE);
                                  // Set on the UI thread before the request starts, so a second
                                  // tap arriving during the request is already ignored.
                                  fetchingDirections = true;
                                  new Thread(new Runnable() {
                                      @Override
                                      public void run() {
                                          // Modes are tried in a fixed order: bicycling, then
                                          // driving on a non-OK status, then walking, then a
                                          // straight segment. A failed request at any stage goes
                                          // to onRouteAssistantFailed, which also draws a straight
                                          // segment.
                                          Call<DirectionsResult> directionsCall = mapsService.getDirections(TrackUtils.formatLatLng(lastLocation), TrackUtils.formatLatLng(newLocation), "bicycling", MAPS_API_KEY);
                                          directionsCall.enqueue(new Callback<DirectionsResult>() {

                                              @Override
                                              public void onResponse(Response<DirectionsResult> response, Retrofit retrofit) {

                                                  // Only an OK status is accepted; ZERO_RESULTS and
                                                  // any other status move on to the next travel mode.
                                                  if ((response != null) && (response.body().getStatus() != null) && (response.body().getStatus().equals("OK")) && (!response.body().getStatus().equals("ZERO_RESULTS"))) {
                                                      Log.d(TAG, "route assistant success with bicycle");
                                                      AppManager.getInstance().register(new mw("Route Assistant succeeded").a("type", "bicycling"));
                                                      // toLatLngs also pushes this tap's undo entries, so
                                                      // it must run once per accepted response and before
                                                      // showRouteAssistantRoute adds the marker that may
                                                      // trigger an undo.
                                                      showRouteAssistantRoute(toLatLngs(response.body()));
                                                  } else {
                                                      Call<DirectionsResult> directionsCall = mapsService.getDirections(TrackUtils.formatLatLng(lastLocation), TrackUtils.formatLatLng(newLocation), "driving", MAPS_API_KEY);
                                                      directionsCall.enqueue(new Callback<DirectionsResult>() {

                                                          @Override
                                                          public void onResponse(Response<DirectionsResult> response, Retrofit retrofit) {

                                                              if ((response != null) && (response.body().getStatus() != null) && (response.body().getStatus().equals("OK")) && (!response.body().getStatus().equals("ZERO_RESULTS"))) {
                                                                  Log.d(TAG, "route assistant success with driving");
                                                                  AppManager.getInstance().register(new mw("Route Assistant succeeded").a("type", "driving"));
                                                                  showRouteAssistantRoute(toLatLngs(response.body()));
                                                              } else {

                                                                  Call<DirectionsResult> directionsCall = mapsService.getDirections(TrackUtils.formatLatLng(lastLocation), TrackUtils.formatLatLng(newLocation), "walking", MAPS_API_KEY);
                                                                  directionsCall.enqueue(new Callback<DirectionsResult>() {

                                                                      @Override
                                                                      public void onResponse(Response<DirectionsResult> response, Retrofit retrofit) {

                                                                          if ((response != null) && (response.body().getStatus() != null) && (response.body().getStatus().equals("OK")) && (!response.body().getStatus().equals("ZERO_RESULTS"))) {
                                                                              Log.d(TAG, "route assistant success with walking");
                                                                              AppManager.getInstance().register(new mw("Route Assistant succeeded").a("type", "walking"));
                                                                              /* convert steps to lats lng from which we can finally draw our route */
                                                                              List<LatLng> latLngs = toLatLngs(response.body());
                                                                              showRouteAssistantRoute(latLngs);
                                                                          } else {
                                                                              /* route assistant couldn't come up with an idea, calculate route from given points ourselves */
                                                                              calculateManualDirections(lastLocation, newLocation, latLng);
                                                                          }
                                                                      }

                                                                      @Override
                                                                      public void onFailure(Throwable t) {
                                                                          Log.w(TAG, "Couldn't get maps api directions: " + t);
                                                                          AppManager.getInstance().register(new mw("Route Assistant Failed").a("failMode", "walking").a("error", t.getMessage()));
                                                                          // The same fallback runs when any of the three
                                                                          // requests fails, so the tap always ends by
                                                                          // extending the route.
                                                                          onRouteAssistantFailed();
                                                                      }
                                                                  });

                                                              }
                                                          }

                                                          @Override
                                                          public void onFailure(Throwable t) {
                                                              Log.w(TAG, "Couldn't get maps api directions: " + t);
                                                              AppManager.getInstance().register(new mw("Route Assistant Failed").a("failMode", "driving").a("error", t.getMessage()));
                                                              onRouteAssistantFailed();
                                                          }
                                                      });
                                                  }
                                              }

                                              @Override
                                              public void onFailure(Throwable t) {
                                                  Log.w(TAG, "Couldn't get maps api directions: " + t);
                                                  AppManager.getInstance().register(new mw("Route Assistant Failed").a("failMode", "bicycle").a("error", t.getMessage()));
                                                  onRouteAssistantFailed();
                                              }
                                          });
                                      }
                                  }).start();
                              }
                            else {
                                /* no route assistant specified, so just use location specified */
                                calculateManualDirections(lastLocation, newLocation, latLng);
                            }
                        }
                    }
                }

                /**
                 * Extracts latlng from the given response and puts them into a list
                 * @param response  directions result from mapsService
                 * @return start and end points of all steps of the first leg of the first route
                 */
                private List<LatLng> toLatLngs(DirectionsResult response) {
                    // Reads only the first leg of the first route. Each step adds its start and
                    // end, so where one step ends where the next begins, that point is stored
                    // twice. Distance is summed as straight lines between each step's ends, which
                    // can be shorter than a curved road. Example: three steps yield six LatLngs,
                    // six points and one count entry of 6.
                    List<LatLng> latLngs = new ArrayList<LatLng>();
                    DirectionsResult.Route route = response.getRoutes().get(0);
                    DirectionsResult.Route.Leg leg = route.getLegs().get(0);
                    List<DirectionsResult.Route.Leg.Step> steps = leg.getSteps();
                    for (DirectionsResult.Route.Leg.Step step : steps) {
                        DirectionsResult.Route.Leg.Step.StepLocation startLocation = step.getStartLocation();
                        DirectionsResult.Route.Leg.Step.StepLocation endLocation = step.getEndLocation();

                        /* add start and end point so that the map knows how to draw the route */
                        LatLng start = new LatLng(startLocation.getLat(), startLocation.getLng());
                        latLngs.add(start);
                        LatLng end = new LatLng(endLocation.getLat(), endLocation.getLng());
                        latLngs.add(end);

                        /* we need the distances for later with our internal locations */
                        Location startPoint = new Location("");
                        startPoint.setLatitude(startLocation.getLat());
                        startPoint.setLongitude(startLocation.getLng());

                        Location endPoint = new Location("");
                        endPoint.setLatitude(endLocation.getLat());
                        endPoint.setLongitude(endLocation.getLng());

                        float addedDistance = startPoint.distanceTo(endPoint);

                        segmentDistance += addedDistance;
                        routeDistance += addedDistance;
                        locations.add(startPoint);
                        locations.add(endPoint);
                        numLocationsAdded += 2;

                    }

                    // Pushed once after all steps, so one undo removes the whole assisted segment
                    // however many steps it had.
                    numLocationsAddedPerStep.add(numLocationsAdded);
                    distanceAddedPerStep.add(segmentDistance);

                    return latLngs;
                }
            });

            snackbar.show();
        }

    }

    /**
     * takes the received latlng list (route assistance route) and draws a route on the map from it
     * @param latLngs   list which has to express an already valid route
     */
    private void showRouteAssistantRoute(List<LatLng> latLngs) {
        // Draws all the points as one polyline and puts the end marker on the final point, which
        // is the end of the last directions step rather than the tapped point. addMarker then
        // checks the distance cap and may roll this whole tap back. With an empty list nothing is
        // drawn, but the flag is still cleared.
        Log.d(TAG, "ROUTE ASSISTANT succeeded");

        if (latLngs.size() > 0) {

            PolylineOptions plo = new PolylineOptions();
            plo.a((float)TrackUtils.getRouteLineWidth(getResources().getDisplayMetrics()));
            plo.a(getResources().getColor(R.color.circle_red));
            plo.a(true);
            plo.addAll(latLngs);
            Polyline polyline = googleMap.addPolyline(plo);

            polylines.add(polyline);

            /* add a finish marker for now on the last latLng, since route is finished */
            addMarker(latLngs.get(latLngs.size() - 1), getString(R.string.pin_end),
                    BitmapDescriptorFactory.fromResource(R.drawable.finish_pin));
        }

        // Hiding the progress view and clearing the flag are posted to the UI thread, which is
        // where the tap handler reads the flag.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                progressView.setVisibility(View.INVISIBLE);

                fetchingDirections = false;
            }
        });
    }

    /**
     * Informs the user that route assistant couldn't do anything and falls back to a straight route part
     */
    private void onRouteAssistantFailed() {

        // Shows a short toast, then falls back to the same straight segment as when assistance is
        // off, from lastLocation to the tapped point.
        Log.d(TAG, "ROUTE ASSISTANT failed");

        Toast.makeText(ActivityAddPins.this, "Route assistant couldn't help out :/ Please manually add all route points", Toast.LENGTH_SHORT).show();
        AppManager.getInstance().register(new mw("Route Assistant failed").a("location", newLatLng.latitude + "," + newLatLng.longitude));

        /* route assistant couldn't come up with an idea, calculate route from given location points ourselves */
        calculateManualDirections(lastLocation, newLocation, newLatLng);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                progressView.setVisibility(View.INVISIBLE);

                fetchingDirections = false;
            }
        });
    }

    /**
     * calculates the manual direction by taking the given two locations and latLng
     * @param startLocation start location
     * @param endLocation end location
     * @param endLatLng end latLng
     */
    private void calculateManualDirections(Location startLocation, Location endLocation, LatLng endLatLng) {

        // Adds exactly one point, the tapped one, and one polyline. The distance is
        // Location.distanceTo between the two points; for example, two points 0.01 degrees of
        // latitude apart add about 1112 metres. The undo stacks are pushed before addMarker
        // because addMarker may call undoLastEntry, which needs this tap's entries in place to
        // pop.
        Log.d(TAG, "calcualteManuallyDirections called");

        /* calculate distance between the location points and add a polyline for this part to the map */
        float addedDistance = startLocation.distanceTo(endLocation);

        // segmentDistance is still 0 from the tap handler, so this tap's entry equals
        // addedDistance.
        segmentDistance += addedDistance;
        routeDistance += addedDistance;

        PolylineOptions plo = new PolylineOptions();
        plo.a((float)TrackUtils.getRouteLineWidth(getResources().getDisplayMetrics()));
        plo.a(getResources().getColor(R.color.circle_red));
        plo.a(true);
        plo.add(new LatLng(startLocation.getLatitude(), startLocation.getLongitude()));
        plo.add(new LatLng(endLocation.getLatitude(), endLocation.getLongitude()));
        Polyline polyline = googleMap.addPolyline(plo);

        polylines.add(polyline);
        locations.add(endLocation);
        numLocationsAdded++;
        numLocationsAddedPerStep.add(numLocationsAdded);
        distanceAddedPerStep.add(segmentDistance);

        /* update markers */
        addMarker(endLatLng, getString(R.string.pin_end),
                BitmapDescriptorFactory.fromResource(R.drawable.finish_pin));

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                progressView.setVisibility(View.INVISIBLE);

                fetchingDirections = false;
            }
        });
    }

    /**
     * Adds marker to the map and internal list and migrates the current last marker into a normal marker
     * @param title marker title
     * @param bitmapDescriptor the icon of the marker
     */
    private void addMarker(LatLng latLng, String title, BitmapDescriptor bitmapDescriptor) {
        // A tap that added no points gets no marker. A marker for a tap that did add points is
        // placed before the cap check, so a rollback removes it together with the rest of the tap.
        if (numLocationsAdded > 0) {
            Marker marker = googleMap.addMarker(new MarkerOptions()
                    .position(latLng).icon(bitmapDescriptor)
                    .a(title));

            // With two or more markers, the previous last one is passed false and an empty string,
            // so it gives up the end treatment that the new marker now has. While the start marker
            // is alone it is left untouched.
            if (markers.size() > 1) {
                Marker currentLastMarker = markers.get(markers.size() - 1);
                currentLastMarker.a(false);
                currentLastMarker.a("");
            }

            markers.add(marker);

            /* check the sum of all points added before to see if maximum route distance was breached */
            if (!isWithinMaxDistance()) {
                // The start tap adds zero distance and never trips the cap; a later tap that does
                // is removed completely, and the route goes back to its previous end.
                undoLastEntry();
            }
        }
    }

    /**
     * Cleared when a back press shows the discard warning and set again by the handler two seconds
     * later, so only a second press within that window leaves.
     */
    private boolean firstTimePressedBack = true;

    @Override
    public void onBackPressed() {

        /* if users started pressing back, at least show a warning */
        if (firstTimePressedBack) {
            Toast.makeText(ActivityAddPins.this, R.string.press_back_to_discard_created_route,
                    Toast.LENGTH_LONG).show();
            firstTimePressedBack = false;
            // The two-second delay sets how long the second press has to arrive.
            handler.sendEmptyMessageDelayed(MESSAGE_RESET_FIRST_BACK_PRESS, 2000L);
        }
        /* looks like user really wants to quit */
        else {
            // Reached only within two seconds of the warning; outside action mode this leaves the
            // screen.
            super.onBackPressed();
        }
    }

    private boolean isWithinMaxDistance() {

        // Example: at 21000 metres, the kmPerHour check sees 21000 > 20000, and the mph check sees
        // 21000 × 0.000621371192 ≈ 13.05 > 12.43, so either unit returns false.
        boolean withinDistance = true;

        // The metre cap applies when speedUnit is kmPerHour and the mile cap when it is mph;
        // for any other value the route is never limited.
        if ((UnitConstants.Units.speedUnit.equals(UnitConstants.Units.kmPerHour) && (routeDistance > MAX_ROUTE_DISTANCE_METERS))
                || (UnitConstants.Units.speedUnit.equals(UnitConstants.Units.mph) && (routeDistance * MILES_PER_METER > MAX_ROUTE_DISTANCE_MILES))) {

            // runOnUiThread posts the toast to the UI thread, or runs it at once when already
            // there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The label in the message matches which of the two caps applied.
                    Toast.makeText(ActivityAddPins.this, getString(R.string.maximum_route_distance_threshold_breached, (UnitConstants.Units.speedUnit
                            .equals(UnitConstants.Units.kmPerHour) ? "20km" : "12.4 miles")), Toast.LENGTH_LONG).show();
                }
            });
            withinDistance = false;
        }

        return withinDistance;
    }

    /**
     * Built when the activity is created, so its delayed messages are handled on that thread's
     * looper.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            Log.d(TAG, "handleMessage called, " + msg.what);

            switch (msg.what) {

                case MESSAGE_RESET_FIRST_BACK_PRESS: {
                    // Resets both back flags, so the next back press in action mode starts the
                    // two-press cycle over.
                    backKeyHandled = false;
                    firstTimePressedBack = true;
                }
                break;
                default:
                    break;
            }

            return true;
        }
    });

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {

        // Events are consumed by default; only the else branch passes them on.
        boolean returnValue = true;

        // Recomputed for every key event, so only the event being dispatched counts.
        backWasPressedInActionMode = false;

        if (inActionMode && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            backWasPressedInActionMode = true;
        }

        Log.d(TAG, "dispatchKeyEvent alled, mBackWasPressedInActionMode: " + backWasPressedInActionMode + ", firstTimePressedBack: " + firstTimePressedBack);

        /* back was pressed while we were in action mode and hasn't been handled yet */
        if (backWasPressedInActionMode && !backKeyHandled) {

            /* only the first time the user presses back the error msg is shown */
            if ((actionMode != null) && firstTimePressedBack) {
                Toast.makeText(ActivityAddPins.this, R.string.press_back_to_discard_created_route,
                        Toast.LENGTH_LONG).show();
                firstTimePressedBack = false;
                handler.sendEmptyMessageDelayed(MESSAGE_RESET_FIRST_BACK_PRESS, 2000L);
                Log.d(TAG, "returning second true");
            }
            else {
                Log.d(TAG, "returning first true");
                backKeyHandled = true;
            }

        } else {
            Log.d(TAG, "returning super");
            // Back outside action mode continues through the normal path and reaches onBackPressed
            // and its own two-press warning.
            returnValue = super.dispatchKeyEvent(event);
        }

        return returnValue;
    }
}
