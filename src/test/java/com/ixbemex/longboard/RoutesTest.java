/*
 * Drives the route screens end to end under Robolectric. Helpers save routes at the backend
 * through a TrackClient, open the main screen and hand it a simulated GPS fix, then read back the
 * home list or the route details once their loads finish. Tests click menu items, filter controls
 * and toolbar actions, then check visible text, started intents, toasts, the device database and
 * the backend. Each route belongs to the user signed in just before it is saved, so signIn must
 * run before route. Views are measured and laid out by hand because no window sizes them.
 */
package com.ixbemex.longboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.DbManager;
import android.support.v7.GeoLocation;
import android.support.v7.LocationListResponse;
import android.support.v7.TrackClient;
import android.support.v7.TrackRecord;
import android.support.v7.UnauthorizedDialog;
import android.support.v7.User;
import android.support.v7.UserManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.ixbemex.longboard.ui.fragments.FragmentFiltersDrawer;
import com.ixbemex.longboard.ui.fragments.FragmentNavigationDrawer.DrawerSection;
import com.ixbemex.longboard.ui.fragments.HomeFragment;
import com.ixbemex.longboard.ui.fragments.NoStreetViewFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/**
 * Issue 7: routes on the home list and map, filters, route details with reviews, favourites,
 * sharing and navigating, the full-screen map and street view.
 */
public class RoutesTest extends AppTestBase {

    /**
     * Builds a new client on each call. The null third builder argument leaves requests without an
     * initializer, so each call passes the user's token as an argument instead.
     */
    private static TrackClient client() {
        return new TrackClient.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), null)
                .setRootUrl("https://api.routes.example/_ah/api/").setServicePath("track/v2").build();
    }

    /** Saves a route of the user at the backend starting at lat,lng; returns its id. */
    private static String route(User user, String name, String type, int difficulty, float topSpeed,
                                boolean explore, String country, double lat, double lng) throws Exception {
        // The end point is 0.01 degrees of latitude north of the start, about 1.1 km, so every
        // route has two points.
        GeoLocation start = new GeoLocation().setLatitude(lat).setLongitude(lng);
        GeoLocation end = new GeoLocation().setLatitude(lat + 0.01).setLongitude(lng);
        // The fixed 1200f and 300000L reappear in the details test as 1.2 km and 5m. Average speed
        // is half the top speed, so a top speed of 20 gives 10. The id is returned as text because
        // the screens take it as a string extra.
        return client().saveNewTrack(user.getId(), type, user.getToken(), name, 1000L, 1200f, 300000L,
                new LocationListResponse().setLocations(Arrays.asList(start, end)))
                .setCountryCode(country).setDifficulty(difficulty).setTopSpeed(topSpeed).setAverageSpeed(topSpeed / 2)
                .setShouldBeExplored(explore).setCity("Echternach").setRoadQuality(2).setTraffic(1).setRating(4.0)
                .execute().getTrackId().toString();
    }

    /** The main screen, then a position fix at lat,lng as the location provider hands it over. */
    private static ActivityMain main(double lat, double lng) {
        // The permission is granted before setup so the activity can ask for position while
        // starting; the first test shows the listing by country that appears without it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        // Setting both the wall-clock time and the elapsed-realtime stamp to now makes the fix
        // complete and current.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The fix is pushed after setup, so it reaches the listeners the activity registered while
        // starting.
        shadowOf((LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(location);
        return activity;
    }

    private static HomeFragment home(ActivityMain activity) {
        // Looked up by tag on every call rather than kept, because home can be replaced; it
        // returns null once home is gone, which the last test relies on.
        return (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("HomeFragment");
    }

    /** The rows (name, distance) of the home list once the running load has filled it. */
    private static String listed(ActivityMain activity) throws Exception {
        // A hidden progress view marks the end of the running load, so calling this right after
        // applying filters reads the new rows.
        waitFor(() -> home(activity).getView().findViewById(R.id.progress).getVisibility() != View.VISIBLE);
        ListView list = home(activity).getView().findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null);
        // Width is exactly 480 px, height unspecified, and layout is 2000 px tall, so enough rows
        // are created to read all of them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 480, 2000);
        // Rows come out as two lines each, name then distance, so tests count routes by splitting
        // on newlines and halving.
        return visibleText(list);
    }

    private static ActivityRouteDetails details(String id) throws Exception {
        // The route id travels in the extraRoute extra. The full-screen map uses the same key for
        // a track's JSON.
        ActivityRouteDetails activity = Robolectric.buildActivity(ActivityRouteDetails.class,
                new Intent().putExtra("extraRoute", id)).setup().get();
        // An adapter on the reviews list marks the details as loaded.
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.routeReviewsList)).getAdapter() != null);
        return activity;
    }


    @Test
    @Config(qualifiers = "en-rIS")
    public void homeListsRoutesNearTheUserWithDistanceAndByCountryWithoutAPosition() throws Exception {
        User user = signIn("home@routes.example");
        route(user, "Harpa loop", "Cruise", 0, 10f, false, "IS", 64.15, -21.93);
        route(user, "Esja run", "Downhill", 2, 20f, false, "IS", 64.24, -21.70);
        String near = listed(main(64.15, -21.93));
        // Harpa loop sits at the fix itself and so reads 0 m. Esja run, farther away, comes
        // second, which shows the list is ordered by distance.
        assertTrue(near, near.startsWith("Harpa loop\n0 m\nEsja run\n"));
        // (?s) lets the dot match newlines, so the whole text must end with Esja run followed by a
        // distance in km.
        assertTrue(near, near.matches("(?s).*Esja run\n[0-9.]+ km\n"));

        // With the permission denied and no fix, a new main screen lists by country and shows a
        // dash where each distance would be.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        String byCountry = listed(Robolectric.buildActivity(ActivityMain.class).setup().get());
        assertTrue(byCountry, byCountry.contains("Harpa loop\n-") && byCountry.contains("Esja run\n-"));
    }

    @Test
    public void mapShowsTheRoutesAsMarkersAndTappingOneOpensItsDetails() throws Exception {
        User user = signIn("map@routes.example");
        String id = route(user, "Harbour line", "Cruise", 1, 12f, false, "MC", 43.735, 7.421);
        ActivityMain activity = main(43.735, 7.421);
        listed(activity);
        // Toggling the view puts a map list child fragment in place of the list.
        shadowOf(activity).clickMenuItem(R.id.action_toggle_view);
        waitFor(() -> home(activity).getChildFragmentManager().getFragments().size() > 0);
        Fragment mapList = home(activity).getChildFragmentManager().findFragmentByTag("MapListTracksFragment");
        waitFor(() -> mapList.getChildFragmentManager().findFragmentById(R.id.map_container) != null);
        ViewGroup map = (ViewGroup) mapList.getChildFragmentManager().findFragmentById(R.id.map_container).getView();
        map.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 480, 800);
        // The tap hits the middle of the map area above the bottom padding: y = (800 - p) / 2,
        // e.g. 360 for p = 80, where the only marker is expected.
        float y = (800 - activity.getResources().getDimension(R.dimen.home_fragment_map_activities_bottom_padding)) / 2;
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 240, y, 0));
        // The info window opened by the tap is taken as the map view's last child.
        View infoWindow = map.getChildAt(map.getChildCount() - 1);
        assertTrue(visibleText(infoWindow).startsWith("Harbour line\n"));
        infoWindow.performClick();
        Intent opened = started(activity);
        assertEquals(ActivityRouteDetails.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getStringExtra("extraRoute"));
    }

    /** The map list of a main screen that showed it and then closed. */
    private static WeakReference<Fragment> mapOfAClosedMainScreen() throws Exception {
        // No fix is given and no route saved, because the map only has to exist before the screen
        // is destroyed.
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        HomeFragment home = home(controller.get());
        waitFor(() -> home.getView().findViewById(R.id.progress).getVisibility() != View.VISIBLE);
        shadowOf(controller.get()).clickMenuItem(R.id.action_toggle_view);
        waitFor(() -> home.getChildFragmentManager().findFragmentByTag("MapListTracksFragment") != null);
        Fragment mapList = home.getChildFragmentManager().findFragmentByTag("MapListTracksFragment");
        waitFor(() -> mapList.getChildFragmentManager().findFragmentById(R.id.map_container) != null);
        // Pause, stop and destroy run in the normal closing order. Only a weak reference leaves
        // this method, so nothing here keeps the map list alive.
        controller.pause().stop().destroy();
        return new WeakReference<>(mapList);
    }

    @Test
    public void aClosedMainScreensMapIsFreed() throws Exception {
        signIn("freed@routes.example");
        WeakReference<Fragment> mapList = mapOfAClosedMainScreen();
        // Up to 20 collections 50 ms apart, about a second in all, give the collector time. The
        // loop stops early once the fragment is gone, and a null afterwards means nothing still
        // holds it.
        for (int i = 0; i < 20 && mapList.get() != null; i++) {
            System.gc();
            Thread.sleep(50);
        }
        assertNull(mapList.get());
    }

    @Test
    public void filtersNarrowTheListAndClearAgain() throws Exception {
        User user = signIn("filters@routes.example");
        // Three routes lie near the fix in one country and one lies in another. Unfiltered, only
        // the three near routes are listed.
        route(user, "Slow cruise", "Cruise", 0, 5f, false, "SM", 43.94, 12.45);
        route(user, "Fast downhill", "Downhill", 2, 25f, false, "SM", 43.93, 12.44);
        route(user, "Unknown hill", "Downhill", 2, 25f, true, "SM", 43.92, 12.46);
        route(user, "Far cruise", "Cruise", 0, 5f, false, "AD", 42.5, 1.5);
        ActivityMain activity = main(43.94, 12.45);
        // Three routes give six lines, and 6 / 2 = 3.
        assertEquals(3, listed(activity).split("\n").length / 2);

        FragmentFiltersDrawer filters = (FragmentFiltersDrawer) activity.getSupportFragmentManager()
                .findFragmentById(R.id.filters_drawer);
        Spinner countries = filters.getView().findViewById(R.id.spinnerCountries);
        // The country choices load later, and picking Andorra below needs them in place.
        waitFor(() -> countries.getAdapter() != null);
        filters.setTrackType("Downhill");
        filters.setDifficulty(2);
        ((SeekBar) filters.getView().findViewById(R.id.seekBarTopSpeed)).setProgress(72);
        filters.getView().findViewById(R.id.switchShowExplorable).performClick();
        filters.getView().findViewById(R.id.btnApplyFilters).performClick();
        // Unknown hill matches Fast downhill in type, difficulty and speed and differs only in
        // being marked for exploring, so the switch click is what leaves it out. The replaceAll
        // drops each distance line, leaving only names.
        assertEquals("Fast downhill\n", listed(activity).replaceAll("\n[^\n]*\n", "\n"));

        filters.getView().findViewById(R.id.btnClearFilters).performClick();
        // A full reload after clearing means the next filters start from the unfiltered list.
        listed(activity);
        // With nearest turned off, the country choice decides: the Andorra route, far from the
        // fix, becomes the only match.
        filters.getView().findViewById(R.id.switchShowNearest).performClick();
        for (int i = 0; i < countries.getCount(); i++) {
            if ("Andorra".equals(countries.getItemAtPosition(i))) {
                countries.setSelection(i);
                // The listener is also called by hand, since the spinner is never laid out here
                // and setSelection alone may not reach it.
                countries.getOnItemSelectedListener().onItemSelected(countries, null, i, i);
            }
        }
        filters.getView().findViewById(R.id.btnApplyFilters).performClick();
        assertEquals("Far cruise\n", listed(activity).replaceAll("\n[^\n]*\n", "\n"));

        filters.getView().findViewById(R.id.btnClearFilters).performClick();
        // Clearing again brings back the three near routes.
        assertEquals(3, listed(activity).split("\n").length / 2);
    }

    @Test
    public void anExpiredSessionShowsTheUnauthorizedDialog() throws Exception {
        User user = signIn("expired@routes.example");
        // The stored token is swapped and the user is written to preferences as JSON. The
        // in-memory user is then cleared, so the main screen must read the user back from
        // preferences with that token.
        user.saveToken(RuntimeEnvironment.getApplication(), "expired-token");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("currentUser", new com.google.gson.Gson().toJson(user)).commit();
        android.support.v7.UserManager.getInstance().setUser(null);
        ActivityMain activity = main(46.0, 8.0);
        // The dialog appears only after the backend answers, so the test waits for its tag.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("UnauthorizedDialogFragment") != null);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("UnauthorizedDialogFragment") instanceof UnauthorizedDialog);
    }

    @Test
    public void routeDetailsShowTheRouteItsStatsAndReviews() throws Exception {
        User creator = signIn("creator@routes.example");
        String id = route(creator, "Castle climb", "Cruise", 1, 10f, false, "LU", 49.61, 6.13);
        User rider = signIn("rider@routes.example");
        // Signing in as a second user first makes the review come from someone other than the
        // creator.
        client().saveRideToHistory(rider.getId(), Long.valueOf(id), 2000L, 280000L, rider.getToken(), 9.0, 4.5)
                .setReviewTitle("Nice").setReviewDecription("Smooth asphalt all the way").setReviewRating(5.0).execute();
        RecyclerView list = details(id).findViewById(R.id.routeReviewsList);
        // Both measure specs are unspecified, so with a 4000 px layout every row, reviews
        // included, is created.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        String shown = visibleText(list);
        assertTrue(shown, shown.startsWith("Castle climb\nAnn Rider\n"));
        assertTrue(shown, shown.contains("\nEchternach\n"));
        // 300000 ms reads 5m and 1200 metres reads 1.2 km. Top speed 10 with average 5 read as
        // 18.0 and 36.0 km/h, the average first and each value times 3.6. Difficulty 1 reads
        // Medium.
        assertTrue(shown, shown.contains("\n5m\n1.2 km\n18.0 km/h\n36.0 km/h\nCruise\nMedium\n"));
        // The review comes last, after its author, so the list ends with it.
        assertTrue(shown, shown.endsWith("Ann Rider\nSmooth asphalt all the way\n"));
    }

    @Test
    public void addingAndRemovingAFavouriteReachesTheBackendAndTheDevice() throws Exception {
        User user = signIn("fav@routes.example");
        String id = route(user, "Lake shore", "Cruise", 0, 8f, false, "CH", 46.2, 6.15);
        ActivityRouteDetails activity = details(id);
        favourite(activity).performClick();
        // Each click waits for the count text, which shows the backend call has returned, before
        // checking the device and the backend.
        waitFor(() -> "1".equals(((TextView) favourite(activity).findViewById(R.id.txtFavorites)).getText().toString()));
        assertNotNull(DbManager.getInstance().getTrackFavourited(id));
        assertEquals(1, client().getTrack(Long.valueOf(id)).execute().getTrackFavourites().size());

        favourite(activity).performClick();
        // After removal the count is shown as empty text, not 0.
        waitFor(() -> "".equals(((TextView) favourite(activity).findViewById(R.id.txtFavorites)).getText().toString()));
        assertTrue(client().getTrack(Long.valueOf(id)).execute().getTrackFavourites().isEmpty());
        assertNull(DbManager.getInstance().getTrackFavourited(id));
    }

    @Test
    public void aFailedRemovalKeepsTheFavouriteAndLetsTheRiderTryAgain() throws Exception {
        User user = signIn("unfav@routes.example");
        String id = route(user, "River bend", "Cruise", 0, 8f, false, "AT", 47.8, 13.0);
        ActivityRouteDetails activity = details(id);
        favourite(activity).performClick();
        waitFor(() -> "1".equals(((TextView) favourite(activity).findViewById(R.id.txtFavorites)).getText().toString()));
        // With the signed-in user's token swapped, the backend refuses the removal. The toast, the
        // kept device record and the still clickable button show that the failure left everything
        // as it was.
        UserManager.getInstance().getUser().saveToken(RuntimeEnvironment.getApplication(), "expired");
        favourite(activity).performClick();
        waitFor(() -> activity.getString(R.string.remove_routes_from_favourites_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(DbManager.getInstance().getTrackFavourited(id));
        assertTrue(favourite(activity).isClickable());
    }

    private static View favourite(Activity activity) {
        // The favourite control is the action view of a toolbar menu item, so tests click that
        // view rather than the menu item.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_favorite).getActionView();
    }

    @Test
    public void shareAndNavigateStartTheirIntents() throws Exception {
        User user = signIn("share@routes.example");
        String id = route(user, "Old town", "Freestyle", 0, 6f, false, "MT", 35.9, 14.5);
        ActivityRouteDetails activity = details(id);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(
                new android.content.ComponentName("share.example", "Share"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(
                new android.content.ComponentName("share.example", "Share"), share());
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent share = started(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must carry the route id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(id));

        shadowOf(activity).clickMenuItem(R.id.action_navigate);
        // Navigate uses the route's start point, 35.9,14.5, as the destination address.
        assertEquals("http://maps.google.com/maps?daddr=35.9,14.5", started(activity).getDataString());
    }

    private static IntentFilter share() throws Exception {
        // The default category is added because intents started with startActivity carry it, and a
        // filter without it would not match.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    @Test
    public void fullScreenMapTogglesItsTypeAndRemembersIt() throws Exception {
        // The full-screen map takes the track itself as JSON rather than an id, so this test needs
        // no sign-in or backend.
        String route = new GsonFactory().toString(new android.support.v7.TrackDetails().setTrackLocations(Arrays.asList(
                new GeoLocation().setLatitude(50.0).setLongitude(14.0), new GeoLocation().setLatitude(50.1).setLongitude(14.0))));
        Intent intent = new Intent().putExtra("extraRoute", route);
        ActivityMapView first = Robolectric.buildActivity(ActivityMapView.class, intent).setup().get();
        first.findViewById(R.id.btnMapType).performClick();
        // One click from the normal type switches to hybrid.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map(first).getMapType());
        ActivityMapView again = Robolectric.buildActivity(ActivityMapView.class, intent).setup().get();
        // A second activity built from the same intent also starts in hybrid, so the choice is
        // stored outside the first activity.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map(again).getMapType());
    }

    @Test
    public void fullScreenMapOfARouteWithNoPointsOpens() throws Exception {
        // An empty point list must still open, with the default normal map type.
        String route = new GsonFactory().toString(new android.support.v7.TrackDetails().setTrackLocations(new java.util.ArrayList<>()));
        ActivityMapView activity = Robolectric.buildActivity(ActivityMapView.class, new Intent().putExtra("extraRoute", route)).setup().get();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map(activity).getMapType());
    }

    private static GoogleMap map(ActivityMapView activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    @Test
    public void streetViewOpens() throws Exception {
        User user = signIn("street@routes.example");
        ActivityRouteDetails activity = details(route(user, "Bridge", "Cruise", 0, 6f, false, "SI", 46.05, 14.5));
        shadowOf(activity).clickMenuItem(R.id.action_streetview);
        Intent opened = started(activity);
        assertEquals(ActivityStreetView.class.getName(), opened.getComponent().getClassName());
        ActivityStreetView streetView = Robolectric.buildActivity(ActivityStreetView.class, opened).setup().get();
        // Here the street view container holds the fallback fragment instead of a street view.
        assertTrue(streetView.getSupportFragmentManager().findFragmentById(R.id.street_view_container) instanceof NoStreetViewFragment);
    }

    // Rules and error paths

    @Test
    public void aRouteKeptOnlyOnTheDeviceOpensFromTheDeviceAndIsNotSharedYet() throws Exception {
        signIn("local@routes.example");
        // The route exists only in the device database, with a non-numeric id and PENDING online
        // status, so the details screen has to read it from the device.
        DbManager.getInstance().insertTrackCreated("local-1", 1000L, 1, 300000L, 5f, 10f, null, null, null, null, null,
                4.0, 2, 1, 1200f, Arrays.asList(new GeoLocation().setLatitude(45.0).setLongitude(7.0)), "Cruise",
                "Garden path", true, null, null, null, TrackRecord.OnlineStatus.PENDING, false);
        ActivityRouteDetails activity = details("local-1");
        RecyclerView list = activity.findViewById(R.id.routeReviewsList);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        assertTrue(visibleText(list).startsWith("Garden path\n"));
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // Share answers with a toast instead of an intent while the route is not online.
        assertEquals(activity.getString(R.string.route_isnt_online_yet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filtersRefuseAnEmptyChoiceAndAFilterMatchingNothingShowsTheHint() throws Exception {
        signIn("nomatch@routes.example");
        ActivityMain activity = main(-33.9, 18.4);
        listed(activity);
        FragmentFiltersDrawer filters = (FragmentFiltersDrawer) activity.getSupportFragmentManager()
                .findFragmentById(R.id.filters_drawer);
        waitFor(() -> ((Spinner) filters.getView().findViewById(R.id.spinnerCountries)).getAdapter() != null);
        // Turning nearest off without picking a country makes apply refuse. Nothing is saved, so
        // the track type key stays absent from preferences.
        filters.getView().findViewById(R.id.switchShowNearest).performClick();
        filters.setTrackType("Freestyle");
        filters.getView().findViewById(R.id.btnApplyFilters).performClick();
        assertEquals(activity.getString(R.string.filters_country_required), ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("currTrackTypeName"));

        // Nearest back on with Freestyle still set matches no route near this fix, so the list
        // shows the no-results hint.
        filters.getView().findViewById(R.id.switchShowNearest).performClick();
        filters.getView().findViewById(R.id.btnApplyFilters).performClick();
        waitFor(() -> activity.getString(R.string.filters_no_results).equals(
                ((TextView) home(activity).getView().findViewById(R.id.empty_text)).getText().toString()));
    }

    @Test
    public void aRecreatedMainScreenKeepsOneRidingTypePickerInTheFilters() throws Exception {
        signIn("again@routes.example");
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        // Recreating the activity and then idling the main looper lets restored and newly added
        // fragments settle. The filters must then hold exactly one child, not a restored one plus
        // a second one added again.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        Fragment filters = controller.get().getSupportFragmentManager().findFragmentById(R.id.filters_drawer);
        assertEquals(1, filters.getChildFragmentManager().getFragments().size());
    }

    @Test
    public void leavingHomeWhileItsRoutesLoadOpensMyRoutes() throws Exception {
        signIn("leaver@routes.example");
        CountDownLatch held = new CountDownLatch(1); // the home load waits until home is gone
        // Queued first on the serial AsyncTask executor, this task blocks every later task on it,
        // so home's load cannot finish before the switch to My routes.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        activity.onNavigationDrawerItemSelected(DrawerSection.MY_ROUTES);
        ShadowLooper.idleMainLooper();
        // The held home load is released only after the switch, so it completes when home is
        // already gone.
        held.countDown();
        // Tabs appearing in the sliding tab strip show that My routes was built despite the late
        // home load.
        waitFor(() -> ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildCount() > 0);
        assertNull(home(activity));
    }
}
