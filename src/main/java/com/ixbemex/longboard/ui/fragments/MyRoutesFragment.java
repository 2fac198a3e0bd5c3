/*
 * Shows a user's route history in a tabbed pager: driven tracks, created tracks and, for the
 * signed-in user's own history, favourite tracks. Loading runs in two stages. RoutesLoadTask
 * fetches created and driven tracks from the remote track service in the background, copies any
 * not yet stored into the local database when the history is the user's own, and hands the
 * response to the hosting activity through MyRoutesListener. The fragment's own
 * onMyRoutesRetrieved, which takes the same arguments, rebuilds the lists on a second background
 * task, computes distances from usersLocation and sorts them, then creates the pager adapter or
 * pushes the lists into page fragments found by their pager tags. The list fields and historyType
 * are shared by both tasks, the adapter and the removal methods.
 */
package com.ixbemex.longboard.ui.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.TrackClient;
import android.support.v7.GeoLocation;
import android.support.v7.StatusResponse;
import android.support.v7.UserTracksResponse;
import android.support.v7.TrackStatistics;
import android.support.v7.TrackSummary;
import android.support.v7.TrackDrivenSimpleDetails;
import android.support.v7.TrackSimpleDetails;
import android.support.v7.RideConverter;
import android.support.v7.UserManager;
import android.support.v7.DbManager;
import android.support.v7.TrackRecord;
import android.support.v7.DrivenTrack;
import android.support.v7.FirstTimeDialog;
import android.support.v7.UnauthorizedDialog;
import android.support.v7.mw;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixbemex.longboard.AppManager;
import com.ixbemex.longboard.R;
import com.ixbemex.longboard.ui.custom.SlidingTabLayout;
import com.google.android.gms.maps.model.LatLng;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * historyType is set only when arguments are present, so the fragment should be built through
 * newInstance; the switches on historyType in the adapter and both tasks need it to be non-null.
 */
public class MyRoutesFragment extends BaseProgressFragment {

    /**
     * MY_RIDE_HISTORY when the shown user is the signed-in user, RIDE_HISTORY for anyone else; it
     * decides the page count and titles, whether server data is copied into the local database,
     * and whether the lists are read from that database or from the server response.
     */
    public enum RideHistoryType {
        MY_RIDE_HISTORY,
        RIDE_HISTORY;
    }

    private static final String TAG = "FragmentMyRoutes";
    private static final String ARG_USER_ID = "argUserId";
    private static final String ARG_USERS_LOCATION = "argUsersLocation";
    private static final String ARG_OPEN_CREATED_BY_ME = "argOpenCreatedByMe";
    /**
     * This key carries the messageRouteCreatedId integer passed to newInstance, not a boolean.
     */
    private static final String ARG_SHOW_DIALOG = "argShowDialog";

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    /**
     * Set only when the attached activity implements MyRoutesListener; the tasks do not use this
     * field and cast the activity themselves.
     */
    private MyRoutesListener listener;
    /**
     * A null value, or a coordinate equal to Double.MAX_VALUE, is treated everywhere below as an
     * unknown location.
     */
    private LatLng usersLocation;
    private String userId;
    /**
     * Replaced wholesale by the preparation task in onMyRoutesRetrieved and shrunk in place by
     * removeCreatedTracks.
     */
    private List<TrackSimpleDetails> createdTracks;
    private List<TrackDrivenSimpleDetails> drivenTracks;
    /**
     * Filled only for the user's own history, by the preparation task or sortTracksByDistance; for
     * another user it stays null, which the preparation task checks before using it.
     */
    private List<TrackSimpleDetails> favouriteTracks;
    /**
     * Kept in step with the selected page by the listener set in onCreateView.
     */
    private int currentPage;
    private RideHistoryType historyType;
    private boolean openCreatedByMe;
    /**
     * -1 when no message should be shown; 0 leads to the first-time creation dialog and 1 to the
     * saved toast, once the created tab is opened.
     */
    private int messageRouteCreatedId;
    private double bestDuration = Double.MAX_VALUE;
    private double bestDistance = Double.MAX_VALUE;

    /**
     * Packs the arguments into a Bundle so they survive the fragment being recreated; onCreate
     * reads them back with the same keys.
     */
    public static MyRoutesFragment newInstance(String userId, LatLng usersLocation, boolean openCreatedByMe,
                                               int messageRouteCreatedId) {
        MyRoutesFragment fragment = new MyRoutesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER_ID, userId);
        args.putParcelable(ARG_USERS_LOCATION, usersLocation);
        args.putBoolean(ARG_OPEN_CREATED_BY_ME, openCreatedByMe);
        args.putInt(ARG_SHOW_DIALOG, messageRouteCreatedId);
        fragment.setArguments(args);
        return fragment;
    }

    public MyRoutesFragment() {
        // Required empty public constructor
    }

    /**
     * The hosting activity must implement this, because RoutesLoadTask casts the activity to it
     * without a check and would throw a ClassCastException otherwise.
     */
    public interface MyRoutesListener extends FragmentNavigationDrawer.DrawerSelectionListener {
        void showLoading(boolean show);
        /**
         * Receives a null response when the call failed, with unauthorized true only when the
         * failure message mentioned 401.
         */
        void onMyRoutesRetrieved(UserTracksResponse tracksResponse, boolean unauthorized, boolean showCreatedByMe,
                                 int messageRouteCreatedId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getString(ARG_USER_ID);
            usersLocation = getArguments().getParcelable(ARG_USERS_LOCATION);
            // Defaults to -1, meaning no message, when the key is absent.
            messageRouteCreatedId = getArguments().getInt(ARG_SHOW_DIALOG, -1);
            openCreatedByMe = getArguments().getBoolean(ARG_OPEN_CREATED_BY_ME);
            // Comparing with the signed-in user's id selects the history type that every later
            // switch depends on.
            if (userId.equals(UserManager.getInstance().getUser().getId())) {
                historyType = RideHistoryType.MY_RIDE_HISTORY;
            } else {
                historyType = RideHistoryType.RIDE_HISTORY;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated called, openCreatedByMe: " + openCreatedByMe + ", messageRouteCreatedId: " +
            messageRouteCreatedId + ", userslocation: " + usersLocation);
        super.onActivityCreated(savedInstanceState);
        // The first load passes the argument flags on, so a fragment opened right after creating a
        // route can jump to the created tab and show its message.
        new RoutesLoadTask((AppCompatActivity) getActivity(), openCreatedByMe, messageRouteCreatedId).execute();
    }

    /**
     * Stores the user's location and loads the routes again.
     */
    public void onUsersLocationRetrieved(LatLng location) {
        Log.d(TAG, "onUsersLocationRetrieved called, userslocation: " + location);
        usersLocation = location;
        // Passing false and -1 reloads without forcing the created tab and without repeating the
        // creation message.
        new RoutesLoadTask((AppCompatActivity) getActivity(), false, -1).execute();
    }

    /**
     * Non-static inner class, so doInBackground reads the fragment's userId, usersLocation and
     * historyType directly.
     */
    class RoutesLoadTask extends AsyncTask<Void, Void, UserTracksResponse> {

        /**
         * A weak reference lets the activity be collected if it is destroyed while the request is
         * still running; every callback checks for null before using it.
         */
        WeakReference<AppCompatActivity> activityRef;
        /**
         * Written on the background thread and read in onPostExecute; AsyncTask makes values set
         * in doInBackground visible to onPostExecute.
         */
        private boolean unauthorized;
        private boolean showCreatedByMe;
        private int messageRouteCreatedId;

        public RoutesLoadTask(AppCompatActivity activity, boolean showCreatedByMe, int messageRouteCreated) {
            this.activityRef = new WeakReference<AppCompatActivity>(activity);
            this.showCreatedByMe = showCreatedByMe;
            this.messageRouteCreatedId = messageRouteCreated;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppCompatActivity activity = activityRef.get();
            // Turns the loading indicator on through the activity, not the fragment's own progress
            // view.
            if (activity != null) {
                ((MyRoutesListener) activity).showLoading(true);
            }
        }

        @Override
        protected UserTracksResponse doInBackground(Void... params) {

            // The client is aimed at the track service root and its versioned service path.
            TrackClient.Builder builder =
                    new TrackClient.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), null)
                            .setRootUrl("https://routes.example/_ah/api/")
                            .setServicePath("track/v2");

            // Every request built by this client is sent with GZip content disabled.
            builder.setGoogleClientRequestInitializer(new GoogleClientRequestInitializer() {
                @Override
                public void initialize(AbstractGoogleClientRequest<?> request) throws IOException {
                    request.setDisableGZipContent(true);
                }
            });
            UserTracksResponse response = null;
            if (activityRef != null) {
                try {
                    // One authenticated call returns both the tracks created and the tracks driven
                    // by userId, using the signed-in user's token.
                    response = builder.build().trackCreatedAndDriven(
                            userId, UserManager.getInstance().getUser().getToken()
                    ).execute();

                    if (response != null) {
                        List<TrackSummary> createdTracks = response.getTracksCreatedByUser();
                        if (createdTracks != null) {
                            for (TrackSummary createdTrack : createdTracks) {
                                // Each created summary gets a distance in metres from the user to
                                // the track's start; unknown location yields Double.MAX_VALUE
                                // instead.
                                if (usersLocation != null && usersLocation.latitude != Double.MAX_VALUE
                                        && usersLocation.longitude != Double.MAX_VALUE) {
                                    // distanceBetween writes the distance into element 0 and, when
                                    // the array is long enough, the initial and final bearings
                                    // into elements 1 and 2; only element 0 is read.
                                    float[] distanceFromUser = new float[10];
                                    GeoLocation originLocation = createdTrack.getTrackStartLocation();
                                    Double originLatitude = originLocation.getLatitude();
                                    Double originLongitude = originLocation.getLongitude();
                                    Log.d(TAG, "userslocation.latitude: " + usersLocation.latitude + ", userslocation.longitude: " +
                                            usersLocation.longitude);
                                    Location.distanceBetween(usersLocation.latitude, usersLocation.longitude, originLatitude, originLongitude, distanceFromUser);
                                    createdTrack.setDistanceFromUsersLocation(Double.valueOf(distanceFromUser[0]));
                                } else {
                                    createdTrack.setDistanceFromUsersLocation(Double.valueOf(Double.MAX_VALUE));
                                }
                            }
                        }
                        // Only the user's own history is mirrored into the local database; another
                        // user's tracks are used straight from the response later.
                        switch(historyType) {
                            case MY_RIDE_HISTORY:
                                List<TrackStatistics> drivenTracks = response.getTracksDrivenByUser();
                                // Both stored lists are read once before the loops, so each check
                                // compares against this snapshot of the database.
                                List<TrackRecord> storedCreatedTracks = DbManager.getInstance().getTracksCreated();
                                List<DrivenTrack> storedDrivenTracks = DbManager.getInstance().getTracksDriven();
                                if (drivenTracks != null) {
                                    for (TrackStatistics driven : drivenTracks) {
                                        boolean alreadyStoredOffline = false;
                                        // The leading empty string makes both following +
                                        // operations string concatenation rather than numeric
                                        // addition; track id 42 and timestamp 1000 give the key
                                        // "421000".
                                        String id = "" + driven.getTrackId() + driven.getTimestamp();
                                        Log.v(TAG, "localTrackDrivenId: " + id);
                                        //For driven tracks we must check the combined key track id + timestamp in order to check
                                        //whether we should insert it due to the fact that a
                                        //driven track may be driven several times under the same track id
                                        for (DrivenTrack drivenTrack : storedDrivenTracks) {
                                            Log.v(TAG, "checking if equals: " + drivenTrack.getId());
                                            if (id.equals(drivenTrack.getId())) {
                                                alreadyStoredOffline = true;
                                                break;
                                            }
                                        }
                                        Log.v(TAG, "alreadyStoredOffline: " + alreadyStoredOffline);
                                        if (!alreadyStoredOffline) {
                                            // Stored under the signed-in user's id and marked
                                            // ONLINE, as it came from the server.
                                            DbManager.getInstance().insertTrackDriven(UserManager.getInstance().getUser().getId(), String.valueOf(driven.getTrackId()),
                                                    driven.getTimestamp(), driven.getAverageSpeed().floatValue(), driven.getMaxSpeed().floatValue(), driven.getAvgDuration(),
                                                    driven.getTrackLength(), driven.getAvgMaxSpeed(), driven.getAvgAverageSpeed(),
                                                    driven.getAvgDuration(), driven.getDifficulty(), driven.getTrackType(), driven.getTrackName(), driven.getMapThumbnailUrl(),
                                                    driven.getTrackStartLocation().getLatitude(), driven.getTrackStartLocation().getLongitude(), null, null, null,
                                                    TrackRecord.OnlineStatus.ONLINE);
                                        }
                                    }
                                }
                                //Insert all tracks created statistics retrieved from the server into the local device DB
                                if (createdTracks != null) {
                                    for (TrackSummary createdTrack : createdTracks) {
                                        boolean alreadyStoredOffline = false;
                                        Log.v(TAG, "trackSimpleDetails.id: " + createdTrack.getTrackId());
                                        //Created track Id is an unique key that can be directly used to identify created tracks already stored locally
                                        for (TrackRecord trackCreated : storedCreatedTracks) {
                                            // Stored ids are strings, so the server's numeric id
                                            // is converted with String.valueOf before comparing;
                                            // id 42 matches a stored "42".
                                            if (trackCreated.getTrackId().equals(String.valueOf(createdTrack.getTrackId()))) {
                                                alreadyStoredOffline = true;
                                                break;
                                            }
                                        }
                                        Log.v(TAG, "alreadyStoredOffline: " + alreadyStoredOffline);
                                        if (!alreadyStoredOffline) {
                                            // The insert takes a list of locations, so the single
                                            // start point is wrapped in a one-element list.
                                            List<GeoLocation> originLocation = new ArrayList<>();
                                            originLocation.add(createdTrack.getTrackStartLocation());
                                            DbManager.getInstance().insertTrackCreated(String.valueOf(createdTrack.getTrackId()), createdTrack.getTimestamp(), createdTrack.getDifficulty(),
                                                    createdTrack.getTrackDuration(), -1, -1, createdTrack.getFeaturedLocationDescription(), createdTrack.getCity(),
                                                    createdTrack.getStreet(), null, null, -1, -1, -1, createdTrack.getTrackLength().floatValue(), originLocation,
                                                    createdTrack.getTrackType(), createdTrack.getTrackName(), true, null, createdTrack.getMapThumbnailUrl(),
                                                    null, TrackRecord.OnlineStatus.ONLINE, createdTrack.getShouldBeExplored());
                                        }
                                    }
                                }
                                break;
                            // Nothing is written locally for another user's history.
                            case RIDE_HISTORY:
                                Log.d(TAG, "normal ride history");
                                break;
                        }
                    }
                } catch (IOException e) {
                    // On any I/O failure response stays null, and the activity still receives
                    // onMyRoutesRetrieved with that null.
                    Log.d(TAG, "Couldn't connect to appengine: " + e);
                    // Only a message containing "401" marks the result unauthorized; a message
                    // such as "401 Unauthorized" sets the flag, while a timeout leaves it false.
                    if (e != null && e.getMessage() != null && e.getMessage().contains("401")) {
                        unauthorized = true;
                    }
                }
            }
            // Null when the call threw; otherwise the response, whose created summaries now carry
            // distances.
            return response;
        }

        @Override
        protected void onPostExecute(UserTracksResponse response) {
            Log.d(TAG, "onPostExecute called, response: " + response);
            AppCompatActivity activity = activityRef.get();
            // Hands everything to the activity along with this task's own flags, so a later load
            // with different flags cannot overwrite them.
            if (activity != null) {
                ((MyRoutesListener) activity).onMyRoutesRetrieved(response, unauthorized, showCreatedByMe,
                        messageRouteCreatedId);
            }
        }

        @Override
        protected void onCancelled () {
            AppCompatActivity activity = activityRef.get();
            if (activity != null) {
                ((MyRoutesListener) activity).showLoading(false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView called");
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_my_routes, container, false);
        // contentView and progressContainer are fields of the base class, assigned here so its
        // showProgress has views to switch between.
        contentView = root.findViewById(R.id.content_container);
        progressContainer = root.findViewById(R.id.progress);
        viewPager = (ViewPager) root.findViewById(R.id.pager);
        tabLayout = (SlidingTabLayout) root.findViewById(R.id.sliding_tabs);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(android.R.color.white));
        // Keeps currentPage in step with the user's page changes; the other two callbacks are not
        // needed.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }
            @Override public void onPageScrolled(int arg0, float arg1, int arg2) { }
            @Override public void onPageScrollStateChanged(int arg0) { }});
        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG, "onAttach called");
        super.onAttach(activity);
        try {
            // An activity that doesn't implement MyRoutesListener is left without a listener here
            // and the drawer is not told about the section.
            if (activity instanceof MyRoutesListener){
                listener = (MyRoutesListener) activity;
                // Marks My Routes as the selected drawer section each time the fragment attaches.
                listener.onSectionSelected(FragmentNavigationDrawer.DrawerSection.MY_ROUTES);
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Reloads with the caller's flags; for example true and 1 selects the created tab and shows
     * the saved toast once the lists are ready.
     */
    public void refreshMyRoutes(boolean forceOpenCreatedByMe, int messageRouteCreated) {
        Log.d(TAG, "refreshMyRoutes called, forceOpenCreatedByMe: " + forceOpenCreatedByMe + ", messageRouteCreated: " + messageRouteCreated);
        new RoutesLoadTask((AppCompatActivity) getActivity(), forceOpenCreatedByMe, messageRouteCreated).execute();
    }

    /**
     * FragmentPagerAdapter tags each page fragment as "android:switcher:<pager id>:<position>",
     * and this class finds pages 0, 1 and 2 by exactly that tag to update them in place.
     */
    public class RoutesPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

        public RoutesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Position 1 falls to the default branch in both histories; position 2 is reached only for
         * the own history, since another user's history has two pages. The created page gets true
         * as its last flag only for the own history.
         */
        @Override
        public Fragment getItem(int position) {
            Log.d(TAG, "getItem called, position: " + position);
            switch (historyType) {
                case MY_RIDE_HISTORY:
                    switch (position) {
                        case 0:
                            // The tracks already driven by this user
                            return RidingHistoryFragment.newInstance(drivenTracks);
                        default:
                            // The tracks created by this user
                            return CreatedByMeTrackListFragment.newInstance(createdTracks, usersLocation, false,
                                    true);
                        case 2:
                            // The tracks this user marked as favourite
                            return FavouritesTrackListFragment.newInstance(favouriteTracks, usersLocation, false,
                                    false);
                    }
                case RIDE_HISTORY:
                    switch (position) {
                        case 0:
                            // The tracks already driven by this user
                            return RidingHistoryFragment.newInstance(drivenTracks);
                        default:
                            // The tracks created by this user
                            return CreatedByMeTrackListFragment.newInstance(createdTracks, usersLocation, false,
                                    false);
                        case 2:
                            // The tracks this user marked as favourite
                            return FavouritesTrackListFragment.newInstance(favouriteTracks, usersLocation, false,
                                    false);
                    }
            }
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager each existing page is gone whenever its data set is
            // reported changed, so pages are rebuilt instead of reused.
            return POSITION_NONE;
        }

        /**
         * The own history has 3 pages (driven, created and favourite tracks),
         * another user's history has 2 (driven and created tracks).
         */
        @Override
        public int getCount() {

            switch (historyType) {
                case MY_RIDE_HISTORY:
                    return 3;
                case RIDE_HISTORY:
                    return 2;
            }
            return 3;
        }

        /**
         * The empty body skips the base class, so any saved pager state is ignored when the pager
         * is restored.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Titles are upper-cased in the device's default locale; another user's created tab uses
         * its own string, and positions outside the page count give null.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            switch (historyType) {
                case MY_RIDE_HISTORY:
                    switch (position) {
                        case 0:
                            return getString(R.string.tab_driven_tracks).toUpperCase(l);
                        case 1:
                            return getString(R.string.tab_created_tracks).toUpperCase(l);
                        case 2:
                            return getString(R.string.tab_favorites_tracks).toUpperCase(l);
                    }
                    break;
                case RIDE_HISTORY:
                    switch (position) {
                        case 0:
                            return getString(R.string.tab_driven_tracks).toUpperCase(l);
                        case 1:
                            return getString(R.string.tab_created_tracks_other).toUpperCase(l);
                    }
                    break;
            }
            return null;
        }
    }

    /**
     * Reloads favourites from the local database, replacing the current list, sets each distance
     * and orders them nearest first, then pushes the result into the favourites page if that page
     * has been created.
     */
    public void sortTracksByDistance() {
        List<TrackRecord> trackRecordList = DbManager.getInstance().getTracksFavourited();
        favouriteTracks = RideConverter.convertSimpleTracks(trackRecordList);
        // Without a location both coordinates become Double.MAX_VALUE, so every favourite gets the
        // same distance and the stable Collections.sort keeps database order.
        double usersLatitude = usersLocation != null ? usersLocation.latitude : Double.MAX_VALUE;
        double usersLongitude = usersLocation != null ? usersLocation.longitude : Double.MAX_VALUE;
        for (TrackSimpleDetails track : favouriteTracks) {
            if (usersLatitude != Double.MAX_VALUE && usersLongitude != Double.MAX_VALUE) {
                float[] distanceFromUser = new float[10];
                Location.distanceBetween(usersLatitude, usersLongitude, track.getLatitude(), track.getLongitude(), distanceFromUser);
                track.setDistanceFromUsersLocation(distanceFromUser[0]);
            } else {
                track.setDistanceFromUsersLocation(Double.MAX_VALUE);
            }
        }
        Collections.sort(favouriteTracks, new Comparator<TrackSimpleDetails>() {
            @Override
            public int compare(TrackSimpleDetails lhs, TrackSimpleDetails rhs) {
                // Ascending by boxed distance: a track 300 m away comes before one 1200 m away,
                // and tracks with unknown distance go last.
                return lhs.getDistanceFromUsersLocation().compareTo(
                        rhs.getDistanceFromUsersLocation());
            }
        });
        // Position 2 in the pager tag is the favourites page; it is null if the pager has not
        // created that page yet.
        FavouritesTrackListFragment fragment = (FavouritesTrackListFragment) getChildFragmentManager().
                findFragmentByTag("android:switcher:" + R.id.pager + ":" + 2);
        if (fragment != null) {
            fragment.updateList(favouriteTracks, false);
        }
    }

    public void removeCreatedTracks(List<String> trackIds, boolean deleted) {
        // Nothing is removed unless deleted is true.
        if (deleted) {
            // The page is looked up before the list changes, and updated afterwards only if the
            // pager has created it.
            CreatedByMeTrackListFragment fragment = (CreatedByMeTrackListFragment) getChildFragmentManager().
                    findFragmentByTag("android:switcher:" + R.id.pager + ":" + 1);
            // Removing through the iterator is required, because removing from the list inside a
            // for-each loop would throw ConcurrentModificationException.
            Iterator<TrackSimpleDetails> iterator = createdTracks.iterator();
            while (iterator.hasNext()) {
                TrackSimpleDetails trackSelected = iterator.next();
                // Ids are compared as strings, so trackIds ["42", "7"] removes the tracks whose
                // numeric ids are 42 and 7 and leaves the rest in order.
                if (trackIds.contains(String.valueOf(trackSelected.getTrackId()))) {
                    iterator.remove();
                    Log.d(TAG, "removing track with id: " + trackSelected.getTrackId());
                }
            }
            if (fragment != null) {
                fragment.updateList(createdTracks, false);
            }
        }
    }

    public void removeFavouriteTracks(List<String> trackIds, StatusResponse response) {
        // Only a non-null response is checked; the status it carries is not examined before tracks
        // are removed.
        if (response != null) {
            FavouritesTrackListFragment fragment = (FavouritesTrackListFragment) getChildFragmentManager().
                    findFragmentByTag("android:switcher:" + R.id.pager + ":" + 2);
            // Same iterator pattern as removeCreatedTracks, so matching favourites are removed
            // without a ConcurrentModificationException.
            Iterator<TrackSimpleDetails> iterator = favouriteTracks.iterator();
            while (iterator.hasNext()) {
                TrackSimpleDetails trackSelected = iterator.next();
                if (trackIds.contains(String.valueOf(trackSelected.getTrackId()))) {
                    iterator.remove();
                    Log.d(TAG, "removing track from favourites with id: " + trackSelected.getTrackId());
                }
            }
            if (fragment != null) {
                fragment.updateList(favouriteTracks, false);
            }
            mw trackEvent = new mw("Route Favourites").a("favourited", "false");
            AppManager.getInstance().register(trackEvent);
        }
    }

    /**
     * Second stage of loading: rebuilds all lists on a background thread, then updates or creates
     * the pager on the main thread.
     */
    public void onMyRoutesRetrieved(final UserTracksResponse tracksResponse, final boolean unauthorized, final boolean showCreatedByMe,
                                    final int messageRouteCreatedId) {
        Log.d(TAG, "myRoutesRetrieved called, usersLocations: " + usersLocation + ", showCreatedByMe: " + showCreatedByMe +
            ", messageRouteCreatedId: " + messageRouteCreatedId);
        // An unauthorized result shows the dialog and stops the progress view without touching the
        // lists or the pager.
        if (unauthorized) {
            UnauthorizedDialog newFragment = new UnauthorizedDialog();
            newFragment.show(getFragmentManager(), "UnauthorizedDialogFragment");
            showProgress(false);
        } else {
            // Assigns the fragment's list fields on a background thread; onPostExecute reads them
            // afterwards on the main thread.
            AsyncTask<Void, Void, Void> routesPreparationTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    switch (historyType) {
                        case MY_RIDE_HISTORY:
                            // The own history reads from the local database, which the first stage
                            // has just filled, so stored and freshly fetched tracks both appear,
                            // even when the server call failed.
                            createdTracks = RideConverter.convertCreatedTracks(DbManager.getInstance().getTracksCreated());
                            drivenTracks = RideConverter.convertDetails(DbManager.getInstance().getTracksDriven());
                            break;
                        case RIDE_HISTORY:
                            // For another user's history the lists come from the response, not the
                            // local store. Without one (the call failed) the lists stay as they were.
                            if (tracksResponse == null) {
                                return null;
                            }
                            createdTracks = RideConverter.convertRoutes(tracksResponse.getTracksCreatedByUser());
                            drivenTracks = RideConverter.convertTrackDetails(tracksResponse.getTracksDrivenByUser());
                            break;
                    }
                    // Same unknown-location rule as elsewhere: a null location makes both values
                    // Double.MAX_VALUE.
                    double usersLatitude = usersLocation != null ? usersLocation.latitude : Double.MAX_VALUE;
                    double usersLongitude = usersLocation != null ? usersLocation.longitude : Double.MAX_VALUE;
                    // Each created track keeps its distance, although the order set below comes
                    // from timestamps, not distance.
                    for (TrackSimpleDetails track : createdTracks) {
                        if (usersLatitude != Double.MAX_VALUE && usersLongitude != Double.MAX_VALUE) {
                            float[] distanceFromUser = new float[10];
                            Location.distanceBetween(usersLatitude, usersLongitude, track.getLatitude(), track.getLongitude(), distanceFromUser);
                            track.setDistanceFromUsersLocation(distanceFromUser[0]);
                        } else {
                            track.setDistanceFromUsersLocation(Double.MAX_VALUE);
                        }
                    }
                    // Sorted descending on getTimestamp(), since rhs is compared with lhs.
                    Collections.sort(createdTracks, new Comparator<TrackSimpleDetails>() {
                        @Override
                        public int compare(TrackSimpleDetails lhs, TrackSimpleDetails rhs) {
                            return rhs.getTimestamp().compareTo(
                                    lhs.getTimestamp());
                        }
                    });
                    // Driven tracks are ordered newest first too: timestamps 200 and 100 place the
                    // 200 ride first.
                    Collections.sort(drivenTracks, new Comparator<TrackDrivenSimpleDetails>() {
                        @Override
                        public int compare(TrackDrivenSimpleDetails lhs, TrackDrivenSimpleDetails rhs) {
                            return rhs.getTimestamp().compareTo(
                                    lhs.getTimestamp());
                        }
                    });
                    // Favourites are reloaded only for the own history; for another user
                    // favouriteTracks keeps its earlier value, null unless set before.
                    switch (historyType) {
                        case MY_RIDE_HISTORY:
                            favouriteTracks = RideConverter.convertSimpleTracks(DbManager.getInstance().getTracksFavourited());
                            break;
                    }
                    if (favouriteTracks != null) {
                        for (TrackSimpleDetails track : favouriteTracks) {
                            if (usersLatitude != Double.MAX_VALUE && usersLongitude != Double.MAX_VALUE) {
                                float[] distanceFromUser = new float[10];
                                Location.distanceBetween(usersLatitude, usersLongitude, track.getLatitude(), track.getLongitude(), distanceFromUser);
                                track.setDistanceFromUsersLocation(distanceFromUser[0]);
                            } else {
                                track.setDistanceFromUsersLocation(Double.MAX_VALUE);
                            }
                        }
                        // Unlike sortTracksByDistance, this orders favourites by timestamp rather
                        // than by distance.
                        Collections.sort(favouriteTracks, new Comparator<TrackSimpleDetails>() {
                            @Override
                            public int compare(TrackSimpleDetails track1, TrackSimpleDetails track2) {
                                // Newest first, as the lists above; every stored favourite has a timestamp.
                                return track2.getTimestamp().compareTo(track1.getTimestamp());
                            }
                        });
                    }
                    return null;
                }
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // Progress is hidden even when the fragment is no longer added, so the loading
                    // state does not stay on.
                    showProgress(false);

                    Log.d(TAG, "isAdded: " + isAdded());
                    // The views and child fragment manager are used only while the fragment is
                    // attached, since it may have been detached while the task ran.
                    if (isAdded()) {
                        // A null adapter means the first load: the adapter is created with the
                        // lists just built and the tab strip is bound to the pager.
                        if (viewPager.getAdapter() == null) {
                            Log.d(TAG, "adapter is null");
                            viewPager.setAdapter(new RoutesPagerAdapter(getChildFragmentManager()));
                            tabLayout.setViewPager(viewPager);
                            if (showCreatedByMe) {
                                viewPager.setCurrentItem(1);
                                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                // Clears the same preference key that FirstTimeDialog is given
                                // below when the created tab is opened.
                                preferences.edit().putBoolean("firstTimeCreatingMap", false).apply();
                            } else {
                                viewPager.setCurrentItem(0);
                            }
                        } else {
                            Log.d(TAG, "adapter is not null");
                            //The pages already exist, so their lists are updated
                            RidingHistoryFragment ridingHistoryFragment = (RidingHistoryFragment) getChildFragmentManager().
                                    findFragmentByTag("android:switcher:" + R.id.pager + ":" + 0);
                            // Each page is updated only if the pager has created it; without
                            // showCreatedByMe the driven tab is selected.
                            if (ridingHistoryFragment != null) {
                                ridingHistoryFragment.updateList(drivenTracks);
                                if (!showCreatedByMe) {
                                    viewPager.setCurrentItem(0);
                                }
                            }
                            CreatedByMeTrackListFragment createdFragment = (CreatedByMeTrackListFragment) getChildFragmentManager().
                                    findFragmentByTag("android:switcher:" + R.id.pager + ":" + 1);
                            if (createdFragment != null) {
                                createdFragment.updateList(createdTracks, false);
                                if (showCreatedByMe) {
                                    viewPager.setCurrentItem(1);
                                }
                            }
                            // Selecting tab 1 is also tied to the favourites page, so the created
                            // tab is chosen when either the created or the favourites page is
                            // found.
                            FavouritesTrackListFragment favouritesFragment = (FavouritesTrackListFragment) getChildFragmentManager().
                                    findFragmentByTag("android:switcher:" + R.id.pager + ":" + 2);
                            if (favouritesFragment != null) {
                                favouritesFragment.updateList(favouriteTracks, false);
                                if (showCreatedByMe) {
                                    viewPager.setCurrentItem(1);
                                }
                            }
                        }
                        Log.d(TAG, "showCreatedByMe: " + showCreatedByMe + ", messageRouteCreatedIdTest: " + messageRouteCreatedId);
                        // Messages need both the created tab and an id other than -1; 0 shows the
                        // first-time dialog, 1 the saved toast, and any other value shows nothing.
                        if (showCreatedByMe && messageRouteCreatedId != -1) {
                            switch (messageRouteCreatedId) {
                                case 0:
                                    FirstTimeDialog newFragment = FirstTimeDialog.newInstance(
                                            getString(R.string.first_time_creation_msg),
                                            getString(R.string.first_time_creation_title),
                                            "firstTimeCreatingMap", false,
                                            R.layout.new_route_created_dialog);
                                    Log.d(TAG, "showing dialog, getActivity: " + getActivity() + ", ");
                                    // Showing the dialog needs an attached activity and fragment
                                    // manager, so it is skipped if the fragment was detached.
                                    if (getActivity() != null && isAdded()) {
                                        newFragment.show(getFragmentManager(), "firstTimeCreatingMap");
                                    }
                                    break;
                                case 1:
                                    Log.d(TAG, "showing toast");
                                    if (getActivity() != null) {
                                        Toast.makeText(getActivity(), R.string.route_saved_successfully, Toast.LENGTH_LONG).
                                                show();
                                    }
                                    break;
                            }
                        }
                    }
                }
            };
            routesPreparationTask.execute();
        }
    }
}
