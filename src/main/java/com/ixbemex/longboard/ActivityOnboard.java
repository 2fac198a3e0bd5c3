/*
 * Runs onboarding: it shows a tutorial, then routes the user to login, account registration,
 * profile image cropping or a Facebook-based sign-up, and finally hands off to the next screen.
 * Screens share the container R.id.container. The tutorial fragment is added once under the tag
 * "FragmentTutorial", and the login, registration and crop fragments replace it on the back stack.
 * A contacts loader collects the device owner's profile email addresses into a shared list, which
 * is passed to the tutorial, login and registration fragments. Every successful path stores a
 * "loggedIn" flag and the user as JSON in default shared preferences, then calls openNextScreen,
 * which starts the target activity and finishes this one.
 */
package com.ixbemex.longboard;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Browser;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.UserClient;
import android.support.v7.UserResponse;
import android.support.v7.User;
import android.support.v7.UserManager;
import android.support.v7.np;
import android.support.v7.rf;
import android.support.v7.rg;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ixbemex.longboard.ui.fragments.ImageCropFragment;
import com.ixbemex.longboard.ui.fragments.LoginFragment;
import com.ixbemex.longboard.ui.fragments.OnboardingLoginFragment;
import com.ixbemex.longboard.ui.fragments.RegisterAccountFragment;
import com.ixbemex.longboard.ui.fragments.TutorialCallbacks;
import com.ixbemex.longboard.ui.fragments.TutorialFragment;
import com.facebook.GraphRequest;
import com.facebook.i;
import com.facebook.p;
import com.facebook.q;
import com.facebook.login.f;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.gson.Gson;
import com.instabug.library.Instabug;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@rg
public class ActivityOnboard extends ImagePickerActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        ImageCropFragment.ImageCropListener,
        LoginFragment.OnLoginListener,
        OnboardingLoginFragment.OnGooglePlusSignInCallback,
        RegisterAccountFragment.RegisterAccountCallback,
        TutorialCallbacks.TutorialListener {

    /**
     * Created in onCreate and shared by two methods: onFacebookLogin registers the login callback
     * against it, and onActivityResult forwards every result to it. It must exist before either of
     * them runs.
     */
    private com.facebook.d callbackManager;
    /**
     * Stays null until onLoadFinished delivers a cursor, so a sign-up or login tap before then
     * passes null to the new fragment.
     */
    private ArrayList<String> emails;
    /**
     * Cached in onCreate so hideSystemUi can reapply the system UI flags each time the window
     * regains focus.
     */
    private View decorView;
    /**
     * Acts as a single-flight guard. The picture callback only starts a task while this is null,
     * and showRegistrationResult and onCancelled reset it, so a second picture response that
     * arrives during a running registration is ignored.
     */
    RegisterTask registerTask;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_tutorial);
        callbackManager = com.facebook.d.a.a();
        rf.a().a(this);
        decorView = getWindow().getDecorView();
        // A stored "loggedIn" flag skips the tutorial entirely, because openNextScreen starts the
        // next activity and finishes this one.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("loggedIn", false)) {
            openNextScreen();
        } else if ( bundle == null ) {
            getSupportFragmentManager().beginTransaction().add(R.id.container,
                    TutorialFragment.newInstance(getResources().getInteger(android.R.integer.config_shortAnimTime),
                            getIntent().getIntExtra("extraScreenID", 0)), "FragmentTutorial").commit();
        }
        // Runs on every path, including the logged-in one that has already called finish().
        // Reusing id 0 lets initLoader reconnect to an existing loader after recreation instead of
        // querying again.
        initLoader();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Saves the user registered via Facebook and opens the next screen
     * @param user registered user
     */
    public void onFacebookSignInFinished(final User user) {
        Log.d("ActivityTutorial", "onFacebookSignInFinished called, user: " + user);
        Gson gson = new Gson();
        // onCreate checks "loggedIn" on the next launch to skip onboarding, and "currentUser"
        // holds the user serialized by Gson.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("loggedIn", true).commit();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("currentUser", gson.toJson(user)).commit();
        // openNextScreen reads the user from UserManager, not from this argument.
        openNextScreen();
    }

    /**
     *  Called when "Facebook" button is tapped
     */
    @Override
    public void onFacebookLogin() {
        Log.d("ActivityTutorial", "onFacebookSignInBtnPressed called");
        // The callback is registered with callbackManager before the f.a().a call at the end of
        // this method, so it is already in place when onActivityResult forwards results into
        // callbackManager.
        f.a().a(callbackManager, new com.facebook.g<com.facebook.login.g>() {
            @Override
            public void a(final com.facebook.login.g loginResult) {
                Log.d("ActivityTutorial", "FB Login succeeded, loginResult: " + loginResult);
                final com.facebook.g<com.facebook.login.g> loginCallback = this;
                // Registration needs two requests in sequence. This first request, built from
                // loginResult.a(), fetches the profile fields, and its callback then issues a
                // picture request. Only the picture callback starts RegisterTask.
                GraphRequest request = GraphRequest.a(
                        loginResult.a(),
                        new GraphRequest.c() {
                            @Override
                            public void a(JSONObject jsonObject, p response) {
                                Log.d("ActivityTutorial", "jsonObject: " + jsonObject);
                                if (jsonObject != null) {
                                    final String id = jsonObject.optString("id");
                                    final String firstName = jsonObject.optString("first_name");
                                    final String lastName = jsonObject.optString("last_name");
                                    // A missing gender defaults to "male", so isMale is true and
                                    // RegisterTask sends 0. Any other value, such as "female",
                                    // sends 1.
                                    final String gender = jsonObject.optString("gender", "male");
                                    // A missing email yields null rather than an empty string and
                                    // is passed to setEmail as is.
                                    final String email = jsonObject.optString("email", null);
                                    // The cover URL comes from the nested "cover" object's
                                    // "source". Without that object, coverUrl stays null.
                                    final String coverUrl = jsonObject.optJSONObject("cover") != null ? jsonObject.optJSONObject("cover").optString("source") : null;
                                    // The second request is a GET to "/<id>/picture" that reuses
                                    // the same loginResult.a() value as the first.
                                    GraphRequest request = new GraphRequest(loginResult.a(),
                                            "/" + id + "/picture",
                                            null,
                                            q.GET,
                                            new GraphRequest.b(){
                                                @Override
                                                public void a(p response) {
                                                    Log.d("ActivityTutorial", "response: " + response.c());
                                                    // A task is created only here. If a registration is
                                                    // already running, this response is dropped.
                                                    if (registerTask == null) {
                                                        String url = null;
                                                        // The URL is read from {"data":{"url":...}}. If any
                                                        // level is missing, url stays null and registration
                                                        // continues without a picture.
                                                        if (response != null) {
                                                            JSONObject data = response.b();
                                                            if (data != null) {
                                                                JSONObject jsonUrl = data.optJSONObject("data");
                                                                if (jsonUrl != null) {
                                                                    url = jsonUrl.optString("url");
                                                                }
                                                            }
                                                        }
                                                        registerTask = new RegisterTask(email,
                                                                id,
                                                                firstName,
                                                                lastName,
                                                                gender.equals("male"),
                                                                url,
                                                                coverUrl);
                                                        registerTask.execute();
                                                    }
                                                }
                                            });
                                    Bundle params = new Bundle();
                                    // With "redirect" set to false, the reply is JSON carrying the
                                    // URL instead of the image itself, which is the shape the
                                    // parsing above expects.
                                    params.putBoolean("redirect", false);
                                    params.putString("type", "square");
                                    // Height and width come from the same dimension and are
                                    // truncated to whole pixels, so the picture is square. For
                                    // example, 240.6 px sends "240" for both.
                                    params.putString("height", String.valueOf((int) getResources().getDimension(R.dimen.profileImageOriginalWidthHeight)));
                                    params.putString("width", String.valueOf((int) getResources().getDimension(R.dimen.profileImageOriginalWidthHeight)));
                                    request.a(params);
                                    request.j();
                                } else {
                                    // A null profile JSON is wrapped in an i and passed to this
                                    // callback's own a(i) override, which logs it and shows the
                                    // generic toast.
                                    loginCallback.a(new i("newMeRequest is null"));
                                }
                            }
                        });
                Bundle params = new Bundle();
                // These names match the keys read in the first callback. "picture" is requested
                // but not read there, because the picture URL comes from the second request.
                params.putString("fields", "id,first_name, last_name, cover, picture, email, gender");
                request.a(params);
                request.j();
            }

            @Override
            public void a() {
                // Neither this override nor a(i) touches registerTask, so a cancelled or failed
                // login leaves nothing to reset.
                Log.w("ActivityTutorial", "FB Login canceled");
                Toast.makeText(ActivityOnboard.this, R.string.oooops, Toast.LENGTH_LONG).show();
            }

            @Override
            public void a(i exception) {
                Log.w("ActivityTutorial", "FB Login onError, exc: " + exception);
                Toast.makeText(ActivityOnboard.this, R.string.oooops, Toast.LENGTH_LONG).show();
            }
        });
        f.a().a(ActivityOnboard.this, Arrays.asList("public_profile", "email"));
    }

    /*
    Here we hide the status bar and the navigation bar
     */
    private void hideSystemUi() {
        // On JELLY_BEAN and later, the fullscreen and sticky immersive flags are added so the
        // status bar is hidden too. Older versions only hide the navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * Both id and args are ignored, because this activity only ever starts one loader, id 0.
     */
    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // Retrieve data rows for the device user's 'profile' contact.
        return new CursorLoader(
                this, Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, ContactsContract.Contacts.Data.CONTENT_DIRECTORY),
                ActivityOnboard.ContactsQuery.EMAIL_PROJECTION,

                // Select only email addresses.
                ContactsContract.Contacts.Data.MIMETYPE +
                        " = ?", new String[]{ContactsContract.CommonDataKinds.Email
                .CONTENT_ITEM_TYPE},

                // Show primary email addresses first. Note that there won't be
                // a primary email address if the user hasn't specified one.
                ContactsContract.Contacts.Data.IS_PRIMARY + " DESC");
    }

    private void initLoader() {
        getSupportLoaderManager().initLoader(0, null, this);
    }

    /**
     * Column order matters: onLoadFinished reads index 0, the address, while IS_PRIMARY is present
     * only to support the sort order.
     */
    private interface ContactsQuery {

        String[] EMAIL_PROJECTION = {
                ContactsContract.CommonDataKinds.Email.ADDRESS,
                ContactsContract.Contacts.Data.IS_PRIMARY,
        };
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        Log.d("ActivityTutorial", "onLoadFinished called");
        // Each delivery replaces the list rather than appending to it, so a reload does not
        // duplicate addresses. An empty cursor yields an empty list, not null.
        if( cursor != null ) {
            emails = new ArrayList<String>();
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                emails.add(cursor.getString(0));
            }
            // Primary addresses come first because of the loader's sort, and the list goes to the
            // fragment that onCreate added under "FragmentTutorial".
            Log.d("ActivityTutorial", "emails: " + emails);
            ((TutorialFragment) getSupportFragmentManager().findFragmentByTag("FragmentTutorial")).setEmails(emails);
        }
    }

    /**
     * Nothing needs releasing, because emails holds strings read from the cursor, not the cursor
     * itself.
     */
    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {}

    /**
     * Persists the user exactly as onFacebookSignInFinished and onLoginSuccess do.
     */
    @Override
    public void onAccountRegistered(final User user) {
        Log.d("ActivityTutorial", "onSignupFinished user: " + user);
        Gson gson = new Gson();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("loggedIn", true).commit();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("currentUser", gson.toJson(user)).commit();
        openNextScreen();
    }

    @Override
    public void onLoginSuccess(final User user) {
        Log.d("ActivityTutorial", "onSignInFinished user: " + user);
        Gson gson = new Gson();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("loggedIn", true).commit();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("currentUser", gson.toJson(user)).commit();
        openNextScreen();
    }

    /**
     * Registers the UserManager user with Intercom using its email, its id and a "name" attribute
     * joining name and surname with a space (for example, "Ann" and "Lee" give "Ann Lee"). It also
     * sets Instabug's user email before choosing the next activity.
     */
    private void openNextScreen() {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("name", UserManager.getInstance().getUser().getName() + " " + UserManager.getInstance().getUser().getSurname());
        Intercom.client().registerIdentifiedUser(new Registration().withEmail(UserManager.getInstance().getUser().getEmail())
                .withUserId(UserManager.getInstance().getUser().getId())
                .withUserAttributes(properties));
        Instabug.setUserEmail(UserManager.getInstance().getUser().getEmail());

        // Matched against simple class names. An empty or missing value opens ActivityMain
        // plainly, while "ActivityMain" opens it with extraStartRecording. Any other unmatched
        // value starts nothing, and the activity simply finishes.
        final String extra = getIntent().getStringExtra("extraOnSuccessOpenScreen");
        if( TextUtils.isEmpty(extra) ) {
            startActivity(new Intent(this, ActivityMain.class));
        } else if( extra.equals(ActivityAddPins.class.getSimpleName()) ) {
            Intent i = new Intent(this, ActivityAddPins.class);
            // This target gets the key "extraDeeplinked", whereas ActivityMy and
            // ActivityOthersProfile get "extraDeepLink"; the two keys differ in spelling and case.
            i.putExtra("extraDeeplinked", true);
            startActivity(i);
        } else if( extra.equals(ActivityMy.class.getSimpleName()) ) {
            Intent i = new Intent(this, ActivityMy.class);
            i.putExtra("extraDeepLink", true);
            startActivity(i);
        } else if( extra.equals(ActivityOthersProfile.class.getSimpleName()) ) {
            Intent i = new Intent(this, ActivityOthersProfile.class);
            i.putExtra("extraDeepLink", true);
            i.putExtra("extraCreatorId", getIntent().getStringExtra("extraProfileIdToOpen"));
            startActivity(i);
        } else if( extra.equals(ActivityMain.class.getSimpleName()) ) {
            Intent i = new Intent(this, ActivityMain.class);
            i.putExtra("extraStartRecording", true);
            startActivity(i);
        }
        // Reached on every branch, so Back from the next screen does not return to onboarding.
        finish();
    }

    @Override
    public void onSignUpClicked() {
        Log.d("ActivityTutorial", "onClickSignUpUsingLongboard called, emails: " + emails);
        // Login and sign-up both replace the container and add to the back stack, so Back returns
        // to the tutorial. Each passes the short animation time and the current emails list.
        RegisterAccountFragment fragment = RegisterAccountFragment.newInstance(getResources().getInteger(android.R.integer.config_shortAnimTime), emails);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onLoginClicked() {
        Log.d("ActivityTutorial", "onClickMemberSignin called, emails: " + emails);
        LoginFragment fragment = LoginFragment.newInstance(getResources().getInteger(android.R.integer.config_shortAnimTime), emails);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onTutorialNext() {
        ((TutorialFragment) getSupportFragmentManager().findFragmentByTag("FragmentTutorial")).showNext();
    }

    @Override
    public void onPreviousClicked() {
        ((TutorialFragment) getSupportFragmentManager().findFragmentByTag("FragmentTutorial")).showPrevious();
    }

    @Override
    public void startActivity(Intent intent) {
        // Only a VIEW intent whose Browser.EXTRA_APPLICATION_ID equals this package is diverted to
        // onLoginClicked. The same action from another caller, and any other intent, including the
        // explicit ones from openNextScreen, reach super unchanged.
        boolean launched = false;
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
            /*
            A VIEW intent coming from a link clicked inside this app opens the login screen
            instead of leaving the app.
            */
            String callerPackageName = intent.getStringExtra(Browser.EXTRA_APPLICATION_ID);
            if (TextUtils.equals(getApplicationContext().getPackageName(), callerPackageName)) {
                launched = true;
                onLoginClicked();
            }
        }
        if (!launched) {
            super.startActivity(intent);
        }
    }

    @Override
    public void onImageCropped(final String uri) {
        Log.d("ActivityTutorial", "onImageCropped called, uri: " + uri);
        // An empty uri shows the generic toast and leaves the crop fragment on screen.
        if (!TextUtils.isEmpty(uri)) {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            // The listener is attached before the pop so it sees the change the pop causes. Only a
            // RegisterAccountFragment uncovered by the pop receives the image. The listener
            // removes itself after its first call, so later back stack changes cannot reapply an
            // old uri.
            fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    Log.d("ActivityTutorial", "onBackStackChanged called");
                    Fragment fragment = fragmentManager.findFragmentById(R.id.container);
                    if (fragment != null && fragment instanceof RegisterAccountFragment) {
                        ((RegisterAccountFragment) fragment).setProfileImage(uri);
                    }
                    fragmentManager.removeOnBackStackChangedListener(this);
                }
            });
            // popBackStackImmediate runs synchronously, so the listener fires inside this call.
            // The logged value is false when the back stack was empty.
            Log.d("ActivityTutorial", "poppedFromStack: " + fragmentManager.popBackStackImmediate());
        } else {
            Toast.makeText(this, R.string.oooops, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCropCancelled() {
        // Popping returns to the screen that opened the crop step and leaves its image unchanged.
        Log.d("ActivityTutorial", "poppedFromStack: " + getSupportFragmentManager().popBackStackImmediate());
    }

    @Override
    public void onImageSelected(final String path) {
        // The crop fragment is put on the back stack so onImageCropped and onCropCancelled can
        // return to the previous screen by popping it.
        ImageCropFragment fragment = ImageCropFragment.newInstance(path, ActivityImage.UiState.PROFILE);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Forwards activity results to the Facebook callback manager
     *
     * @param requestCode request code
     * @param resultCode  result code
     * @param data        result data
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("ActivityTutorial", "onActivityResult called, requestCode: " + requestCode + ", resultCode: " + resultCode + ", callbackManager: " + callbackManager);
        // Every request code is forwarded, because callbackManager is the instance the Facebook
        // login callback was registered with. super runs first, so the parent class still sees the
        // result.
        callbackManager.a(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reacting only to gaining focus means that when a dialog or other window takes focus and
        // the bars reappear, they are hidden again once focus returns.
        if (hasFocus) {
            hideSystemUi();
        }
    }

    /**
     * Sends the Facebook profile to registerWithFacebook off the main thread, then turns the reply
     * into a stored User on the main thread. It clears the activity's registerTask field when
     * done, so only one instance is meant to run at a time.
     */
    public class RegisterTask extends AsyncTask<Void, Void, UserResponse> {

        private final String email;
        private final String pictureUrl;
        private final String coverUrl;
        private final String userId;
        private final String firstName;
        private final String lastName;
        private final boolean isMale;

        RegisterTask(String email, String userId, String firstName, String lastName, boolean isMale, String pictureUrl, String coverUrl) {
            this.userId = userId;
            this.firstName = firstName;
            this.email = email;
            this.lastName = lastName;
            this.isMale = isMale;
            this.pictureUrl = pictureUrl;
            this.coverUrl = coverUrl;
        }

        @Override
        protected UserResponse doInBackground(Void... params) {
            // A client is built on each run with the root URL and an initializer that disables
            // gzip content on every request it creates. The builder's third argument is null.
            UserClient.Builder builder = new UserClient.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), null)
                    .setRootUrl("https://backend.example/_ah/api/")
                    .setGoogleClientRequestInitializer(new GoogleClientRequestInitializer() {
                        @Override
                        public void initialize(AbstractGoogleClientRequest<?> abstractGoogleClientRequest) throws IOException {
                            abstractGoogleClientRequest.setDisableGZipContent(true);
                        }
                    });
            UserResponse registrationResponse;
            try {
                // Gender is sent as 0 for male and 1 otherwise. The email, picture and cover URLs
                // may each be null when the Facebook data lacked them.
                registrationResponse = builder.build().registerWithFacebook(userId, firstName, lastName, isMale ? 0 : 1).setEmail(email).setProfileImageUrl(pictureUrl).setCoverImageUrl(coverUrl).execute();
            } catch (GoogleJsonResponseException e) {
                Log.d("ActivityTutorial", "Couldn't register account: " + e);
                registrationResponse = new UserResponse();
                registrationResponse.setStatus(e.getMessage());
            } catch (IOException e) {
                Log.d("ActivityTutorial", "Couldn't connect to appengine: " + e);
                registrationResponse = null;
            }

            return registrationResponse;
        }

        @Override
        protected void onPostExecute(final UserResponse registrationResponse) {
            // onPostExecute runs on the main thread, where the fragments and toasts below can be
            // touched.
            showRegistrationResult(registrationResponse);
        }

        protected void showRegistrationResult(final UserResponse registrationResponse) {
            // Cleared first so that a later Facebook login can start a new task whatever the
            // outcome.
            registerTask = null;

            // The progress indicator is hidden only if the fragment tagged
            // "FragmentOnboardingLogin" is present.
            OnboardingLoginFragment loginFragment = (OnboardingLoginFragment) getSupportFragmentManager().findFragmentByTag("FragmentOnboardingLogin");
            if( loginFragment != null ) {
                loginFragment.showProgress(false);
            }

            if (registrationResponse != null) {
                // Only a status of exactly "OK" counts as success. The User is built from the
                // server's reply, not from the Facebook data sent, and its token is saved with
                // this activity as the context.
                if (registrationResponse.getStatus().equals("OK")) {
                    Log.d("ActivityTutorial", "Woooohoo, we registered successfully in");
                    AppManager.getInstance().register(new np().a("Facebook").a(true));
                    User user = new User();
                    user.setEmail(registrationResponse.getEmail());
                    user.setProfileImageUrl(registrationResponse.getProfileImageUrl());
                    user.setCoverImageUrl(registrationResponse.getCoverImageUrl());
                    user.setName(registrationResponse.getName());
                    user.setSurname(registrationResponse.getSurname());
                    user.setGender(registrationResponse.getGender().intValue());
                    user.setAvatarId(registrationResponse.getAvatarId().intValue());
                    user.saveToken(ActivityOnboard.this, registrationResponse.getToken());
                    user.setSocialToken(registrationResponse.getSocialToken());
                    Log.d("ActivityTutorial", "registered via fb user: " + user);
                    // Stores the user and opens the next screen, which finishes this activity.
                    onFacebookSignInFinished(user);
                } else {
                    Toast.makeText(ActivityOnboard.this, R.string.oooops, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(ActivityOnboard.this, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onCancelled() {
            registerTask = null;
            OnboardingLoginFragment loginFragment = (OnboardingLoginFragment) getSupportFragmentManager().findFragmentByTag("FragmentOnboardingLogin");
            if( loginFragment != null ) {
                loginFragment.showProgress(false);
            }
        }
    }
}
