/*
 * Shows the home screen's tracks in a list with pull-to-refresh. It builds on TrackListFragment,
 * which supplies listView, swipeRefresh, callback, tag and the base updateList. newInstance packs
 * the tracks, location and flags into arguments. A pull reports a refresh to the callback, and
 * updateList chooses the empty-state text and image before passing the data to the parent.
 * Pull-to-refresh is enabled only while the list is scrolled to its very top.
 */
package com.ixbemex.longboard.ui.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.TrackSimpleDetails;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.ixbemex.longboard.R;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.List;

public class TracksListFragment extends TrackListFragment {

    public static TracksListFragment newInstance(List<TrackSimpleDetails> routes, LatLng usersLocation, boolean showProfilePhotos, boolean showEmptyFilters) {
        TracksListFragment list = new TracksListFragment();

        Bundle args = new Bundle();
        // The cast needs a list type that implements Serializable, such as ArrayList. A null list
        // passes through as null.
        args.putSerializable("listTracks", (Serializable) routes);
        args.putParcelable("userslocation", usersLocation);
        args.putBoolean("showUserProfilePhoto", showProfilePhotos);
        args.putBoolean("showEmptyFilters", showEmptyFilters);

        list.setArguments(args);
        // Keeps this instance across configuration changes, like HomeFragment does.
        list.setRetainInstance(true);

        return list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home_tracks_list, container, false);
        Log.d(tag, "onCreateView called");

        swipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.swipeToRefreshContainer);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        swipeRefresh.setRefreshing(true);
                        // Asks the callback to fetch again. The spinner stays on until something
                        // calls setRefreshing(false).
                        callback.onRefreshChanged(true);
                    }
                }
        );

        listView = (AbsListView) root.findViewById(android.R.id.list);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: the first row is visible but scrolled up by 20 pixels, so its top is
                // -20 and refresh is disabled. With no rows drawn, refresh also stays disabled.
                boolean enable = false;
                if (listView != null && listView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefresh.setEnabled(enable);
            }
        });

        // The list view shows this view on its own whenever the adapter is empty. updateList sets
        // what it shows.
        listView.setEmptyView(root.findViewById(android.R.id.empty));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(tag, "onItemCLick called");
                // set selected true
                view.setSelected(true);
            }
        });

        return root;
    }

    public TracksListFragment() {
        super();
        // tag is the log tag used in the methods of this class.
        tag = "FragmentHomeTrackList";
    }

    @Override
    public void updateList(List<TrackSimpleDetails> tracks, boolean showEmptyFilters) {
        Log.d(tag, "updateList called, tracks: " + tracks);
        // An empty list gives the plain empty screen when no filters are active, and the
        // no-results hint when they are. A null list means the fetch failed, so the no-internet
        // text is shown and the callback is told.
        if (tracks != null && tracks.size() == 0) {
            // No tracks: without filters show the empty screen, otherwise the no-results hint
            if (getActivity() != null && !showEmptyFilters) {
                setEmptyText(null, R.drawable.empty_screen_home);
            } else if (getActivity() != null) {
                setEmptyText(getString(R.string.filters_no_results), R.drawable.no_filter_results);
            }
        } else {
            // getString and setEmptyText need an attached activity, so while detached only the
            // parent's updateList runs.
            if (tracks == null && getActivity() != null) {
                setEmptyText(getString(R.string.empty_no_internet_connection), R.drawable.no_wifi);
                callback.onNoInternet();
            }
        }
        super.updateList(tracks, showEmptyFilters);
    }
}
