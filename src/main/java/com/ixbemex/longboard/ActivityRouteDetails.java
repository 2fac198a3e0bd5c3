/*
 * Shows one route: it loads the track for an id on a background task from the remote track
 * service, or from a track recorded on the device, then draws the route on a map header and fills
 * a RecyclerView with the details and reviews. onCreate sizes the header and wires the floating
 * button. For one result of rf.a().a(this) it also starts the load; for the other, onResume checks
 * metadata and starts it. The loaded track, its comments and favouriteCount are shared by the menu
 * handlers, the recording launcher and the favourite add/remove tasks. Each of those tasks
 * refreshes the menu through supportInvalidateOptionsMenu when it finishes, and menu actions do
 * nothing until track is set.
 */
package com.ixbemex.longboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.TrackClient;
import android.support.v7.GeoLocation;
import android.support.v7.StatusResponse;
import android.support.v7.TrackDetails;
import android.support.v7.TrackReview;
import android.support.v7.TrackInfoResponse;
import android.support.v7.RideConverter;
import android.support.v7.UnitConstants;
import android.support.v7.UserManager;
import android.support.v7.DbManager;
import android.support.v7.TrackRecord;
import android.support.v7.FirstTimeDialog;
import android.support.v7.RouteDetailsAdapter;
import android.support.v7.IOUtil;
import android.support.v7.SmartlinkShare;
import android.support.v7.TrackUtils;
import android.support.v7.mw;
import android.support.v7.rf;
import android.support.v7.ri;
import android.support.v7.rl;
import android.support.v7.rm;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.json.gson.GsonFactory;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Show route details
 */

@rl(a = "route/:routeId")
public class ActivityRouteDetails extends AppCompatActivity implements FirstTimeDialog.FirstTimeDialogListener {

    /**
     * Stays null until initMap gets it from the map fragment in onResume. populateUI calls
     * drawRoute only when it is non-null, so a route that loads before the map exists is not
     * drawn.
     */
    private GoogleMap map;
    /**
     * Set only in RetrieveTrackTask.onPostExecute and null before that. onOptionsItemSelected
     * ignores every item while it is null. It is serialized with GsonFactory when handed to the
     * street view, map view and recording screens.
     */
    private TrackDetails track;
    /**
     * Reviews taken from response.getTrackRatings(). They are given to the list adapter and
     * searched in startRecording for the signed-in user's own review.
     */
    private List<TrackReview> comments;
    private Toolbar toolbar;
    /**
     * Shared serializer created in onCreate and used by startRecording; openStreetView and
     * openMapView each build their own instance.
     */
    private GsonFactory  gsonFactory;

    private RecyclerView reviewsList;
    private LinearLayoutManager layoutManager;
    /**
     * Spinner toggled by showProgress. Its visibility alone decides whether a showProgress call
     * does anything.
     */
    protected View progressView;
    /**
     * Points at reviewsList, set in onCreate, so showProgress fades the list itself in and out.
     */
    protected View contentView;
    /**
     * Placeholder image sized to mapHeight. It is shown with the spinner while loading and faded
     * out once the content appears.
     */
    private View mapFallbackView;
    private View container;

    /**
     * Filled through the rm annotation. The branch of onCreate that starts the load overwrites it
     * with the "extraRoute" intent extra. It is parsed as a long for the server calls and also
     * used as the key for local favourite lookups.
     */
    @rm(a = "routeId")
    private String routeId;
    /**
     * Filled through the ri annotation and read in onResume. A non-null value without a "sender"
     * entry makes the activity finish instead of loading.
     */
    @ri
    public JSONObject metadata;
    /**
     * Header height computed once in onCreate from the physical screen height. The fallback image,
     * the app bar and the map fragment view all use it, so the three cover the same area.
     */
    private int mapHeight;

    /**
     * Set to true only in onCreate when there is no signed-in user on that branch. It hides the
     * button and four menu items and is passed to the adapter as the sign-up flag.
     */
    private boolean anonymousUser;
    /**
     * Set in onResume after a metadata check passes. It makes Up navigation rebuild the parent
     * task stack instead of just going back.
     */
    private boolean fromDeeplink;
    /**
     * Replaced by the size of the server's favourites list, raised by one after a successful add
     * and lowered by one after a successful removal, and not lowered below zero there.
     * onPrepareOptionsMenu shows it next to the favourite icon.
     */
    private int favouriteCount = 0;

    /**
     * Builds the layout, sizes the header and configures the floating button. It then branches on
     * rf.a().a(this): when that is false, the route id comes from the intent and loading starts
     * here; when it is true, loading is left to onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_details);
        container= findViewById(R.id.route_details_container);

        reviewsList = (RecyclerView) findViewById(R.id.routeReviewsList);
        layoutManager = new LinearLayoutManager(this);
        // The default LinearLayoutManager stacks the adapter's detail and review rows vertically.
        reviewsList.setLayoutManager(layoutManager);

        // Full physical height is needed. getRealMetrics includes the system bars, and below API
        // 17 the hidden getRawHeight is read by reflection. If any reflective step fails,
        // realScreenHeight stays 0 and that 0 is passed to TrackUtils.getHeaderHeight.
        int realScreenHeight = 0;
        // getRealMetrics writes into this object; only heightPixels is read afterwards.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = this.getWindowManager().getDefaultDisplay();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                //new pleasant way to get real metrics
                display.getRealMetrics(displayMetrics);
                realScreenHeight = displayMetrics.heightPixels;
            }
            else {
                // getMethod throws NoSuchMethodException when the hidden method is absent, and the
                // outer catch handles it, leaving the height at 0.
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                try {
                    int realScreenWidth = (Integer) mGetRawW.invoke(display);
                    realScreenHeight = (Integer) mGetRawH.invoke(display);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        // This is the only place mapHeight is computed; later layout calls reuse the value instead
        // of measuring again.
        mapHeight = TrackUtils.getHeaderHeight(realScreenHeight);

        // Giving the placeholder the same height as the map lets it cover exactly the header area
        // while the map is not shown.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mapHeight);
        mapFallbackView = findViewById(R.id.mapFallbackImage);
        mapFallbackView.setLayoutParams(params);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        gsonFactory = new GsonFactory();

        progressView = findViewById(R.id.progress);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The spinner's top margin comes from TrackUtils.getProgressTopMargin and the current
        // display metrics, not from the layout file.
        progressParams.topMargin = TrackUtils.getProgressTopMargin(this.getResources().getDisplayMetrics());
        Log.d("ActivityRouteDetails", "progressParams.topMargin: " + progressParams.topMargin);
        progressView.setLayoutParams(progressParams);
        // Aliasing the list as the content view means showProgress hides the reviews while the
        // spinner is visible.
        contentView = reviewsList;
        // bringToFront moves the toolbar to the top of its parent's drawing order, so sibling
        // views such as the header are drawn beneath it.
        toolbar.bringToFront();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // The title is hidden in the action bar; the route name appears in the list through
        // details.setTitle in populateUI.
        actionBar.setDisplayShowTitleEnabled(false);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.btn_start_navigate);
        // On this branch the button is wired, the id is read from the intent and loading begins at
        // once. The other branch leaves loading to onResume.
        if(!rf.a().a(this)) {
            Log.i("ActivityRouteDetails", "onCreate wasn't started from Hoko");
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The preference defaults to true, so the first tap shows the explanation
                    // dialog and recording starts from its callback onFirstTimeDialogOk. isFinishing() prevents
                    // showing a fragment on a closing activity.
                    if (PreferenceManager.getDefaultSharedPreferences(ActivityRouteDetails.this).getBoolean("dontShowAgainFABRouteDetails", true) && !isFinishing()) {
                        FirstTimeDialog newFragment = FirstTimeDialog.newInstance(getString(R.string.first_time_fab_route_details_msg),
                                getString(R.string.first_time_fab_route_details_title),
                                "dontShowAgainFABRouteDetails", true,
                                R.layout.custom_dialog);
                        newFragment.show(getSupportFragmentManager(), "dontShowAgainFABRouteDetails");
                    } else {
                        startRecording();
                    }
                }
            });
            // The button's width and height are reset to WRAP_CONTENT in code, whatever the layout
            // file sets.
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
            lp.width = CoordinatorLayout.LayoutParams.WRAP_CONTENT;
            lp.height = CoordinatorLayout.LayoutParams.WRAP_CONTENT;
            fab.setLayoutParams(lp);

            // This replaces any value the annotation put in routeId, so on this path the intent
            // extra alone decides which route loads.
            routeId = getIntent().getStringExtra("extraRoute");
            Log.d("ActivityRouteDetails", "trackId: " + routeId);
            // The task is started here for this branch only. On the other branch onResume starts
            // it after the metadata check.
            new ActivityRouteDetails.RetrieveTrackTask(routeId).execute();

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back_arrow);
        }else{
            // On this branch nothing loads in onCreate; only the button and the up arrow depend on
            // whether a user is signed in.
            Log.i("ActivityRouteDetails", "onCreate was started from Hoko");
            Log.d("ActivityRouteDetails", "UserManager.getInstance().getUser(): " + UserManager.getInstance().getUser());
            // Without a signed-in user the button is hidden and anonymousUser is set.
            // anonymousUser later hides menu items and turns on the sign-up flag in the details.
            if(UserManager.getInstance().getUser() == null){
                //Anonymous user.
                CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
                // The anchor is cleared before hide(), so the button is no longer laid out
                // relative to another view.
                lp.setAnchorId(View.NO_ID);
                fab.setLayoutParams(lp);
                fab.hide();

                // Set here in onCreate, before the options menu is built, so onCreateOptionsMenu
                // sees the value on its first call.
                anonymousUser = true;

            }else {
                // A signed-in user gets the same button behaviour as on the other branch: the
                // first-time dialog first, then recording.
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (PreferenceManager.getDefaultSharedPreferences(ActivityRouteDetails.this).getBoolean("dontShowAgainFABRouteDetails", true) && !isFinishing()) {
                            FirstTimeDialog newFragment = FirstTimeDialog.newInstance(getString(R.string.first_time_fab_route_details_msg),
                                    getString(R.string.first_time_fab_route_details_title),
                                    "dontShowAgainFABRouteDetails", true,
                                    R.layout.custom_dialog);
                            newFragment.show(getSupportFragmentManager(), "dontShowAgainFABRouteDetails");
                        } else {
                            startRecording();
                        }
                    }
                });
                CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
                lp.width = CoordinatorLayout.LayoutParams.WRAP_CONTENT;
                lp.height = CoordinatorLayout.LayoutParams.WRAP_CONTENT;
                fab.setLayoutParams(lp);

                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.ic_back_arrow);
            }
        }
    }

    /**
     * Serializes the loaded track to JSON and opens the street view screen with it under
     * "extraRoute". If serialization throws, the screen is still started, just without that extra.
     */
    private void openStreetView(){

        GsonFactory gsonFactory = new GsonFactory();
        Intent intent = new Intent(this, ActivityStreetView.class);
        try {
            intent.putExtra("extraRoute", gsonFactory.toString(track));
        } catch (IOException e) {
            Log.e("ActivityRouteDetails", "Couldn't serialize track: " + e);
            e.printStackTrace();
        }
        startActivity(intent);
    }

    /**
     * Same pattern as openStreetView, but for the full map screen. It is reached by tapping the
     * map or a marker after drawRoute has registered the listeners.
     */
    private void openMapView(){

        GsonFactory gsonFactory = new GsonFactory();
        Intent intent = new Intent(this, ActivityMapView.class);
        try {
            intent.putExtra("extraRoute", gsonFactory.toString(track));
        } catch (IOException e) {
            Log.e("ActivityRouteDetails", "Couldn't serialize track: " + e);
            e.printStackTrace();
        }
        startActivity(intent);
    }


    /**
     * Starts recording a ride along the current route.
     */
    private void startRecording() {
        //Start activity with Current route.
        AppManager.getInstance().register(new mw("FAB").a("type", "Ride Existing Route"));
        // The recording screen receives the current track as JSON plus the route id, so the ride
        // is recorded against this existing route.
        Intent intent = new Intent(this, ActivityRecording.class);
        try {
            intent.putExtra("extraExistingRoute", gsonFactory.toString(track));
            intent.putExtra("extraExistingRouteId", routeId);
            // comments stays null until a track has loaded; in that case the loop is skipped and
            // no existing review is attached.
            if(comments != null){
                for(TrackReview comment: comments){
                    // Only the first comment whose creator id matches the signed-in user's id is sent
                    // on.
                    if(comment.getCreatorId().equals(UserManager.getInstance().getUser().getId())){
                        intent.putExtra("existingComment", gsonFactory.toString(comment));
                        break;
                    }
                }
            }
            startActivityForResult(intent, 1042);
        } catch (IOException e) {
            // An IOException from serializing either the track or the matching review cancels the
            // launch, and only a warning is logged.
            Log.w("ActivityRouteDetails", "couldn't send Current route to Recording screen: " + e);
        }
    }

    /**
     * initMap runs on every resume but does work only while map is null. On the branch where
     * rf.a().a(this) is true, a non-null metadata either finishes the activity or starts a fresh
     * load, and it does so again on each later resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initMap();

        if(!rf.a().a(this)) {
            Log.i("ActivityRouteDetails", "onResume wasn't started from Hoko");
        }else{
            Log.i("ActivityRouteDetails", "onResume started from Hoko, metadata: " + metadata);
            if(metadata != null) {
                // optString returns an empty string when "sender" is missing, so a missing key and
                // an empty value both lead to finish().
                if(TextUtils.isEmpty(metadata.optString("sender"))){
                    Log.w("ActivityRouteDetails", "someone is trying to abuse us");
                    finish();
                }else {
                    // Marking the deep-link start here lets the Up handler in
                    // onOptionsItemSelected rebuild the task stack.
                    fromDeeplink = true;
                    Log.d("ActivityRouteDetails", "started from valid deeplink");
                    Log.d("ActivityRouteDetails", "trackId: " + routeId);
                    // routeId here is the annotated value, since only the other branch of onCreate
                    // overwrites it from the intent.
                    new ActivityRouteDetails.RetrieveTrackTask(routeId).execute();
                }
            }
        }
    }

    /**
     * Resizes the app bar and the map fragment view to mapHeight and keeps the GoogleMap in map.
     * The block is guarded by map == null, so once a map is obtained later resumes skip it; while
     * it stays null, each resume repeats the whole block.
     */
    private void initMap() {
        if(map == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // The app bar gets new CoordinatorLayout params with the same height as the map, so
            // the header does not collapse to its layout height.
            CoordinatorLayout.LayoutParams appBarParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mapHeight);
            View appBar = findViewById(R.id.appbar);
            appBar.setLayoutParams(appBarParams);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mapHeight);
            mapFragment.getView().setLayoutParams(params);
            map = mapFragment.getMap();
        }
    }

    /**
     * Precondition: track.getTrackLocations() must be non-empty, or get(0) throws IndexOutOfBoundsException. With
     * one point, start and end are the same point.
     */
    private void drawRoute() {

        // Every point in this list becomes part of the polyline. Only the first and last points
        // decide the markers and the camera.
        List<GeoLocation> coordinates = track.getTrackLocations();

        // Chooses the camera mode further down: it centres on the start when true and fits the
        // start and end when false.
        boolean sameStartEndPoint = false;

        GeoLocation startLocation = coordinates.get(0);
        GeoLocation endLocation = coordinates.get(coordinates.size() - 1);
        LatLng startPos = null;

        if(startLocation != null) {
            startPos = new LatLng(startLocation.getLatitude(), startLocation.getLongitude());
            // 20 pixels of bottom padding keep map controls and content away from the bottom edge
            // of the header.
            map.setPadding(0, 0, 0, 20);

            // The map type saved under "mapType" is applied, defaulting to the normal type, and
            // setMapType is called only when it differs from the current one.
            int displayedMapType = PreferenceManager.getDefaultSharedPreferences(this).getInt("mapType", GoogleMap.MAP_TYPE_NORMAL);
            if (map.getMapType() != displayedMapType) {
                map.setMapType(displayedMapType);
            }

            Log.d("ActivityRouteDetails", "startLocation.getLatitude(): " + startLocation.getLatitude() + ", startLocation.getLongitude(): " + startLocation.getLongitude()
                            + ", endLocation.getLatitude(): " + endLocation.getLatitude() + ", endLocation.getLongitude(): " + endLocation.getLongitude());

            // These Location objects exist only so that distanceTo can measure the gap in metres
            // between the start and end coordinates.
            Location startPoint = new Location("fused");
            Location endPoint = new Location("fused");

            startPoint.setLatitude(startLocation.getLatitude());
            startPoint.setLongitude(startLocation.getLongitude());

            endPoint.setLatitude(endLocation.getLatitude());
            endPoint.setLongitude(endLocation.getLongitude());

            // Ends within 5 metres count as a loop. For example, start and end 3.2 m apart set
            // sameStartEndPoint to true, so no finish pin is added and the camera centres on the
            // start at zoom 16.
            if (startPoint.distanceTo(endPoint) <= 5.0f) {
                sameStartEndPoint = true;
            }

            // The start pin is added whenever the first location is non-null; the finish pin is
            // added only in the non-loop branch below.
            map.addMarker(new MarkerOptions().position(startPos).icon(BitmapDescriptorFactory.fromResource(R.drawable.start_pin)));
        }

        UiSettings uiSettings = map.getUiSettings();
        uiSettings.b(false);
        uiSettings.f(true);
        uiSettings.e(true);
        uiSettings.c(true);
        uiSettings.a(false);
        uiSettings.d(true);
        uiSettings.g(false);

        // An IllegalStateException from the camera move is swallowed, so the camera stays where it
        // was and the rest of the drawing continues.
        if (sameStartEndPoint) {
            try {
                map.a(CameraUpdateFactory.newLatLngZoom(startPos, 16.0f));
            } catch (IllegalStateException ex) {
            }
        } else {

            final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

            // The bounds are built from the first and last points only, not the intermediate ones.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(new LatLng(startLocation.getLatitude(), startLocation.getLongitude()));
            builder.include(new LatLng(endLocation.getLatitude(), endLocation.getLongitude()));
            LatLngBounds bounds = builder.build();

            // The finish pin marks the last location and appears only when the ends are more than
            // 5 metres apart.
            map.addMarker(new MarkerOptions().position(new LatLng(endLocation.getLatitude(), endLocation.getLongitude())).icon(BitmapDescriptorFactory.fromResource(R.drawable.finish_pin)));
            try {

                // This newLatLngBounds overload takes an explicit width and height: the full
                // screen width and a header height from TrackUtils.getHeaderHeight. A padding from
                // TrackUtils.getMapPadding keeps both pins inside the frame.
                map.a(CameraUpdateFactory.newLatLngBounds(bounds, displayMetrics.widthPixels,
                        TrackUtils.getHeaderHeight(displayMetrics), TrackUtils.getMapPadding(displayMetrics)));
            } catch (IllegalStateException ex) {
            }
        }

        // Each GeoLocation is converted to a LatLng in list order, so the line follows the
        // recorded sequence.
        List<LatLng> points = new ArrayList<>();
        for (GeoLocation point : coordinates) {
            points.add(new LatLng(point.getLatitude(), point.getLongitude()));
        }
        //Now add final polyline
        map.addPolyline(new PolylineOptions()
                .a((float) TrackUtils.getRouteLineWidth(getResources().getDisplayMetrics()))
                .a(getResources().getColor(R.color.circle_red))
                .a(true)
                .a(points));

        // A tap anywhere on the map opens the full map screen with the same track.
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                openMapView();
            }
        });

        // Returning true marks the marker event as handled, so the map's default marker behaviour
        // does not run and the full map screen opens instead.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                openMapView();
                return true;
            }
        });

    }

    /**
     * For anonymous users it hides navigate, share, favourite and report. When routeId is known,
     * it wires the favourite action view to toggle the favourite state using the local database as
     * the current state.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_route_details, menu);
        Log.d("ActivityRouteDetails", "onCreateOptionsMenu, anonymys user: " + anonymousUser);
        if(anonymousUser){
            menu.findItem(R.id.action_navigate).setVisible(false);
            menu.findItem(R.id.action_share).setVisible(false);
            menu.findItem(R.id.action_favorite).setVisible(false);
            menu.findItem(R.id.action_report).setVisible(false);
        }

        if(routeId != null) {
            // Without a route id the favourite view gets no listener, so tapping it does nothing.
            menu.findItem(R.id.action_favorite).getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabling the view blocks repeat taps while the request runs. Each favourite
                    // task ends by invalidating the menu, and the rebuilt menu brings a clickable
                    // view back.
                    v.setClickable(false);
                    // A non-null local favourite record means the route is already a favourite, so
                    // the tap removes it; otherwise the tap adds it.
                    boolean favourited = DbManager.getInstance().getTrackFavourited(routeId) != null;
                    if(favourited){
                        removeFromFavourites();
                    }else {
                        addToFavourites();
                    }
                }
            });
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.d("ActivityRouteDetails", "onPrepareOptionsMenu called");
        // The favourite item uses a custom action view, so its icon and count are set on child
        // views rather than on the MenuItem.
        MenuItem item = menu.findItem(R.id.action_favorite);
        View actionView = item.getActionView();
        TextView favorites = (TextView) actionView.findViewById(R.id.txtFavorites);
        ImageView favoriteIcon = (ImageView) actionView.findViewById(R.id.imgFavorites);
        // The icon follows whether getTrackFavourited(routeId) is non-null, which removeFromFavourites and
        // addToFavourites change. A count of 0 or less shows empty text rather than "0".
        boolean favourited = DbManager.getInstance().getTrackFavourited(routeId) != null;
        // For example, after a successful add the local record exists, so the clicked icon is
        // shown and a count of 3 becomes 4.
        favoriteIcon.setImageResource(favourited? R.drawable.favorite_clicked: R.drawable.favorite_normal);
        if(favouriteCount > 0)
            favorites.setText(String.valueOf(favouriteCount));
        else
            favorites.setText("");
        // Calling through to the superclass keeps the default preparation after the favourite view
        // has been updated.
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // While no track has loaded, every item, including Up, is consumed with true and does
        // nothing.
        if (this.track != null) {
            int itemId = item.getItemId();
            //Home button.
            if (itemId == android.R.id.home) {
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                // Up rebuilds the parent stack when the system requires it or when the screen was
                // opened from a validated deep link, so leaving goes to the app's parent screen
                // rather than out of the app.
                if (NavUtils.shouldUpRecreateTask(this, upIntent) || fromDeeplink) {
                    // This activity is NOT part of this app's task, so create a new task
                    // when navigating
                    Log.d("ActivityRouteDetails", "recreateTask");
                    TaskStackBuilder.create(this)
                            .addNextIntentWithParentStack(upIntent).startActivities();
                } else {
                    // Otherwise Up behaves like Back and returns to whatever screen launched this
                    // one.
                    onBackPressed();
                }
                return true;
            } else if (itemId == R.id.action_share ) {
                //Check if route is stored remotely
                if(track != null && track.getId() != -1L){
                    // Handle share action.
                    SmartlinkShare.shareRoute(this, String.valueOf(track.getId()), track.getName(), "route details");
                }else{
                    // A track id of -1 marks a route that is not stored remotely, so no share link
                    // can be made and a toast explains why.
                    Toast.makeText(this, R.string.route_isnt_online_yet, Toast.LENGTH_LONG).show();
                }
            } else if (itemId == R.id.action_navigate) {
                AppManager.getInstance().register(new mw("Route Details").a("action", "Navigate me"));
                // Navigation targets the route's first point, so getTrackLocations() must hold at
                // least one location.
                GeoLocation startLocation = this.track.getTrackLocations().get(0);

                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?daddr=" + startLocation.getLatitude() + "," + startLocation.getLongitude()));
                // An ACTION_VIEW intent with a maps URI hands navigation to whichever app on the
                // device handles that link.
                startActivity(intent);
                return true;
            } else if (itemId == R.id.action_streetview) {
                AppManager.getInstance().register(new mw("Route Details").a("action", "Street View"));
                // Street view is opened only when IOUtil.isOnline reports a connection; offline, a
                // toast is shown instead.
                if(IOUtil.isOnline(this)) {
                    openStreetView();
                }else{
                    Toast.makeText(this, R.string.street_view_not_available_offline, Toast.LENGTH_LONG).show();
                }
                return true;
            } else if (itemId == R.id.action_report) {
                AppManager.getInstance().register(new mw("Route Details").a("action", "Report"));
                // A mailto intent with the route name in the subject and the id and creator name
                // in the body. Share and report do not return true here and fall through to the
                // superclass call below.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "support@routes.example", null));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.report_route_subject) + " '" + this.track.getName() + "'");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.report_route_text) + " Id: " + track.getId() + "\n"
                        + getString(R.string.route_created_by) + " " + track.getCreatorName() + "\n"
                        + getString(R.string.route_report_reason) + "\n- ");
                startActivity(Intent.createChooser(intent, getString(R.string.report_route_title)));
            }
        } else {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFirstTimeDialogOk(String dialogKey) {
        // Both dialog keys start recording. Any other key, such as "dialogFavouriteAdd", leads to
        // no action.
        if(dialogKey.equals("dontShowAgainFABRouteDetails")) {
            startRecording();
        }else if(dialogKey.equals("dontShowAgainFABHome")){
            startRecording();
        }
    }

    /**
     * Add current route to the favourites for the signed in user.
     */
    public void addToFavourites() {
        // Nothing is sent unless both the track and the route id are known. The tap has already
        // disabled the favourite view, so it stays unclickable until a later menu rebuild.
        if (track != null && this.routeId != null) {
            // One timestamp is taken on the main thread and used both in the server request and in
            // the local row, so the two records agree.
            final long favouritedAt = new Date().getTime();
            //Add favourite on the server.
            new AsyncTask<Void, Void, StatusResponse>() {
                @Override
                protected StatusResponse doInBackground(Void... params) {
                    StatusResponse response = null;
                    // Each request made by this client has GZip content disabled through the
                    // initializer.
                    TrackClient.Builder builder = new TrackClient.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), null)
                            .setRootUrl("https://api.routes.example/_ah/api/").setServicePath("track/v2")
                            .setGoogleClientRequestInitializer(new GoogleClientRequestInitializer() {
                                @Override
                                public void initialize(AbstractGoogleClientRequest<?> request) throws IOException {
                                    request.setDisableGZipContent(true);
                                }
                            });

                    Long trackIdLong = Long.parseLong(routeId);
                    try {
                        // The request carries the signed-in user's id and token, read from
                        // UserManager at call time.
                        response = builder.build().addRouteToFavourites(UserManager.getInstance().getUser().getId(), trackIdLong, favouritedAt, UserManager.getInstance().getUser().getToken()).execute();
                        // The local favourite row is written only after the server returns a
                        // response, so the icon (which reads that row) changes only on success.
                        if(response != null) {
                            DbManager.getInstance().insertTrackFavourites(routeId, track.getTimestamp(), track.getDifficulty(), track.getTrackDuration(), track.getAverageSpeed(), track.getTopSpeed(), track.getFeaturedLocationDescription(), track.getCity(),
                                    track.getStreet(), track.getCountry(), track.getCountryCode(), track.getRating(), track.getRoadQuality(), track.getTraffic(), track.getTrackLength(), track.getTrackLocations(), track.getTrackTypeName(), track.getName(),
                                    track.getVisible(), track.getAdditionalInfo(), track.getMapThumbnailUrl(), track.getShouldBeExplored(), favouritedAt);
                        }
                    } catch (IOException e) {
                        // On a connection failure response stays null, and onPostExecute shows the
                        // failure toast.
                        Log.d("ActivityRouteDetails", "Couldn't connect to appengine: " + e);
                    }
                    return response;
                }

                // Runs on the main thread, so the count, the menu and the dialog can be updated
                // safely here.
                protected void onPostExecute(StatusResponse response) {
                    Log.d("ActivityRouteDetails", "onPostExecute called, response: " + response);
                    if(response != null){
                        // The count rises locally instead of being fetched again; for example, 2
                        // becomes 2 + 1 = 3 and the rebuilt menu shows "3".
                        favouriteCount++;
                        supportInvalidateOptionsMenu();
                        // The one-time explanation dialog appears while the "dialogFavouriteAdd"
                        // preference is true (its default) and the activity is not finishing.
                        if (PreferenceManager.getDefaultSharedPreferences(ActivityRouteDetails.this).getBoolean("dialogFavouriteAdd", true) && !isFinishing()) {
                            FirstTimeDialog newFragment = FirstTimeDialog.newInstance(getString(R.string.first_time_add_to_favourite),
                                    getString(R.string.first_time_add_to_favourite_title),
                                    "dialogFavouriteAdd", false,
                                    R.layout.custom_dialog);
                            newFragment.show(getSupportFragmentManager(), "dialogFavouriteAdd");
                        }
                        AppManager.getInstance().register(new mw("Route Favourites").a("favourited", "true"));
                    }else {
                        Toast.makeText(ActivityRouteDetails.this, R.string.add_routes_to_favourites_failed, Toast.LENGTH_LONG).show();
                        // The menu is rebuilt after a failure too, so the favourite view becomes
                        // clickable again and keeps showing the stored state.
                        supportInvalidateOptionsMenu();
                    }
                }
            }.execute();
        }
    }

    public void removeFromFavourites(){
        // Same guards and client setup as addToFavourites, but it calls deleteFavouriteRoute and
        // removes the local row afterwards.
        if(track != null && this.routeId != null) {
            new AsyncTask<Void, Void, StatusResponse>() {
                @Override
                protected StatusResponse doInBackground(Void... params) {
                    StatusResponse response = null;

                    //Delete from appengine.
                    TrackClient.Builder builder = new TrackClient.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), null)
                            .setRootUrl("https://api.routes.example/_ah/api/").setServicePath("track/v2")
                            .setGoogleClientRequestInitializer(new GoogleClientRequestInitializer() {
                                @Override
                                public void initialize(AbstractGoogleClientRequest<?> request) throws IOException {
                                    request.setDisableGZipContent(true);
                                }
                            });

                    Long trackIdLong = Long.parseLong(routeId);
                    try {
                        // Only the user id, the route id and the token are sent; no timestamp is
                        // needed for removal.
                        response = builder.build().deleteFavouriteRoute(UserManager.getInstance().getUser().getId(), trackIdLong, UserManager.getInstance().getUser().getToken()).execute();
                        //Delete from local database once the server has.
                        if(response != null) {
                            DbManager.getInstance().deleteTrackFavourite(routeId);
                        }
                    } catch (IOException e) {
                        Log.d("ActivityRouteDetails", "Couldn't connect to appengine: " + e);
                    }

                    return response;
                }

                protected void onPostExecute(StatusResponse response) {
                    Log.d("ActivityRouteDetails", "onPostExecute called, response: " + response);
                    if(response != null) {
                        // The guard keeps the count from going below zero; a count of 0 stays 0.
                        if(favouriteCount > 0) {
                            favouriteCount--;
                        }
                        AppManager.getInstance().register(new mw("Route Favourites").a("favourited", "false"));
                    }else {
                        Toast.makeText(ActivityRouteDetails.this, R.string.remove_routes_from_favourites_failed, Toast.LENGTH_LONG).show();
                    }
                    // The rebuilt menu shows the stored state and makes the view clickable again.
                    supportInvalidateOptionsMenu();
                }
            }.execute();
        }
    }

    /**
     * Loads a track by id: it shows the spinner first, asks the server in the background, falls
     * back to a track recorded on the device, and then stores the result and fills the screen on
     * the main thread.
     */
    public class RetrieveTrackTask extends AsyncTask<Void,Void,TrackInfoResponse> {

        private final String trackId;
        /**
         * Set only when the server call throws IOException. It picks the no-connection message
         * over the generic one when nothing could be loaded.
         */
        private boolean connectionFailed;

        RetrieveTrackTask(String trackId) {
            this.trackId = trackId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner is shown on the main thread before the background work begins.
            showProgress(true);
        }

        protected TrackInfoResponse doInBackground(Void... params) {
            Log.d("ActivityRouteDetails", "RetrieveTrackTask doInBackground");
            TrackInfoResponse response = null;
            TrackClient.Builder builder = new TrackClient.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), null)
                    .setRootUrl("https://api.routes.example/_ah/api/").setServicePath("track/v2")
                    .setGoogleClientRequestInitializer(new GoogleClientRequestInitializer() {
                        @Override
                        public void initialize(AbstractGoogleClientRequest<?> request) throws IOException {
                            request.setDisableGZipContent(true);
                        }
                    });

            try {
                // An id that does not parse as a long throws NumberFormatException, so the server
                // call is skipped and only the local database is consulted.
                Long trackId = Long.parseLong(this.trackId);
                response = builder.build().getTrack(trackId).execute();
            } catch (IOException e) {
                Log.d("ActivityRouteDetails", "Couldn't connect to appengine: " + e);
                connectionFailed = true;
            } catch(NumberFormatException e){
                // Not a server id; the local database is checked below.
            }

            // The local lookup also runs after a connection failure or a null server reply, so a
            // route recorded on this device opens offline.
            if(response == null) {
                //Fall back to a track recorded on this device.
                TrackRecord trackRecord = DbManager.getInstance().getTrackCreated(this.trackId);
                if(trackRecord != null) {
                    //If a local record was found, convert it into a response
                    response = RideConverter.buildTrackRecord(trackRecord, this.trackId);
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(TrackInfoResponse response) {
            Log.d("ActivityRouteDetails", "onPostExecute called, response: " + response);
            if (response != null) {
                // track and comments are set before populateUI runs, which reads them, and before
                // any menu action can use them.
                track = response.getTrack();
                comments = response.getTrackRatings();

                // favouriteCount is replaced only when response.getTrackFavourites() is non-null; otherwise it
                // keeps its earlier value.
                if(response.getTrackFavourites() != null){
                    favouriteCount = response.getTrackFavourites().size();
                    // The menu is rebuilt so the favourite count shows as soon as it is known.
                    supportInvalidateOptionsMenu();
                }
                Log.d("ActivityRouteDetails", "track.getAverageSpeed(): " + track.getAverageSpeed());
                //Check if it has average speed as a way to know that Everything is populated
                if(track.getAverageSpeed() != -1) {
                    populateUI();
                }else{
                    Log.d("ActivityRouteDetails", "we don't have details for this route :/");
                    Snackbar.make(container, R.string.no_internet_connection, Snackbar.LENGTH_INDEFINITE).show();
                }
            }else{
                Log.d("ActivityRouteDetails", "noInternet: " + connectionFailed);
                // The snackbar stays until dismissed. Its text depends on whether the server call
                // failed: connection failure gives the no-connection message, otherwise the
                // generic one.
                if(connectionFailed) {
                    Snackbar.make(container, R.string.no_internet_connection, Snackbar.LENGTH_INDEFINITE).show();
                }else{
                    Snackbar.make(container, R.string.oooops, Snackbar.LENGTH_INDEFINITE).show();
                }
            }
        }

        /**
         * Draws the route when the map is ready, copies the track fields into a RouteDetails
         * object for the adapter, and ends by hiding the spinner.
         */
        private void populateUI() {
            Log.d("ActivityRouteDetails", "populateUI called");
            if (map != null) {
                drawRoute();
            }

            RouteDetailsAdapter.RouteDetails details = new RouteDetailsAdapter.RouteDetails();
            details.setTitle(track.getName().trim());

            String city = track.getCity();
            String street = track.getStreet();
            String municipality = track.getMunicipality();
            String featuredDescription = track.getFeaturedLocationDescription();
            Log.d("ActivityRouteDetails", "city: " + city + ", street: " + street + ", municipality: " + municipality + ", featured: " + featuredDescription);
            // The location line is either municipality or city, then featured description or
            // street. For example, municipality "Brno", featured null and street "Main" give
            // "Brno, Main"; if municipality and city are both null, the result starts with ", ".
            StringBuilder strBuilder = new StringBuilder();
            if(municipality != null) {
                strBuilder.append(municipality);
            }else if(city != null){
                strBuilder.append(city);
            }
            if(featuredDescription != null){
                strBuilder.append(", " + featuredDescription);
            }else if(street != null){
                strBuilder.append(", " + street);
            }

            String crtDate = null;
            // Without a timestamp the creation date is passed on as null.
            if(track.getTimestamp() != null) {
                crtDate = TrackUtils.formatCreatedDate(ActivityRouteDetails.this, track.getTimestamp().longValue());
            }

            details.setDateCreated(crtDate);
            details.setLocation(strBuilder.toString());
            // trackId is the id the task was created with, not the routeId field.
            details.setRouteId(trackId);
            details.setCreatorName(track.getCreatorName());
            details.setCreatorId(track.getCreatorId());
            details.setTime(TrackUtils.formatTime(track.getTrackDuration().longValue()));
            details.setLength(TrackUtils.formatDistance(track.getTrackLength().doubleValue()));
            details.setRidingTypeIcon(TrackUtils.getRidingTypeIcon(ActivityRouteDetails.this, track));
            details.setRidingType(track.getTrackTypeName());
            details.setDifficultyIcon(TrackUtils.getDifficultyLevelIcon(track.getDifficulty()));
            details.setDifficulty(TrackUtils.getDifficultyLabel(ActivityRouteDetails.this, track.getDifficulty().intValue()));
            //check if we have values for the speed.
            if(track.getAverageSpeed() != 0){
                // The speed is converted by TrackUtils.convertSpeed, rounded to
                // UnitConstants.Units.decimalPlaces, and followed by the unit string.
                details.setAverageSpeed(TrackUtils.round(TrackUtils.convertSpeed(track.getAverageSpeed().floatValue()), UnitConstants.Units.decimalPlaces) + UnitConstants.Units.speedUnit);
                details.setTopSpeed(TrackUtils.round(TrackUtils.convertSpeed(track.getTopSpeed().floatValue()), UnitConstants.Units.decimalPlaces) + UnitConstants.Units.speedUnit);
            }else {
                details.setAverageSpeed("-");
                details.setTopSpeed("-");
            }
            details.setRoadQualityIcon(TrackUtils.getRoadQualityIcon(track.getRoadQuality()));
            details.setRoadQuality(TrackUtils.getRoadQualityLabel(ActivityRouteDetails.this, track.getRoadQuality().intValue()));
            details.setTrafficIcon(TrackUtils.getTrafficIcon(track.getTraffic()));
            details.setTraffic(TrackUtils.getTrafficLabel(ActivityRouteDetails.this, track.getTraffic()));
            details.setShowSignUp(anonymousUser);
            // A null or zero rating becomes 0.0f. Otherwise the double is converted to float through
            // its decimal string.
            if(track.getRating() != null && track.getRating() != 0){
                details.setRating(Float.parseFloat(Double.toString(track.getRating())));
            }else{
                details.setRating(0.0f);
            }

            details.setTrackTypeIcon(TrackUtils.getTrackTypeIcon(ActivityRouteDetails.this, track));
            // When RideConverter.isUnsetId returns true for the creator gender value, the boy
            // avatar is used; any other value gets the girl avatar.
            details.setDefaultProfileImage(RideConverter.isUnsetId(track.getCreatorGender().intValue()) ?
                    R.drawable.avatar_boy_big: R.drawable.avatar_girl_big);
            details.setProfileImageUrl(track.getCreatorProfileImageUrl());
            details.setAdditionalInfo(track.getAdditionalInfo());
            details.setShowFirstReview(track.getShouldBeExplored().booleanValue());

            // A new adapter is built on each load, replacing any earlier list contents.
            RouteDetailsAdapter adapter = new RouteDetailsAdapter(comments, details);
            reviewsList.setAdapter(adapter);
            // The spinner is hidden only here, so it stays visible whenever loading ends without
            // calling populateUI.
            showProgress(false);
        }
    }

    /**
     * Only replaces the intent that later getIntent calls return; no reload happens here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Log.d("ActivityRouteDetails", "onNewIntent called");
    }

    /**
     * Shows the progress UI and hides the content.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void showProgress(final boolean show) {
        // A fixed duration of 500 ms is used for every fade.
        final int shortAnimTime = 500;
        Log.d("ActivityRouteDetails", "showProgress called, show: " + show + ", shortAnimTime: " + shortAnimTime);
        // Returns early when the spinner is already in the requested state. For example, show=true
        // while it is visible changes nothing.
        if((!show && progressView.getVisibility() == View.GONE) || (show && progressView.getVisibility() == View.VISIBLE))
            return;
        // From API 18 the views fade; below that they switch visibility at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // for very honeycomb and higher devices.
            contentView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    contentView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            // When showing, the spinner and placeholder appear at once at full alpha while the
            // content fades to 0 and becomes GONE when its animation ends.
            if(show){
                progressView.setAlpha(1);
                mapFallbackView.setAlpha(1);
                progressView.setVisibility(View.VISIBLE);
                mapFallbackView.setVisibility(View.VISIBLE);
            }else {
                // When hiding, the spinner and placeholder fade to 0 and become GONE at the end,
                // while the content fades back to 1 and is made VISIBLE when its animation ends.
                progressView.animate().setDuration(shortAnimTime).alpha(
                        show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });
                mapFallbackView.animate().setDuration(shortAnimTime).alpha(
                        show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mapFallbackView.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });
            }
        } else {
            // for lower api versions.
            mapFallbackView.setVisibility(show ? View.VISIBLE : View.GONE);
            // Below API 18 the three views switch visibility at once, with no animation.
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            contentView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

}
