/*
 * Hosts the home screen, which shows tracks in a child fragment as either a list or a map, and
 * fills it with tracks fetched from a remote track service by a background task. newInstance
 * passes the starting location and country as arguments. onActivityCreated settles the country
 * code, and onUsersLocationRetrieved stores the location and starts a fetch through refresh.
 * RetrieveTracksTask reads the saved filter preferences, builds a request by coordinates or by
 * country, sets each track's distance from the user and hands the result to the selected child.
 * The task writes the shared fields tracks, showEmptyFilters and countryFilterApplied, which
 * selectNavigationItem passes on to any child it creates later.
 */
package com.ixbemex.longboard.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.TrackClient;
import android.support.v7.TrackSearchResponse;
import android.support.v7.TrackSimpleDetails;
import android.support.v7.RideConverter;
import android.support.v7.UnitConstants;
import android.support.v7.UserManager;
import android.support.v7.User;
import android.support.v7.UnauthorizedDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbemex.longboard.ActivityMain;
import com.ixbemex.longboard.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Fills the contentView and progressContainer fields of BaseProgressFragment so that its
 * showProgress can switch between the content and the spinner.
 */
public class HomeFragment extends BaseProgressFragment {

    private HomeFragmentListener listener;
    /**
     * Stays -1 until selectNavigationItem runs. Position 0 means the list and any other position
     * means the map, but onPostExecute updates a child only for 0 or 1.
     */
    private int selectedPosition = -1;
    /**
     * Stays null until a fetch completes. A fetch that gets a response with no tracks leaves an
     * empty list here instead.
     */
    private List<TrackSimpleDetails> tracks;
    private LatLng usersLocation;
    /**
     * Holds the country from the arguments, saved state or preferences. The first non-null value
     * is kept, and the request falls back to it when no filter country is saved.
     */
    private String countryCode;
    /**
     * Set to true by a fetch that sends a saved filter country, track type, difficulty or top
     * speed. No code in this class sets it back to false.
     */
    private boolean showEmptyFilters;
    /**
     * Set on every fetch. It is true only when the request used the country saved as a user
     * filter, not the fallback country.
     */
    private boolean countryFilterApplied;
    private TextView progressText;  // Fetching Routes.. <progress label>

    /**
     * Packs the values into the argument bundle that onActivityCreated reads when there is no
     * saved state.
     */
    public static BaseProgressFragment newInstance(LatLng userslocation, boolean noUserLocation, String country) {
        BaseProgressFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putParcelable("argUserLocation", userslocation);
        args.putBoolean("argNoUserLocation", noUserLocation);
        args.putString("argCountry", country);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("FragmentHome", "onCreate called");
        super.onCreate(savedInstanceState);

        // for logging
        logTag = "FragmentHome";

        // Keeps this instance across configuration changes, so fields such as tracks and
        // countryCode survive a rotation even though the bundle does not carry all of them.
        setRetainInstance(true);

        if (savedInstanceState != null) {
            tracks = (List<TrackSimpleDetails>) savedInstanceState.getSerializable("tracks");
            usersLocation = savedInstanceState.getParcelable("usersLocation");
            countryCode = savedInstanceState.getString("countryCode");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("FragmentHome", "onSaveInstanceState");
        // Saved under the same key the arguments use, so the else branch of onActivityCreated
        // reads it back with that key.
        outState.putParcelable("argUserLocation", usersLocation);
        outState.putString("countryCode", countryCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("FragmentHome", "onCreateView called");
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        contentView = v.findViewById(R.id.content_container);
        progressContainer = v.findViewById(R.id.progress);
        progressText = (TextView) v.findViewById(R.id.txtProgress);

        // The spinner stays up until a fetch reaches showProgress(false) in onPostExecute.
        showProgress(true);

        // Restore the selected item that onPause saved to SharedPreferences
        int position = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("selected_navigation_item", 0);
        // Creates the child right away, so on a first start it gets the tracks field while that is
        // still null.
        selectNavigationItem(position);

        return v;
    }

    @Override
    public void onPause() {
        Log.d("FragmentHome", "onPause called");
        super.onPause();

        // Save current Item Selection to restore it in onCreateView
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .edit().putInt("selected_navigation_item", selectedPosition).apply();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("FragmentHome", "onResume called");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("FragmentHome", "onActivityCreated, tracks: " + tracks);

        // Without this call, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);

        // get the location from the argument bundle first
        String userCountryCode = null;

        // The arguments hold the values newInstance was given. A fragment re-created with saved
        // state reads the location and country saved last instead, which may have changed since.
        if (getArguments() != null && savedInstanceState == null) {
            usersLocation = getArguments().getParcelable("argUserLocation");
            userCountryCode = getArguments().getString("argCountry");
        } else {
            if (savedInstanceState != null) {
                usersLocation = savedInstanceState.getParcelable("argUserLocation");
                userCountryCode = savedInstanceState.getString("countryCode");
            }
        }

        // If no country was passed, fall back to the country saved in the preferences
        if (userCountryCode == null) {
            userCountryCode = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("currCountryCode", null);
        }

        // onCountryRetrieved ignores the value if countryCode is already set, so a retained
        // instance keeps its first country.
        if (userCountryCode != null) {
            onCountryRetrieved(userCountryCode);
        }
        Log.d("FragmentHome", "countryCode: " + userCountryCode + ", userslocation: " + usersLocation);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d("FragmentHome", "onCreateOptionsMenu called");


        ActivityMain activityMain = (ActivityMain) getActivity();

        // While any drawer is open, the fragment adds no menu items and leaves the action bar
        // untouched.
        if (activityMain != null && !activityMain.isAnyDrawerOpened()) {
            setUpActionBar();
            getActivity().getMenuInflater().inflate(R.menu.fragment_home, menu);
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    public void setUpActionBar() {
        Log.d("FragmentHome", "setUpActionBar called");
        getHostActionBar().setDisplayShowTitleEnabled(false);
    }

    private ActionBar getHostActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Handles navigation of selected Section (i.e. the position is the actual item position inside the dropdown)
     */
    public void selectNavigationItem(int position) {

        Log.d("FragmentHome", "onActionBarItemSelected called, position: " + position + ", usersLocation: " + usersLocation);
        // replace() removes any earlier child from content_frame. The tag is the class's simple
        // name, which onPostExecute and onCancelled use to find the child again.
        if (position == 0) {
            TracksListFragment list = TracksListFragment.newInstance(tracks, usersLocation, true, showEmptyFilters);
            getChildFragmentManager().beginTransaction().replace(R.id.content_frame, list, TracksListFragment.class.getSimpleName()).commit();
        } else {
            MapListTracksFragment map = MapListTracksFragment.newInstance(tracks, usersLocation, countryFilterApplied);
            getChildFragmentManager().beginTransaction().replace(R.id.content_frame, map, MapListTracksFragment.class.getSimpleName()).commit();
        }
        // Set after the commit, so onPause saves this position and onPostExecute uses it to choose
        // which child to update.
        selectedPosition = position;
    }

    @Override
    public void onAttach(Context context) {
        Log.d("FragmentHome", "onAttach called");
        super.onAttach(context);
        try {
            // The host activity must implement HomeFragmentListener. It is told on each attach
            // that the HOME section is showing.
            listener = (HomeFragmentListener) context;
            listener.onSectionSelected(FragmentNavigationDrawer.DrawerSection.HOME);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Called when the user's location is loaded.
     * Reloads all tracks according to the user/chosen location
     *
     * @param userslocation location of the user where he is located
     */
    public void onUsersLocationRetrieved(LatLng userslocation) {
        Log.d("FragmentHome", "onUsersLocationRetrieved called, userslocation: " + userslocation);
        this.usersLocation = userslocation;

        // Passing true makes the task show the spinner and the "fetching" label before it runs.
        refresh(true);
    }

    public void onCountryRetrieved(String userCountryCode) {
        Log.d("FragmentHome", "onUserCountryRetrieved called, countryCode: " + userCountryCode);
        // A null argument while countryCode is null leaves the field null, so a later call can
        // still set it.
        if (countryCode == null) { // the value was not yet retrieved
            countryCode = userCountryCode;
        }
    }

    private void loadTracks(LatLng location, boolean isProgressShown) {
        // Creates a new task on every call, because an AsyncTask instance can be executed only
        // once.
        RetrieveTracksTask retrieveTracksTask = new RetrieveTracksTask(isProgressShown);
        retrieveTracksTask.execute();
    }

    public void refresh(boolean isProgressShown) {
        Log.d("FragmentHome", "refreshHome called, showProgressBar");
        loadTracks(usersLocation, isProgressShown);
    }


    public interface HomeFragmentListener extends FragmentNavigationDrawer.DrawerSelectionListener {

        /**
         * Called after a fetch that had neither coordinates nor a country to search with.
         */
        void onLocationServicesOff();

    }


    /**
     * The three flags are written in doInBackground and read in onPostExecute. onPostExecute
     * checks locationUnavailable before unauthorized.
     */
    public class RetrieveTracksTask extends AsyncTask<Void, Void, List<TrackSimpleDetails>> {

            private boolean unauthorized;
            private boolean showProgress;
            private boolean locationUnavailable;

            RetrieveTracksTask(boolean isProgressShown) {
                this.showProgress = isProgressShown;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (showProgress) {

                    showProgress(true);

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    // Read with the same defaults doInBackground uses, so the label matches the
                    // request that will be built.
                    boolean showOnlyNearest = preferences.getBoolean("showOnlyNearest", true);
                    String filteredCountryCode = preferences.getString("currCountryCode", null);

                    String progressLabel = getString(R.string.fetching_nearby);
                    String[] countries = Locale.getISOCountries();
                    // Turns the saved ISO code into its display name. Example: with "FR" saved,
                    // the label becomes the country's name in the device language. An unknown code
                    // or no code leaves the nearby string in place.
                    for (int i = 0; i < countries.length; i++) {
                        String isoCountry = countries[i];
                        if (isoCountry.equals(filteredCountryCode)) {
                            Locale locale = new Locale("", isoCountry);
                            progressLabel = locale.getDisplayCountry();
                            break;
                        }
                    }

                    // Example: with showOnlyNearest false and "FR" saved, the text is
                    // fetching_routes wrapping fetching_from_country wrapping the country name. In
                    // nearest mode with a known location, the saved country is ignored and the
                    // nearby text is used.
                    if(!showOnlyNearest || usersLocation == null) {
                        progressLabel = getString(R.string.fetching_from_country, progressLabel);
                    } else {
                        progressLabel = getString(R.string.fetching_nearby);
                    }
                    progressText.setText(getString(R.string.fetching_routes, progressLabel));

                }
            }

            @Override
            protected List<TrackSimpleDetails> doInBackground(Void... params) {
                Log.d("FragmentHome", "RetrieveTracksTask doInBackground");
                List<TrackSimpleDetails> tracks = null;
                // The null argument means the builder gets no HTTP request initializer. The
                // request initializer set below turns off GZip for each request.
                TrackClient.Builder builder = new TrackClient.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(),null);
                builder = builder.setRootUrl("https://tracks-api.example/_ah/api/").setServicePath("track/v2")
                        .setGoogleClientRequestInitializer(new GoogleClientRequestInitializer() {
                            @Override
                            public void initialize(final AbstractGoogleClientRequest<?> abstractGoogleClientRequest) throws IOException {
                                abstractGoogleClientRequest.setDisableGZipContent(true);
                            }
                        });


                // get the current user; if the profile is incomplete, the request is treated as unauthorized
                try {
                    User currUser = UserManager.getInstance().getUser();
                    Activity activity = getActivity();
                    // If only the activity is missing, neither branch sets a flag. null is
                    // returned and onPostExecute stops at isAdded.
                    if (activity != null && currUser != null && !TextUtils.isEmpty(currUser.getId()) && !TextUtils.isEmpty(currUser.getToken())) {

                        // get the latest used filter
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                        String filteredCountryCode = preferences.getString("currCountryCode", null);
                        // A value of -1 means no track type filter. A top speed of 0 means no
                        // speed filter.
                        long typeId = preferences.getLong("currTrackTypeId", -1);
                        String trackType = preferences.getString("currTrackTypeName", null);
                        int difficulty = preferences.getInt("currDifficulty", -1);
                        // Stored as an int and widened to a float for the unit conversion below.
                        float topSpeed = preferences.getInt("currTopSpeed", 0);
                        boolean showExplorable = preferences.getBoolean("showExplorable", true);
                        boolean showOnlyNearest = preferences.getBoolean("showOnlyNearest", true);

                        Log.d("FragmentHome", "countryCode: " + countryCode + ", filteredCountryCode: " + filteredCountryCode + ", " +
                                "usersLocation: " + usersLocation + "," +
                                "trackTypeName: " + trackType + ", trackTypeId: " + typeId + ", " +
                                "showExplorable: " + showExplorable + ", showOnlyNearest: " + showOnlyNearest);

                        // only the track type id is saved: resolve its name
                        if (trackType == null && typeId != -1) {
                            // Only the type id was saved, so RideConverter supplies the name the
                            // request needs.
                            trackType = RideConverter.getInstance().getRideTypeName(typeId);
                        }

                        TrackClient.GetFilteredTracksRequest getTracksRequest = null;
                        // In nearest mode with a known location, only coordinates are sent.
                        // Otherwise the saved filter country comes first, then the fallback
                        // countryCode, and if neither exists no country is sent.
                        if(showOnlyNearest && usersLocation != null) {
                            countryFilterApplied = false;
                            getTracksRequest = builder.build().getFilteredTracks(UserManager.getInstance().getUser().getToken(), UserManager.getInstance().getUser().getId())
                                    .setLongitude(usersLocation.longitude).setLatitude(usersLocation.latitude);
                        } else {
                            // create the request to get the filtered Routes
                            getTracksRequest = builder.build().getFilteredTracks(UserManager.getInstance().getUser().getToken(), UserManager.getInstance().getUser().getId());
                            if (!TextUtils.isEmpty(filteredCountryCode)) {
                                getTracksRequest.setCountryCode(filteredCountryCode);
                                // Only the country saved as a user filter counts as an active
                                // filter. The fallback country at the next branch does not.
                                showEmptyFilters = true;
                                countryFilterApplied = true;
                            } else if (!TextUtils.isEmpty(countryCode)) {
                                getTracksRequest.setCountryCode(countryCode);
                                countryFilterApplied = false;
                            } else {
                                countryFilterApplied = false;
                            }
                        }

                        Log.d("FragmentHome", "lastUsedCountryCode: " + getTracksRequest.getCountryCode());
                        // save the last used country Code
                        preferences.edit().putString("lastUsedCountryCode", getTracksRequest.getCountryCode()).apply();

                        if (trackType != null) {
                            showEmptyFilters = true;
                            getTracksRequest.setTrackTypeName(trackType);
                        }
                        if (difficulty != -1) {
                            showEmptyFilters = true;
                            getTracksRequest.setDifficulty(difficulty);
                        }

                        // Any unit other than kmPerHour is treated as miles per hour. Example: 36
                        // km/h becomes 10 m/s, and 22 mph becomes about 9.83 m/s.
                        if (topSpeed != 0) {
                            float speed;
                            // convert the top speed to meters per second:
                            // - km/h: divide by 3.6
                            // - miles / h: divide by 2.23694
                            if (UnitConstants.Units.speedUnit.equals(UnitConstants.Units.kmPerHour)) {
                                speed = topSpeed / 3.6f;
                            } else {
                                speed = topSpeed / 2.23694f;
                            }
                            getTracksRequest.setTopSpeed(speed);
                            showEmptyFilters = true;
                        }

                        getTracksRequest.setIncludeExplorable(showExplorable);
                        if (showOnlyNearest && usersLocation != null) {
                            // In nearest mode with a location no country is sent, so only the
                            // coordinates select tracks. The stored lastUsedCountryCode was
                            // written before this reset.
                            getTracksRequest.setCountryCode((String) null);
                        }

                        Log.d("FragmentHome", "getting Routes for countryCode: " + getTracksRequest.getCountryCode() +
                                ", latitude: " + getTracksRequest.getLatitude() + ", longitude: " + getTracksRequest.getLongitude());

                        // neither a country nor a location to search with
                        TrackSearchResponse response = null;
                        // If the request has no country and no coordinate, it is not sent. In that
                        // case onPostExecute sends the user to the location-services-off path.
                        if (getTracksRequest.getCountryCode() != null || getTracksRequest.getLatitude() != null || getTracksRequest.getLongitude() != null) {
                            response = getTracksRequest.execute();
                        } else {
                            locationUnavailable = true;
                        }

                        if (response != null) {
                            Log.d("FragmentHome", "response.getTracks(): " + response.getTracks());
                            if (response.getTracks() != null) {
                                tracks = RideConverter.convertRoutes(response.getTracks());

                                // Double.MAX_VALUE marks a missing location. With no location,
                                // every track gets Double.MAX_VALUE as its distance.
                                double usersLat = usersLocation != null ? usersLocation.latitude : Double.MAX_VALUE;
                                double usersLng = usersLocation != null ? usersLocation.longitude : Double.MAX_VALUE;
                                for(TrackSimpleDetails track : tracks) {
                                    if(usersLat != Double.MAX_VALUE && usersLng != Double.MAX_VALUE) {
                                        // distanceBetween puts the distance in meters into
                                        // results[0]. Any later slots it fills hold bearings,
                                        // which are not used here.
                                        float[] results = new float[10];
                                        Location.distanceBetween(usersLat, usersLng, track.getLatitude(), track.getLongitude(), results);
                                        track.setDistanceFromUsersLocation(results[0]);
                                    } else
                                        track.setDistanceFromUsersLocation(Double.MAX_VALUE);
                                }
                            } else {
                                // An empty list, not null, so the list shows its empty or
                                // no-results state instead of the no-internet state.
                                tracks = new ArrayList<>();
                            }
                        }
                    } else {
                        if (currUser == null || TextUtils.isEmpty(currUser.getId()) || TextUtils.isEmpty(currUser.getToken())) {
                            unauthorized = true;
                        }
                    }

                } catch (IOException e) {
                    Log.d("FragmentHome", "Couldn't connect to appengine: " + e);
                    // A 401 is recognised only by finding "401" in the exception message. Other IO
                    // errors leave tracks null, which the list treats as no internet.
                    if (e != null && e.getMessage() != null && e.getMessage().contains("401")) {
                        unauthorized = true;
                    }
                }

                return tracks;
            }

            @Override
            protected void onPostExecute(List<TrackSimpleDetails> tracks) {
                Log.d("FragmentHome", "onPostExecute called, date: " + new Date()
                        + ", response: " + tracks);
                // A fragment removed while the task ran has no screen to show the result on.
                if (!isAdded()) {
                    return;
                }

                // A missing location takes priority over an unauthorized user. Only the remaining
                // case stores the tracks and hides the spinner.
                if (locationUnavailable) {

                    if (listener != null) {
                        listener.onLocationServicesOff();
                    }

                } else {

                    if (unauthorized) {
                        UnauthorizedDialog unauthorizedDialogFragment = new UnauthorizedDialog();
                        unauthorizedDialogFragment.show(getFragmentManager(), "UnauthorizedDialogFragment");
                    } else {
                        // Stored on the fragment so that a child created later by
                        // selectNavigationItem starts with these tracks.
                        HomeFragment.this.tracks = tracks;

                        showProgress(false);

                        // Only the child matching the current position is updated. The child is
                        // found by the tag given in selectNavigationItem.
                        if (selectedPosition == 0) {

                            TracksListFragment list = (TracksListFragment) getChildFragmentManager().findFragmentByTag(TracksListFragment.class.getSimpleName());

                            if(list != null) {
                                list.updateList(HomeFragment.this.tracks, showEmptyFilters);
                            }
                        } else if (selectedPosition == 1) {

                            MapListTracksFragment map = (MapListTracksFragment) getChildFragmentManager().findFragmentByTag(MapListTracksFragment.class.getSimpleName());
                            if (map != null) {
                                map.updateTracks(HomeFragment.this.tracks, usersLocation, showEmptyFilters, countryFilterApplied);
                            }
                        }
                    }
                }
            }

            @Override
            protected void onCancelled() {

                // Stops the list's pull-to-refresh spinner, because onPostExecute does not run for
                // a cancelled task.
                TracksListFragment list = (TracksListFragment) getChildFragmentManager().findFragmentByTag(TracksListFragment.class.getSimpleName());
                if(list != null) {
                    list.setRefreshing(false);
                }
            }
        }

}
