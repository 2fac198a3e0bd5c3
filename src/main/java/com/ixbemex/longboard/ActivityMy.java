/*
 * Shows and edits the signed-in user's own profile. onCreate wires the views and starts
 * loadProfile, which fetches the user on a background thread, replaces the user held by
 * UserManager, caches it as JSON under "currentUser", and then fills the header images and a new
 * MyProfileAdapter. A tap on the profile image or the cover records which image is meant in
 * pendingImageKind, then opens either the add-image dialog or the image viewer. A chosen file goes
 * through onImageSelected to the crop screen, and the crop result is uploaded and saved to the
 * profile in onActivityResult. updateBio follows the same background-request pattern, and every
 * request wraps its work in showProgress(true) and showProgress(false).
 */
package com.ixbemex.longboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import android.support.v7.app.ActionBar;
import android.support.v7.UserClient;
import android.support.v7.EditProfileResponse;
import android.support.v7.UserResponse;
import android.support.v7.RideConverter;
import android.support.v7.UserManager;
import android.support.v7.User;
import android.support.v7.AddImageDialog;
import android.support.v7.MyProfileAdapter;
import android.support.v7.IOUtil;
import android.support.v7.SmartlinkShare;
import android.support.v7.TrackUtils;
import android.support.v7.es;
import android.support.v7.mw;
import android.support.v7.rf;
import android.support.v7.rl;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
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
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;

/**
 * ActivityImage's viewer, ActivityCropImagePhoto's crop and the backend edit calls all report back
 * here; onImageSelected overrides a method of ImagePickerActivity and is where the crop-and-upload
 * flow starts.
 */
@rl(a = "profile/image")
public class ActivityMy extends ImagePickerActivity
{

	/**
	 * This is the view that showProgress fades in and out; onCreate points it at myProfileList, so
	 * both fields name the same RecyclerView.
	 */
	protected RecyclerView	           contentList;
	/**
	 * Shown while any backend request runs; onCreate replaces its layout parameters at runtime.
	 */
	protected View	                   progressView;
	private Toolbar	                   toolbar;
	private RecyclerView	           myProfileList;
	private GsonFactory	               gsonFactory;
	private LinearLayoutManager	       layoutManager;
	private ImageView	               cameraIcon;
	private CircleImageView	           profileImage;
	/**
	 * This flag is set only by the onError() callback of the profile image load. Once it is true,
	 * tapping the image always opens the add-image dialog.
	 */
	private boolean	                   profileImageFailed;
	private boolean	                   coverImageFailed;
	/**
	 * Set by the two click listeners and read later by onImageSelected, by the upload's
	 * doInBackground and by applyPicture, so its value when each of those runs decides which of
	 * the two images is uploaded, redrawn and flagged in preferences.
	 */
	private ActivityImage.UiState	   pendingImageKind;
	private ImageView	               coverPhoto;
	private View	                   coverEditContainer;
	private View	                   profileContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// setContentView must come before every findViewById below, or each lookup returns null.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_profile);
		profileContainer = findViewById(R.id.my_profile_container);

		myProfileList = (RecyclerView)findViewById(R.id.myProfileList);
		layoutManager = new LinearLayoutManager(this);
		myProfileList.setLayoutManager(layoutManager);

		toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		gsonFactory = new GsonFactory();

		progressView = findViewById(R.id.progress);
		// Replacing the layout params discards whatever sizing the layout XML gave the progress
		// view; these params assume its parent is a RelativeLayout, and the top margin comes from
		// the display metrics through TrackUtils.
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
		        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		progressParams.topMargin = TrackUtils.getProgressTopMargin(getResources()
		        .getDisplayMetrics());
		Log.d("ActivityMy", "progressParams.topMargin: " + progressParams.topMargin);
		progressView.setLayoutParams(progressParams);

		// Aliasing lets showProgress work on contentList without knowing which list this screen
		// uses.
		contentList = myProfileList;

		// Raises the toolbar above its siblings in the same parent, so the cover and the list draw
		// beneath it.
		toolbar.bringToFront();

		ActionBar actionbar = getSupportActionBar();
		actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionbar.setDisplayShowTitleEnabled(false);

		// Both colours are resolved once here and captured by the touch listener, which swaps the
		// border between them.
		final int white = ContextCompat.getColor(this, android.R.color.white);
		final int primaryColor = ContextCompat.getColor(this, R.color.colorPrimary);

		// Highlights the profile image border while it is pressed
		View.OnTouchListener touchListener = new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				Log.d("ActivityMy", "onTouch called, event: " + event.getAction());
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						Log.d("ActivityMy", "setting border color to primary");
						profileImage.setBorderColor(primaryColor);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						profileImage.setBorderColor(white);
						break;
					default:
						break;
				}
				// Returning false leaves the touch unconsumed, so the click listener below still
				// receives the tap after the border colour changes.
				return false;
			}

		};
		View.OnClickListener profileListener = new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// This is set before branching, so that either path, dialog then picker then crop,
				// or the viewer, later resolves to the profile image.
				pendingImageKind = ActivityImage.UiState.PROFILE;
				// The add-image dialog opens when isValidImageUrl rejects the URL or the image failed to
				// load. Otherwise the viewer opens for the URL, and its result comes back as
				// request 1043.
				if (!RideConverter.isValidImageUrl(UserManager.getInstance().getUser()
				        .getProfileImageUrl()) || profileImageFailed)
				{
					AddImageDialog.newInstance().show(getFragmentManager(),
					        "DialogAddProfileImage");
				}
				else
				{
					Intent intent = new Intent(ActivityMy.this, ActivityImage.class);
					// The viewer receives the current URL, a flag to show its options menu, and
					// the PROFILE state that tells it which image it is showing.
					intent.putExtra("extraShowOptionsMenu", true);
					intent.putExtra("extraImageUrl", UserManager.getInstance()
					        .getUser().getProfileImageUrl());
					intent.putExtra("extraUiState",
					        ActivityImage.UiState.PROFILE);
					startActivityForResult(intent,
					        1043);
				}
			}
		};
		coverPhoto = (ImageView)findViewById(R.id.profile_cover_photo);
		cameraIcon = (ImageView)findViewById(R.id.imgCamera);
		coverEditContainer = findViewById(R.id.containerEditCoverPhoto);
		profileImage = (CircleImageView)findViewById(R.id.imgProfile);
		profileImage.setOnTouchListener(touchListener);
		profileImage.setOnClickListener(profileListener);

		View.OnClickListener coverListener = new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				pendingImageKind = ActivityImage.UiState.COVER;
				// This is the same rule as for the profile image, using isValidCoverUrl on the cover URL. The
				// viewer result comes back as 1044.
				if (!RideConverter.isValidCoverUrl(UserManager.getInstance()
				        .getUser().getCoverImageUrl())
				        || coverImageFailed)
				{
					// newInstance takes no argument and the tag is the same one the profile path
					// uses, so only pendingImageKind tells a later pick for the cover apart from
					// one for the profile.
					AddImageDialog.newInstance().show(getFragmentManager(),
					        "DialogAddProfileImage");
				}
				else
				{
					Intent intent = new Intent(ActivityMy.this, ActivityImage.class);
					intent.putExtra("extraShowOptionsMenu", true);
					intent.putExtra("extraImageUrl", UserManager.getInstance()
					        .getUser().getCoverImageUrl());
					intent.putExtra("extraUiState",
					        ActivityImage.UiState.COVER);
					startActivityForResult(intent,
					        1044);
				}
			}
		};

		// The edit container and the photo share one listener, so tapping either behaves
		// identically.
		coverEditContainer.setOnClickListener(coverListener);
		coverPhoto.setOnClickListener(coverListener);

		// The same rf call is one of the two conditions in isOpenedFromDeepLink, so this branch
		// and the Up handling agree on whether the screen was opened from a link.
		if (!rf.a().a(this))
		{
			Log.i("ActivityMy", "onCreate wasn't started from Hoko");
			// Up navigation is enabled only on the paths that go on to load the profile.
			loadProfile();
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setHomeButtonEnabled(true);
		}
		else
		{
			Log.i("ActivityMy", "onCreate was started from Hoko");
			Log.d("ActivityMy", "UserManager.getInstance().getUser(): " + UserManager
			        .getInstance().getUser());
			// Without a signed-in user nothing can be loaded, because loadProfile needs the user's
			// id. Onboarding therefore starts as a fresh task, since CLEAR_TASK with NEW_TASK
			// wipes the existing back stack. It gets screen id 2 and this class's simple name
			// under extraOnSuccessOpenScreen, and finish() ends this instance before any view is
			// filled.
			if (UserManager.getInstance().getUser() == null)
			{
				Intent intent = new Intent(this, ActivityOnboard.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				        | Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("extraScreenID", 2);
				intent.putExtra("extraOnSuccessOpenScreen", getClass().getSimpleName());
				startActivity(intent);
				finish();
			}
			else
			{
				loadProfile();
				actionbar.setDisplayHomeAsUpEnabled(true);
				actionbar.setHomeButtonEnabled(true);
			}
		}
	}

	// Loads the current user's profile from the backend and fills the screen
	private void loadProfile()
	{
		// The progress view is shown before the request, and the options menu is invalidated so
		// that onCreateOptionsMenu runs again.
		showProgress(true);

		supportInvalidateOptionsMenu();

		// This is created on the main thread, filled only in applyProfile and handed to a new
		// adapter there.
		final MyProfileAdapter.ProfileInfo profileData = new MyProfileAdapter.ProfileInfo();

		final TextView usernameView = (TextView)findViewById(R.id.txtUsername);

		new AsyncTask<Void, Void, UserResponse>()
		{
			@Override
			protected UserResponse doInBackground(Void... params)
			{
				// Stays null when the request throws; the result is returned either way, and
				// applyProfile does not depend on it.
				UserResponse returnedUser = null;

				// Builds a Google API client against the backend root URL, and the initializer
				// turns off gzip for each request it sends. The same setup is repeated in
				// updateBio and in the picture upload, so a backend change must touch all three.
				UserClient.Builder builder = new UserClient.Builder(AndroidHttp
				        .newCompatibleTransport(), new AndroidJsonFactory(), null)
				                .setRootUrl("https://backend.example/_ah/api/")
				                .setGoogleClientRequestInitializer(
				                        new GoogleClientRequestInitializer()
				                        {
					                        @Override
					                        public void initialize(
						                        AbstractGoogleClientRequest<?> abstractGoogleClientRequest)
					                                throws IOException
					                        {
						                        abstractGoogleClientRequest
						                                .setDisableGZipContent(true);
					                        }
				                        });

				UserResponse returnedUserWithToken;
				try
				{
					// The request is keyed by the id of the user UserManager already holds; if
					// that user is null, the NullPointerException is caught below and logged like
					// a network failure.
					returnedUserWithToken = builder
					        .build()
					        .getUser(UserManager.getInstance().getUser().getId())
					        .execute();
					returnedUser = returnedUserWithToken;
					SharedPreferences prefs = PreferenceManager
					        .getDefaultSharedPreferences(ActivityMy.this);
					Log.e("ActivityMy", "user was: " + UserManager.getInstance()
					        .getUser());
					// If the activity is finishing, or the response is null, the held user and the
					// cache are left unchanged.
					if (returnedUserWithToken != null && !isFinishing())
					{
						// The fields are copied one by one, and the numeric ones are unboxed with
						// intValue or doubleValue. A null gender, avatar id, routes-ridden count,
						// speed or distance therefore throws before setUser, and the catch keeps
						// the old user. saveToken runs partway through, so a failure after it
						// still leaves the new token saved.
						User newUser = new User();
						newUser.setEmail(returnedUserWithToken.getEmail());
						newUser.setProfileImageUrl(returnedUserWithToken.getProfileImageUrl());
						newUser.setCoverImageUrl(returnedUserWithToken.getCoverImageUrl());
						newUser.setName(returnedUserWithToken.getName());
						newUser.setSurname(returnedUserWithToken.getSurname());
						newUser.setGender(returnedUserWithToken.getGender().intValue());
						newUser.setAvatarId(returnedUserWithToken.getAvatarId().intValue());
						newUser.saveToken(ActivityMy.this,
						        returnedUserWithToken.getToken());
						newUser.setRoutesCreated(returnedUserWithToken.getRoutesCreated());
						newUser.setRoutesRidden(returnedUserWithToken.getRoutesRidden().intValue());
						newUser.setAverageSpeed(returnedUserWithToken.getAverageSpeed().doubleValue());
						newUser.setTopSpeed(returnedUserWithToken.getTopSpeed().doubleValue());
						newUser.setDistanceCovered(returnedUserWithToken
								.getDistanceCovered().doubleValue());
						newUser.setAboutMe(returnedUserWithToken.getAboutMe());
						newUser.setTimestamp(returnedUserWithToken.getTimestamp());
						// The freshly built user replaces the held one before it is cached; commit
						// writes synchronously, which is acceptable here because this runs off the
						// main thread.
						UserManager.getInstance().setUser(newUser);

						Gson gson = new Gson();
						prefs.edit().putString("currentUser",
						        gson.toJson(newUser)).commit();
						Log.e("ActivityMy", "user now: " + UserManager
						        .getInstance().getUser());
					}
				}
				catch (Exception e)
				{
					Log.e("ActivityMy", "Couldn't load profile: " + e);
				}
				return returnedUser;
			}

			protected void onPostExecute(UserResponse currentuser)
			{
				// onPostExecute runs on the main thread, so all view updates are routed through
				// applyProfile.
				applyProfile(currentuser);
			}

			protected void applyProfile(final UserResponse userWithToken)
			{
				super.onPostExecute(userWithToken);

				// This reads the user held by UserManager, not the response, so after a failed or skipped
				// load the screen still renders whatever user was already there. That user must be
				// non-null here.
				User changedUser = UserManager.getInstance().getUser();

				int avatar;
				// isUnsetId on the gender selects the boy avatar, and any other value selects the
				// girl avatar; the chosen drawable serves as both placeholder and error image
				// below.
				if (RideConverter.isUnsetId(changedUser.getGender()))
					avatar = R.drawable.avatar_boy_big;
				else
					avatar = R.drawable.avatar_girl_big;

				if (RideConverter.isValidImageUrl(changedUser
				        .getProfileImageUrl()))
				{
					// Picasso loads asynchronously into the circle view, so profileImageFailed can
					// turn true some time after this method has returned.
					Picasso.with(ActivityMy.this)
					        .load(changedUser.getProfileImageUrl())
					        .placeholder(avatar)
					        .error(avatar)
					        .into(profileImage, new Callback()
					        {

						        @Override
						        public void onSuccess()
						        {
						        }

						        @Override
						        public void onError()
						        {
							        // Only onError() sets the flag; onSuccess() leaves it false.
							        profileImageFailed = true;
						        }
					        });
				}
				else
				{
					// With no usable URL, the default avatar is shown and the camera icon is made
					// visible; it is hidden again only after an upload or a return from the
					// viewer.
					profileImage.setImageResource(avatar);
					cameraIcon.setVisibility(View.VISIBLE);
				}
				if (RideConverter.isValidCoverUrl(changedUser
				        .getCoverImageUrl()))
				{
					// A cover URL that passes isValidCoverUrl is loaded through the es chain with
					// cover_image given twice; otherwise the default cover and the edit container
					// are shown.
					es.a(ActivityMy.this)
					        .a(changedUser.getCoverImageUrl()).a(R.drawable.cover_image)
					        .b(R.drawable.cover_image)
					        .a().a(coverPhoto);
				}
				else
				{
					coverPhoto.setImageResource(R.drawable.cover_image);
					coverEditContainer.setVisibility(View.VISIBLE);
				}

				// String concatenation turns a null name or surname into the text null.
				usernameView.setText(changedUser.getName() + " "
				        + changedUser.getSurname());
				profileData.setRoutesCreatedCount(changedUser.getRoutesCreated());
				profileData.setRoutesRiddenCount(changedUser.getRoutesRidden());
				profileData.setAvgSpeed(changedUser.getAverageSpeed());
				profileData.setTopSpeed(changedUser.getTopSpeed());
				profileData.setTotalLength(changedUser.getDistanceCovered());
				profileData.setAboutMe(changedUser.getAboutMe());
				Log.d("ActivityMy", "changedUser.getTimestamp(): " + changedUser
				        .getTimestamp());
				// A null or zero timestamp falls back to the fixed text "2015"; any other value is
				// formatted by TrackUtils.formatDate, and that date text goes into setName.
				if (changedUser.getTimestamp() != null && changedUser
				        .getTimestamp().longValue() != 0L)
					profileData.setName(TrackUtils.formatDate(changedUser
					        .getTimestamp().longValue()));
				else
					profileData.setName("2015");
				profileData.setFollowersCount(1250);
				profileData.setFollowingCount(1821);
				// Each load builds a new adapter and replaces any earlier one; updateBio later
				// reads it back with a cast to MyProfileAdapter, so the list must keep this
				// adapter type.
				MyProfileAdapter profileAdapter = new MyProfileAdapter(
				        profileData, ActivityMy.this, false,
				        UserManager.getInstance().getUser().getId(),
				        UserManager.getInstance().getUser().getName());
				myProfileList.setAdapter(profileAdapter);

				// This is the only place where loadProfile hides its progress view, which happens
				// once the views and the adapter are filled.
				showProgress(false);
			}
		}.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_activity_my_profile, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId())
		{
			case android.R.id.home:
				// NavUtils finds the parent from the parent-activity declaration in the manifest.
				Intent upIntent = NavUtils.getParentActivityIntent(this);
				// The back stack is rebuilt from the parent when Android asks for it, or when
				// isOpenedFromDeepLink is true. Up then leads to the parent screen instead of leaving
				// the app.
				if (NavUtils.shouldUpRecreateTask(this, upIntent) || isOpenedFromDeepLink())
				{
					Log.d("ActivityMy", "Recreating new task");
					TaskStackBuilder.create(this)
					        .addNextIntentWithParentStack(upIntent).startActivities();
				}
				else
				{
					NavUtils.navigateUpTo(this, upIntent);
				}
				handled = true;
				break;
			case R.id.action_share:
				// Shares the user's id, the name and surname joined by a space, and the fixed text
				// "unknown".
				SmartlinkShare.shareProfile(this, UserManager.getInstance()
				        .getUser().getId(), UserManager.getInstance()
				                .getUser().getName() + " "
				                + UserManager
				                        .getInstance().getUser().getSurname(),
				        "unknown");
				handled = true;
				break;
			default:
				// Items not handled here go to the superclass, and its answer is returned.
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	private boolean isOpenedFromDeepLink()
	{
		// Either the rf check or a true extraDeepLink extra counts as a link launch; a missing
		// extra defaults to false.
		return rf.a().a(this) || getIntent()
		        .getBooleanExtra("extraDeepLink", false);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public void showProgress(final boolean show)
	{
		// The fade duration is a fixed 500 ms.
		int shortAnimTime = 500;
		Log.d("ActivityMy", "showProgress called, show: " + show + ", shortAnimTime: " + shortAnimTime);
		// && binds tighter than ||, so the method acts only when the progress view's visibility
		// would actually change. For example, with show true and the progress already VISIBLE,
		// nothing happens, which makes repeated calls harmless.
		if (show && progressView.getVisibility() != View.VISIBLE || !show && progressView
		        .getVisibility() != View.GONE)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
			{
				// On newer APIs the list fades to alpha 0 or 1, and its visibility is set only
				// when the fade ends. setListener replaces any listener left by an earlier call,
				// so only the latest fade decides the final visibility.
				contentList.animate().setDuration(shortAnimTime).alpha(
				        show ? 0 : 1).setListener(new AnimatorListenerAdapter()
				{
					@Override
					public void onAnimationEnd(Animator animation)
					{
						contentList.setVisibility(show ? View.GONE : View.VISIBLE);
					}
				});
				// The progress view itself switches at once without fading; in the else branch
				// show is false, so it always becomes GONE.
				if (show)
					progressView.setVisibility(View.VISIBLE);
				else
					progressView.setVisibility(show ? View.VISIBLE : View.GONE);
			}
			else
			{
				// Older APIs skip the animation and swap both views immediately.
				progressView.setVisibility(show ? View.VISIBLE : View.GONE);
				contentList.setVisibility(show ? View.GONE : View.VISIBLE);
			}
		}

	}

	/**
	 * Sends the new about-me text for the current user and updates the cache and the visible list
	 * only if the backend answers.
	 */
	public void updateBio(final String bio)
	{
		showProgress(true);
		new AsyncTask<Void, Void, EditProfileResponse>()
		{
			private User user;

			{
				// The initializer runs when the task is constructed on the main thread, so the bio
				// is later written to this user object even if loadProfile replaces UserManager's
				// user in the meantime.
				user = UserManager.getInstance().getUser();
			}

			@Override
			protected EditProfileResponse doInBackground(Void... params)
			{
				EditProfileResponse returnedResponse = null;

				UserClient.Builder builder = new UserClient.Builder(AndroidHttp
				        .newCompatibleTransport(), new AndroidJsonFactory(), null)
				                .setRootUrl("https://backend.example/_ah/api/")
				                .setGoogleClientRequestInitializer(
				                        new GoogleClientRequestInitializer()
				                        {
					                        @Override
					                        public void initialize(
						                        AbstractGoogleClientRequest<?> abstractGoogleClientRequest)
					                                throws IOException
					                        {
						                        abstractGoogleClientRequest
						                                .setDisableGZipContent(true);
					                        }
				                        });

				try
				{
					// editProfile is keyed by the held user's id; any exception, including one
					// from a null user, leaves the response null.
					returnedResponse = builder.build().editProfile(
					        UserManager.getInstance()
					                .getUser().getId()).setAboutMe(bio).execute();
				}
				catch (Exception e)
				{
					Log.e("ActivityMy", "Couldn't edit about me: " + e);
				}
				return returnedResponse;
			}

			protected void onPostExecute(EditProfileResponse response)
			{
				applyBio(response);
			}

			// A null response means the request failed: only the progress is hidden, and the bio
			// is written to the captured user and to "currentUser" only on success.
			protected void applyBio(final EditProfileResponse response)
			{
				super.onPostExecute(response);
				if (response == null)
				{
					showProgress(false);
					return;
				}

				// Only the captured user is changed here; the same object is then serialised as
				// the cached "currentUser".
				user.setAboutMe(bio);

				PreferenceManager.getDefaultSharedPreferences(
				        ActivityMy.this).edit().putString(
				                "currentUser",
				                new Gson().toJson(user)).commit();

				AppManager.getInstance().register(new mw(
				        "Changed bio"));

				// The adapter is null if loadProfile has not finished yet; the user object and the
				// cache are updated either way.
				if (myProfileList != null)
				{
					MyProfileAdapter profileAdapter = (MyProfileAdapter)myProfileList
					        .getAdapter();
					if (profileAdapter != null && profileAdapter.getData() != null)
					{
						// Patching the adapter's existing data and notifying it keeps the list in
						// place instead of rebuilding it.
						profileAdapter.getData().setAboutMe(bio);
						profileAdapter.notifyDataSetChanged();
					}
				}

				showProgress(false);
			}
		}.execute();
	}

	

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	        Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every branch below acts only on non-null data, with RESULT_OK from the crop (1042) and
		// RESULT_CANCELED from the viewer (1043/1044). Any other result is ignored.
		Log.d("ActivityMy", "onActivityResult called, requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);
		// 1042: cropped image ready for upload, 1043/1044: profile or cover image changed in the viewer
		if (requestCode == 1042
		        && resultCode == RESULT_OK && data != null)
		{
			// A missing or empty URI ends the handling silently, without showing progress or
			// making any request.
			final String imageUri = data
			        .getStringExtra("extraImageUri");
			if (!TextUtils.isEmpty(imageUri))
			{
				showProgress(true);
				new AsyncTask<Void, Void, EditProfileResponse>()
				{
					private User user;

					{
						// The user is captured at construction, on the main thread, just as in
						// updateBio.
						user = UserManager.getInstance().getUser();
					}

					@Override
					protected EditProfileResponse doInBackground(Void... params)
					{
						EditProfileResponse editResponse = null;

						UserClient.Builder builder = new UserClient.Builder(AndroidHttp
						        .newCompatibleTransport(), new AndroidJsonFactory(), null)
						                .setRootUrl("https://backend.example/_ah/api/")
						                .setGoogleClientRequestInitializer(
						                        new GoogleClientRequestInitializer()
						                        {
							                        @Override
							                        public void initialize(
								                        AbstractGoogleClientRequest<?> abstractGoogleClientRequest)
							                                throws IOException
							                        {
								                        abstractGoogleClientRequest
								                                .setDisableGZipContent(
								                                        true);
							                        }
						                        });

						try
						{
							// The local file is uploaded first, and the returned name becomes the
							// new URL value; if the upload throws, no edit request is sent and the
							// response stays null.
							String imageName = IOUtil
							        .upload("pictures", imageUri);
							// The kind is read on the background thread when the task runs, not
							// when the crop returned.
							switch (pendingImageKind)
							{
								case PROFILE:
									editResponse = builder
									        .build()
									        .editProfile(UserManager.getInstance()
									                .getUser().getId())
									        .setProfileImageUrl(imageName).execute();
									// The user object changes only after the request returns
									// without throwing. If it throws, applyPicture only hides the
									// progress.
									user.setProfileImageUrl(imageName);
									break;
								case COVER:
									editResponse = builder
									        .build()
									        .editProfile(UserManager.getInstance()
									                .getUser().getId())
									        .setCoverImageUrl(imageName).execute();
									user.setCoverImageUrl(imageName);
									break;
								// Any other kind sends nothing, and applyPicture then only hides
								// the progress.
								default:
									editResponse = null;
									break;
							}
						}
						catch (Exception e)
						{
							Log.e("ActivityMy", "Couldn't edit about me: " + e);
						}
						return editResponse;
					}

					protected void onPostExecute(EditProfileResponse response)
					{
						applyPicture(response);
					}

					protected void applyPicture(EditProfileResponse response)
					{
						super.onPostExecute(response);
						if (response == null)
						{
							showProgress(false);
							return;
						}

						switch (pendingImageKind)
						{
							case PROFILE:
								// The new image is decoded from the local file rather than
								// reloaded from the network, sampled down to the original profile
								// size in both dimensions.
								int profileImageWidthHeight = (int)getResources()
								        .getDimension(
								                R.dimen.profileImageOriginalWidthHeight);
								profileImage
								        .setImageBitmap(
								                IOUtil.decodeSampledBitmap(
								                        imageUri,
								                        profileImageWidthHeight,
								                        profileImageWidthHeight));
								cameraIcon.setVisibility(View.GONE);
								break;
							case COVER:
								// The cover is decoded to fit the full screen width by the
								// cover-photo height.
								int screenWidth = getResources().getDisplayMetrics().widthPixels;
								int coverPhotoHeight = (int)getResources()
								        .getDimension(
								                R.dimen.cover_photo_height);
								coverPhoto
								        .setImageBitmap(
								                IOUtil.decodeSampledBitmap(
								                        imageUri, screenWidth,
								                        coverPhotoHeight));
								coverEditContainer.setVisibility(View.GONE);
								break;
							default:
								break;
						}
						// One editor carries the cached user now and the update flag below; each
						// apply writes asynchronously.
						SharedPreferences.Editor preferences = PreferenceManager
						                .getDefaultSharedPreferences(
						                        ActivityMy.this)
						        .edit();
						preferences
						        .putString(
						                "currentUser",
						                new Gson()
						                        .toJson(user))
						        .apply();
						switch (pendingImageKind)
						{
							case PROFILE:
								// The flag key depends on the kind: "updateUserPhoto" for the
								// profile image and "prefsUpdateCoverPhoto" for the cover.
								preferences.putBoolean(
								        "updateUserPhoto",
								        true).apply();
								AppManager
								        .getInstance()
								        .register(
								                new mw(
								                        "Added photo").a(
								                        "screen",
								                        "My Profile"));
								break;
							case COVER:
								preferences
								        .putBoolean("prefsUpdateCoverPhoto",
								                true)
								        .apply();
								AppManager
								        .getInstance()
								        .register(
								                new mw(
								                        "Added Cover photo").a(
								                        "screen",
								                        "My Profile"));
								break;
							default:
								break;
						}
						// This is reached on every non-null response, after the image, the cache
						// and the flag have been updated.
						showProgress(false);
					}
				}.execute();
			}
		}
		else if (requestCode == 1043
		        && resultCode == RESULT_CANCELED && data != null)
		{
			Log.d("ActivityMy", "newProfileImageLoaded");
			User changedUser = UserManager.getInstance().getUser();
			// After the viewer, the image is reloaded from whatever URL the held user has now,
			// with no placeholder, and the camera hint is hidden.
			Picasso.with(this)
			        .load(changedUser.getProfileImageUrl())
			        .into(profileImage);
			cameraIcon.setVisibility(View.GONE);
		}
		else if (requestCode == 1044
		        && resultCode == RESULT_CANCELED && data != null)
		{
			Log.d("ActivityMy", "newCoverImageLoaded");
			User changedUser = UserManager.getInstance().getUser();
			// The cover also reloads through Picasso from the user's current cover URL.
			Picasso.with(this)
			        .load(changedUser.getCoverImageUrl())
			        .into(coverPhoto);
			coverEditContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public void onImageSelected(String filePath)
	{
		// The crop screen receives the picked file path and pendingImageKind, and its result
		// returns as request 1042.
		Intent intent = new Intent(ActivityMy.this, ActivityCropImagePhoto.class);
		intent.putExtra("extraImageUri", filePath);
		intent.putExtra("extraUIstate", pendingImageKind);
		startActivityForResult(intent, 1042);
	}
}
