/*
 * Drives the app's riding screens under Robolectric and checks the results both in the local
 * DbManager store and on the tracks backend, which is read back through a TrackClient built from
 * the same root URL and service path each time. Simulated GPS fixes go through the shadow
 * LocationManager while the main looper's clock is advanced, so the recording screen sees time
 * pass between fixes. The helpers either build state directly (routes on the backend, pending or
 * favourite rows in the database) or drive the real screens (recording, saving, pin placing).
 * Tests then open the screen under test and poll with waitFor until background work has landed,
 * because loads, uploads and deletes finish asynchronously.
 */
package com.ixbemex.longboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.Manifest;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.DbManager;
import android.support.v7.DeleteRouteDialog;
import android.support.v7.GeoLocation;
import android.support.v7.LocationListResponse;
import android.support.v7.RemoveFavouriteDialog;
import android.support.v7.TrackClient;
import android.support.v7.TrackDrivenSimpleDetails;
import android.support.v7.TrackRecord;
import android.support.v7.TrackSimpleDetails;
import android.support.v7.UnauthorizedDialog;
import android.support.v7.User;
import android.support.v7.UserManager;
import android.support.v7.UserTracksResponse;
import android.support.v7.TrackUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.SessionReadRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.ixbemex.longboard.ui.custom.SlidingTabLayout;
import com.ixbemex.longboard.ui.fragments.FragmentNavigationDrawer.DrawerSection;
import com.ixbemex.longboard.ui.fragments.MyRoutesFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Issue 8: recording and riding, saving a new route, my routes and history, deleting, Fit, sync. */
@org.robolectric.annotation.ConscryptMode(org.robolectric.annotation.ConscryptMode.Mode.OFF)
public class RidesTest extends AppTestBase {

    /**
     * Builds a fresh client on every call, with no request initializer, so each backend check in a
     * test makes its own request rather than reusing earlier state.
     */
    private static TrackClient client() {
        return new TrackClient.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), null)
                .setRootUrl("https://tracks-backend.example/_ah/api/").setServicePath("track/v2").build();
    }

    private static UserTracksResponse backend(User user) throws Exception {
        // Returns the user's created and driven routes as the backend holds them now. Tests call
        // this after the app's own upload or delete to compare with the local store.
        return client().trackCreatedAndDriven(user.getId(), user.getToken()).execute();
    }

    /** A route of the user on the backend from lat 52 to 52.002 (lng 13); its id. */
    private static long route(User user) throws Exception {
        // Two points 0.002 degrees of latitude apart; the recording tests aim their fixes at these
        // so that reaching 52.002 counts as reaching the finish.
        List<GeoLocation> points = Arrays.asList(new GeoLocation().setLatitude(52.0).setLongitude(13.0),
                new GeoLocation().setLatitude(52.002).setLongitude(13.0));
        // The values passed to saveNewTrack go with the call, and the other fields are set on the
        // request before execute. The id the backend returns is what existing() fetches and what
        // the delete tests remove.
        return client().saveNewTrack(user.getId(), "Cruise", user.getToken(), "Hill", 1000L, 222f, 60000L,
                new LocationListResponse().setLocations(points)).setDifficulty(1).setRoadQuality(1).setTraffic(1)
                .setRating(4.0).setTopSpeed(6f).setAverageSpeed(4f).setCity("Berlin").setCountry("Germany")
                .setCountryCode("DE").setStreet("Main").setMunicipality("Mitte")
                .setFeaturedLocationDescription("Park").execute().getTrackId();
    }

    /**
     * Delivers one simulated fix at the given position and speed.
     */
    private static void fix(Activity activity, double lat, double lng, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // A fixed small accuracy keeps every fix of equal quality, so only position and speed
        // differ between calls.
        location.setAccuracy(5);
        location.setSpeed(speed);
        location.setTime(System.currentTimeMillis());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // the updates come at most every 5 s
        // Elapsed realtime is read after the idle, so the fix carries the advanced clock and is
        // newer than the previous one by the idled 5 s.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The fix is posted through the shadow of the activity's LocationManager, and the
        // following idle runs the main looper so listeners registered there receive it before
        // fix() returns.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }

    /** Records from lat 52, lng 13: a good fix, the 6 s countdown, the given fixes, then Stop. */
    private static ActivityRecording record(Intent intent, double... lats) throws Exception {
        // Location must be enabled with the GPS provider on before the activity is built;
        // otherwise its setup would find no usable provider.
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // setup() takes the activity through create, start and resume, so its location requests
        // are registered before the first fix arrives.
        ActivityRecording activity = Robolectric.buildActivity(ActivityRecording.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // This first fix at the start point comes before the countdown; the first test expects
        // three results for three given fixes, so this fix is not one of them.
        fix(activity, 52.0, 13.0, 0);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        for (double lat : lats) {
            // With the finish at 52.002, only fixes strictly beyond it get speed 9: 52.002903 gets
            // 9, while 52.0, 52.001 and 52.002 get 4.
            fix(activity, lat, 13.0, lat > 52.002 ? 9 : 4); // faster past the finish of route()
        }
        // 1100 ms is just over one second, so the truncated duration is at least one second and
        // not zero.
        Thread.sleep(1100); // the ride's duration is taken from the clock, in whole seconds
        // The returned activity has already handled Stop; callers then look for the dialog or
        // started intent this produced.
        activity.findViewById(R.id.btn_stop).performClick();
        return activity;
    }


    /**
     * Waits until a dialog fragment with this tag is attached, then looks the view up in that
     * fragment's dialog rather than in the activity's layout. The cast needs an AppCompatActivity.
     */
    private static View dialogView(Activity activity, String tag, int id) throws Exception {
        waitFor(() -> ((android.support.v7.app.AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment dialog = (DialogFragment) ((android.support.v7.app.AppCompatActivity) activity)
                .getSupportFragmentManager().findFragmentByTag(tag);
        return dialog.getDialog().findViewById(id);
    }

    /**
     * Depth-first search from the given view for the first TextView whose text equals the given
     * string exactly; it returns null when none matches. Tabs and buttons are found by their
     * visible labels this way.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The instanceof test in the loop condition lets a plain view end the loop at once without
        // a cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A down and an up at the same point 50 ms apart, with no moves in between, so the view sees a
     * tap rather than a drag.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Registers a package under the given name and version code with the shadow package manager,
     * so checks for that package find it installed. Both sync tests call this before scheduling
     * the sync.
     */
    private static void playServicesPresent() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.versionCode = 7800000;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
    }

    @Test
    public void recordingANewRideFromTheMainScreensMenuOpensTheSaveScreenWithIt() throws Exception {
        // signIn comes from AppTestBase; its User gives the id and token that the backend checks
        // use.
        signIn("recorder@rides.example");
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        pickMenuItem(main, R.id.action_record_route);
        // The intent from started(main), the one the menu item launched, is handed to the
        // recording screen, so the ride starts as the menu starts it.
        ActivityRecording activity = record(started(main), 52.0, 52.001, 52.002);
        activity.findViewById(R.id.img_your_route).performClick();
        // getNextStartedActivity removes the intent it returns, so this test reads it only once.
        Intent save = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivitySaveNewRoute.class.getName(), save.getComponent().getClassName());
        // The three fixes given after the countdown, 52.0, 52.001 and 52.002, arrive as three
        // locations.
        assertEquals(3, ((List<?>) save.getSerializableExtra("results")).size());
    }

    /** Fills in and saves a recorded route; the screen's activity. */
    private static ActivitySaveNewRoute saveRoute(String title) throws Exception {
        // Three locations like the ones a recording produces, each at speed 4 along lng 13.
        ArrayList<Location> locations = new ArrayList<>();
        for (double lat : new double[]{52.0, 52.001, 52.002}) {
            Location location = new Location("gps");
            location.setLatitude(lat);
            location.setLongitude(13.0);
            location.setSpeed(4);
            locations.add(location);
        }
        // The duration of 60000 ms equals the end timestamp minus the start timestamp, 61000 -
        // 1000, so the extras agree with one another.
        Intent intent = new Intent().putExtra("results", locations).putExtra("extraRouteDuration", 60000L)
                .putExtra("extraStartTimestamp", 1000L).putExtra("extraEndTimestamp", 61000L);
        ActivitySaveNewRoute activity = Robolectric.buildActivity(ActivitySaveNewRoute.class, intent).setup().get();
        // The description field is only filled once it has become visible; setting it earlier
        // would not reach the screen's form.
        waitFor(() -> activity.findViewById(R.id.edittext_location_description).getVisibility() == View.VISIBLE);
        ((TextView) activity.findViewById(R.id.edittext_location_description)).setText("Park");
        // One click per choice group: riding type, difficulty, road quality and traffic.
        for (int id : new int[]{R.id.img_first_riding_type, R.id.imgEasy, R.id.imgRoadGood, R.id.imgTrafficRare}) {
            activity.findViewById(id).performClick();
        }
        ((TextView) activity.findViewById(R.id.item_new_track_title)).setText(title);
        ((TextView) activity.findViewById(R.id.editTxtOptionalRouteInfo)).setText("Smooth");
        ((RatingBar) activity.findViewById(R.id.item_new_track_rating)).setRating(4);
        // This click toggles the checkbox from whatever state the screen starts it in.
        activity.findViewById(R.id.checkboxPostToFacebook).performClick();
        activity.findViewById(R.id.btn_save_route).performClick();
        // Running the looper for a second lets the save's posted work run before callers check
        // what was started.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity;
    }

    @Test
    public void savingARouteStoresItOnTheDeviceAndTheBackendAndOpensMyRoutes() throws Exception {
        // The whole save is checked: where it leads next, both local tables, and the backend copy.
        User user = signIn("saver@rides.example");
        Intent next = started(saveRoute("Hill Run"));
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        // This extra makes the main screen open with the routes the user created.
        assertTrue(next.getBooleanExtra("extraOpenCreatedByMe", false));
        TrackRecord stored = DbManager.getInstance().getTracksCreated().get(0);
        assertEquals(TrackRecord.OnlineStatus.ONLINE, stored.getOnlineStatus());
        // The saved route is also kept as a ride of its own, with the same id in both local
        // tables.
        assertEquals(stored.getTrackId(), DbManager.getInstance().getTracksDriven().get(0).getTrackId()); // the ride kept
        assertEquals("Smooth", stored.getAdditionalInfo());
        assertEquals("Hill Run", backend(user).getTracksCreatedByUser().get(0).getTrackName());
        // The backend id is a number while the local id is a string, so it is converted before
        // comparing.
        assertEquals(stored.getTrackId(), String.valueOf(backend(user).getTracksCreatedByUser().get(0).getTrackId()));
        assertTrue(backend(user).getTracksCreatedByUser().get(0).getMapThumbnailUrl().contains("mapscreenshots"));

        // The controller is kept so that the same activity instance can later be saved and
        // destroyed.
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class, next).setup();
        ActivityMain main = controller.get();
        // The driven tab (0) and the created tab (1) each list the one saved route once loading
        // has finished.
        waitFor(() -> listed(main, 0).size() == 1 && listed(main, 1).size() == 1);
        assertEquals("Hill Run", ((TrackSimpleDetails) listed(main, 1).get(0)).getTrackName());
        assertEquals("Hill Run", ((TrackDrivenSimpleDetails) listed(main, 0).get(0)).getTrackName());

        // The app's process ends in the background and the screen is rebuilt from its saved state.
        Bundle state = new Bundle();
        // Saving state before pause and stop matches the order the system uses; the restored
        // activity below is then built from that bundle.
        controller.saveInstanceState(state).pause().stop().destroy();
        // The same intent as before plus the saved bundle, so both lists must load again from the
        // restored state.
        ActivityMain restored = Robolectric.buildActivity(ActivityMain.class, next).setup(state).get();
        waitFor(() -> listed(restored, 0).size() == 1 && listed(restored, 1).size() == 1);
    }

    /** What my routes lists on its tab (0 ridden, 1 created, 2 favourites) of the main screen now. */
    private static List<Object> listed(ActivityMain main, int tab) {
        // Returns an empty list while any of the fragment, the page, its view or the adapter is
        // missing, so waitFor can poll it before loading is done.
        List<Object> items = new ArrayList<>();
        Fragment routes = main.getSupportFragmentManager().findFragmentByTag("MyRoutesFragment");
        // The tag is built the way FragmentPagerAdapter tags its pages, the pager's view id
        // followed by the position, so a tab's page is found without holding the adapter.
        Fragment page = routes == null ? null : routes.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
        Adapter adapter = page == null || page.getView() == null ? null
                : ((AdapterView<?>) page.getView().findViewById(android.R.id.list)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }

    /**
     * The extra selects the drawer section, so the main screen opens directly on My Routes.
     */
    private static ActivityMain myRoutes() {
        return Robolectric.buildActivity(ActivityMain.class,
                new Intent().putExtra("extraCurrNavDrawerItem", DrawerSection.MY_ROUTES)).setup().get();
    }

    /** What SaveTrackTask keeps of a save whose upload failed (the arguments in its order). */
    private static void pendingRoute(String name) {
        // The PENDING status is what the sync must later turn into ONLINE; the other values match
        // those of route() and saveRoute().
        DbManager.getInstance().insertTrackCreated("Later1000", 1000L, 1, 60000L, 4f, 6f, "Park", "Berlin", "Main",
                "Germany", "DE", 4.0, 1, 1, 222f, Arrays.asList(new GeoLocation().setLatitude(52.0).setLongitude(13.0)),
                "Cruise", name, true, "/no/screenshot", null, "Smooth", TrackRecord.OnlineStatus.PENDING, false);
    }

    @Test
    public void afterABackgroundSyncMyRoutesShowTheRouteOnlineWithoutReopening() throws Exception {
        // Checks that the open list picks up the new status by itself, without opening the screen
        // again.
        signIn("resync@rides.example");
        pendingRoute("Later");
        ActivityMain main = myRoutes();
        waitFor(() -> listed(main, 1).size() == 1);
        assertEquals(TrackRecord.OnlineStatus.PENDING, ((TrackSimpleDetails) listed(main, 1).get(0)).getOnlineStatus());
        // Play services must look installed before scheduling, as the retry test also does.
        playServicesPresent();
        TrackUtils.scheduleRoutesSync(RuntimeEnvironment.getApplication());
        // The wait re-reads the same list on each poll, so it passes only once the open screen has
        // updated its row.
        waitFor(() -> ((TrackSimpleDetails) listed(main, 1).get(0)).getOnlineStatus() == TrackRecord.OnlineStatus.ONLINE);
    }

    @Test
    public void myRoutesListTwoFavouritesNewestFirst() throws Exception {
        signIn("fan@rides.example");
        // Timestamps 1000 and 2000 are also the ids, so the row with 2000 is the newer one.
        for (long timestamp : new long[]{1000L, 2000L}) {
            DbManager.getInstance().insertTrackFavourites(String.valueOf(timestamp), timestamp, 2, 60000L, 5f, 9f, "Lookout",
                    "Vienna", null, "Austria", "AT", 4.0, 3, 2, 1200.0,
                    Arrays.asList(new GeoLocation().setLatitude(48.2).setLongitude(16.4)), "Downhill", "Hill", true, "m.png",
                    null, false, 900L);
        }
        ActivityMain main = myRoutes();
        // The tab labels appear only once the pager has built them, so the wait comes before the
        // click.
        waitFor(() -> withText(main.getWindow().getDecorView(), "FAVOURITES") != null);
        withText(main.getWindow().getDecorView(), "FAVOURITES").performClick();
        waitFor(() -> listed(main, 2).size() == 2);
        // Newest first means the 2000 row comes before the 1000 row.
        assertEquals(Long.valueOf(2000L), ((TrackSimpleDetails) listed(main, 2).get(0)).getTimestamp());
    }

    @Test
    public void withFitExportTheSavedRideIsInsertedIntoFitAndReadBack() throws Exception {
        signIn("fit@rides.example");
        // commit() writes the preference synchronously, so it is in place before the save reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("syncAutoWithGoogleFit", true).commit();
        Intent next = started(saveRoute("Fit Run"));
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        // A separate client, built only for this check, reads back what the save inserted.
        GoogleApiClient fit = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).a(Fitness.o).b();
        fit.b();
        ShadowLooper.idleMainLooper();
        // The interval of 0 to 62000 ms contains the ride saved by saveRoute, which runs from 1000
        // to 61000 ms.
        SessionReadRequest read = new SessionReadRequest.Builder().setTimeInterval(0, 62000, TimeUnit.MILLISECONDS)
                .read(DataType.o).a("Longboarding").build();
        assertEquals("Fit Run", Fitness.SessionsApi.readSession(fit, read).await(1, TimeUnit.SECONDS).getSessions().get(0).d());
    }

    /**
     * The route is serialized with Gson exactly as the backend returns it; the id goes along
     * separately as a string.
     */
    private static Intent existing(User user) throws Exception {
        long id = route(user);
        String json = new GsonFactory().toString(client().getTrack(id).execute().getTrack());
        return new Intent().putExtra("extraExistingRoute", json).putExtra("extraExistingRouteId", String.valueOf(id));
    }

    @Test
    public void ridingARouteEndsInTheReviewAndSavesTheRideWithItToTheHistory() throws Exception {
        User user = signIn("rider@rides.example");
        ActivityRecording activity = record(existing(user), 52.0, 52.001, 52.002);
        // Waiting for the submit button makes sure the review dialog is fully shown before the
        // back press.
        dialogView(activity, "DialogRideReview", R.id.btnSubmitReview);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogRideReview")).getDialog().onBackPressed();
        // The lookups that follow need the review dialog still attached after the back press, or
        // dialogView would not find it.
        ShadowLooper.idleMainLooper();
        ((RatingBar) dialogView(activity, "DialogRideReview", R.id.item_new_track_rating)).setRating(4);
        ((TextView) dialogView(activity, "DialogRideReview", R.id.editTxtReviewComment)).setText("Smooth and fast");
        dialogView(activity, "DialogRideReview", R.id.btnSubmitReview).performClick();
        assertEquals(ActivityMain.class.getName(), started(activity).getComponent().getClassName());
        // The value compared is the comment typed into the review.
        assertEquals("Smooth and fast", DbManager.getInstance().getTracksDriven().get(0).getCountry());
        assertEquals(2, backend(user).getTracksDrivenByUser().size()); // the creator's recorded ride and this one
    }

    /**
     * The fixes end at 52.001 while the route's finish is at 52.002, so the ride ends short of it.
     */
    @Test
    public void endingFarFromTheFinishOffersANewRoute() throws Exception {
        User user = signIn("lost@rides.example");
        ActivityRecording activity = record(existing(user), 52.0, 52.001);
        // Choosing a new route here leads back to the main screen with a second created route on
        // the backend.
        dialogView(activity, "DriveExistingTrackWrongFinishPoint", R.id.btnCreateNewRoute).performClick();
        assertEquals(ActivityMain.class.getName(), started(activity).getComponent().getClassName());
        // Index 1 is used because the route made by existing() is already the first.
        assertEquals("My Hill", backend(user).getTracksCreatedByUser().get(1).getTrackName());
    }

    @Test
    public void ridingOnPastTheFinishLeavesTheFixesAfterItOutOfTheSavedRide() throws Exception {
        User user = signIn("past@rides.example");
        // Only the last fix lies past the finish and carries speed 9; the fixes before it carry 4.
        ActivityRecording activity = record(existing(user), 52.0, 52.001, 52.002, 52.002903); // 100.5 m past it
        // Skipping the review still saves the ride; started(activity) then confirms that the
        // screen moved on.
        dialogView(activity, "DialogRideReview", R.id.btnSkipReview).performClick();
        started(activity);
        // The maximum is 4 rather than 9, which shows the fix past the finish is not in the saved
        // ride.
        assertEquals(4, DbManager.getInstance().getTracksDriven().get(0).getMaxSpeed(), 0);
    }

    @Test
    public void pinningARouteFromTheMainScreensMenuWithAndWithoutTheAssistantOpensTheSaveScreen() throws Exception {
        signIn("pinner@rides.example");
        // Without the fine location permission, the last known location below would not be read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.0);
        here.setLongitude(13.0);
        // The screen takes its start from this last known location, which the assertion on
        // latitude 52.0 checks.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        pickMenuItem(main, R.id.action_pin_route);
        Intent intent = started(main);
        LatLng start = intent.getParcelableExtra("argLastUserLocation");
        assertEquals(52.0, start.latitude, 0);
        // The intent launched from the menu is reused, so the pin screen receives the same start
        // location.
        ActivityAddPins activity = Robolectric.buildActivity(ActivityAddPins.class, intent).setup().get();
        View map = activity.findViewById(R.id.map);
        tap(map, 100, 300);
        tap(map, 200, 200); // the assistant is on at first
        // Waiting for the progress view to go away lets the assisted leg finish before the
        // assistant is switched off.
        waitFor(() -> activity.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
        activity.findViewById(R.id.switchRouteAssistant).performClick();
        tap(map, 250, 250);
        withText(activity.getWindow().getDecorView(), activity.getString(R.string.rides_done)).performClick();
        Intent save = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivitySaveNewRoute.class.getName(), save.getComponent().getClassName());
        // A lower bound rather than an exact count, so the test does not fix how many points the
        // legs between pins add.
        assertTrue(((List<?>) save.getSerializableExtra("results")).size() >= 4);
    }

    @Test
    public void undoingTwoPinsInARowTakesEachOnesLengthOffTheRoute() throws Exception {
        signIn("undoer@rides.example");
        ActivityAddPins activity = Robolectric.buildActivity(ActivityAddPins.class,
                new Intent().putExtra("argLastUserLocation", new LatLng(52.0, 13.0))).setup().get();
        // This turns the assistant off, so every tap adds exactly one straight pin.
        activity.findViewById(R.id.switchRouteAssistant).performClick();
        View map = activity.findViewById(R.id.map);
        tap(map, 100, 300);
        tap(map, 2300, 300); // 12.9 km east of the start
        tap(map, 2300, 200); // 0.6 km more
        // Two undos remove the two pins tapped last.
        for (int i = 0; i < 2; i++) {
            withText(activity.getWindow().getDecorView(), activity.getString(R.string.rides_undo)).performClick();
        }
        // If the undone pins' lengths had stayed in the total, it would be 12.9 + 0.6 + 12.9 =
        // 26.4 km, over the cap, and this pin would be refused.
        tap(map, 2300, 300); // 12.9 km again: within the 20 km cap
        withText(activity.getWindow().getDecorView(), activity.getString(R.string.rides_done)).performClick();
        // Two results: the pin at 100,300 and the one tapped again after the undos.
        assertEquals(2, ((List<?>) shadowOf(activity).getNextStartedActivity().getSerializableExtra("results")).size());
    }

    @Test
    public void theTrackingScreenKeepsItsErrorDialogOnRecreationAndStopsItsUpdatesWhenLeft() throws Exception {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ActivityController<ActivityLocationTracking> controller = Robolectric.buildActivity(ActivityLocationTracking.class).setup();
        // A failure is reported directly, so the error dialog is shown without a real connection
        // attempt.
        controller.get().onConnectionFailed(new ConnectionResult(1, null));
        ShadowLooper.idleMainLooper();
        // recreate() destroys and rebuilds the activity, so the dialog must be restored through
        // the fragment manager.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertTrue(((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("Location Updates")).getDialog().isShowing());
        // After recreation exactly one listener is registered, not one from each instance.
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());
        controller.pause().stop().destroy();
        // Destroying the activity must unregister every location listener.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    /**
     * Opens the ride history for the given user and returns its tab strip once the progress bar is
     * gone and tabs exist.
     */
    private static SlidingTabLayout tabs(String userId) throws Exception {
        Intent intent = new Intent().putExtra("extraUserId", userId).putExtra("extraUserName", "Ann");
        ActivityRideHistory activity = Robolectric.buildActivity(ActivityRideHistory.class, intent).setup().get();
        // Both conditions are needed: the bar can go away before the strip, the first child of the
        // SlidingTabLayout, has its tab views.
        waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE
                && ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildCount() > 0);
        return (SlidingTabLayout) activity.findViewById(R.id.sliding_tabs);
    }

    @Test
    public void myRoutesShowDrivenCreatedAndFavouriteTabs() throws Exception {
        User user = signIn("mine@rides.example");
        String text = visibleText(tabs(user.getId()));
        // visibleText joins the labels with a newline after each, so three tabs give three lines.
        assertEquals("RIDDEN\nCREATED\nFAVOURITES\n", text);
    }

    @Test
    public void anotherRidersHistoryOpensWithTheirRoutes() throws Exception {
        User other = signIn("other@rides.example");
        // The other rider needs a route of their own so that their history has routes to show.
        route(other);
        signIn("me@rides.example");
        // Seen by another user, the history shows two tabs instead of three.
        assertEquals("RIDDEN\nTHEIR ROUTES\n", visibleText(tabs(other.getId())));
    }

    @Test
    public void anExpiredSessionInTheRideHistoryShowsTheUnauthorizedDialog() throws Exception {
        User user = signIn("stale@rides.example");
        // The stored token is replaced, so the next backend request is made with a token the
        // backend refuses.
        UserManager.getInstance().getUser().saveToken(RuntimeEnvironment.getApplication(), "expired");
        ActivityRideHistory activity = Robolectric.buildActivity(ActivityRideHistory.class,
                new Intent().putExtra("extraUserId", user.getId())).setup().get();
        // The dialog is checked only after loading has ended, since it follows from the failed
        // request.
        waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("UnauthorizedDialogFragment") instanceof UnauthorizedDialog);
    }

    @Test
    public void anotherRidersHistoryOutlivesAReloadThatGetsNoAnswer() throws Exception {
        User other = signIn("unanswered@rides.example");
        route(other);
        signIn("asker@rides.example");
        // The activity is taken from the context of the strip returned by tabs().
        ActivityRideHistory activity = (ActivityRideHistory) tabs(other.getId()).getContext();
        ViewPager pager = activity.findViewById(R.id.pager);
        // The pager is moved off the first page, so returning to page 0 shows that the empty
        // answer was handled.
        pager.setCurrentItem(1);
        Throwable[] crash = new Throwable[1];
        // The previous handler is kept so it can be put back in finally and later tests still
        // report crashes as usual.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // A crash on any thread is stored rather than ending the run, so the assertion below can
        // report it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try { // a failed request hands on no response, as RoutesLoadTask does
            ((MyRoutesFragment) activity.getSupportFragmentManager().findFragmentByTag("FragmentMyRoutes"))
                    .onMyRoutesRetrieved(null, false, false, -1);
            // The wait also ends on a crash, so a failure shows up at once instead of as a
            // timeout.
            waitFor(() -> crash[0] != null || pager.getCurrentItem() == 0); // the lists kept, back on the first tab
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertNull(crash[0]);
    }

    @Test
    public void deletingCreatedRoutesRemovesThemOnTheDeviceAndTheBackend() throws Exception {
        User user = signIn("deleter@rides.example");
        // The route comes from the real save flow, so it exists both on the device and on the
        // backend before it is deleted.
        started(saveRoute("Gone Soon"));
        String id = DbManager.getInstance().getTracksCreated().get(0).getTrackId();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The dialog takes a list of ids, here just the one saved route.
        DeleteRouteDialog.newInstance(new ArrayList<>(Arrays.asList(id)), "Gone Soon")
                .show(main.getSupportFragmentManager(), "delete");
        dialogView(main, "delete", R.id.btnOk).performClick();
        // The dialog goes away only after the delete finishes, so the checks below run after it.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("delete") == null);
        assertEquals(0, DbManager.getInstance().getTracksCreated().size());
        assertEquals(0, backend(user).getTracksCreatedByUser().size());
    }

    @Test
    public void aDeleteOrUnfavouriteThatEndsAfterTheScreenStoppedClosesItsDialog() throws Exception {
        User user = signIn("leaver@rides.example");
        // A single route created on the backend, used by both dialogs.
        ArrayList<String> ids = new ArrayList<>(Arrays.asList(String.valueOf(route(user))));
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        FragmentManager manager = controller.get().getSupportFragmentManager();
        DeleteRouteDialog.newInstance(ids, "Hill").show(manager, "delete");
        RemoveFavouriteDialog.newInstance(ids, "Hill").show(manager, "unfavourite");
        // Both buttons are looked up while the screen is still resumed, because the clicks come
        // after it has stopped.
        View delete = dialogView(controller.get(), "delete", R.id.btnOk);
        View unfavourite = dialogView(controller.get(), "unfavourite", R.id.btnOk);
        // Saving state before stop leaves the fragment manager in the saved state when the
        // operations end.
        controller.pause().saveInstanceState(new Bundle()).stop();
        delete.performClick();
        unfavourite.performClick();
        // Both dialogs must still be removed even though the activity stopped before either
        // operation ended.
        waitFor(() -> manager.findFragmentByTag("delete") == null && manager.findFragmentByTag("unfavourite") == null);
        assertEquals(0, backend(user).getTracksCreatedByUser().size());
    }

    @Test
    public void anUnfavouriteTheBackendRefusesKeepsTheFavouriteOnTheDevice() throws Exception {
        signIn("keeper@rides.example");
        DbManager.getInstance().insertTrackFavourites("1000", 1000L, 2, 60000L, 5f, 9f, "Lookout", "Vienna", null,
                "Austria", "AT", 4.0, 3, 2, 1200.0, Arrays.asList(new GeoLocation().setLatitude(48.2).setLongitude(16.4)),
                "Downhill", "Hill", true, "m.png", null, false, 900L);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The token is replaced only after the main screen is set up, so the earlier loading is
        // not affected and only the unfavourite is refused.
        UserManager.getInstance().getUser().saveToken(RuntimeEnvironment.getApplication(), "expired");
        RemoveFavouriteDialog.newInstance(new ArrayList<>(Arrays.asList("1000")), "Hill")
                .show(main.getSupportFragmentManager(), "unfavourite");
        dialogView(main, "unfavourite", R.id.btnOk).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("unfavourite") == null);
        // The refused unfavourite leaves the one local favourite in place.
        assertEquals(1, DbManager.getInstance().getTracksFavourited().size());
    }

    @Test
    public void aFailedSaveOrDeleteIsRetriedByTheSyncServices() throws Exception {
        User user = signIn("sync@rides.example");
        // This route is the one the delete sync must remove from the backend.
        long gone = route(user);
        pendingRoute("Later");
        playServicesPresent();
        TrackUtils.scheduleRoutesSync(RuntimeEnvironment.getApplication());
        // The ids go as a JSON array of strings; for id 42 the argument is ["42"].
        TrackUtils.scheduleDeleteTracks(RuntimeEnvironment.getApplication(), "[\"" + gone + "\"]");
        waitFor(() -> DbManager.getInstance().getTracksCreated().get(0).getOnlineStatus() == TrackRecord.OnlineStatus.ONLINE);
        // waitFor accepts a condition that throws a checked exception, since backend() declares
        // one. One remaining route means the delete ran and the pending save was uploaded.
        waitFor(() -> backend(user).getTracksCreatedByUser().size() == 1);
        assertEquals("Later", backend(user).getTracksCreatedByUser().get(0).getTrackName());
    }

    @Test
    public void aSyncThatFailsTwiceInARowStillReachesTheBackendOnceItAnswers() throws Exception {
        User user = signIn("retry@rides.example");
        pendingRoute("Retried");
        // The expired token makes the sync's first attempts fail on the backend.
        UserManager.getInstance().getUser().saveToken(RuntimeEnvironment.getApplication(), "expired");
        playServicesPresent();
        TrackUtils.scheduleRoutesSync(RuntimeEnvironment.getApplication());
        for (int failed = 1; failed <= 2; failed++) {
            // A failed run schedules a retry on the main looper, and waiting for that task ties
            // each round to one failure.
            waitFor(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0); // the retry
            if (failed == 2) {
                // The good token comes back only before the last idle: the first round's retry
                // fails again, and the retry after this round is the one that succeeds.
                UserManager.getInstance().getUser().saveToken(RuntimeEnvironment.getApplication(), user.getToken());
            }
            // Advancing the clock by 30 s runs the scheduled retry.
            ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        }
        waitFor(() -> backend(user).getTracksCreatedByUser().size() == 1);
        assertEquals("Retried", backend(user).getTracksCreatedByUser().get(0).getTrackName());
    }
}
