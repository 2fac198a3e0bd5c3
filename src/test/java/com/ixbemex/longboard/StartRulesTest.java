/*
 * Robolectric tests that drive the start area's shared helpers (UserManager, RideConverter,
 * TrackUtils) directly, and the onboarding and main screens through built activities, checking
 * rules, edge values and error paths. Each test seeds state in the app's default SharedPreferences
 * through prefs() or in UserManager, runs the code, and then checks the keys and started intents.
 * AppTestBase's waitFor polls until asynchronous work has settled, so the assertions after it see
 * the finished result.
 */
package com.ixbemex.longboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.RideConverter;
import android.support.v7.TrackRecord;
import android.support.v7.User;
import android.support.v7.UserManager;
import android.support.v7.TrackUtils;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/**
 * Rules, branches and error paths of the start area's shared helpers and screens.
 */
public class StartRulesTest extends AppTestBase {

    /**
     * The Robolectric application: its context backs prefs(), and its shadow records activities
     * started outside any activity, such as the onboarding start after the sign-out in the first
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Fetched afresh on each call; these are the same default preferences the app code reads, so
     * values committed here are what the code under test sees.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void userManagerParsesByHandWhatGsonCannotAndSignsOutWhatNeitherCan() {
        // The stored user uses short keys and a text gender. The assertions expect the name Ann
        // and gender 0, so this JSON must still yield a user rather than a sign-out.
        prefs().edit().putString("currentUser", "{\"a\":\"ann@x.example\",\"d\":\"Ann\",\"f\":\"girl\",\"l\":1,\"m\":2,\"n\":\"hi\",\"o\":3}").commit();
        // With no user in memory, the next getUser() has nothing cached to return and must come
        // from the stored JSON.
        UserManager.getInstance().setUser(null);
        User user = UserManager.getInstance().getUser();
        assertEquals("Ann", user.getName());
        assertEquals(0, user.getGender());

        // A stored user holding only an email and a text gender, while loggedIn is true. This one
        // is expected to give no user, to clear loggedIn and to send the rider to onboarding.
        prefs().edit().putBoolean("loggedIn", true).putString("currentUser", "{\"a\":\"ann@x.example\",\"f\":\"girl\"}").commit();
        UserManager.getInstance().setUser(null);
        assertNull(UserManager.getInstance().getUser());
        assertFalse(prefs().getBoolean("loggedIn", true));
        Intent onboard = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityOnboard.class.getName(), onboard.getComponent().getClassName());
        // Screen ID 2 is the same extra the next test uses to open the onboarding directly on the
        // sign-in page.
        assertEquals(2, onboard.getIntExtra("extraScreenID", 0));
    }

    @Test
    public void signedOutUserStartsOnTheSignInPage() {
        // Started with screen ID 2, the onboarding skips the tutorial's first pages and shows the
        // sign-in choice with its Facebook button.
        Intent intent = new Intent(app, ActivityOnboard.class).putExtra("extraScreenID", 2);
        ActivityOnboard activity = Robolectric.buildActivity(ActivityOnboard.class, intent).setup().get();
        assertTrue(activity.findViewById(R.id.btn_facebook_login).isShown());
        // Going back from the sign-in choice lands on the tutorial's recording page, so that page
        // comes just before it.
        activity.findViewById(R.id.btn_previous).performClick();
        assertEquals(activity.getString(R.string.tutorial_page_record),
                ((TextView) activity.findViewById(R.id.tutorial_text)).getText().toString());
    }

    @Test
    public void rideConverterRules() {
        // -1 counts as an unset ID and 1 does not. An empty string is not a valid image URL, while
        // a URL under the backend's pictures path is a valid cover URL.
        assertTrue(RideConverter.isUnsetId(-1));
        assertFalse(RideConverter.isUnsetId(1));
        assertFalse(RideConverter.isValidImageUrl(""));
        assertTrue(RideConverter.isValidCoverUrl("https://backend.example/files/pictures/a"));
        // A known ride type ID maps to its name, and an ID of 0 gives an empty string rather than
        // null.
        assertEquals("Cruise", RideConverter.getInstance().getRideTypeName(5646239437684736L));
        assertEquals("", RideConverter.getInstance().getRideTypeName(0));

        // A local record with an empty location list and a fresh User in UserManager. The string
        // ID local-1 does not carry over, and the built track's ID is -1, the unset value checked
        // above.
        TrackRecord record = new TrackRecord();
        record.setTrackId("local-1");
        record.setTrackLocationsJSON("[]");
        UserManager.getInstance().setUser(new User());
        assertEquals(Long.valueOf(-1), RideConverter.buildTrackRecord(record, "").getTrack().getId());
        // A null route list converts to an empty list rather than null or an exception.
        assertTrue(RideConverter.convertRoutes(null).isEmpty());
    }

    @Test
    public void enFormatsAndValidates() {
        // Double.MAX_VALUE prints as the no-value dash. 1500 m gives 1.5 km with one decimal,
        // while 999 m stays in metres.
        assertEquals("-", TrackUtils.formatDistance(Double.MAX_VALUE));
        assertEquals("1.5 km", TrackUtils.formatDistance(1500.0));
        assertEquals("999 m", TrackUtils.formatDistance(999.0));
        // Times are in milliseconds, and a negative one prints -:-. 90500 ms is 1 min 30.5 s and
        // prints 1m:30s, so the half second is dropped. 120000 prints 2m with no seconds part, yet
        // 60000 prints 60s rather than 1m.
        assertEquals("-:-", TrackUtils.formatTime(-1L));
        assertEquals("1m:30s", TrackUtils.formatTime(90500L));
        assertEquals("2m", TrackUtils.formatTime(120000L));
        assertEquals("60s", TrackUtils.formatTime(60000L));
        assertTrue(TrackUtils.isValidEmail("ann@x.example"));
        assertFalse(TrackUtils.isValidPassword("short1"));
        // A factor of 3.6, as from m/s to km/h: 10 gives 36.
        assertEquals(36.0, TrackUtils.convertSpeed(10.0), 1e-9);
    }

    @Test
    public void syncThatCannotBeScheduledIsLeftForTheMainScreen() throws Exception {
        // Called before anyone signs in, the sync is not scheduled but left as a flag for the main
        // screen to run on start.
        TrackUtils.scheduleRoutesSync(app);
        assertTrue(prefs().getBoolean("shouldSyncRoutesOnStart", false));
        signIn("sync@rider.example");
        // The track deletion is likewise left as a flag plus a stored ID list. Building
        // ActivityMain must run both, clear both flags and remove the list.
        TrackUtils.scheduleDeleteTracks(app, "[\"123\"]");
        Robolectric.buildActivity(ActivityMain.class).setup();
        // The fallback is true, so a missing key keeps the wait going. The wait ends only once
        // both keys are present and false.
        waitFor(() -> !prefs().getBoolean("shouldDeleteRoutesOnStart", true)
                && !prefs().getBoolean("shouldSyncRoutesOnStart", true));
        assertNull(prefs().getString("routesToDeleteTrackIds", null));
    }

    @Test
    public void filtersAreStoredForHomeAndCleared() {
        // Because getLong's fallback below is -1, the check passes whether applyFilters removes
        // the type ID or stores -1 in it.
        prefs().edit().putLong("currTrackTypeId", 5646239437684736L).commit();
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        activity.applyFilters("Cruise", 1, "Slovakia", "SK", 40, false, false);
        assertEquals("SK", prefs().getString("currCountryCode", null));
        assertEquals(40, prefs().getInt("currTopSpeed", 0));
        assertEquals(-1, prefs().getLong("currTrackTypeId", -1));
        // clearFilters removes the keys rather than writing empty values, which is why contains is
        // used here.
        activity.clearFilters();
        assertFalse(prefs().contains("currTrackTypeName"));
    }

    @Test
    public void registrationWithoutGenderOrWithAUsedEmailShowsTheCodesMessages() throws Exception {
        // The email is registered first, so the later sign-up with the same address hits an
        // account already in use.
        register("used@rider.example", "longboard1");
        Intent intent = new Intent(app, ActivityOnboard.class).putExtra("extraScreenID", 2);
        ActivityOnboard activity = Robolectric.buildActivity(ActivityOnboard.class, intent).setup().get();
        // The registration form appears only after the button press has been handled, so the test
        // waits for its sign-up button.
        activity.findViewById(R.id.btnSignUpLongboard).performClick();
        waitFor(() -> activity.findViewById(R.id.email_sign_up_button) != null);
        ((TextView) activity.findViewById(R.id.name)).setText("Bo");
        ((TextView) activity.findViewById(R.id.surname)).setText("Board");
        ((TextView) activity.findViewById(R.id.email)).setText("used@rider.example");
        ((TextView) activity.findViewById(R.id.password)).setText("longboard1");
        // No gender is picked yet, so this press only toasts gender_required. The second press,
        // after Female is picked, goes on to the sign-up request and waits for the email-in-use
        // toast.
        activity.findViewById(R.id.email_sign_up_button).performClick();
        assertEquals(activity.getString(R.string.gender_required), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.radioFemale).performClick();
        activity.findViewById(R.id.email_sign_up_button).performClick();
        waitFor(() -> activity.getString(R.string.email_already_in_use).equals(ShadowToast.getTextOfLatestToast()));
    }
}
