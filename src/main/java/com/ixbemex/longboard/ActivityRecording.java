/*
 * Records a ride from GPS fixes: it waits for a fix with accuracy of 14 m or better that is at
 * most 30 s old, runs a six-second countdown, then appends each accurate fix to locationHistory
 * until the rider taps stop. When an existing route arrives as JSON in the intent, the rider must
 * be within 12 m of its first point before the countdown starts, and on stop the last fixes are
 * checked against its last point before a wrong-finish or review dialog appears. A reviewed or
 * skipped ride is saved by SaveRideTask, onCreateNewRoute saves through RideStatsTask and
 * SaveTrackTask, and a free ride is handed to ActivitySaveNewRoute. After saving, the Google API
 * client is used when the syncAutoWithGoogleFit preference is on; otherwise ActivityMain opens on
 * the routes section. Visible panels double as state, since onLocationChanged and
 * onWindowFocusChanged branch on which container is showing.
 */
package com.ixbemex.longboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.TrackClient;
import android.support.v7.GeoLocation;
import android.support.v7.StatusResponse;
import android.support.v7.TrackDetails;
import android.support.v7.TrackIdResponse;
import android.support.v7.GoogleFitRide;
import android.support.v7.UnitConstants;
import android.support.v7.SaveToGoogleFitTask;
import android.support.v7.SaveTrackTask;
import android.support.v7.UserManager;
import android.support.v7.DbManager;
import android.support.v7.TrackRecord;
import android.support.v7.RideReviewDialog;
import android.support.v7.WrongFinishPointDialog;
import android.support.v7.GoogleFitRequestFactory;
import android.support.v7.TrackUtils;
import android.support.v7.mw;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbemex.longboard.ui.fragments.FragmentNavigationDrawer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.json.gson.GsonFactory;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ActivityRecording extends ActivityLocationTracking
		implements SaveToGoogleFitTask.SaveCallback, SaveTrackTask.SaveTrackListener, RideReviewDialog.RideReviewListener, WrongFinishPointDialog.WrongFinishPointListener {
	
	private static final String LOG_TAG = ActivityRecording.class.getSimpleName();
	private static final int MSG_START_COUNTDOWN = 0;
	private static final int MSG_DISABLE_BACK = 1;
	private static final int MSG_VIBRATE = 2;
	private static final int REQUEST_RESOLVE_ERROR = 1;
	
	/**
	 * Set by updateGpsState when GPS is on but isApiConnected() is false; onConnected forwards to
	 * the base class only while it is set, then clears it.
	 */
	private boolean pendingStart;
	private LocationManager locationManager;
	private List<Location> locationHistory;
	private View stillNotAtStartContainer, navigateContainer, startContainer;
	private TextView distanceText, waitingForGpsText, gpsStatusText;
	private View waitingContainer;
	private View locationSettingsContainer;
	private View stopFetchingContainer;
	private View noTrackingsContainer;
	/**
	 * True means the next back press only warns; onBackPressed clears it and MSG_DISABLE_BACK sets
	 * it again 2 s later, so only a second press inside that window leaves.
	 */
	private boolean backPressedOnce = true;
	private ImageView gpsStatusImage;
	
	/**
	 * Most recent fix of any accuracy or age, reused by onWindowFocusChanged to refresh the
	 * distance to the route start without waiting for a new fix.
	 */
	private Location lastLocation;
	
	/**
	 * Wall-clock milliseconds; startTimestamp is set in onCreate but reset when
	 * MSG_START_COUNTDOWN fires, so the ride is timed from the end of the countdown to the stop
	 * tap.
	 */
	private long startTimestamp, stopTimestamp;
	
	private View countdownContainer;
	private View stopContainer, stoppedContainer;
	private View counterProgress;
	private AnimationDrawable countdownAnimation;
	/**
	 * Parsed from the extraExistingRoute JSON extra; null for a free ride, which switches the
	 * start-distance check, the finish check and the review flow off.
	 */
	private TrackDetails existingRoute;
	/**
	 * Built by onStatsComputed or SaveRideTask before the Google API client is used, then read by
	 * the connection callback and by onTrackSaved or onRideUploaded.
	 */
	private GoogleFitRide ride;
	private View savingContainer;
	private GoogleApiClient googleApiClient;
	/**
	 * True while a connection-failure resolution is open; saved across recreation and cleared in
	 * onActivityResult, so a repeated failure callback does not launch another.
	 */
	private boolean authStatePending;
	/**
	 * Stop minus start in ms; for an existing route the stop handler may subtract the time span of
	 * trailing fixes it trims.
	 */
	private long rideDuration;
	/**
	 * Only fixes arriving while this is true are stored; it turns true when MSG_START_COUNTDOWN
	 * fires, not when the countdown begins.
	 */
	private boolean recordingStarted;
	/**
	 * Set by the two manual start buttons so startCountdown rewinds the animation to its first
	 * frame; cleared there.
	 */
	private boolean startedManually;
	/**
	 * Text trace of stored fixes, rejected fixes prefixed with & (inaccurate) or ! (stale), and
	 * phase markers; passed to ActivitySaveNewRoute as extraDebugTrack.
	 */
	private StringBuilder debugLog;
	/**
	 * Id of the existing route from the intent, used for the local driven-track record, the
	 * explored flag and the Google Fit ride.
	 */
	private String routeId;
	
	/**
	 * Runs the delayed steps of startCountdown and onBackPressed on the main thread; onDestroy
	 * removes all three codes and the cancel button removes the countdown ones, so none fires
	 * after the screen is gone.
	 */
	private Handler uiHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(LOG_TAG, "hangleMessage called, " + msg.what);
			
			switch (msg.what) {
			case MSG_START_COUNTDOWN:
				startTimestamp = new Date().getTime();
				countdownContainer.setVisibility(View.GONE);
				// From here onLocationChanged stores each fix of 14 m accuracy or better.
				recordingStarted = true;
				debugLog.append("\n***Started tracking***\n");
				stopContainer.setVisibility(View.VISIBLE);
				
				break;
			case MSG_DISABLE_BACK:
				backPressedOnce = true;
				break;
			case MSG_VIBRATE:
				final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ActivityRecording.this);
				// Vibration is on unless the rider turned the preference off; arriving at 5250 ms,
				// it hides the cancel button for the last 750 ms before recording starts.
				if (prefs.getBoolean("vibrateOnRouteRecordingStart", true)){			
					Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					v.vibrate(1000);
				}
				countdownContainer.findViewById(R.id.btn_cancel_recording).setVisibility(View.INVISIBLE);
				countdownContainer.findViewById(R.id.txt_your_recording_starts).setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
			
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recording);
		
		// Read before buildGoogleApiClient so a resolution already open before recreation is not
		// launched again.
		if (savedInstanceState != null) {
			authStatePending = savedInstanceState.getBoolean("auth_state_pending");
		}
		
		buildGoogleApiClient();
		
		debugLog = new StringBuilder();
		debugLog.append("***Starting GPS***\n");
		debugLog.append("***Waiting for countdown***\n");
		
		// A missing extra or JSON that fails to parse leaves existingRoute null, and the screen
		// then behaves as a free recording.
		final String existingRouteStr = getIntent().getStringExtra("extraExistingRoute");
		if (! TextUtils.isEmpty(existingRouteStr)) {
			try {
				existingRoute = new GsonFactory().fromString(existingRouteStr, TrackDetails.class);
			} catch (IOException e) {
				Log.d(LOG_TAG, "Couldn't parse exisiting track");
			}
		}
		
		routeId = getIntent().getStringExtra("extraExistingRouteId");
		
		savingContainer = findViewById(R.id.savingRideToHistoryContainer);
		
		stillNotAtStartContainer = findViewById(R.id.still_not_at_track_start_container);
		distanceText = (TextView) findViewById(R.id.txtStillNotAtTrackStart);
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Shown by updateRouteDistance once the rider is within 12 m; pressing it returns to the
		// waiting panel, and the next fresh fix of 14 m or better inside 12 m of the start begins
		// the countdown.
		startContainer = findViewById(R.id.btnStart);
		startContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(LOG_TAG, "btnStartOnAlreadyExisitingRoute clicked");
				stillNotAtStartContainer.setVisibility(View.GONE);
				waitingContainer.setVisibility(View.VISIBLE);
				startedManually = true;
				recordingStarted = false;
				AppManager.getInstance().register(new mw("Ride existing").
						a("btnClick", "Start").
						a("state", "Not started"));
				updateGpsState();
			}
		});
		
		navigateContainer = findViewById(R.id.btnNavigate);
		navigateContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(LOG_TAG, "btnNavigate clicked");
				AppManager.getInstance().register(new mw("Ride existing").
						a("btnClick", "Navigate Me").
						a("state", "Not started"));
				// Opens a maps URL with the route's first point as destination, so the route needs
				// at least one point.
				GeoLocation firstLocation = existingRoute.getTrackLocations().get(0);
				String uri = "http://maps.google.com/maps?daddr=" + firstLocation.getLatitude() + "," + firstLocation.getLongitude();
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
				        Uri.parse(uri));
				startActivity(intent);
			}
		});
		
		waitingContainer = findViewById(R.id.waiting_gps_container);
		waitingForGpsText = (TextView) findViewById(R.id.txtWaitingForGps);
		gpsStatusText = (TextView) findViewById(R.id.txtGpsStatus);
		gpsStatusImage = (ImageView) findViewById(R.id.imgGpsStatus);
		
		locationSettingsContainer = findViewById(R.id.btn_open_location_setting);
		locationSettingsContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(myIntent);
			}
		});
		stopFetchingContainer = findViewById(R.id.btnStopFetchingLocation);
		stopFetchingContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppManager.getInstance().register(new mw("Recording screen").
						a("btnClick", "Cancel fetching location"));
				finish();
			}
		});
		
		locationHistory = new ArrayList<Location>();
		
		startTimestamp = new Date().getTime();
		countdownContainer = findViewById(R.id.countdown_container);
		counterProgress = findViewById(R.id.img_counter_progress);
		// The countdown is the background drawable of the progress image, which must be an
		// AnimationDrawable or this cast fails.
		countdownAnimation = (AnimationDrawable) counterProgress.getBackground();
		stopContainer = findViewById(R.id.stop_container);
		stopContainer.findViewById(R.id.btn_stop).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stopTimestamp = new Date().getTime();
				
				// Example: start at 1,000,000 ms and stop at 1,180,000 ms gives 180,000 ms, three
				// minutes.
				rideDuration = stopTimestamp - startTimestamp;
				
				// Updates stop before the checks below, so locationHistory no longer grows while
				// the dialogs and tasks use it.
				stopLocationUpdates();
				stopContainer.setVisibility(View.GONE);
				debugLog.append("\n***Stoped tracking***\n");
				AppManager.getInstance().register(new mw("Recording screen").
						a("btnClick", "Stop"));
				
				// No accurate fix was stored, so the rider is offered a new recording instead of a
				// save.
				if (locationHistory.size() == 0){
					noTrackingsContainer.setVisibility(View.VISIBLE);
					return;
				}
				
				if (existingRoute != null){
					//check whether the rider reached the route's finish point
					final GeoLocation finish = existingRoute.getTrackLocations().get(existingRoute.getTrackLocations().size() - 1);
					final Location finishLoc = new Location("dummyprovider");
					finishLoc.setLatitude(finish.getLatitude());
					finishLoc.setLongitude(finish.getLongitude());
					float distanceInMeters;
					int i = locationHistory.size() - 1;
					float lastTooBig = 0;
					//walk back from the end until a point is within 100 m of the finish or the distance starts growing
					for (; i >= 0; i--) {
						distanceInMeters = locationHistory.get(i).distanceTo(finishLoc);
						Log.d(LOG_TAG, "i: " + i + ", distanceInMeters: " + distanceInMeters + ", distanceFromEnd: " + lastTooBig);
						// Going back, a fix counts as too far when it is over 100 m from the
						// finish and no farther than the later fix before it. Example with 220,
						// 150 and 80 m for the last three fixes: 220 then 150 are taken, 80 stops
						// the loop, leaving lastTooBig at 150 and i on the 80 m fix.
						if (distanceInMeters > 100.0F && (lastTooBig == 0 || lastTooBig >= distanceInMeters)) {
							lastTooBig = distanceInMeters;
						}else{
							break;
						}
					}
					
					Log.d(LOG_TAG, "i: " + i + ", distanceFromEnd: " + lastTooBig);
					
					final int wrongFinishPointLimit = 100;
					// The cast truncates, so only 101 m or more shows the dialog; the 150 m
					// example does. If the last fix is itself within 100 m, the loop stops at
					// once, lastTooBig stays 0 and the else branch runs with i at the last index.
					if ((int) lastTooBig > wrongFinishPointLimit){
						//show a message: you should finish at route's finish point
						final WrongFinishPointDialog dialog = WrongFinishPointDialog.newInstance(String.format(getString(R.string.dialog_wrong_finish_point_msg), TrackUtils.formatDistance(lastTooBig)),
								getString(R.string.dialog_wrong_finish_point_title));
						dialog.show(getSupportFragmentManager(), "DriveExistingTrackWrongFinishPoint");
						return;
					}else{
						//correct ride duration, only for existing routes
						rideDuration -= locationHistory.get(locationHistory.size() - 1).getTime() - locationHistory.get(i).getTime();
						locationHistory.subList(i + 1, locationHistory.size()).clear();
					}
					
					// The listener methods onReviewSkipped and onReviewSubmitted below each start
					// SaveRideTask with rideDuration.
					RideReviewDialog dialog = RideReviewDialog.newInstance(getString(R.string.dialog_ride_review_msg),
							getString(R.string.dialog_ride_review_title));
					dialog.show(getSupportFragmentManager(), "DialogRideReview");
					return;
				}

				// Only a free ride reaches this panel; its Your Route button hands the fixes on
				// for saving.
				stoppedContainer.setVisibility(View.VISIBLE);
			}
		});
		stoppedContainer = findViewById(R.id.recording_stopped_container);
		stoppedContainer.findViewById(R.id.img_your_route).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppManager.getInstance().register(new mw("Recording screen").
						a("btnClick", "Your Route"));
				// Passes the whole history, duration, both timestamps and the debug trace, then
				// finishes so back does not return to a stopped recording.
				Intent i = new Intent(ActivityRecording.this, ActivitySaveNewRoute.class);
				i.putExtra("results", (Serializable) locationHistory);
				i.putExtra("extraRouteDuration", rideDuration);
				i.putExtra("extraStartTimestamp", startTimestamp);
				i.putExtra("extraEndTimestamp", stopTimestamp);
				i.putExtra("extraDebugTrack", debugLog.toString());
				startActivity(i);
				finish();
			}
		});
		noTrackingsContainer = findViewById(R.id.no_trackings_container);
		// Reachable from the no-recording panel, where locationHistory is empty, so nothing needs
		// clearing before waiting again.
		findViewById(R.id.btn_start_recording).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				noTrackingsContainer.setVisibility(View.GONE);
				waitingContainer.setVisibility(View.VISIBLE);
				startedManually = true;
				recordingStarted = false;
				updateGpsState();
			}
		});
		findViewById(R.id.btn_cancel_recording).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Pending countdown steps are dropped before finishing so the vibration and the
				// recording start cannot run on a closing screen.
				uiHandler.removeMessages(MSG_START_COUNTDOWN);
				uiHandler.removeMessages(MSG_VIBRATE);
				finish();
			}
		});
		findViewById(R.id.btn_delete_recording).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppManager.getInstance().register(new mw("Recording screen").
						a("btnClick", "Delete route"));
				finish();
			}
		});

		updateGpsState();
	}
	
	protected synchronized void buildGoogleApiClient() {
		// The connection callback turns ride into one session insert request and runs
		// SaveToGoogleFitTask with this activity as its callback; a suspension calls
		// onSaveResult(false), which opens the ride history as well.
		googleApiClient = new GoogleApiClient.Builder(ActivityRecording.this)
		.a(new GoogleApiClient.ConnectionCallbacks() {

			@Override
			public void a(Bundle bundle) {
				Log.d(LOG_TAG, "onConnected called, bundle: " + bundle);

				List<SessionInsertRequest> requests = new ArrayList<SessionInsertRequest>();
				requests.add(GoogleFitRequestFactory.createSessionInsertRequest(ActivityRecording.this, ride));
				new SaveToGoogleFitTask(ActivityRecording.this, googleApiClient, requests).execute();
			}

			@Override
			public void a(int i) {
				Log.d(LOG_TAG, "onConnectionSuspended called, i: " + i);
				ActivityRecording.this.onSaveResult(false);
			}
		})
		.a(new GoogleApiClient.OnConnectionFailedListener() {

			@Override
			public void a(ConnectionResult result) {
				Log.i(LOG_TAG, "Connection failed. Cause: " + result.toString());
				if (!result.a()) {
					// Show the localized error dialog
					GooglePlayServicesUtil.getErrorDialog(result.c(), ActivityRecording.this, 0).show();
					return;
				}
				// The failure has a resolution. Resolve it.
				if (!authStatePending) {
					try {
						Log.i(LOG_TAG, "Attempting to resolve failed connection");
						authStatePending = true;
						result.a(ActivityRecording.this, REQUEST_RESOLVE_ERROR);
					} catch (IntentSender.SendIntentException e) {
						Log.e(LOG_TAG,
								"Exception while starting resolution activity", e);
					}
				}
			}
		})
		.a(Fitness.m)
		.a(Fitness.o)
		.a(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
		.a(new Scope("https://www.googleapis.com/auth/fitness.location.write"))
		.b()
		;
	}
	
	@Override
	public void onReviewSkipped() {
		// Without a review the task saves null rating, title and description.
		new SaveRideTask(rideDuration).execute();
	}

	@Override
	public void onReviewSubmitted(double rating, String comment, String tag) {
		// comment goes into the task's title field and tag into its description field.
		new SaveRideTask(rideDuration, rating, comment, tag).execute();
	}

	/**
	 * Called from onCreate, from both manual start buttons and when focus returns with the
	 * settings button showing; the waiting panel is made visible, which re-enables the status
	 * display and start checks in onLocationChanged.
	 */
	private void updateGpsState() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (waitingContainer.getVisibility() != View.VISIBLE){
			waitingContainer.setVisibility(View.VISIBLE);
		}
		// With GPS off only the settings button and message show and no updates are requested;
		// onWindowFocusChanged calls back here when the rider returns.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			locationSettingsContainer.setVisibility(View.VISIBLE);
			waitingForGpsText.setText(R.string.gps_off_cant_start_recording);
		} else {
			// The fetching message is restored only when the settings button was showing, so a
			// call with it already gone keeps the current text.
			if (locationSettingsContainer.getVisibility() != View.GONE) {
				locationSettingsContainer.setVisibility(View.GONE);
				waitingForGpsText.setText(R.string.fetching_your_location);
			}
			
			if (isApiConnected()){
				startLocationUpdates();
			}else{
				// Deferred until onConnected sees this flag.
				pendingStart = true;
			}
		}
	}
	
	@Override
	public void onConnected(Bundle bundle) {
		// Other connection events are ignored, so the base class handles a connection only when a
		// start was deferred.
		if (pendingStart){
			super.onConnected(bundle);
			pendingStart = false;
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Only the start time is kept across recreation; onCreate rebuilds locationHistory and the
		// debug log empty.
		outState.putLong("extraRouteStartedTimestamp", startTimestamp);
		outState.putBoolean("auth_state_pending", authStatePending);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		startTimestamp = savedInstanceState.getLong("extraRouteStartedTimestamp");
	}
	
	@Override
	public void onLocationChanged(Location location) {
		lastLocation = location;
		// Fresh means the fix time is within 30 s either side of the device clock; a fix stamped
		// 45 s ago is stale.
		final boolean locationTimeValid = Math.abs(new Date().getTime() - location.getTime()) <= 30000;
		final float accuracy = location.getAccuracy();
		
		Log.d(LOG_TAG, "onLocationChanged, accuracy: " + accuracy +
				", waitingForGpsContainer.getVisibility(): " + waitingContainer.getVisibility() +
				", location: " + location +
				", locationTrackWindowOpen: " + recordingStarted +
				", locationTimeValid: " + locationTimeValid);
		
		// Examples: accuracy 40 m shows weak, 30 m medium, 20 m fair; at 14 m or better this block
		// is skipped and the start check below takes over.
		if (waitingContainer.getVisibility() == View.VISIBLE && accuracy > 14.0F){
			//signal is not good enough to start yet, show its strength
			if (accuracy > 35.0){
				setGpsStatus(R.drawable.gps_weak_signal, R.string.gps_status_weak);
			}else if (accuracy > 23.8 && accuracy <= 35.0){
				setGpsStatus(R.drawable.gps_medium_signal, R.string.gps_status_medium);
			}else if (accuracy > 14.0f && accuracy <= 23.8){
				setGpsStatus(R.drawable.gps_fair_signal, R.string.gps_status_fair);
			}else if (accuracy <= 14.0f){
				setGpsStatus(R.drawable.gps_strong_signal, R.string.gps_status_strong);
			}
		}
		
		if (waitingContainer.getVisibility() == View.VISIBLE &&
				accuracy <= 14.0F && locationTimeValid){
			
			// For an existing route the countdown starts only within 12 m of the first point;
			// farther away the waiting panel gives way to the distance panel.
			if (existingRoute != null) {
				Log.d(LOG_TAG, "Should check if 12 meters from start of " + existingRoute.getName());
				final float[] distance = distanceToRouteStart(location);
				if (distance[0] <= 12.0F) {
					startCountdown();
				}else{
					showRouteDistance(distance[0]);
				}
			}else{
				startCountdown();
			}
		}else{
			// Only accuracy is checked for stored fixes, not freshness. During the countdown the
			// waiting panel is gone but recordingStarted is false, so accurate fixes then are not
			// stored.
			if (accuracy <= 14.0F && recordingStarted){
				locationHistory.add(location);
				debugLog.append(accuracy + "(" + location.getLatitude() + ", " + location.getLongitude() + "); " + new Date() + "\n");
			}else{
				// While the distance panel shows, each fresh fix refreshes the distance and swaps
				// between the navigate and start buttons.
				if (locationTimeValid && stillNotAtStartContainer.getVisibility() == View.VISIBLE){
					updateRouteDistance(distanceToRouteStart(location)[0]);
				}else{
					if (accuracy > 14.0F){
						debugLog.append("& " + accuracy + "(" + location.getLatitude() + ", " + location.getLongitude() + ");\n");
					}else if (! locationTimeValid){
						//point is too old to be counted
						debugLog.append("! " + accuracy + "(" + location.getLatitude() + ", " + location.getLongitude() + ");\n");	
					}
				}
			}
		}
	}
	
	private void setGpsStatus(int id, int strResId){
		gpsStatusImage.setImageResource(id);
		gpsStatusText.setText(getString(strResId));
	}

	private void showRouteDistance(float distanceInMeters) {
		//show how far the rider is from the beginning of the route
		waitingContainer.setVisibility(View.GONE);
		// updateRouteDistance later keeps this same text current with the same threshold values.
		distanceText.setText(getString(R.string.activity_recording_users_distance_to_route_navigate,
				TrackUtils.formatDistance(distanceInMeters),
				TrackUtils.formatDistance(UnitConstants.Units.distanceKmUnit.equals(UnitConstants.Units.kmUnit) ? 12.0 : 39.0)));
		stillNotAtStartContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Needs a non-null existingRoute with at least one point; results[0] is the distance in
	 * meters, and the array leaves room for the bearings Location.distanceBetween may also write.
	 */
	private float[] distanceToRouteStart(Location location) {
		final float[] results = new float[3];
		Location.distanceBetween(location.getLatitude(), location.getLongitude(),
				existingRoute.getTrackLocations().get(0).getLatitude(),
				existingRoute.getTrackLocations().get(0).getLongitude(), results);
		Log.d(LOG_TAG, "Distance: " + results[0]);
		return results;
	}

	private void startCountdown(){
		waitingContainer.setVisibility(View.GONE);
		countdownContainer.setVisibility(View.VISIBLE);
		// A manual restart or a running animation is rewound to frame 0 and the cancel button and
		// text shown again, since MSG_VIBRATE hid them on an earlier run; a first automatic start
		// only starts the animation and makes it one-shot.
		if (startedManually || countdownAnimation.isRunning()){
			countdownAnimation.stop();
			countdownAnimation.selectDrawable(0);
			countdownAnimation.start();
			countdownContainer.findViewById(R.id.txt_your_recording_starts).setVisibility(View.VISIBLE);
			countdownContainer.findViewById(R.id.btn_cancel_recording).setVisibility(View.VISIBLE);
			startedManually = false;
		}else{
			countdownAnimation.start();
			countdownAnimation.setOneShot(true);
		}
		// Both delays count from here: vibration and hiding cancel at 5.25 s, recording at 6 s.
		uiHandler.sendEmptyMessageDelayed(MSG_VIBRATE, 5250);
		uiHandler.sendEmptyMessageDelayed(MSG_START_COUNTDOWN, 6000);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.d(LOG_TAG, "onWindowFocusChanged, hasFocus: " + hasFocus);
		//if gps was enabled from the notification bar, check the state again
		if (locationSettingsContainer.getVisibility() == View.VISIBLE && hasFocus) {
			updateGpsState();
		}else if (stillNotAtStartContainer.getVisibility() == View.VISIBLE && hasFocus) {
			//just update distance to go
			final float distance = distanceToRouteStart(lastLocation)[0];
			updateRouteDistance(distance);
		}
	}

	private void updateRouteDistance(float distanceInMeters) {
		// Example: 30 m away shows the distance and the navigate button; 10 m shows the ready text
		// and the start button.
		if (distanceInMeters > 12.0F) {
			distanceText.setText(getString(R.string.activity_recording_users_distance_to_route_navigate,
					TrackUtils.formatDistance(distanceInMeters),
					TrackUtils.formatDistance(UnitConstants.Units.distanceKmUnit.equals(UnitConstants.Units.kmUnit) ? 12.0 : 39.0)));
			swapVisibility(navigateContainer, startContainer);
		} else {
			distanceText.setText(getString(R.string.activity_recording_users_distance_to_route_ready));
			swapVisibility(startContainer, navigateContainer);
		}
	}
	
    private void swapVisibility(View show, View hide) {
        // Does nothing when show is already visible, so repeated fixes on the same side of 12 m
        // leave both views alone.
        if (show.getVisibility() != View.VISIBLE) {
        	show.setVisibility(View.VISIBLE);
        	hide.setVisibility(View.INVISIBLE);
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// All pending handler steps are removed so none runs after destruction; location updates
		// stop as well.
		uiHandler.removeMessages(MSG_START_COUNTDOWN);
		uiHandler.removeMessages(MSG_DISABLE_BACK);
		uiHandler.removeMessages(MSG_VIBRATE);
		stopLocationUpdates();
		googleApiClient.c();
	}

	@Override
	public void onBackPressed() {
		if (backPressedOnce) {
			Toast.makeText(this, R.string.press_back_to_cancel_recroding, Toast.LENGTH_LONG).show();
			backPressedOnce = false;
			uiHandler.sendEmptyMessageDelayed(MSG_DISABLE_BACK, 2000);
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onCreateNewRoute() {
		new RideStatsTask(rideDuration).execute();
	}

	@Override
	public void onDiscardRecording() {
		finish();
	}
	
	/**
	 * Computes length, top and average speed from locationHistory off the main thread, then saves
	 * the ride as a new track titled My plus the existing route's name, so existingRoute must be
	 * set.
	 */
	public class RideStatsTask extends AsyncTask<Void, Void, Void> {

		private float distance, maxSpeed, averageSpeed;
		private final long elapsedTime;
		private ArrayList<GeoLocation> points;

		RideStatsTask(long elapsedTime) {
			this.elapsedTime = elapsedTime;
			points = new ArrayList<GeoLocation>();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			savingContainer.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			// An empty history leaves all three values at 0 and points empty.
			if (locationHistory != null && locationHistory.size() > 0){
				averageSpeed = 0;
				maxSpeed = 0;
				distance = 0;
				
				Location l, prev = null;
				float speed;
				
				for (Iterator<Location> i = locationHistory.iterator(); i.hasNext(); ) {
					l = i.next();
					
					GeoLocation point = new GeoLocation();
					point.setLatitude(l.getLatitude());
					point.setLongitude(l.getLongitude());
					
					points.add(point);
					
					speed = l.getSpeed();
					
					if (speed > maxSpeed){
						maxSpeed = speed;
					}
					
					if (prev != null){
						// Distance is the sum of straight segments between consecutive fixes;
						// speeds are the values each fix reports.
						distance += prev.distanceTo(l);
					}
					prev = l;
				}
				
				// elapsedTime / 1000 is whole seconds in long arithmetic before the float divide.
				// Example: 1500 m over 300,000 ms is 1500 / 300 = 5 m/s.
				averageSpeed = (distance) / (elapsedTime / 1000);
			}

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			onStatsComputed(result);
		}
		
		protected void onStatsComputed(Void result) {
			ride = new GoogleFitRide();
			// ride is assigned on the main thread before SaveTrackTask runs, since onTrackSaved
			// reads it.
			ride.setRouteTitle("My " + existingRoute.getName());
			ride.setTrackLength(distance);
			ride.setEndTimestamp(stopTimestamp);
			ride.setStartTimestamp(startTimestamp);
			ride.setAverageSpeed(averageSpeed);
			ride.setMaxSpeed(maxSpeed);
			
			// This activity is both context and listener, so the result arrives in onTrackSaved.
			new SaveTrackTask(ActivityRecording.this, ActivityRecording.this, "My " + existingRoute.getName(),
					existingRoute.getRating().doubleValue(), distance, elapsedTime, points,
					existingRoute.getTrackTypeName(), existingRoute.getDifficulty(), existingRoute.getRoadQuality(),
					existingRoute.getTraffic(),
					existingRoute.getCity(), existingRoute.getCountry(),
					existingRoute.getCountryCode(), existingRoute.getStreet(),
					existingRoute.getMunicipality(), existingRoute.getFeaturedLocationDescription(), maxSpeed, averageSpeed,
					false, stopTimestamp, null).execute();
		}
		
		@Override
		protected void onCancelled() {
		}
	}

	@Override
	public void onTrackSaved(String trackId, TrackIdResponse response) {
		// With a response: when average speed is non-zero and auto sync is on, the track id goes
		// on ride and b() is called unless isGoogleFitConnected() is true; otherwise a non-zero
		// average marks the history dirty and the routes screen opens. A null response opens it
		// directly.
		if (response != null) {
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ActivityRecording.this);
			if (ride.getAverageSpeed() != 0 && prefs.getBoolean("syncAutoWithGoogleFit", false)) {
			if (! isGoogleFitConnected()) {
				ride.setResponseTrackId(String.valueOf(response.getTrackId()));
				googleApiClient.b();
			}
		} else {
			if (ride.getAverageSpeed() != 0) {
				prefs.edit().putBoolean("ridingHistoryDirty", true).apply();
			}
			openRideHistory(true, false);
		}
		} else {
			openRideHistory(true, false);
		}
	}

	@Override
	public void onSaveStarted() {
		
	}

// {{ google fit code -----------------------------------------------------------------------------------
	@Override
	public void onSaveResult(boolean result) {
		Log.d(LOG_TAG, "onGoogleFitFinished called, result: " + result);
		openRideHistory(true, false);
	}
	
	/**
	 * The result flag is only logged; CLEAR_TOP clears activities above an existing ActivityMain,
	 * and this screen finishes after the toast.
	 */
	public void openRideHistory(boolean result, boolean openCreatedByMe) {
		Log.d(LOG_TAG, "openRideHistory called, result: " + result);
		final Intent intent = new Intent(ActivityRecording.this, ActivityMain.class);
		intent.putExtra("extraCurrNavDrawerItem", FragmentNavigationDrawer.DrawerSection.MY_ROUTES);
		intent.putExtra("extraOpenCreatedByMe", openCreatedByMe);
		intent.putExtra("extraSender", ActivityRecording.class.getSimpleName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		Toast.makeText(this, R.string.ride_saved_in_history, Toast.LENGTH_LONG).show();
		finish();
	}
	
	public boolean isGoogleFitConnected() {
		return googleApiClient != null && googleApiClient.d();
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(LOG_TAG, "activity result " + requestCode + " " + resultCode);

        // Any result for the resolution request clears authStatePending, so a later failure may
        // start a new resolution.
        if (requestCode == REQUEST_RESOLVE_ERROR) {
            authStatePending = false;
            if (resultCode == Activity.RESULT_OK) {
                // Make sure the app is not already connected or attempting to connect
                if (!googleApiClient.e() && !googleApiClient.d()) {
                	googleApiClient.b();
                }
            }
        }
    }
// }}
    
    public class SaveRideTask extends AsyncTask<Void, Void, StatusResponse>{
		private long duration;
		/**
		 * rating, title and description stay null with the one-argument constructor and go that
		 * way to both the database and the upload.
		 */
		private Double rating;
		private String title;
		private String description;

		SaveRideTask(final long duration) {
			this.duration = duration;
		}

		public SaveRideTask(long duration, double rating, String title,
				String description) {
			this.duration = duration;
			this.rating = rating;
			this.title = title;
			this.description = description;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			savingContainer.setVisibility(View.VISIBLE);
		}

		@Override
		protected StatusResponse doInBackground(Void... params) {
			StatusResponse trackResponse = null;
			// An empty history saves nothing and returns null, which onRideUploaded handles like a
			// failed upload.
			if (locationHistory != null && locationHistory.size() > 0){
				Location l;
				float speed, maxSpeed = 0, averageSpeed = 0;
				
				final ArrayList<GeoLocation> points = new ArrayList<GeoLocation>();
				
				
				for(Iterator<Location> i = locationHistory.iterator(); i.hasNext(); ){
					l = i.next();
					
					final GeoLocation point = new GeoLocation();
					point.setLatitude(l.getLatitude());
					point.setLongitude(l.getLongitude());
					
					points.add(point);
					
					speed = l.getSpeed();
					
					if (speed > maxSpeed){
						maxSpeed = speed;
					}
					
					averageSpeed += speed;
				}
				// averageSpeed is the mean of the speeds the fixes report, not distance over time.
				// Example: 2, 4 and 6 m/s give 4 m/s.
				averageSpeed = averageSpeed / locationHistory.size();
				
				Log.d(LOG_TAG, "locationHistory.get(0).getLatitude(): " + locationHistory.get(0).getLatitude());
				Log.d(LOG_TAG, "locationHistory.get(0).getLongitude(): " + locationHistory.get(0).getLongitude());
				
				// The local record is written first as PENDING, so the ride is kept even if the
				// upload below fails.
				final String trackUuid = DbManager.getInstance().insertTrackDriven(UserManager.getInstance().getUser().getId(),
						routeId,
						stopTimestamp,
						averageSpeed,
						maxSpeed,
						duration,
						existingRoute.getTrackLength().doubleValue(),
						existingRoute.getTopSpeed().floatValue(),
						existingRoute.getAverageSpeed().floatValue(),
						existingRoute.getTrackDuration().longValue(),
						existingRoute.getDifficulty().intValue(),
						existingRoute.getTrackTypeName(),
						existingRoute.getName(),
						existingRoute.getMapThumbnailUrl(),
						locationHistory.get(0).getLatitude(),
						locationHistory.get(0).getLongitude(),
						title,
						description,
						rating,
						TrackRecord.OnlineStatus.PENDING);
				if (averageSpeed > 0) {
					DbManager.getInstance().setTrackCreatedExplored(routeId, false);
				}
				
				// The Google Fit ride takes the existing route's length rather than a distance
				// measured from the fixes; onRideUploaded and the connection callback read it.
				ride = new GoogleFitRide(existingRoute.getName(),
						routeId,
						startTimestamp,
						stopTimestamp,
						existingRoute.getTrackLength().floatValue(),
						maxSpeed,
						averageSpeed);
				final TrackClient.Builder builder = new TrackClient.Builder(
						AndroidHttp.newCompatibleTransport(),
						new AndroidJsonFactory(), null)
						.setRootUrl("https://tracks-api.example/_ah/api/")
						.setServicePath("track/v2")
						.setGoogleClientRequestInitializer(new GoogleClientRequestInitializer() {
							@Override
							public void initialize(AbstractGoogleClientRequest<?> abstractGoogleClientRequest)
									throws IOException {
								// Each request from this client is sent without gzip compression.
								abstractGoogleClientRequest.setDisableGZipContent(true);
							}
						});
				
				try {
					trackResponse = builder.build().saveRideToHistory(
							UserManager.getInstance().getUser().getId(),
							existingRoute.getId(),
							stopTimestamp,
							duration,
							UserManager.getInstance().getUser().getToken(),
							Double.valueOf(maxSpeed),
							Double.valueOf(averageSpeed)
						)
						.setReviewRating(rating)
						.setReviewTitle(title)
						.setReviewDecription(description)
						.execute();
					// Only a non-null response switches the local record to ONLINE.
					if (trackResponse != null) {
						DbManager.getInstance().updateTrackDriven(trackUuid, routeId, TrackRecord.OnlineStatus.ONLINE);
					}
				} catch (IOException ioe) {
					Log.d(LOG_TAG, "Couldn't connect to appengine: " + ioe);
				}
				
				// A failed or empty upload leaves the local record PENDING and calls TrackUtils.scheduleRoutesSync.
				// onCancelled calls it too.
				if (trackResponse == null) {
					TrackUtils.scheduleRoutesSync(getApplicationContext());
				}
			}
			
			return trackResponse;
		}
		
		@Override
		protected void onPostExecute(StatusResponse result) {
			onRideUploaded(result);
		}
		
		/**
		 * Same rule as onTrackSaved: with non-zero average speed and auto sync on, b() is called
		 * unless isGoogleFitConnected() is true and the client callbacks take over; otherwise a
		 * non-zero average marks the history dirty and the routes screen opens.
		 */
		protected void onRideUploaded(StatusResponse result) {
			Log.d(LOG_TAG, "save ride to history track response: " + result);
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ActivityRecording.this);
			if (ride.getAverageSpeed() != 0 && prefs.getBoolean("syncAutoWithGoogleFit", false)) {
				if (! isGoogleFitConnected()) {
					googleApiClient.b();
				}
			} else {
				if (ride.getAverageSpeed() != 0) {
					prefs.edit().putBoolean("ridingHistoryDirty", true).apply();
				}
				openRideHistory(true, false);
			}
		}
		
		@Override
		protected void onCancelled() {
			TrackUtils.scheduleRoutesSync(getApplicationContext());
		}
		
	}
}
