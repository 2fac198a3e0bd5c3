/*
 * Shows another rider's profile. It works out which profile to open, fetches that user from the
 * remote user API on a background thread, and fills the header images, the name and a list backed
 * by MyProfileAdapter. onCreate binds the header views and tap listeners first. It then calls
 * loadProfile directly, or, when rf.a().a(this) is true, checks the signed-in user first and may
 * send them to onboarding or to ActivityMy instead. loadProfile shows the progress view and runs
 * an AsyncTask. Its worker step copies the response into a User, and its main-thread step binds
 * that User, stores the image URLs and hides progress again. The tap handlers read those stored
 * URLs and the failure flags to decide whether to open ActivityImage.
 */
package com.ixbemex.longboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import android.support.v7.UserClient;
import android.support.v7.UserResponse;
import android.support.v7.RideConverter;
import android.support.v7.UserManager;
import android.support.v7.User;
import android.support.v7.MyProfileAdapter;
import android.support.v7.SmartlinkShare;
import android.support.v7.TrackUtils;
import android.support.v7.es;
import android.support.v7.rf;
import android.support.v7.rl;
import android.support.v7.rm;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.json.gson.GsonFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;

@rl(a = "profile/:profileId")
public class ActivityOthersProfile extends AppCompatActivity {

    private View containerView;
    private RecyclerView profileList;
    private LinearLayoutManager layoutManager;
    private Toolbar toolbar;
    private GsonFactory jsonFactory;
    /**
     * The {@link android.view.View} shown while the profile is being loaded.
     */
    protected View progressView;
    /**
     * Holds the same RecyclerView as profileList; showProgress fades and hides the list through
     * this reference, so both must point at the view that has the adapter.
     */
    protected RecyclerView profileListView;
    private CircleImageView profileImage;
    private ImageView coverPhoto;
    /**
     * Set from the loaded user in handleResult and read by the avatar click listener; it stays
     * null until a load succeeds.
     */
    private String profileImageUrl;
    /**
     * Set true only by the Picasso error callback in handleResult; once true, tapping the avatar
     * no longer opens the enlarged image, even if the URL is valid.
     */
    private boolean profileImageFailed;
    /**
     * Checked before the cover photo opens full screen; it starts false.
     */
    private boolean coverImageFailed;
    private String coverImageUrl;
    /**
     * Assigned in loadProfile, not in onCreate, and read by the share action, so sharing depends
     * on loadProfile having run on this instance.
     */
    private TextView usernameView;

    /**
     * Id of the profile shown. It starts empty and is taken from the extraCreatorId extra when
     * rf.a().a(this) is false. It is then passed to the API call, the share action, onboarding and
     * the adapter.
     */
    @rm(a = "profileId")
    private String creatorId = "";

    /**
     * Views and listeners are bound before loadProfile can run, because its result step writes
     * into profileImage, coverPhoto and profileList.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_others_profile);

        containerView = findViewById(R.id.others_profile_container);

        profileList = (RecyclerView) findViewById(R.id.otherProfileList);
        layoutManager = new LinearLayoutManager(this);
        profileList.setLayoutManager(layoutManager);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        jsonFactory = new GsonFactory();

        progressView = findViewById(R.id.progress);
        // The progress view gets full-width params whose top margin comes from
        // TrackUtils.getProgressTopMargin for the current display metrics; RelativeLayout params
        // only take effect if its parent is a RelativeLayout.
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressParams.topMargin = TrackUtils.getProgressTopMargin(getResources().getDisplayMetrics());
        Log.d("ActivityOthersProfile", "progressParams.topMargin: "+progressParams.topMargin);
        progressView.setLayoutParams(progressParams);
        profileListView = profileList;

        // Moves the toolbar to the top of its parent's z-order, so sibling views that overlap it
        // are drawn beneath it.
        toolbar.bringToFront();

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(false);

        profileImage = (CircleImageView) findViewById(R.id.imgProfile);
        coverPhoto = (ImageView) findViewById(R.id.profile_cover_photo);

        // White is the resting ring color and the primary color the pressed one; both are resolved
        // once here and captured by the touch listener.
        final int defaultBorderColor = ContextCompat.getColor(this, android.R.color.white);
        final int primaryColor = ContextCompat.getColor(this, R.color.colorPrimary);

        // Create the touch listener that changes the image border color
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("ActivityOthersProfile", "onTouch called, event: " + event.getAction());

                // ACTION_UP and ACTION_CANCEL both restore white, so a press that is cancelled,
                // for example by a scroll, does not leave the pressed color behind.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        Log.d("ActivityOthersProfile", "setting border color to primary");
                        profileImage.setBorderColor(primaryColor);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        profileImage.setBorderColor(defaultBorderColor);
                        break;
                    }
                }

                return false; // not consumed, so the click listener still fires
            }
        };

        // Create the click listener that launches the enlarged image display activity
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the viewer only when RideConverter.isValidImageUrl accepts the stored URL
                // and Picasso has not reported an error; after a failed load the tap does nothing.
                if (RideConverter.isValidImageUrl(profileImageUrl) && !profileImageFailed) {
                    Intent imageIntent = new Intent(ActivityOthersProfile.this, ActivityImage.class);
                    imageIntent.putExtra("extraImageUrl", profileImageUrl);
                    // The UiState extra tells ActivityImage which mode to use: PROFILE here, COVER
                    // for the cover photo.
                    imageIntent.putExtra("extraUiState", ActivityImage.UiState.PROFILE);
                    startActivity(imageIntent);
                }
            }
        };

        profileImage.setOnTouchListener(touchListener);
        profileImage.setOnClickListener(clickListener);
        coverPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RideConverter.isValidCoverUrl(coverImageUrl) && !coverImageFailed) {
                    Intent imageIntent = new Intent(ActivityOthersProfile.this, ActivityImage.class);
                    imageIntent.putExtra("extraImageUrl", coverImageUrl);
                    imageIntent.putExtra("extraUiState", ActivityImage.UiState.COVER);
                    // Unlike the avatar viewer, which is started without a result, the cover
                    // viewer is started for a result with request code 1043.
                    startActivityForResult(imageIntent, 1043);
                }
            }
        });

        // When rf.a().a(this) is false, the id comes from the intent and loading starts at once;
        // otherwise creatorId is not read from the intent, and the signed-in user decides which of
        // three paths runs.
        if (!rf.a().a(this)) {
            Log.i("ActivityOthersProfile", "onCreate wasn't started from Hoko");
            // getStringExtra returns null for a missing extra, and that null is then what getUser
            // receives.
            creatorId = getIntent().getStringExtra(
                    "extraCreatorId");
            loadProfile();
            // Up navigation is enabled only on the branches that stay on this screen; the other
            // two branches finish the activity instead.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        } else {
            Log.i("ActivityOthersProfile", "onCreate was started from Hoko");
            Log.d("ActivityOthersProfile",
                    "UserManager.getInstance().getUser(): "
                            + UserManager.getInstance().getUser());

            // With nobody signed in, onboarding opens in a new task that clears the existing one.
            // It carries screen id 2, this class's simple name and creatorId, and this activity
            // finishes without fetching anything.
            if (UserManager.getInstance().getUser() == null) {
                /*
                 * No current user: go through onboarding, then open this profile
                 */
                Intent hokoIntent = new Intent(this,
                        ActivityOnboard.class);
                hokoIntent
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                hokoIntent.putExtra("extraScreenID", 2);
                hokoIntent.putExtra(
                        "extraOnSuccessOpenScreen",
                        getClass().getSimpleName());
                hokoIntent.putExtra("extraProfileIdToOpen", creatorId);
                startActivity(hokoIntent);
                finish();
            } else if (UserManager.getInstance().getUser().getId()
                    .equals(creatorId)) {
                Intent myProfileIntent = new Intent(this, ActivityMy.class);
                myProfileIntent.putExtra("extraDeepLink", true);
                startActivity(myProfileIntent);
                finish();
            } else {
                loadProfile();
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_my_profile, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                // Up rebuilds the parent stack through TaskStackBuilder when NavUtils says the
                // task must be recreated or isOpenedFromDeepLink is true; otherwise it behaves
                // like Back and returns to whatever is below in the current stack.
                if (NavUtils.shouldUpRecreateTask(this, upIntent) || isOpenedFromDeepLink()) {
                    Log.d("ActivityOthersProfile", "Recreating new task");
                    TaskStackBuilder.create(this)
                            .addNextIntentWithParentStack(upIntent).startActivities();
                } else {
                    onBackPressed();
                }
                return true;
            case R.id.action_share:
                // The shared name is whatever text usernameView holds at tap time, so sharing
                // before the load completes sends the header's initial text.
                SmartlinkShare.shareProfile(ActivityOthersProfile.this,
                        creatorId, usernameView.getText().toString(), "unknown");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Each call starts a new fetch. It shows progress, asks for the options menu to be recreated,
     * and runs an AsyncTask whose worker step fetches and whose main-thread step binds into the
     * final profileInfo.
     */
    private void loadProfile() {
        showProgress(true);

        supportInvalidateOptionsMenu();

        final MyProfileAdapter.ProfileInfo profileInfo = new MyProfileAdapter.ProfileInfo();
        usernameView = (TextView) findViewById(R.id.txtUsername);
        new AsyncTask<Void, Void, UserResponse>() {

            // Written in the worker step and read in onPostExecute, which AsyncTask runs on the
            // main thread afterwards. It stays null when the call throws, returns null, or the
            // activity is finishing, and null means nothing is bound.
            User user = null;

            @Override
            protected UserResponse doInBackground(Void... params) {
                return fetchProfile(params);
            }

            @Override
            protected void onPostExecute(UserResponse result) {
                handleResult(result);
            }

            protected UserResponse fetchProfile(Void... params) {

                // A new client is built for every fetch, and its request initializer turns off
                // GZip compression of request content for each request it issues.
                UserClient.Builder apiClientBuilder = new UserClient.Builder(
                        AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), null)
                        .setRootUrl("https://api.example/_ah/api/")
                        .setGoogleClientRequestInitializer(new GoogleClientRequestInitializer() {
                            @Override
                            public void initialize(AbstractGoogleClientRequest<?> request) throws IOException {
                                request.setDisableGZipContent(true);
                            }
                        });

                UserResponse userResponse = null;
                try {
                    // Network or server failures surface as exceptions here and are handled by the
                    // catch below.
                    userResponse = apiClientBuilder.build().getUser(creatorId).execute();

                    // Nothing is copied once the activity is finishing, so a reply that arrives
                    // after the user left binds nothing.
                    if (userResponse != null && !isFinishing()) {
                        user = new User();
                        user.setEmail(userResponse.getEmail());
                        user.setProfileImageUrl(userResponse.getProfileImageUrl());
                        user.setCoverImageUrl(userResponse.getCoverImageUrl());
                        user.setName(userResponse.getName());
                        user.setSurname(userResponse.getSurname());
                        // The intValue and doubleValue calls unbox numeric fields; a field missing
                        // from the response throws NullPointerException here, which the catch
                        // treats like any other failure.
                        user.setGender(userResponse.getGender().intValue());
                        user.setRoutesCreated(userResponse.getRoutesCreated());
                        user.setRoutesRidden(userResponse.getRoutesRidden().intValue());
                        user.setAverageSpeed(userResponse.getAverageSpeed().doubleValue());
                        user.setTopSpeed(userResponse.getTopSpeed().doubleValue());
                        user.setTimestamp(userResponse.getTimestamp());
                        user.setDistanceCovered(userResponse.getDistanceCovered().doubleValue());
                        user.setAboutMe(userResponse.getAboutMe());
                    }
                } catch (Exception e) {
                    Log.e("ActivityOthersProfile", "Couldn't load profile: " + e);
                    // A partly copied user is not shown.
                    user = null;
                }

                // The raw response is returned even when copying failed; handleResult ignores it
                // and decides only by the user field.
                return userResponse;
            }

            protected void handleResult(UserResponse result) {
                super.onPostExecute(result);

                if (user != null) {
                    profileImageUrl = user.getProfileImageUrl();
                    coverImageUrl = user.getCoverImageUrl();
                    int defaultProfileImageIcon;
                    // When RideConverter.isUnsetId reports the gender value as unset, the boy
                    // avatar is chosen, and any other value picks the girl avatar; it serves as
                    // both the placeholder and the error image.
                    if (RideConverter.isUnsetId(user.getGender())) {
                        defaultProfileImageIcon = R.drawable.avatar_boy_big;
                    } else {
                        defaultProfileImageIcon = R.drawable.avatar_girl_big;
                    }

                    // An avatar URL that fails validation skips Picasso and shows the default
                    // avatar directly; for a valid one, only the error callback changes state, by
                    // setting profileImageFailed.
                    if (RideConverter.isValidImageUrl(profileImageUrl)) {
                        Picasso.with(ActivityOthersProfile.this)
                                .load(user.getProfileImageUrl())
                                .placeholder(defaultProfileImageIcon)
                                .error(defaultProfileImageIcon)
                                .into(profileImage,
                                        new Callback() {

                                            @Override
                                            public void onSuccess() {
                                            }

                                            @Override
                                            public void onError() {
                                                profileImageFailed = true;
                                            }
                                        });
                    } else {
                        profileImage.setImageResource(defaultProfileImageIcon);
                    }

                    // When RideConverter accepts the cover URL, it goes to the es call chain with
                    // cover_image passed to both resource calls; otherwise cover_image is set
                    // directly.
                    if (RideConverter.isValidCoverUrl(user.getCoverImageUrl())) {
                        es.a(ActivityOthersProfile.this)
                                .a(user.getCoverImageUrl())
                                .a(R.drawable.cover_image)
                                .b(R.drawable.cover_image)
                                .a()
                                .a(coverPhoto);
                    } else {
                        coverPhoto.setImageResource(R.drawable.cover_image);
                    }

                    usernameView.setText(user.getName() + " "
                            + user.getSurname());
                    profileInfo.setRoutesCreatedCount(user.getRoutesCreated());
                    profileInfo.setRoutesRiddenCount(user.getRoutesRidden());
                    profileInfo.setAvgSpeed(user.getAverageSpeed());
                    profileInfo.setTopSpeed(user.getTopSpeed());
                    profileInfo.setTotalLength(user.getDistanceCovered());
                    profileInfo.setAboutMe(user.getAboutMe());

                    // A null or zero timestamp falls back to a fixed label; any other value is
                    // formatted by TrackUtils.formatDate and passed to setName.
                    if (user.getTimestamp() == null || user.getTimestamp() == 0l) {
                        profileInfo.setName("2015");
                    } else {
                        profileInfo.setName(TrackUtils.formatDate(user.getTimestamp().longValue()));
                    }

                    profileInfo.setFollowersCount(1250);
                    profileInfo.setFollowingCount(1821);
                    MyProfileAdapter adapter = new MyProfileAdapter(profileInfo,
                            ActivityOthersProfile.this,
                            true,  creatorId, user.getName());
                    // The list gets an adapter only after a successful load, and each load
                    // replaces the previous adapter with a new one built from profileInfo.
                    profileList.setAdapter(adapter);
                }

                // Runs even when user is null, so a failed load ends with the progress view hidden
                // and the list left without a new adapter.
                showProgress(false);
            }

        }.execute();
    }

    /**
     * True when rf.a().a(this) is true or the intent carries extraDeepLink set to true; the Up
     * handler uses it to force a rebuilt parent stack.
     */
    private boolean isOpenedFromDeepLink() {
        return rf.a().a(this) || getIntent().getBooleanExtra("extraDeepLink", false);
    }

    /**
     * Shows the progress UI and hides the profile list.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void showProgress(final boolean show) {
        Log.d("ActivityOthersProfile", "showProgress called, show: " + show
                + ", shortAnimTime: " + 500);
        // Returns early when the progress view already matches the request, so repeated calls do
        // not restart the fade; for example, showProgress(true) while progress is VISIBLE does
        // nothing.
        if ((show && progressView.getVisibility() == View.VISIBLE)
                || (!show && progressView.getVisibility() == View.GONE))
            return;
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade
        // the list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // The list fades to alpha 0 or 1 over 500 ms and only changes its visibility when the
            // fade ends, while the progress view switches at once.
            profileListView.animate().setDuration(500)
                    .alpha(show ? 0 : 1)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            profileListView.setVisibility(show ? View.GONE
                                    : View.VISIBLE);
                        }
                    });

            if (show) {
                progressView.setVisibility(View.VISIBLE);
            } else {
                progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            // Without the property animator, both views swap visibility immediately with no fade.
            profileListView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }
}
