/*
 * Displays a profile or cover photo loaded from a URL in the launching intent and, when the intent
 * allows it, lets the user replace it. uiState is read once in onCreate and picks the profile or
 * cover branch at each later step. Clicking the edit container shows AddImageDialog; a picked file
 * arrives in onImageSelected, which opens the crop screen with request code 1042. The cropped path
 * returned to onActivityResult is uploaded and set on the user's profile by an AsyncTask. Its
 * applyResult shows the local file, stores the user as JSON in default preferences and sets an
 * update flag that onBackPressed reads.
 */
package com.ixbemex.longboard;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import com.squareup.picasso.Picasso;
import android.support.v7.UserClient;
import android.support.v7.EditProfileResponse;
import android.support.v7.UserManager;
import android.support.v7.User;
import android.support.v7.AddImageDialog;
import android.support.v7.IOUtil;
import android.support.v7.mw;
import android.support.v7.widget.Toolbar;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.gson.Gson;

import java.io.IOException;

public class ActivityImage extends ImagePickerActivity {

    /**
     * Comes from the extraImageUrl extra and is used only for the first Picasso load; after a
     * successful update the view shows the local cropped file instead.
     */
    private String imageUrl;
    private ImageView imageView;
    private ImageView cameraEditIcon;
    private TextView cameraEditText;
    private View editContainer;
    /**
     * Comes from extraShowOptionsMenu, default false. When true, onCreate shows and wires the edit
     * container; otherwise editContainer stays null.
     */
    private boolean showOptionsMenu;
    private View progressView;
    private View imageContainer;
    /**
     * Comes from extraUiState. It is forwarded to the crop screen and read again by the upload
     * task to choose which image field to edit.
     */
    private UiState uiState;

    public enum UiState{COVER, PROFILE}


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        showOptionsMenu = getIntent().getBooleanExtra("extraShowOptionsMenu", false);
        imageUrl = getIntent().getStringExtra("extraImageUrl");
        uiState = (UiState) getIntent().getSerializableExtra("extraUiState");

        progressView = findViewById(R.id.progress);
        imageContainer = findViewById(R.id.containerImage);
        cameraEditIcon = (ImageView) findViewById(R.id.cameraEdit);
        cameraEditText = (TextView) findViewById(R.id.txtCameraEdit);

        // Both cases load the same URL and differ only in the target ImageView. With a non-null
        // uiState, imageView is always set before the next line.
        switch (uiState) {
            case PROFILE:
                imageView = (ImageView) findViewById(R.id.imgProfilePhoto);
                Picasso.with(this).load(imageUrl).into(imageView);
                break;

            case COVER:
                imageView = (ImageView) findViewById(R.id.imgCoverPhoto);
                Picasso.with(this).load(imageUrl).into(imageView);
                break;
        }
        // Only the chosen view is made visible. Picasso fills it asynchronously, so it can be
        // empty for a moment.
        imageView.setVisibility(View.VISIBLE);

        if (showOptionsMenu) {
            editContainer = findViewById(R.id.containerEditProfilePhoto);
            editContainer.setVisibility(View.VISIBLE);
            // Both colors are resolved once here and captured by the touch listener, so they are
            // not looked up on every event.
            final int whiteColor = ContextCompat.getColor(this, android.R.color.white);
            final int primaryColor = ContextCompat.getColor(this, R.color.colorPrimary);
            // Gives press feedback only: ACTION_DOWN switches the caption to the primary color and
            // the icon to the dark camera, and ACTION_UP or ACTION_CANCEL switches both back.
            // Returning false leaves the event unconsumed, so the click listener below still
            // receives the tap.
            editContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            Log.d("ActivityImage", "setting border color to primary");
                            cameraEditText.setTextColor(primaryColor);
                            cameraEditIcon.setImageResource(R.drawable.camera_dark);
                            break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            cameraEditText.setTextColor(whiteColor);
                            cameraEditIcon.setImageResource(R.drawable.camera);
                            break;

                        default:
                            break;
                    }
                    return false;
                }
            });

            editContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    AddImageDialog.newInstance().show(getFragmentManager(), "DialogAddProfileImage");
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean returnVal;
        switch (item.getItemId()) {
            // Up navigation goes through onBackPressed, so the same preference check decides how
            // the screen closes.
            case android.R.id.home:
                onBackPressed();
                returnVal = true;
                break;

            default:
                returnVal = super.onOptionsItemSelected(item);
                break;
        }
        return returnVal;
    }

    @Override
    public void onImageSelected(final String filePath) {
        // The crop screen gets the picked path under extraImageUri and uiState under extraUIstate.
        // Its reply returns to onActivityResult with request code 1042, and the cropped path is
        // read back from extraImageUri there.
        Intent cropImage = new Intent(ActivityImage.this, ActivityCropImagePhoto.class);
        cropImage.putExtra("extraImageUri", filePath);
        cropImage.putExtra("extraUIstate", uiState);
        startActivityForResult(cropImage, 1042);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("ActivityImage",
                "onActivityResult called, requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);
        // Request codes other than 1042 fall through the switch and get only the superclass
        // handling above.
        switch (requestCode) {
            case 1042:
                // Only RESULT_OK with data carrying a non-empty "extraImageUri" starts the
                // update. Any other result code, null data or an empty path does nothing.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final String outputFileUri = data.getStringExtra("extraImageUri");
                    if (!TextUtils.isEmpty(outputFileUri)) {
                        // Each accepted result starts one task. The task captures outputFileUri
                        // from this scope and uses the activity's uiState, imageView and progress
                        // views.
                        new AsyncTask<Void, Void, EditProfileResponse>() {

                            // The user is captured when the task object is created during
                            // onActivityResult, before execute. doInBackground sets the new URL on
                            // this object, and applyResult serializes it.
                            User user;

                            {
                                user = UserManager.getInstance().getUser();
                            }

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                // The spinner shows and the image is hidden until applyResult
                                // restores both.
                                progressView.setVisibility(View.VISIBLE);
                                imageContainer.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            protected EditProfileResponse doInBackground(final Void... params) {

                                // Every request built from this builder has GZip content disabled
                                // by the initializer. A client is built from it in whichever
                                // branch runs.
                                UserClient.Builder userClientBuilder = new UserClient.Builder(
                                        AndroidHttp.newCompatibleTransport(),
                                        new AndroidJsonFactory(),
                                        null)
                                        .setRootUrl("https://backend.rideapp.example/_ah/api/")
                                        .setGoogleClientRequestInitializer(new GoogleClientRequestInitializer() {
                                            @Override
                                            public void initialize(final AbstractGoogleClientRequest<?> request) throws IOException {
                                                request.setDisableGZipContent(true);
                                            }
                                        });

                                EditProfileResponse editResponse = null;
                                String newImageUrl;
                                try {
                                    // The upload runs first, so if it throws, no profile edit is
                                    // attempted. editResponse is assigned only when execute
                                    // returns, so any exception leaves it null and the result
                                    // counts as a failure.
                                    newImageUrl = IOUtil.upload("pictures", outputFileUri);

                                    switch (uiState) {
                                        case PROFILE:
                                            editResponse = userClientBuilder.build()
                                                    .editProfile(UserManager.getInstance().getUser().getId())
                                                    .setProfileImageUrl(newImageUrl)
                                                    .execute();
                                            // The captured user is changed only after execute
                                            // returns, so a failed edit leaves it as it was.
                                            user.setProfileImageUrl(newImageUrl);
                                            break;

                                        case COVER:
                                            editResponse = userClientBuilder.build()
                                                    .editProfile(UserManager.getInstance().getUser().getId())
                                                    .setCoverImageUrl(newImageUrl)
                                                    .execute();
                                            user.setCoverImageUrl(newImageUrl);
                                            break;
                                        default:
                                            editResponse = null;
                                            break;
                                    }

                                } catch (Exception e) {
                                    Log.e("ActivityImage", "Couldn't edit about me: " + e);
                                }

                                return editResponse;
                            }

                            @Override
                            protected void onPostExecute(final EditProfileResponse result) {
                                // A null result means the upload or the backend call failed:
                                // applyResult then only restores the views.
                                applyResult(result);
                            }

                            // Runs on the main thread from onPostExecute. It always restores the
                            // spinner and the image views; everything after the null check runs
                            // only for a non-null result.
                            protected void applyResult(final EditProfileResponse result) {
                                super.onPostExecute(result);
                                progressView.setVisibility(View.GONE);
                                imageContainer.setVisibility(View.VISIBLE);
                                if (result == null) {
                                    return;
                                }
                                // On success the view shows the cropped local file rather than
                                // fetching the new URL. The profile image is decoded sampled to a
                                // square of the profileImageOriginalWidthHeight dimension, and the
                                // cover image is decoded at full size.
                                switch (uiState) {
                                    case PROFILE:
                                        // getDimension returns pixels as a float, and the cast
                                        // truncates it; for example 120.7 becomes 120, which is
                                        // used for both width and height.
                                        int profileImageWidthHeight = (int) getResources().getDimension(R.dimen.profileImageOriginalWidthHeight);
                                        imageView.setImageBitmap(IOUtil.decodeSampledBitmap(outputFileUri, profileImageWidthHeight, profileImageWidthHeight));
                                        break;

                                    case COVER:
                                        imageView.setImageBitmap(BitmapFactory.decodeFile(outputFileUri));
                                        break;

                                    default:
                                        break;
                                }
                                SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(ActivityImage.this)
                                        .edit();
                                // The user, now holding the new image URL, is written as Gson JSON
                                // under currentUser.
                                prefsEditor.putString("currentUser", new Gson().toJson(user)).apply();

                                // Each branch sets its own flag with a separate apply and calls
                                // AppManager.register with an action label and the My Profile
                                // screen name.
                                switch (uiState) {
                                    case PROFILE:
                                        prefsEditor.putBoolean("updateUserPhoto", true).apply();
                                        AppManager.getInstance().register(new mw("Added photo").a("screen", "My Profile"));
                                        break;

                                    case COVER:
                                        prefsEditor.putBoolean("prefsUpdateCoverPhoto", true).apply();
                                        AppManager.getInstance().register(new mw("Added Cover photo").a("screen", "My Profile"));
                                        break;

                                    default:
                                        break;
                                }
                            }
                        }.execute();
                    }
                }
        }
    }

    @Override
    public void onBackPressed() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ActivityImage.this);
        boolean updateUserPhoto = prefs.getBoolean("updateUserPhoto", false);
        boolean updateCoverPhoto = prefs.getBoolean("prefsUpdateCoverPhoto", false);
        if (updateUserPhoto || updateCoverPhoto) {
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
        } else {
            super.onBackPressed();

        }
    }
}
