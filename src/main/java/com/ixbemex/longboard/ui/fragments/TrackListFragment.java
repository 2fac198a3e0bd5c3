/*
 * Base list fragment for tracks. It reads the track list and display flags from its arguments,
 * keeps the list across state saves, and feeds it to a TrackListAdapter that is created once and
 * then refreshed in place. The host activity must implement TrackListCallback; tapped rows are
 * reported by track id, and every setRefreshing call notifies onLoadingChanged. updateList only
 * stores the list until onCreateView has set listView, which is why onActivityCreated repeats the
 * call with the stored list.
 */
package com.ixbemex.longboard.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.TrackSimpleDetails;
import android.support.v7.TrackListAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbemex.longboard.R;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.List;

/**
 * A list fragment representing a list of tracks. This fragment
 * also supports tracks selection. Activities containing this fragment MUST implement the {@link TrackListCallback}
 * interface.
 */
public abstract class TrackListFragment extends ListFragment {


    public String tag = "FragmentTrackList";

    /**
     * Set from the host activity in onAttach and cleared in onDetach; each use checks it for null.
     */
    protected TrackListCallback callback;
    protected TrackListAdapter adapter;
    /**
     * Never assigned in this class, so it may stay null; setRefreshing checks for that.
     */
    protected SwipeRefreshLayout swipeRefresh;
    protected AbsListView listView;

    /**
     * Read from the deleteOnLongClick argument in onCreate and kept in a protected field.
     */
    protected boolean allowDelete;


    private List<TrackSimpleDetails> tracks;
    private LatLng userLocation;
    private boolean showEmptyFilters;
    private boolean showUserProfilePhoto;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public TrackListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(tag, "onCreate called");
        Log.d("FragmentCreated", " trackList onCreate called, tracks: " + tracks);
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments, so a list given later to updateList
        // survives recreation.
        if (savedInstanceState != null) {
            @SuppressWarnings("unchecked") List<TrackSimpleDetails> temp =
                    (List<TrackSimpleDetails>) savedInstanceState.getSerializable("listTracks");
            tracks = temp;
        } else {
            @SuppressWarnings("unchecked") List<TrackSimpleDetails> temp =
                    (List<TrackSimpleDetails>) getArguments().getSerializable("listTracks");
            tracks = temp;
        }
        Log.d(tag, "tracks: " + tracks);

        // Only the list is restored from saved state; these flags are read from the arguments on
        // every creation, so they must be present there.
        userLocation = getArguments().getParcelable("userslocation");
        showUserProfilePhoto = getArguments().getBoolean("showUserProfilePhoto");
        allowDelete = getArguments().getBoolean("deleteOnLongClick");
        showEmptyFilters = getArguments().getBoolean("showEmptyFilters");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("listTracks", (Serializable) tracks);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.d(tag, "onActivityCreated called, tracks: " + tracks);
        if (tracks != null) {
            // The stored list is shown only once the list view exists, which onCreateView has
            // ensured by this point.
            updateList(tracks, showEmptyFilters);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(tag, "onCreateView called");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tracks_list, container, false);

        listView = (AbsListView) view.findViewById(android.R.id.list);

        // The empty view is shown whenever the adapter has no rows, and setEmptyText fills in its
        // text and image.
        listView.setEmptyView(view.findViewById(android.R.id.empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //highlight what has been selected
                view.setSelected(true);
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d(tag, "onAttach called");
        super.onAttach(activity);
        try {

            // The host activity must implement TrackListCallback, or attaching fails with a
            // ClassCastException.
            callback = (TrackListCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        Log.d(tag, "onDetach called");
        super.onDetach();
        callback = null;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);


        if (null != callback) {
            // The adapter exists once any row can be tapped, since rows only appear after
            // updateList has set it.
            callback.onTrackSelected(this.adapter.getTrack(position).getTrackId());
        }
    }

    public void setEmptyText(CharSequence emptyText, int emptyImage) {
        Log.d(tag, "setEmptyText called, emptyText: " + emptyText);
        // Does nothing unless the fragment is added. A null emptyText hides the text as INVISIBLE,
        // keeping its space, while the image is always replaced.
        if (isAdded()) {
            View emptyView = getListView().getEmptyView();
            if (emptyText != null) {
                TextView emptyTextView = (TextView) emptyView.findViewById(R.id.empty_text);
                emptyTextView.setVisibility(View.VISIBLE);
                emptyTextView.setText(emptyText);
            } else {
                TextView emptyTextView = (TextView) emptyView.findViewById(R.id.empty_text);
                emptyTextView.setVisibility(View.INVISIBLE);
            }

            ImageView emptyImageView = (ImageView) emptyView.findViewById(R.id.empty_image);
            emptyImageView.setImageResource(emptyImage);
        }
    }

    public void updateList(List<TrackSimpleDetails> list, boolean showEmptyFilters) {
        Log.d(tag, " trackList updateList called, tracks: " + list);
        // The list is stored even before the view exists, so onActivityCreated or a state save
        // picks it up.
        tracks = list;

        if (listView != null) {
            if (listView.getAdapter() == null) {
                // The adapter casts the activity to AppCompatActivity, so the host must be one.
                adapter = new TrackListAdapter((AppCompatActivity) getActivity(), list,
                        showUserProfilePhoto);
                listView.setAdapter(adapter);
            }

            //reuse what has originally been set
            else {
                adapter.setTracks(list);
                adapter.notifyDataSetChanged();
            }

            // Only a non-null list stops the refresh indicator; a null list leaves it in its
            // current state.
            if (list != null) {
                setRefreshing(false);
            }
        }
    }

    public void setRefreshing(boolean refreshing) {
        // swipeRefresh can be null here, in which case only the callback is notified.
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(refreshing);
        }

        // The callback hears about every change, both starting and stopping.
        if (callback != null) {
            callback.onLoadingChanged();
        }
    }

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface TrackListCallback {

        /**
         * Callback for when an item has been selected.
         */
        void onTrackSelected(String id);

        void onRefreshChanged(boolean isRefreshing);

        void onNoInternet();

        void onRetry();

        void onLoadingChanged();
    }
}
