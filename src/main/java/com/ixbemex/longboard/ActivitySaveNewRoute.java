/*
 * Final step after a ride is recorded. The screen takes the recorded Location list, timestamps and
 * duration from the launching intent, works out distance and speeds, draws the route on a map and
 * looks up a place name for the first point in the background. It then collects the rider's
 * review: title, rating, road quality, traffic, riding type, difficulty and description. A save
 * click validates the input, removes the pins and waits briefly. It then snapshots the map, writes
 * it as a JPEG and uploads it on a worker thread, then runs SaveTrackTask with the picture URL or
 * null. onTrackSaved may offer a Facebook share and then a Google Fit session insert, and every
 * branch ends in openCreatedByMeScreen, which finishes this screen and opens the main one.
 */
package com.ixbemex.longboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.GeoLocation;
import android.support.v7.TrackIdResponse;
import android.support.v7.GoogleFitRide;
import android.support.v7.UnitConstants;
import android.support.v7.SaveToGoogleFitTask;
import android.support.v7.SaveTrackTask;
import android.support.v7.UserManager;
import android.support.v7.GoogleFitRequestFactory;
import android.support.v7.IOUtil;
import android.support.v7.TrackUtils;
import android.support.v7.mw;
import android.support.v7.no;
import android.support.v7.pt;
import android.support.v7.pu;
import android.support.v7.rf;
import android.support.v7.rn;
import android.support.v7.rr;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbemex.longboard.ui.fragments.FragmentNavigationDrawer;
import com.ixbemex.longboard.ui.fragments.RidingTypeFragment;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.request.SessionInsertRequest;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three listener interfaces. The riding-type fragment reports riding type and
 * difficulty into fields, SaveTrackTask reports the saved track through onTrackSaved, and
 * SaveToGoogleFitTask reports through onSaveResult.
 */
public class ActivitySaveNewRoute extends GoogleFitActivity implements SaveToGoogleFitTask.SaveCallback, SaveTrackTask.SaveTrackListener,
        RidingTypeFragment.OnFragmentInteractionListener {

    private static final String TAG = "ActivitySaveNewRoute";
    /**
     * Folder name handed to IOUtil.getAlbumDir, used only when the snapshot goes to external
     * storage.
     */
    private static final String ALBUM_NAME = "Longboard Mapp";

    private ScrollView scrollView;
    private ImageView transparentImage;

    private GoogleMap map;
    /**
     * Read from the "results" extra in onCreate. When it is null or empty, no statistics are
     * computed and drawRouteOnMap shows a toast instead of a route.
     */
    private List<Location> locations;
    /**
     * Start and finish pins kept here so the save click can take them off the map before the
     * snapshot is taken.
     */
    private List<Marker> markers;

    /**
     * These six place fields are written by GeocodeTask on its background thread and later passed
     * to SaveTrackTask. They stay null if no address was found or the lookup has not finished by
     * save time.
     */
    private String city;
    private String country;
    private String countryCode;
    private String street;
    private String municipality;
    private String featureName;

    /**
     * One GeoLocation per recorded point, in recording order, built only when locations is
     * non-empty. Otherwise it is still null when handed to SaveTrackTask.
     */
    private ArrayList<GeoLocation> routePoints;

    /**
     * The start and end timestamps default to -1 when the extras are missing and are only used for
     * the Google Fit session. snapshotTime is set when the snapshot arrives and ends up in both
     * the file name and SaveTrackTask.
     */
    private long startTimestamp;
    private long endTimestamp;
    private long snapshotTime;

    /**
     * The duration comes from the intent (-1 if absent). It is shown through TrackUtils.formatTime
     * and reused in the share text and the saved track.
     */
    private long routeDuration;
    /**
     * Sum of straight-line distances between consecutive points, in metres as Location.distanceTo
     * reports, rounded once by roundToScale so that the label, the saved track, the share text and
     * Google Fit all get the same number.
     */
    private float distance;

    /**
     * Both speeds are in the units Location.getSpeed reports, converted only for display. The
     * average is the mean of the per-sample speeds, not distance over time. A zero average marks a
     * ride without speed data: the speed labels show "-", a description becomes mandatory, Google
     * Fit is skipped and the share text leaves out time and speeds.
     */
    private float topSpeed;
    private float averageSpeed;

    /**
     * Stays 0 until the bar is touched, because the listener never stores less than 1. The save
     * click therefore treats 0 as "not rated".
     */
    private double rating;

    private EditText descriptionInput;

    private ImageView roadExcellentIcon;
    private ImageView roadGoodIcon;
    private ImageView roadMediumIcon;
    private ImageView roadPoorIcon;

    private TextView roadExcellentLabel;
    private TextView roadGoodLabel;
    private TextView roadMediumLabel;
    private TextView roadPoorLabel;

    private ImageView trafficNoneIcon;
    private ImageView trafficRareIcon;
    private ImageView trafficPeriodicIcon;
    private ImageView trafficFrequentIcon;

    private TextView trafficNoneLabel;
    private TextView trafficRareLabel;
    private TextView trafficPeriodicLabel;
    private TextView trafficFrequentLabel;

    private CheckBox postToFacebookCheckBox;

    private TextView locationLabel;
    private EditText locationInput;

    private EditText titleInput;

    /**
     * Null until the fragment calls onRidingTypeChanged. A null value blocks saving.
     */
    private String trackType; // local riding type

    /**
     * -1 means "not chosen" for all three, and the save click refuses to continue while any is -1.
     * Road quality and traffic use 0 to 3 in the order of their icons. The share text names
     * difficulty 0, 1 and 2.
     */
    private int difficulty = -1;
    private int roadQuality = -1;
    private int trafficLevel = -1;

    /**
     * Mirrors the checkbox. It starts from the "postToFacebookAutomatically" preference, which
     * defaults to true, and decides in onTrackSaved whether the share flow runs.
     */
    private boolean postToFacebook;

    /**
     * Must receive onActivityResult calls, forwarded at the bottom of the class, for the share
     * dialog's callback to be reached.
     */
    private CallbackManager callbackManager;

    /**
     * Overlay shown by onSaveStarted for the rest of the save flow. Nothing in this class hides it
     * again, because every path ends by finishing the activity.
     */
    private View savingProgressContainer;

    /**
     * Absolute path of the snapshot JPEG. The upload thread reads it, and both upload callbacks
     * pass it on to SaveTrackTask.
     */
    private String screenshotPath;

    /**
     * routeTitle is the trimmed title captured at the save click, used for the file name, the
     * share title and the Fit session. routeId is set only on the Google Fit path in
     * handleSavedRoute, before onFitConnected reads it.
     */
    private String routeTitle;
    private String routeId;

    /**
     * Built in onCreate and used only by onStart and onStop. The Fit session itself goes through
     * the inherited googleApiClient, not this field.
     */
    private GoogleApiClient fitnessClient;


    @Override
    protected void onStart() {
        // fitnessClient is built in onCreate, which always runs before onStart, so the field is
        // set here.
        super.onStart();

        if(!fitnessClient.d())
            fitnessClient.b();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStart connects it again.
        fitnessClient.c();
    }

    /**
     * Builds a second client with two Fitness API constants. The only caller is onCreate, so
     * fitnessClient is non-null for the rest of the lifecycle.
     */
    protected synchronized void buildFitnessClient() {
        fitnessClient = new GoogleApiClient.Builder(this)
                .a(Fitness.i)
                .a(Fitness.o)
                .b();
    }

    /**
     * Reads the ride from the intent, fills the statistics header, and wires every input listener.
     * It also wires the save chain, which starts at the save button and continues through the
     * snapshot, the upload and SaveTrackTask.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_new_route);

        savingProgressContainer = findViewById(R.id.saving_progress_container);

        // Must exist before the share dialog registers its callback with it in onTrackSaved.
        callbackManager = CallbackManager.Factory.create();

        // Has to run here: onStart and onStop dereference fitnessClient without a null check.
        buildFitnessClient();

        //riding type fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment reports choices back through onRidingTypeChanged and onDifficultyChanged,
        // which only store them for the save check.
        transaction.add(R.id.fragment_choose_track_type_difficulity_container, RidingTypeFragment.newInstance(false));
        transaction.commit();

        // A missing extra yields -1, which then flows unchecked into the Fit session and the
        // duration label.
        startTimestamp = getIntent().getLongExtra("extraStartTimestamp", -1);
        endTimestamp = getIntent().getLongExtra("extraEndTimestamp", -1);
        routeDuration = getIntent().getLongExtra("extraRouteDuration", -1);
        // Unchecked cast of a serializable extra. A missing extra leaves locations null and skips
        // the whole statistics block below.
        locations = (List<Location>) getIntent().getSerializableExtra("results");

        markers = new ArrayList<>();

        // Declared final because the TextWatcher below captures it.
        final TextView charCountView = (TextView) findViewById(R.id.txtCharRemaining);

        titleInput = (EditText) findViewById(R.id.item_new_track_title);

        descriptionInput = (EditText) findViewById(R.id.editTxtOptionalRouteInfo);
        // Shows how many of 240 characters remain, e.g. 10 typed characters display 230. Clearing
        // the field hides the counter with INVISIBLE, so the layout does not jump.
        descriptionInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                Log.d(TAG, "afterTextChanged called, editable.length: " + s.length());
                if (s.length() != 0) {
                    charCountView.setText(String.valueOf(240 - s.length()));
                    if (charCountView.getVisibility() != View.VISIBLE)
                        charCountView.setVisibility(View.VISIBLE);
                } else {
                    if (charCountView.getVisibility() != View.INVISIBLE)
                        charCountView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Enter hides the keyboard and consumes the key. IME action buttons arrive with a null
        // event, so they return false and keep their default behaviour.
        descriptionInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(descriptionInput.getApplicationWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });

        // The title gets focus, but the soft keyboard stays hidden until the user taps a field.
        titleInput.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Everything up to the end of this block needs at least one location, which also keeps the
        // average division below from dividing by zero.
        if ((locations != null) && (locations.size() > 0)) {
            Location currLoc = locations.get(0);
            // Only the first recorded point is geocoded. The result arrives later in
            // showLocationDescription on the UI thread.
            GeocodeTask geocodeTask = new GeocodeTask(this);
            geocodeTask.execute(currLoc);

            float totalDistance = 0.0f;
            routePoints = new ArrayList<>();
            averageSpeed = 0.0f;
            topSpeed = 0.0f;
            Location prevLoc = null;
            for (Location l : locations) {
                GeoLocation geoLocation = new GeoLocation();
                geoLocation.setLatitude(l.getLatitude());
                geoLocation.setLongitude(l.getLongitude());
                routePoints.add(geoLocation);

                float speed = l.getSpeed();
                if (speed > topSpeed) {
                    topSpeed = speed;
                }

                // The first point has no predecessor and adds nothing. Three points 100 m apart in
                // a line give 200 m.
                totalDistance = (prevLoc != null) ? totalDistance + prevLoc.distanceTo(l) : totalDistance;

                // Speeds are summed here and divided once after the loop.
                averageSpeed += speed;

                prevLoc = l;
            }

            // For example, sample speeds 2, 4 and 6 give an average of 4.
            averageSpeed /= locations.size();

            // Exactly zero means no sample had speed, so both speed labels show "-" rather than 0.
            if (averageSpeed != 0) {
                TextView averageSpeedLabel = (TextView) findViewById(R.id.item_track_details_average_speed);
                // Converts to display units, rounds to the unit's decimal places, then appends the
                // unit text.
                averageSpeedLabel.setText(String.valueOf(roundToScale((float) TrackUtils.convertSpeed(averageSpeed), UnitConstants.Units.decimalPlaces) + UnitConstants.Units.speedUnit));
                TextView topSpeedLabel = (TextView) findViewById(R.id.item_track_details_top_speed);
                topSpeedLabel.setText(String.valueOf(roundToScale((float) TrackUtils.convertSpeed(topSpeed), UnitConstants.Units.decimalPlaces) + UnitConstants.Units.speedUnit));
            } else {
                TextView averageSpeedLabel = (TextView) findViewById(R.id.item_track_details_average_speed);
                averageSpeedLabel.setText("-");
                TextView topSpeedLabel = (TextView) findViewById(R.id.item_track_details_top_speed);
                topSpeedLabel.setText("-");
            }

            // Rounded before it is shown, so what the rider sees is exactly what is saved.
            distance = roundToScale(totalDistance, UnitConstants.Units.decimalPlaces);
            TextView distanceLabel = (TextView) findViewById(R.id.item_track_details_length);
            distanceLabel.setText(TrackUtils.formatDistance(distance));

            TextView routeDurationLabel = (TextView) findViewById(R.id.item_track_details_time);
            routeDurationLabel.setText(TrackUtils.formatTime(routeDuration));

            // The creator row has no photo on this screen, so its container gets its own 10 dp
            // left and 8 dp right margins.
            findViewById(R.id.profile_image_photo).setVisibility(View.GONE);
            View creatorNameContainer = findViewById(R.id.item_track_details_creator_name_container);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) creatorNameContainer.getLayoutParams();

            layoutParams.setMargins((int) TrackUtils.dpToPx(getResources().getDisplayMetrics(), 10),
                    0,
                    (int) TrackUtils.dpToPx(getResources().getDisplayMetrics(), 8),
                    0);

            creatorNameContainer.setLayoutParams(layoutParams);

            TextView dateCreatedLabel = (TextView) findViewById(R.id.item_track_details_date_created);
            // The "created" date is the moment the screen opens, not the ride's own timestamps.
            dateCreatedLabel.setText(TrackUtils.formatCreatedDate(this, new Date().getTime()));

            Log.e(TAG, "creator: " + UserManager.getInstance().getUser());
            TextView creatorNameLabel = (TextView) findViewById(R.id.item_track_details_creator_name);
            // getUser() is dereferenced without a check, so this screen expects a signed-in user
            // whenever locations are present.
            creatorNameLabel.setText(UserManager.getInstance().getUser().getName());

        }

        RatingBar rate = (RatingBar) findViewById(R.id.item_new_track_rating);
        rate.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                // Ratings below one star are pushed back to 1 on the bar. For example, dragging to
                // 0.5 shows and stores 1.
                if (rating < 1.0f) {
                    ratingBar.setRating(1.0f);
                }

                // Stores at least 1, so once the bar has been touched the save check can no longer
                // see 0.
                ActivitySaveNewRoute.this.rating = Math.max(rating, 1.0f);
            }
        });

        ImageButton mapTypeButton = (ImageButton) findViewById(R.id.btnMapType);
        // Toggles between hybrid and normal and stores the new type under "mapType". The button
        // does nothing before initMap has obtained a map.
        mapTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (map != null) {
                    if (map.getMapType() == GoogleMap.MAP_TYPE_HYBRID)
                        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    else
                        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);

                    PreferenceManager.getDefaultSharedPreferences(ActivitySaveNewRoute.this)
                            .edit()
                            .putInt("mapType", map.getMapType())
                            .apply();
                }
            }
        });

        scrollView = (ScrollView) findViewById(R.id.root_layout);
        transparentImage = (ImageView) findViewById(R.id.transparent_image);
        // The transparent image covers the map inside the scroll view. On down and move it stops
        // the scroll view from stealing the gesture and returns false, so the map underneath still
        // gets the touch and can pan. Up hands scrolling back.
        transparentImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        scrollView
                                .requestDisallowInterceptTouchEvent(false);
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        scrollView
                                .requestDisallowInterceptTouchEvent(true);
                        return false;

                    case MotionEvent.ACTION_DOWN:
                        scrollView
                                .requestDisallowInterceptTouchEvent(true);
                        return false;

                    default:
                        return true;
                }
            }
        });

        // The label shows the geocoded place. The input becomes visible only when geocoding fails,
        // which is why the save check demands it only while the label is GONE.
        locationLabel = (TextView) findViewById(R.id.txt_location_description);
        locationInput = (EditText) findViewById(R.id.edittext_location_description);
        locationInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager) ActivitySaveNewRoute.this.getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(locationInput.getApplicationWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });

        roadExcellentIcon = (ImageView) findViewById(R.id.imgRoadExcelent);
        roadGoodIcon = (ImageView) findViewById(R.id.imgRoadGood);
        roadMediumIcon = (ImageView) findViewById(R.id.imgRoadMedium);
        roadPoorIcon = (ImageView) findViewById(R.id.imgRoadPoor);

        roadExcellentLabel = (TextView) findViewById(R.id.txtRoadExcellent);
        roadGoodLabel = (TextView) findViewById(R.id.txtRoadGood);
        roadMediumLabel = (TextView) findViewById(R.id.txtRoadMedium);
        roadPoorLabel = (TextView) findViewById(R.id.txtRoadPoor);

        trafficNoneIcon = (ImageView) findViewById(R.id.imgTrafficNone);
        trafficRareIcon = (ImageView) findViewById(R.id.imgTrafficRare);
        trafficPeriodicIcon = (ImageView) findViewById(R.id.imgTrafficPeriodic);
        trafficFrequentIcon = (ImageView) findViewById(R.id.imgTrafficFrequent);

        trafficNoneLabel = (TextView) findViewById(R.id.txtTrafficNone);
        trafficRareLabel = (TextView) findViewById(R.id.txtTrafficRare);
        trafficFrequentLabel = (TextView) findViewById(R.id.txtTrafficFrequent);
        trafficPeriodicLabel = (TextView) findViewById(R.id.txtTrafficPeriodic);

        // Captured as final for the eight option listeners that follow.
        final Resources resources = getResources();
        // The four traffic icons act as one exclusive choice. Each click gives the chosen icon its
        // coloured pressed drawable, greys the other three, and sets trafficLevel from 0 (none) to
        // 3 (frequent).
        trafficNoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trafficNoneIcon.setImageResource(R.drawable.circle_traffic_none_pressed);
                setOptionStyle(trafficNoneIcon, trafficNoneLabel, R.drawable.circle_traffic_none_pressed, resources.getColor(R.color.circle_blue));
                setOptionStyle(trafficRareIcon, trafficRareLabel, R.drawable.circle_traffic_rare_gray, resources.getColor(R.color.text_disabled));
                setOptionStyle(trafficPeriodicIcon, trafficPeriodicLabel, R.drawable.circle_traffic_periodic_gray, resources.getColor(R.color.text_disabled));
                setOptionStyle(trafficFrequentIcon, trafficFrequentLabel, R.drawable.circle_traffic_frequent_gray, resources.getColor(R.color.text_disabled));

                trafficLevel = 0;
            }
        });

        trafficRareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOptionStyle(trafficRareIcon, trafficRareLabel, R.drawable.circle_traffic_rare_pressed, resources.getColor(R.color.circle_green));
                setOptionStyle(trafficNoneIcon, trafficNoneLabel, R.drawable.circle_traffic_none_gray, resources.getColor(R.color.text_disabled));
                setOptionStyle(trafficPeriodicIcon, trafficPeriodicLabel, R.drawable.circle_traffic_periodic_gray, resources.getColor(R.color.text_disabled));
                setOptionStyle(trafficFrequentIcon, trafficFrequentLabel, R.drawable.circle_traffic_frequent_gray, resources.getColor(R.color.text_disabled));
                trafficLevel = 1;
            }
        });

        trafficPeriodicIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOptionStyle(trafficPeriodicIcon, trafficPeriodicLabel, R.drawable.circle_traffic_periodic_pressed, resources.getColor(R.color.circle_orange));
                setOptionStyle(trafficNoneIcon, trafficNoneLabel, R.drawable.circle_traffic_none_gray, resources.getColor(R.color.text_disabled));
                setOptionStyle(trafficRareIcon, trafficRareLabel, R.drawable.circle_traffic_rare_gray, resources.getColor(R.color.text_disabled));
                setOptionStyle(trafficFrequentIcon, trafficFrequentLabel, R.drawable.circle_traffic_frequent_gray, resources.getColor(R.color.text_disabled));
                trafficLevel = 2;
            }
        });

        trafficFrequentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOptionStyle(trafficFrequentIcon, trafficFrequentLabel, R.drawable.circle_traffic_frequent_pressed, resources.getColor(R.color.circle_red));
                setOptionStyle(trafficNoneIcon, trafficNoneLabel, R.drawable.circle_traffic_none_gray, resources.getColor(R.color.text_disabled));
                setOptionStyle(trafficRareIcon, trafficRareLabel, R.drawable.circle_traffic_rare_gray, resources.getColor(R.color.text_disabled));
                setOptionStyle(trafficPeriodicIcon, trafficPeriodicLabel, R.drawable.circle_traffic_periodic_gray, resources.getColor(R.color.text_disabled));
                trafficLevel = 3;
            }
        });

        // The road icons work the same way: the chosen icon gets its coloured pressed drawable,
        // the other three are greyed, and roadQuality goes from 0 (excellent) to 3 (poor).
        roadExcellentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOptionStyle(roadExcellentIcon, roadExcellentLabel, R.drawable.circle_road_great_pressed, resources.getColor(R.color.circle_blue));
                setOptionStyle(roadGoodIcon, roadGoodLabel, R.drawable.circle_road_good_gray, resources.getColor(R.color.text_disabled));
                setOptionStyle(roadMediumIcon, roadMediumLabel, R.drawable.circle_road_medium_gray, resources.getColor(R.color.text_disabled));
                setOptionStyle(roadPoorIcon, roadPoorLabel, R.drawable.circle_road_poor_gray, resources.getColor(R.color.text_disabled));
                roadQuality = 0;
            }
        });

        roadGoodIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOptionStyle(roadGoodIcon, roadGoodLabel, R.drawable.circle_road_good_pressed, resources.getColor(R.color.circle_green));
                setOptionStyle(roadExcellentIcon, roadExcellentLabel, R.drawable.circle_road_great_gray, resources.getColor(R.color.text_disabled));
                setOptionStyle(roadMediumIcon, roadMediumLabel, R.drawable.circle_road_medium_gray, resources.getColor(R.color.text_disabled));
                setOptionStyle(roadPoorIcon, roadPoorLabel, R.drawable.circle_road_poor_gray, resources.getColor(R.color.text_disabled));
                roadQuality = 1;
            }
        });

        roadMediumIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOptionStyle(roadMediumIcon, roadMediumLabel, R.drawable.circle_road_medium_pressed, resources.getColor(R.color.circle_orange));
                setOptionStyle(roadExcellentIcon, roadExcellentLabel, R.drawable.circle_road_great_gray, resources.getColor(R.color.text_disabled));
                setOptionStyle(roadGoodIcon, roadGoodLabel, R.drawable.circle_road_good_gray, resources.getColor(R.color.text_disabled));
                setOptionStyle(roadPoorIcon, roadPoorLabel, R.drawable.circle_road_poor_gray, resources.getColor(R.color.text_disabled));
                roadQuality = 2;
            }
        });

        roadPoorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOptionStyle(roadPoorIcon, roadPoorLabel, R.drawable.circle_road_poor_pressed, resources.getColor(R.color.circle_red));
                setOptionStyle(roadExcellentIcon, roadExcellentLabel, R.drawable.circle_road_great_gray, resources.getColor(R.color.text_disabled));
                setOptionStyle(roadGoodIcon, roadGoodLabel, R.drawable.circle_road_good_gray, resources.getColor(R.color.text_disabled));
                setOptionStyle(roadMediumIcon, roadMediumLabel, R.drawable.circle_road_medium_gray, resources.getColor(R.color.text_disabled));
                roadQuality = 3;
            }
        });

        postToFacebookCheckBox = (CheckBox) findViewById(R.id.checkboxPostToFacebook);
        // Defaults to true when the preference has never been written.
        postToFacebook = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("postToFacebookAutomatically", true);
        postToFacebookCheckBox.setChecked(postToFacebook);

        // Each toggle updates the field, persists the preference for the next ride, and registers
        // an mw event labelled "Post to Facebook" with "on" or "off" through AppManager.
        postToFacebookCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(TAG, "postToFacebook checked: " + isChecked);
                postToFacebook = isChecked;

                PreferenceManager
                        .getDefaultSharedPreferences(ActivitySaveNewRoute.this)
                        .edit()
                        .putBoolean("postToFacebookAutomatically", isChecked)
                        .apply();

                AppManager.getInstance().register(new mw("Post to Facebook")
                        .a("enable", (isChecked) ? "on" : "off"));
            }
        });

        // The button is disabled first so a second tap cannot start a second save. Every
        // validation failure re-enables it before returning. The checks run in order: location,
        // review choices, title, rating, description.
        findViewById(R.id.btn_save_route).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);

                Log.d(TAG, "txtLocation visibility: " + locationLabel.getVisibility() + ", editTxtLocationDescription.getText(): " + locationInput.getText());
                // Only applies after geocoding failed and the label was hidden. While the lookup
                // is still running, the label is visible and this check passes.
                if ((locationLabel.getVisibility() == View.GONE) && TextUtils.isEmpty(locationInput.getText())) {
                    Toast.makeText(ActivitySaveNewRoute.this, R.string.location_required, Toast.LENGTH_LONG).show();
                    locationInput.requestFocus();
                    v.setEnabled(true);
                    return;
                }

                // Riding type, traffic, road quality and difficulty must all have been picked.
                if ((trackType == null) || (trafficLevel == -1) || (roadQuality == -1) || (difficulty == -1)) {
                    Toast.makeText(ActivitySaveNewRoute.this, R.string.review_required, Toast.LENGTH_LONG).show();
                    v.setEnabled(true);
                    return;
                }

                // Trimmed first, so "  Hill run " becomes "Hill run". The trimmed text is what
                // gets length-checked, saved and used in the file name.
                routeTitle = titleInput.getText().toString().trim();
                String separator = System.getProperty("line.separator");
                boolean isSingleLine = !routeTitle.contains(separator);

                if (TextUtils.isEmpty(routeTitle)) {
                    Toast.makeText(ActivitySaveNewRoute.this, R.string.route_title_required, Toast.LENGTH_LONG).show();
                    titleInput.requestFocus();
                    v.setEnabled(true);
                    return;
                } else if (!isSingleLine) {
                    Toast.makeText(ActivitySaveNewRoute.this, R.string.removal_of_new_line_required, Toast.LENGTH_LONG).show();
                    titleInput.requestFocus();
                    v.setEnabled(true);
                    return;
                } else if (routeTitle.length() > 37 || routeTitle.length() < 3) {
                    Toast.makeText(ActivitySaveNewRoute.this, R.string.route_title_format_required, Toast.LENGTH_LONG).show();
                    titleInput.requestFocus();
                    v.setEnabled(true);
                    return;
                }

                // 0 only if the rating bar was never touched.
                if (rating == 0) {
                    Toast.makeText(ActivitySaveNewRoute.this, R.string.rate_required, Toast.LENGTH_LONG).show();
                    RatingBar ratingBar = (RatingBar) findViewById(R.id.item_new_track_rating);
                    ratingBar.requestFocus();
                    v.setEnabled(true);
                    return;
                }

                String descriptionText = descriptionInput.getText().toString();
                // A ride without speed data has only distance to offer, so a description is
                // required in its place.
                if (averageSpeed == 0.0f && TextUtils.isEmpty(descriptionText)) {
                    Toast.makeText(ActivitySaveNewRoute.this, R.string.additional_info_required, Toast.LENGTH_LONG).show();
                    v.setEnabled(true);
                    return;
                }

                //zoom out slightly
                map.a(CameraUpdateFactory.a((float)(map.getCameraPosition().b - 0.5)));

                // From here on the button stays disabled and the overlay blocks input. The flow
                // always ends in openCreatedByMeScreen.
                onSaveStarted();

                //remove start and finish marker (so they are not included in screenshot)
                if (markers.size() > 0) {
                    for (Marker marker : markers) {
                        marker.a();
                        Log.d(TAG, "removing marker from map");
                    }
                }

                // Emptied so the list no longer refers to pins taken off the map.
                markers.clear();

                //wait a little now, so marker removal can be applied
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The callback runs once the map has rendered its current frame, after the
                        // zoom change and pin removal.
                        map.snapshot(new GoogleMap.SnapshotReadyCallback() {
                            @Override
                            public void onSnapshotReady(Bitmap snapshot) {

                                // The same timestamp goes into the file name and to SaveTrackTask.
                                // For example, title "Hill Run" at time 12345 gives file name
                                // "HillRun12345", with all whitespace removed and no extension.
                                snapshotTime = new Date().getTime();
                                String fileName = routeTitle.replaceAll("\\s", "") + snapshotTime;
                                Log.d(TAG, "fileName: " + fileName);

                                // When external storage is mounted, the snapshot is cut to a 400
                                // by 400 thumbnail before writing. The internal path below writes
                                // the full-size snapshot.
                                if (IOUtil.isExternalStorageMounted()) {

                                    Log.d(TAG, "Saving image externally...");

                                    Bitmap bitmap = ThumbnailUtils.extractThumbnail(snapshot, 400, 400);
                                    File albumDir = IOUtil.getAlbumDir(ActivitySaveNewRoute.this, ALBUM_NAME);
                                    File screenshotFile = new File(albumDir, fileName);
                                    try {
                                        FileOutputStream screenshotOutputStream = new FileOutputStream(screenshotFile);
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, screenshotOutputStream);
                                        screenshotOutputStream.close();
                                        // Set only after the external write succeeded.
                                        screenshotPath = screenshotFile.getAbsolutePath();
                                        // Uploading runs on a plain thread, so both upload
                                        // callbacks, and the SaveTrackTask they create, start from
                                        // that worker thread.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                String pictureUrl = IOUtil.upload("mapscreenshots", screenshotPath);
                                                // A null or empty URL counts as a failed upload, and
                                                // the track is still saved without a picture URL.
                                                if (!TextUtils.isEmpty(pictureUrl)) {
                                                    onPictureUploadSuccess(pictureUrl);
                                                } else {
                                                    onPictureUploadFailed();
                                                }
                                            }
                                        }).start();
                                        // Returning here skips the onPictureUploadFailed call at
                                        // the end of the callback, which would otherwise start a
                                        // second SaveTrackTask.
                                        return;
                                    } catch (IOException e) {
                                        Log.w(TAG, "Couldn't save route snapshot to external memory: " + e);
                                    }


                                } else {
                                    Log.d(TAG, "Saving image internally...");

                                    //fallback to internal
                                    File screenshotFile = new File(getFilesDir(), fileName);
                                    // getFilesDir() is the app's private storage, used when
                                    // external storage is not mounted.
                                    screenshotPath = screenshotFile.getAbsolutePath();
                                    try {
                                        FileOutputStream screenshotOutputStream = new FileOutputStream(screenshotFile);
                                        snapshot.compress(Bitmap.CompressFormat.JPEG, 90, screenshotOutputStream);
                                        screenshotOutputStream.close();
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                String pictureUrl = IOUtil.upload("mapscreenshots", screenshotPath);
                                                if (!TextUtils.isEmpty(pictureUrl)) {
                                                    onPictureUploadSuccess(pictureUrl);
                                                } else {
                                                    onPictureUploadFailed();
                                                }
                                            }
                                        }).start();
                                        // Same early return as the external branch, so exactly one
                                        // save is started on success.
                                        return;
                                    } catch (IOException e) {
                                        Log.w(TAG, "Couldn't save route snapshot to internal memory: " + e);
                                    }
                                }

                                // Reached only when writing the output file threw. The route is
                                // still saved, just without a picture URL.
                                onPictureUploadFailed();
                            }
                        });
                    }
                }, 500);
            }
        });

        // Sends the "extraDebugTrack" extra by e-mail through a chooser, with the current title as
        // subject. If the extra is missing, the body is null.
        View debugButton = findViewById(R.id.btn_send_email);
        debugButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //create intent to send e-mail
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "debug@mail.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, titleInput.getText().toString().trim());

                String debugTrack = getIntent().getStringExtra("extraDebugTrack");
                emailIntent.putExtra(Intent.EXTRA_TEXT, debugTrack);
                startActivity(Intent.createChooser(emailIntent, "Send DA madafaking GPS logs"));

            }
        });
    }

    /**
     * Applies one visual state to an option: the icon drawable and the label colour. The callers
     * decide which option is pressed and which are greyed.
     */
    private void setOptionStyle(ImageView iconView, TextView labelView, int circleResource, int color) {
        iconView.setImageResource(circleResource);
        labelView.setTextColor(color);
    }

    /**
     * initMap runs on every resume, but it returns at once after the first successful map fetch,
     * so the route is drawn only once.
     */
    @Override
    protected void onResume() {
        super.onResume();

        initMap();
    }

    /**
     * Sizes both the map fragment and the transparent overlay to the header height, so the overlay
     * covers exactly the map area. If getMap() returns null, nothing is drawn and the next
     * onResume tries again.
     */
    private void initMap() {
        if (map == null) {
            // Try to obtain the map from the SupportMapFragment.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

            int scaledHeight = TrackUtils.getHeaderHeight(getResources().getDisplayMetrics());

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, scaledHeight);

            mapFragment.getView().setLayoutParams(params);
            transparentImage.setLayoutParams(params);

            map = mapFragment.getMap();

            // Check if we were successful in obtaining the map.
            if (map != null) {
                drawRouteOnMap();
            }
        }
    }

    /**
     * Adds the start pin, the finish pin (unless start and end are within 5 m), the camera
     * position and a red polyline through every recorded point. The pins go into markers so the
     * save click can remove them.
     */
    private void drawRouteOnMap() {
        if (locations != null && locations.size() > 0) {
            LatLng startLatLng = null;

            Location startLocation = locations.get(0);
            Location endLocation = locations.get(locations.size() - 1);

            boolean singlePoint = false;

            // Only the first location is null-checked. endLocation is used as it comes.
            if (startLocation != null) {
                startLatLng = new LatLng(startLocation.getLatitude(), startLocation.getLongitude());

                map.setPadding(0, 0, 0, 20);

                Log.d(TAG, "startLocation.getLatitude(): " + startLocation.getLatitude() + ", startLocation.getLongitude(): " + startLocation.getLongitude() +
                        ", endLocation.getLatitude(): " + endLocation.getLatitude() + ", endLocation.getLongitude(): " + endLocation.getLongitude());

                // Start and end are copied into fresh Location objects to measure their
                // straight-line distance. A ride ending 3 m from its start counts as a single
                // point: no finish pin, and a fixed zoom on the start instead of bounds.
                Location startPoint = new Location("fused");
                Location finishPoint = new Location("fused");
                startPoint.setLatitude(startLocation.getLatitude());
                startPoint.setLongitude(startLocation.getLongitude());
                finishPoint.setLatitude(endLocation.getLatitude());
                finishPoint.setLongitude(endLocation.getLongitude());
                singlePoint = startPoint.distanceTo(finishPoint) <= 5.0f;

                Marker startMarker = map.addMarker(new MarkerOptions().position(startLatLng)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.start_pin)));
                markers.add(startMarker);
            }

            UiSettings mapSettings = map.getUiSettings();
            mapSettings.b(false);
            mapSettings.f(true);
            mapSettings.e(true);
            mapSettings.c(true);
            mapSettings.a(false);
            mapSettings.d(true);
            mapSettings.g(false);

            // The camera bounds are built from the start and end points only, and sized explicitly
            // to the screen width and header height with the map padding.
            if (!singlePoint) {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                builder.include(new LatLng(startLocation.getLatitude(), startLocation.getLongitude()));
                builder.include(new LatLng(endLocation.getLatitude(), endLocation.getLongitude()));
                Marker finishMarker = map.addMarker(new MarkerOptions().position(new LatLng(endLocation.getLatitude(), endLocation.getLongitude()))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.finish_pin)));
                markers.add(finishMarker);
                LatLngBounds bounds = builder.build();
                try {
                    // Passing explicit width and height lets this run before the map view has been
                    // laid out. An IllegalStateException leaves the camera where it was.
                    map.a(CameraUpdateFactory.newLatLngBounds(
                                    bounds, metrics.widthPixels, TrackUtils.getHeaderHeight(metrics), TrackUtils.getMapPadding(metrics)
                            )
                    );
                } catch (IllegalStateException e) {
                    //do nothing here
                }
            } else {
                try {
                    // Zoom level 16 centred on the start. If the map is not ready yet, the same
                    // move is retried once after the next global layout.
                    map.a(CameraUpdateFactory.newLatLngZoom(startLatLng, 16));
                } catch (IllegalStateException e) {
                    final LatLng target = startLatLng;
                    final View mapView = getSupportFragmentManager().findFragmentById(R.id.map).getView();
                    // A dead observer cannot take listeners, so in that case the camera simply
                    // stays unmoved.
                    if(mapView.getViewTreeObserver() != null && mapView.getViewTreeObserver().isAlive()) {
                        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @SuppressWarnings("deprecation")
                            @SuppressLint("NewApi")
                            // We check which build version we are using.
                            @Override
                            public void onGlobalLayout() {
                                // The listener removes itself first so the camera move runs only
                                // once. Builds before Jelly Bean only have the older method name.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                } else {
                                    mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }

                                map.a(CameraUpdateFactory.newLatLngZoom(target, 16));
                            }
                        });
                    }
                }
            }

            // This local list shadows the routePoints field and only feeds the polyline.
            List<LatLng> routePoints = new ArrayList<>();
            for (Location l : locations) {
                routePoints.add(new LatLng(l.getLatitude(), l.getLongitude()));
            }
            // Line width comes from display metrics, so it looks the same across screen densities.
            map.addPolyline(new PolylineOptions()
                            .a((float) TrackUtils.getRouteLineWidth(getResources().getDisplayMetrics()))
                            .color(getResources().getColor(R.color.circle_red))
                            .a(true)
                            .addAll(routePoints)
            );
        } else {
            // Reached when the intent carried no locations. The screen stays open with empty
            // statistics.
            Toast.makeText(this, R.string.no_gps_trackings_found, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Goes through Float.toString so that BigDecimal rounds the printed decimal, not the float's
     * binary expansion. With HALF_UP, 2.345f at scale 2 becomes 2.35, and 1.25f at scale 1 becomes
     * 1.3.
     */
    public static float roundToScale(float d, int decimalPlace) {
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }

    @Override
    public void onRidingTypeChanged(String ridingType) {
        // Stored only. The save click checks it for null, and the share text includes it as is.
        trackType = ridingType;
    }

    @Override
    public void onDifficultyChanged(int difficulty) {
        // Stored only, replacing the -1 "not chosen" value that blocks saving.
        this.difficulty = difficulty;
    }

    /**
     * Back navigation needs two presses within 2 s. The first press shows a warning, clears this
     * flag and schedules message 1, which sets it back to true.
     */
    private boolean firstTimePressedBack = true;
    /**
     * Created during field initialisation on the UI thread, so the delayed message is handled
     * there. Message 1 re-arms the first-press warning.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "hangleMessage called");
            switch (msg.what) {
                case 1:
                    ActivitySaveNewRoute.this.firstTimePressedBack = true;
                    return true;
            }
            return true;
        }
    });

    @Override
    public void onBackPressed() {
        // The second press inside the 2 s window reaches the default back handling and discards
        // the unsaved route.
        if (firstTimePressedBack) {
            Toast.makeText(ActivitySaveNewRoute.this, R.string.press_back_to_discard_created_route, Toast.LENGTH_LONG).show();
            firstTimePressedBack = false;
            handler.sendEmptyMessageDelayed(1, 2000);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The flag is read before it is written as false, so the first route ever created sends
     * argShowDialog 0 and every later one sends 1. The boolean parameter is only logged.
     * FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing ActivityMain.
     */
    public void openCreatedByMeScreen(boolean forceCreatedByMeFragment) {
        Log.d(TAG, "openCreatedByMeScreen called, result: " + forceCreatedByMeFragment);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean firstTimeCreatingMap = preferences.getBoolean("firstTimeCreatingMap", true);

        ActivitySaveNewRoute.this.finish();

        Intent newIntent = new Intent(this, ActivityMain.class);
        newIntent.putExtra("extraCurrNavDrawerItem", FragmentNavigationDrawer.DrawerSection.MY_ROUTES);
        newIntent.putExtra("argShowDialog", (firstTimeCreatingMap) ? 0 : 1);
        newIntent.putExtra("extraOpenCreatedByMe", true);
        newIntent.putExtra("extraSender", ActivitySaveNewRoute.class.getSimpleName());
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Written with commit(), which writes synchronously before the next screen starts and
        // reads it.
        preferences.edit().putBoolean("firstTimeCreatingMap", false).commit();
        startActivity(newIntent);
    }

    /**
     * Google Fit sync needs both speed data and the "syncAutoWithGoogleFit" preference. This keeps
     * the route id and connects the client, or, when it is connected already, goes straight on.
     * onFitConnected then inserts the session, and onSaveResult(boolean) opens the next screen.
     */
    private void handleSavedRoute(TrackIdResponse trackIdResult) {

        // Registers a success event for the save button through AppManager, on both the Fit and
        // the direct path.
        AppManager.getInstance().register(new mw("Save new Route").a("btnClick", "Save Route").a("success", "true"));

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The Fit branch needs speed data and the opt-in preference. Otherwise the method
        // navigates straight away.
        if (averageSpeed != 0.0f && preferences.getBoolean("syncAutoWithGoogleFit", false)) {
            // Kept for onFitConnected, which may run later after the connection completes.
            routeId = String.valueOf(trackIdResult.getTrackId());
            if (!isGoogleApiConnected()) {
                googleApiClient.b();
            } else {
                onFitConnected();
            }
        } else {
            // A ride with speed data that was not sent to Fit still sets "ridingHistoryDirty" to
            // true.
            if (averageSpeed != 0.0f)
                preferences.edit().putBoolean("ridingHistoryDirty", true).apply();

            openCreatedByMeScreen(true);
        }
    }

    @Override
    public void onTrackSaved(final String thumbnailUrl, TrackIdResponse longboardMappTrackIdResponse) {

        // A null response means the track was not saved on the server. The screen still closes
        // after registering a failure event and does not share.
        if (longboardMappTrackIdResponse == null) {
            AppManager.getInstance().register(new mw("Save new Route").a("btnClick", "Save Route").a("success", "false"));
            Log.d(TAG, "Saving route offline");
            openCreatedByMeScreen(true);
        } else if (postToFacebook) {
            Log.d(TAG, "share to facebook...");
            final TrackIdResponse trackIdResult = longboardMappTrackIdResponse;

            HashMap<String, String> pathParameters = new HashMap<>();
            pathParameters.put("routeId", String.valueOf(trackIdResult.getTrackId()));

            HashMap<String, String> queryParameters = new HashMap<>();
            queryParameters.put("referrer", "app");

            JSONObject body = new JSONObject();
            try {
                body.putOpt("tester", "tester");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            rr invokeRequest = rr.a(
                    "route/:routeId",
                    pathParameters,
                    queryParameters,
                    body);

            // The rn callback's a(String) receives the link. a(Exception) falls back to a fixed
            // link built from the track id. Both paths continue in shareRoute.
            rf.a().a(invokeRequest, new rn() {

                @Override
                public void a(String smartlink) {
                    Log.d(TAG, "smartlink: " + smartlink);
                    shareRoute(smartlink);
                }

                // Builds the share details from difficulty, riding type and distance, adding time
                // and speeds only when speed data exists. For example, difficulty 1 with type
                // "Downhill" starts "Medium Downhill, Distance: ...". A difficulty outside 0 to 2
                // leaves the label empty.
                private void shareRoute(String smartlink) {
                    String difficultyLabel = "";

                    switch (difficulty) {
                        case 0:
                            difficultyLabel = "Easy";
                            break;

                        case 1:
                            difficultyLabel = "Medium";
                            break;

                        case 2:
                            difficultyLabel = "Hard";
                            break;

                        default:

                    }

                    String shareDetails = difficultyLabel + "";

                    shareDetails += " " + trackType + ", Distance: " + TrackUtils.formatDistance(distance);

                    if (averageSpeed != 0) {
                        shareDetails += ", Time: " + TrackUtils.formatTime(routeDuration) + ", Avg.Speed: " +
                                TrackUtils.round(TrackUtils.convertSpeed(averageSpeed), UnitConstants.Units.decimalPlaces) + UnitConstants.Units.speedUnit + ", Top Speed: " + TrackUtils.round(TrackUtils.convertSpeed(topSpeed), UnitConstants.Units.decimalPlaces) + UnitConstants.Units.speedUnit;
                    }

                    // The link, title and details go into the builder. The thumbnail URL is added
                    // only when non-empty.
                    ShareLinkContent.Builder builder = new ShareLinkContent.Builder().a(Uri.parse(smartlink))
                            .b(routeTitle)
                            .a(shareDetails);

                    if (!TextUtils.isEmpty(thumbnailUrl))
                        builder.b(Uri.parse(thumbnailUrl));

                    ShareLinkContent shareLinkContent = builder.build();

                    // All three outcomes (success, cancel and error) continue into
                    // handleSavedRoute, so a failed or skipped share never stops the save flow.
                    // Only success registers an extra event, and only error shows a toast.
                    pu shareDialog = new pu(ActivitySaveNewRoute.this);
                    shareDialog.a(callbackManager, new FacebookCallback<pt.a>() {
                        @Override
                        public void onSuccess(pt.a result) {
                            Log.d(TAG, "share onSuccess called, result: " + result);
                            AppManager.getInstance().register(
                                    new no()
                                        .a("com.facebook.katana")
                                        .c(routeTitle)
                                        .d("recorded track")
                                        .b(String.valueOf(trackIdResult.getTrackId()))
                            );
                            handleSavedRoute(trackIdResult);
                        }

                        @Override
                        public void onCancel() {
                            Log.d(TAG, "share onCancel called");
                            handleSavedRoute(trackIdResult);
                        }

                        @Override
                        public void onError(FacebookException e) {
                            Log.w(TAG, "share onError called, e: " + e);
                            Toast.makeText(ActivitySaveNewRoute.this, R.string.facebook_share_later, Toast.LENGTH_LONG).show();
                            handleSavedRoute(trackIdResult);
                        }
                    });

                    // When pu.a(ShareLinkContent.class) returns false, no dialog opens and the
                    // flow continues directly.
                    if (pu.a(ShareLinkContent.class)) {
                        shareDialog.a(shareLinkContent);
                    } else {
                        handleSavedRoute(trackIdResult);
                    }
                }

                @Override
                public void a(Exception e) {
                    Log.w(TAG, "generateSmartlink exception: " + e);
                    shareRoute("http://share.example/app/route/"+ trackIdResult.getTrackId());
                }
            });
        } else {
            handleSavedRoute(longboardMappTrackIdResponse);
        }
    }

    /**
     * The empty click listener makes the overlay consume taps aimed at controls underneath, and
     * bringToFront keeps it above them. The visibility check turns repeat calls into no-ops.
     */
    @Override
    public void onSaveStarted() {
        if (savingProgressContainer.getVisibility() != View.VISIBLE) {
            // swallow clicks while saving
            savingProgressContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            savingProgressContainer.setVisibility(View.VISIBLE);
            savingProgressContainer.bringToFront();
        }
    }

    // Google Fit
    @Override
    protected void onFitConnected() {
        Log.d(TAG, "onGoogleFitConnected called");
        List<SessionInsertRequest> sessionsToInsert = new ArrayList<>();
        GoogleFitRide googleFitRide = new GoogleFitRide(routeTitle, routeId, startTimestamp, endTimestamp, distance, topSpeed, averageSpeed);
        sessionsToInsert.add(GoogleFitRequestFactory.createSessionInsertRequest(this, googleFitRide));
        Log.d(TAG, "googleFitRide: " + googleFitRide);
        new SaveToGoogleFitTask(this, googleApiClient, sessionsToInsert).execute();
    }

    @Override
    protected void onFitConnectionSuspended() {
        // A suspended connection counts as a failed sync, and the screen still moves on.
        onSaveResult(false);
    }

    @Override
    public void onSaveResult(boolean result) {
        // The result is only logged. Success and failure both navigate the same way.
        Log.d(TAG, "onGoogleFitFinished called, result: " + result);
        openCreatedByMeScreen(true);
    }

    /**
     * Raw AsyncTask that turns the first recorded point into a short place text. It stores the
     * address parts in the activity fields and updates the location views on the UI thread.
     */
    private class GeocodeTask extends AsyncTask {
        Context context;

        public GeocodeTask(Context context) {
            this.context = context;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Copies the Object[] into a Location[]. onCreate passes exactly one Location, and
            // geocodeLocation reads only the first.
            Location[] location = Arrays.copyOf(params, params.length, Location[].class);
            return geocodeLocation(location);
        }

        @Override
        protected void onPostExecute(Object result) {
            // onPostExecute runs on the UI thread, so view changes are made from here.
            showLocationDescription((String) result);

        }

        /**
         * This method will do a reverse geocoding of the entered Location
         *
         * @param params The Location to reverse geocode
         * @return addressText The String representation of the address for displaying to user
         */
        protected String geocodeLocation(Location... params) {
            //Create a Geocoder to create Address
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            String addressText = "";
            //Get the current location from the input parameter list
            Location loc = params[0];
            // Stays null if getFromLocation throws, which leads to the fallback text below.
            List<Address> addresses = null;

            try {
                //Call getFromLocation() with the latitude and longitude values.
                addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
            } catch (IOException e) {
                //Catch network or other IO problems
                Log.e(TAG, "IO Exception in getFromLocation()");
                e.printStackTrace();
            } catch (IllegalArgumentException e2) {
                //Catch invalid latitude or longitude values
                Log.e(TAG, "Illegal arguments " +
                        Double.toString(loc.getLatitude()) +
                        " , " +
                        Double.toString(loc.getLongitude()) +
                        " passed to address service");
                e2.printStackTrace();
            }

            //If the reverse geocode returned an address
            if (addresses != null && addresses.size() > 0) {
                //Get the first Address
                Address address = addresses.get(0);

                // These activity fields are written from the background thread and read later when
                // the track is saved.
                city = address.getLocality();
                country = address.getCountryName();
                countryCode = address.getCountryCode();
                // The first address line is taken only when the address has at least two lines.
                // Otherwise street becomes "" rather than null.
                street = (address.getMaxAddressLineIndex() > 0) ? address.getAddressLine(0) : "";
                municipality = address.getSubLocality();
                featureName = address.getFeatureName();

                Log.d(TAG, "city: " + city + ", street: " + street + ", municipality: " + municipality + ", featured: " + featureName);

                // Builds "area, detail". Area is the sub-locality, falling back to the locality.
                // Detail is the feature name, falling back to the street. For example,
                // sub-locality "Centre" with feature name "12" gives "Centre, 12".
                StringBuilder sb = new StringBuilder();
                if (municipality != null)
                    sb.append(municipality);
                else if (city != null)
                    sb.append(city);

                if (featureName != null) {
                    sb.append(", " + featureName);
                } else if (street != null) {
                    sb.append(", " + street);
                }

                addressText = sb.toString();
            } else {
                // This resource text also serves as a marker: showLocationDescription compares
                // against it to decide whether to ask for manual input.
                addressText = getString(R.string.missing_location_description);
            }
            return addressText;
        }

        /**
         * On the marker text, the label is hidden and the input shown. That switches the save
         * check into requiring a typed location.
         */
        protected void showLocationDescription(String addressText) {
            super.onPostExecute(addressText);

            if(!addressText.equals(getString(R.string.missing_location_description)))
                locationLabel.setText(addressText);
            else {
                locationLabel.setVisibility(View.GONE);
                locationInput.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Runs on the upload thread and starts SaveTrackTask with the uploaded picture URL plus every
     * collected field. The task reports back through onTrackSaved.
     */
    public void onPictureUploadSuccess(String pictureUrl) {
        Log.d(TAG, "onPictureUploadSuccess called, pictureUrl: " + pictureUrl);
        SaveTrackTask saveTrackTask = new SaveTrackTask(this, this, routeTitle, rating, distance, routeDuration,
                routePoints, trackType, difficulty, roadQuality, trafficLevel, city, country, countryCode, street,
                municipality, featureName, topSpeed, averageSpeed, true, descriptionInput.getText().toString(), pictureUrl, snapshotTime, screenshotPath);

        saveTrackTask.execute();
    }

    /**
     * Same as the success path, but with a null picture URL. It is also called directly from the
     * snapshot callback when the JPEG could not be written.
     */
    public void onPictureUploadFailed() {
        Log.d(TAG, "onPictureUploadFailed called");
        SaveTrackTask saveTrackTask = new SaveTrackTask(this, this, routeTitle, rating, distance, routeDuration,
                routePoints, trackType, difficulty, roadQuality, trafficLevel, city, country, countryCode, street,
                municipality, featureName, topSpeed, averageSpeed, true, descriptionInput.getText().toString(), null, snapshotTime, screenshotPath);

        saveTrackTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding here is what delivers the share dialog's outcome to the FacebookCallback
        // registered in onTrackSaved.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
