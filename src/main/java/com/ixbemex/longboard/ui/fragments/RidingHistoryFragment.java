/*
 * Shows the tracks a user has ridden and reports the tapped row's track id to the host activity
 * through TrackListFragment.TrackListCallback. The list arrives through the arguments, is re-saved
 * on state save, and is pushed into the view by updateList, which onActivityCreated calls once the
 * list view exists. updateList also chooses the empty-state notice: an empty list shows the
 * empty-history picture, and a null list shows the no-connection notice and calls onNoInternet.
 * setRetainInstance keeps the fields across configuration changes.
 */
package com.ixbemex.longboard.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.TrackDrivenSimpleDetails;
import android.support.v7.RideHistoryAdapter;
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

import java.io.Serializable;
import java.util.List;

public class RidingHistoryFragment extends ListFragment {

    public static String TAG = "FragmentRidingHistoryTrackList";

    private TrackListFragment.TrackListCallback callback;
    private List<TrackDrivenSimpleDetails> tracks;
    private RideHistoryAdapter adapter;
    private AbsListView listView;


    public static RidingHistoryFragment newInstance(List<TrackDrivenSimpleDetails> tracks) {
        RidingHistoryFragment fragment = new RidingHistoryFragment();
        Bundle args = new Bundle();
        // The cast requires the list to be Serializable, such as an ArrayList, or it throws here;
        // a null list passes.
        args.putSerializable("listTracks", (Serializable) tracks);
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public RidingHistoryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate called");
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments, so a list given later to updateList
        // survives recreation.
        if (savedInstanceState != null) {
            @SuppressWarnings("unchecked") List<TrackDrivenSimpleDetails> temp =
                    (List<TrackDrivenSimpleDetails>) savedInstanceState.getSerializable("listTracks");
            tracks = temp;
        } else {
            @SuppressWarnings("unchecked") List<TrackDrivenSimpleDetails> temp =
                    (List<TrackDrivenSimpleDetails>) getArguments().getSerializable("listTracks");
            tracks = temp;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("listTracks", (Serializable) tracks);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.d(TAG, "onActivityCreated called, tracks: " + tracks);
        // A null stored list is not pushed here, so the layout's empty view stays as inflated
        // until updateList is called.
        if (tracks != null) {
            updateList(tracks);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView called");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_riding_history_tracks_list, container, false);

        listView = (AbsListView) view.findViewById(android.R.id.list);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //highlight what has been selected
                view.setSelected(true);
            }
        });


        // The empty view is shown whenever the adapter has no rows, and setEmptyText later fills
        // in its text and image.
        listView.setEmptyView(view.findViewById(android.R.id.empty));

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG, "onAttach called");
        super.onAttach(activity);
        try {
            callback = (TrackListFragment.TrackListCallback) activity;
            // Attaching also turns off the activity's indeterminate progress indicator.
            activity.setProgressBarIndeterminateVisibility(false);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach called");
        super.onDetach();
        callback = null;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        // The adapter exists once any row can be tapped, since rows only appear after updateList
        // has set it.
        if (null != callback) {
            // Notify the active callbacks interface (the activity, if the
            // fragment is attached to one) that an item has been selected.
            callback.onTrackSelected(adapter.getRide(position).getTrackId());
        }
    }

    /**
     * A null emptyText hides the text as INVISIBLE, keeping its space, while the image is always
     * replaced. It calls getListView, so it needs the view created in onCreateView.
     */
    public void setEmptyText(CharSequence emptyText, int emptyImage) {
        Log.d(TAG, "setEmptyText called, emptyText: " + emptyText);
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

    public void updateList(List<TrackDrivenSimpleDetails> list) {
        Log.d(TAG, "updateList called, tracks: " + list);
        // The list is stored even while detached, so onActivityCreated or a state save picks it up
        // later.
        tracks = list;
        if (getActivity() != null) {
            if (isAdded()) {

                //set the empty view notices
                if(list != null
                        && list.size() == 0) {
                    setEmptyText(null, R.drawable.empty_screen_riding_history);
                }else if(list == null){
                    setEmptyText(getString(R.string.empty_no_internet_connection), R.drawable.no_wifi);
                    if(callback != null){
                        callback.onNoInternet();
                    }
                }

                // The adapter is created on the first call and reused afterwards, with its rows
                // replaced and a change notification sent.
                if (listView.getAdapter() == null) {
                    adapter = new RideHistoryAdapter(getActivity(), list);
                    listView.setAdapter(adapter);

                }

                else {
                    adapter.setRides(list);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
