/*
 * Robolectric tests of the start flow: the onboarding tutorial, email and Facebook sign-in, and
 * email registration with and without a cropped photo. They also cover the main screen's drawer
 * and menu, the settings screen and the game page. Tests build real activities and drive them by
 * view ID through the click and type helpers, and openSignIn first walks the tutorial to the
 * sign-in choice. Later work is awaited with AppTestBase's waitFor, and started activities are
 * read from the activity's shadow through waitForStarted. storedUser() checks what UserManager
 * saved by making it load the user again.
 */
package com.ixbemex.longboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.User;
import android.support.v7.UserManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbemex.longboard.ui.fragments.HomeFragment;
import com.ixbemex.longboard.ui.fragments.MyRoutesFragment;

import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Issue 6: the start, sign-in and registration, the main screen's drawer, settings and game.
 */
public class StartTest extends AppTestBase {

    /**
     * Built with no extras, so the onboarding opens on the tutorial's first page, or, for a
     * signed-in user, hands over to ActivityMain at once.
     */
    private ActivityOnboard onboard() {
        return Robolectric.buildActivity(ActivityOnboard.class).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** From the tutorial's first page to the sign-in choice, then the given button. */
    private ActivityOnboard openSignIn(int button) throws Exception {
        // Two Next presses pass the tutorial's pages to the sign-in choice. Its buttons exist only
        // once that page is shown, hence the wait.
        ActivityOnboard activity = onboard();
        click(activity, R.id.btn_next);
        click(activity, R.id.btn_next);
        waitFor(() -> activity.findViewById(button) != null);
        click(activity, button);
        // The Facebook button opens no form, so only the other buttons wait for the email field of
        // the form they show.
        waitFor(() -> button == R.id.btn_facebook_login || activity.findViewById(R.id.email) != null);
        return activity;
    }

    /** The next activity started by class name (pickers started for a result are passed over). */
    private static Intent waitForStarted(Activity activity) throws Exception {
        // A one-element array lets the lambda hand the intent out, since a lambda can only capture
        // effectively final locals.
        Intent[] started = new Intent[1];
        // Each poll takes the next intent off the shadow's queue. An intent with no component is
        // consumed and dropped, and polling carries on to the next one.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
                && started[0].getComponent() != null);
        return started[0];
    }

    /**
     * With the in-memory user cleared, getUser() returns what was saved, not the object the
     * sign-in kept.
     */
    private static User storedUser() {
        UserManager.getInstance().setUser(null);
        return UserManager.getInstance().getUser();
    }

    @Test
    public void startShowsTheTutorialOrForASignedInUserTheMainScreen() throws Exception {
        // A fresh start with nobody signed in shows the tutorial's routes page first.
        ActivityOnboard first = onboard();
        assertEquals(first.getString(R.string.tutorial_page_routes),
                ((TextView) first.findViewById(R.id.tutorial_text)).getText().toString());

        signIn("start@rider.example");
        // With a signed-in user, the onboarding starts ActivityMain and finishes itself during
        // setup. The main screen built from that intent shows HomeFragment in its container.
        ActivityOnboard again = onboard();
        Intent main = shadowOf(again).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
        assertTrue(again.isFinishing());
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class, main).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
    }

    @Test
    public void signInWithEmail() throws Exception {
        // The account is registered beforehand. Signing in must then start ActivityMain and save a
        // user with the typed email.
        register("login@rider.example", "secret12");
        ActivityOnboard activity = openSignIn(R.id.btn_login);
        type(activity, R.id.email, "login@rider.example");
        type(activity, R.id.password, "secret12");
        click(activity, R.id.email_sign_in_button);
        assertEquals(ActivityMain.class.getName(), waitForStarted(activity).getComponent().getClassName());
        assertEquals("login@rider.example", storedUser().getEmail());
    }

    @Test
    public void signInShowsTheErrorsOfAWrongPasswordAndAnEmptyField() throws Exception {
        register("wrong@rider.example", "secret12");
        ActivityOnboard activity = openSignIn(R.id.btn_login);
        type(activity, R.id.email, "wrong@rider.example");
        // With the password left empty, the form puts the field-required error on the password
        // field.
        click(activity, R.id.email_sign_in_button);
        assertEquals(activity.getString(R.string.error_field_required),
                ((TextView) activity.findViewById(R.id.password)).getError().toString());

        type(activity, R.id.password, "secret99");
        click(activity, R.id.email_sign_in_button);
        // The wrong password's answer comes back later as a toast, hence the wait. Afterwards
        // loggedIn must still be false.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.onboarding_invalid_credentials), ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("loggedIn", false));
    }

    /**
     * Fills every field and picks Male, so a single sign-up press completes the form. Callers
     * press it themselves after any extra steps such as choosing a photo.
     */
    private ActivityOnboard fillRegistration(String email) throws Exception {
        ActivityOnboard activity = openSignIn(R.id.btnSignUpLongboard);
        type(activity, R.id.name, "Bo");
        type(activity, R.id.surname, "Board");
        type(activity, R.id.email, email);
        type(activity, R.id.password, "longboard1");
        click(activity, R.id.radioMale);
        return activity;
    }

    @Test
    public void registerWithEmailWithoutAPhoto() throws Exception {
        ActivityOnboard activity = fillRegistration("new@rider.example");
        click(activity, R.id.email_sign_up_button);
        assertEquals(ActivityMain.class.getName(), waitForStarted(activity).getComponent().getClassName());
        // Picking Male is saved as gender 0, and registration stores a token for the user.
        User user = storedUser();
        assertEquals("Bo", user.getName());
        assertEquals(0, user.getGender());
        assertNotNull(user.getToken());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void registerWithEmailAndAPickedCroppedUploadedPhoto() throws Exception {
        // A 400 by 300 solid-colour JPEG in the cache dir serves as the gallery pick. Native
        // graphics mode makes Bitmap compress real pixels.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF1565C0);
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        ActivityOnboard activity = fillRegistration("photo@rider.example");
        // Tapping the photo opens a choice dialog. Its item 1 starts the ACTION_GET_CONTENT picker
        // for a result, which the next lines answer.
        click(activity, R.id.containerEditProfilePhoto);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Returning the file's URI opens the crop screen. The wait also needs the progress view
        // GONE, so Crop is pressed only after the image has loaded.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> activity.findViewById(R.id.btnCrop) != null && activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        click(activity, R.id.btnCrop);
        // After cropping, the form comes back. Sign-up then uploads the photo, and the saved URL
        // must lie under the backend's pictures path.
        waitFor(() -> activity.findViewById(R.id.email_sign_up_button) != null);
        click(activity, R.id.email_sign_up_button);
        assertEquals(ActivityMain.class.getName(), waitForStarted(activity).getComponent().getClassName());
        assertTrue(storedUser().getProfileImageUrl().startsWith("https://backend.example/files/pictures/"));
    }

    @Test
    public void signInWithFacebook() throws Exception {
        // The account LoginManager will report is set up front, so the Facebook button signs in
        // without interaction. Its picture URL is saved as the profile image unchanged.
        LoginManager.getInstance().setAccount(new JSONObject("{\"id\":\"1001\",\"first_name\":\"Fay\",\"last_name\":\"Book\","
                + "\"gender\":\"female\",\"email\":\"fay@fb.example\",\"picture\":{\"data\":{\"url\":\"https://fb.example/fay.jpg\"}}}"));
        ActivityOnboard activity = openSignIn(R.id.btn_facebook_login);
        assertEquals(ActivityMain.class.getName(), waitForStarted(activity).getComponent().getClassName());
        User user = storedUser();
        assertEquals("Fay", user.getName());
        assertEquals("https://fb.example/fay.jpg", user.getProfileImageUrl());
    }

    @Test
    public void drawerOpensEachSection() throws Exception {
        signIn("drawer@rider.example");
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Each row is what the drawer item at the same position should open: a fragment class
        // shown in the container, an activity class name, or the action of a chooser or view
        // intent. The row order must follow the drawer adapter's order.
        ListView list = (ListView) activity.findViewById(R.id.drawer_list_view);
        Object[][] sections = {
                {HomeFragment.class}, {ActivityMy.class.getName()}, {MyRoutesFragment.class},
                {ActivityGame.class.getName()}, {ActivitySettings.class.getName()},
                {Intent.ACTION_CHOOSER}, {Intent.ACTION_VIEW}};
        for (int i = 0; i < sections.length; i++) {
            // performItemClick needs a row view, so the adapter builds one. Position and ID are
            // both i.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            waitFor(() -> true);
            Object expected = sections[i][0];
            if (expected instanceof Class) {
                Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
                assertEquals(expected, shown.getClass());
            } else {
                // Intents without a component, namely the share chooser and the view intent, are
                // compared by their action.
                Intent started = shadowOf(activity).getNextStartedActivity();
                assertEquals(expected, started.getComponent() != null
                        ? started.getComponent().getClassName() : started.getAction());
            }
        }
        // The toolbar's messaging item, which is outside the drawer, opens ActivityMessaging.
        pickMenuItem(activity, R.id.action_messaging);
        assertEquals(ActivityMessaging.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMainScreenResumesAfterSigningOutWithPhotoUpdatesStillFlagged() throws Exception {
        signIn("flagged@rider.example");
        // Both photo-update flags are set, so resuming meets them after the user has signed out.
        // The test only requires the activity to reach RESUMED.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("updateUserPhoto", true).putBoolean("prefsUpdateCoverPhoto", true).commit();
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        // Signing out with the main screen as context, then pausing and resuming it, replays a
        // return to the main screen after sign-out.
        UserManager.getInstance().signOut(main.get());
        main.pause().resume();
        assertEquals(Lifecycle.State.RESUMED, main.get().getLifecycle().getCurrentState());
    }

    @Test
    public void settingsChangeWhatRecordingAndFitExportRead() {
        // Each checkbox click must write its preference. The reads use the opposite fallbacks, so
        // an assertion fails if a key was never written: vibration on start ends false, and
        // automatic Google Fit sync ends true.
        ActivitySettings activity = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        click(activity, R.id.chkVibrateOnRecordingStart);
        click(activity, R.id.chkSyncGoogleFit);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("vibrateOnRouteRecordingStart", true));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("syncAutoWithGoogleFit", false));
    }

    @Test
    public void gameScreenLoadsItsPage() {
        ActivityGame activity = Robolectric.buildActivity(ActivityGame.class).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        // On setup the game WebView loads its fixed page URL.
        assertEquals("https://www.rideapp.example/game/", shadowOf(webView).getLastLoadedUrl());
    }
}
