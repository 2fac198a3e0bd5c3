/*
 * Shows the user's own tracks in a list and adds a contextual action bar for sharing or deleting
 * one track. A long press stores the pressed track's name, id and thumbnail URL in fields and
 * highlights it in the adapter. It then starts the action mode, or refreshes it if it is already
 * open. The action callback reads those fields when an item is clicked, and clears them when the
 * mode ends. Refreshing the list always closes the mode first.
 */
package com.ixbemex.longboard.ui.fragments;

import android.os.Bundle;
import android.support.v7.TrackSimpleDetails;
import android.support.v7.DeleteRouteDialog;
import android.support.v7.SmartlinkShare;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.ixbemex.longboard.R;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CreatedByMeTrackListFragment extends TrackListFragment{
	/**
	 * Non-null only while the contextual bar is open; a long press uses it to choose between
	 * starting a new mode and refreshing the open one.
	 */
	private ActionMode actionMode;
	/**
	 * Details of the long-pressed track, read by the action callback and reset to null in
	 * onDestroyActionMode.
	 */
	private String trackName, trackId, mapThumbnailUrl;

	public static CreatedByMeTrackListFragment newInstance(List<TrackSimpleDetails> tracks, LatLng usersLocation, boolean showUserProfilePhoto, boolean deleteOnLongClick){
		CreatedByMeTrackListFragment fragment = new CreatedByMeTrackListFragment();
		Bundle bundle = new Bundle();
		// The cast needs a List that is also Serializable, such as ArrayList; any other List
		// throws ClassCastException here.
		bundle.putSerializable("listTracks", (Serializable) tracks);
		bundle.putParcelable("userslocation", usersLocation);
		bundle.putBoolean("showUserProfilePhoto", showUserProfilePhoto);
		bundle.putBoolean("deleteOnLongClick", deleteOnLongClick);
		fragment.setArguments(bundle);	    

		fragment.setRetainInstance(true);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the base class already sees this value while its own
		// onCreate runs.
		tag = "FragmentCreatedbyMeTrackList";
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				TrackSimpleDetails track = adapter.getTrack(position);
				trackName = track.getTrackName();
				trackId = String.valueOf(track.getTrackId());
				mapThumbnailUrl = track.getMapThumbnailUrl();
				adapter.setSelectedTrackId(String.valueOf(track.getTrackId()));
				// With a mode already open, invalidate reruns onPrepareActionMode, which retitles
				// the bar with the newly pressed track's name.
				if(actionMode != null){
					actionMode.invalidate();
				}
				else{
					actionMode = getActivity().startActionMode(actionModeCallback);
				}

				// Returning true consumes the long press, so no ordinary item click follows it.
				return true;
			}
		});
	}

	/**
	 * Changes the list view to display the given tracks, or an empty screen when there are none
	 * 
	 * @param tracks a List of all tracks, or null when they could not be loaded
	 * @param showEmptyFilters passed on to the base list
	 */
	@Override
	public void updateList(List<TrackSimpleDetails> tracks, boolean showEmptyFilters){
		Log.d(tag, "updateList called, tracks: " + tracks);
		// Finishing the mode runs onDestroyActionMode, which clears the stored track and the
		// adapter highlight before the rows change.
		if(actionMode != null){
			actionMode.finish();
		}
		// An empty list shows the empty-routes picture with no text; a null list means loading
		// failed, so it shows the no-connection text and notifies the callback.
		if(tracks != null && tracks.size() == 0){
			if(getActivity() != null){
				setEmptyText(null, R.drawable.empty_screen_created_routes);
			}
		}
		else if(tracks == null){
			if(getActivity() != null){
				setEmptyText(getActivity().getString(R.string.empty_no_internet_connection), R.drawable.no_wifi);
				callback.onNoInternet();
			}
		}
		// Reached for every input, including null.
		super.updateList(tracks, showEmptyFilters);
	}

	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			// The inherited allowDelete flag picks between the menu with delete and the one
			// without.
			if(allowDelete){
				inflater.inflate(R.menu.menu_created_by_me, menu);
			}
			else{
				inflater.inflate(R.menu.menu_created_by_others, menu);
			}
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			mode.setTitle(trackName);
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch(item.getItemId()){
			case R.id.action_share:
				Log.d(tag, "onActionItemClicked called, share clicked");
				SmartlinkShare.shareRoute(getActivity(), trackId, trackName, "created by me");
				return true;
			case R.id.action_delete:
				if(getActivity() != null){
					// The delete dialog takes a list of ids, so the single selected id is wrapped
					// in a one-element list.
					ArrayList<String> tracks = new ArrayList<String>();
					tracks.add(trackId);
					DeleteRouteDialog deleteFragmentDialog = DeleteRouteDialog.newInstance(tracks, trackName);
					deleteFragmentDialog.show(getActivity().getSupportFragmentManager(), "dontShowAgainFABRouteDetails");
				}
				return true;
			default:
				return false;
			}
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Nulling the field makes the next long press start a fresh mode instead of
			// invalidating a finished one.
			actionMode = null;
			adapter.setSelectedTrackId(null);
			trackId = null;
			trackName = null;
			mapThumbnailUrl = null;
		}
	};
}
