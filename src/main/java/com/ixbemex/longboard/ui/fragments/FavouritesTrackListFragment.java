/*
 * Backs a favourites track list. Long-pressing a row records that track's name, id and description
 * and highlights it in the adapter. It then opens a contextual action bar, or refreshes the one
 * already open, whose items either share the track or open a removal dialog for it. Ending the
 * action mode clears those fields and the highlight. updateList closes any open action mode before
 * refreshing and shows a favourites-specific empty message for a null or empty list.
 */
package com.ixbemex.longboard.ui.fragments;

import android.os.Bundle;
import android.support.v7.TrackSimpleDetails;
import android.support.v7.RemoveFavouriteDialog;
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

public class FavouritesTrackListFragment extends TrackListFragment {

	/**
	 * Selection state: set on long-press and reset to null in onDestroyActionMode, so it is only
	 * meaningful while the action mode is open.
	 */
	private String trackName;
	private String trackId;
	private String trackDescription;

	private ActionMode actionMode;
	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.menu_favourites, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// invalidate() re-runs this method, so a second long-press retitles the open bar with
			// the newly selected track.
			mode.setTitle(trackName);
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
				case R.id.action_share:
					Log.d(tag, "onActionItemClicked called, " + "share clicked");
					SmartlinkShare.shareRoute(getActivity(), trackId, trackName, "favourites");
					return true;
				case R.id.action_delete:
					if (getActivity() != null) {
						// The dialog takes a list of ids, so the single selected id is wrapped in
						// a one-element list.
						ArrayList<String> selectedTracks = new ArrayList<>();
						selectedTracks.add(trackId);
						RemoveFavouriteDialog.newInstance(selectedTracks, trackName)
								.show(getActivity().getSupportFragmentManager(), "dontShowAgainFABRouteDetails");
					}
					return true;
			}
			// Unrecognised items return false so they are not reported as handled.
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Nulling actionMode makes the next long-press start a fresh mode rather than
			// invalidate a finished one.
			actionMode = null;
			adapter.setSelectedTrackId(null);
			trackId = null;
			trackName = null;
			trackDescription = null;
		}
	};

	public FavouritesTrackListFragment() {
		super();
		tag = "FragmentFavouritesTrackList";
	}

	public static FavouritesTrackListFragment newInstance(List<TrackSimpleDetails> tracks, LatLng usersLocation, boolean showProfilePhoto, boolean showEmptyFilters) {
		FavouritesTrackListFragment fragment = new FavouritesTrackListFragment();
		Bundle args = new Bundle();
		// The cast requires the caller's List implementation to be Serializable, for example an
		// ArrayList; otherwise it throws ClassCastException.
		args.putSerializable("listTracks", (Serializable) tracks);
		args.putParcelable("userslocation", usersLocation);
		args.putBoolean("showUserProfilePhoto", showProfilePhoto);
		args.putBoolean("showEmptyFilters", showEmptyFilters);
		fragment.setArguments(args);
		// A retained instance survives activity re-creation, so its fields persist across
		// configuration changes.
		fragment.setRetainInstance(true);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				TrackSimpleDetails trackSimpleDetails = adapter.getTrack(position);
				trackName = trackSimpleDetails.getTrackName();
				trackId = String.valueOf(trackSimpleDetails.getTrackId());
				trackDescription = trackSimpleDetails.getFeaturedLocationDescription();
				adapter.setSelectedTrackId(String.valueOf(trackSimpleDetails.getTrackId()));
				// start the CAB using the actionMode.Callback defined above
				if (actionMode != null) {
					actionMode.invalidate();
				} else {
					actionMode = getActivity().startActionMode(actionModeCallback);
				}
				// Returning true consumes the long click.
				return true;
			}
		});
	}

	@Override
	public void onResume() {
		// if we have already a list of tracks
		if (listView != null) {
			if (callback != null) {
				callback.onLoadingChanged();
			}
		}
		super.onResume();
	}

	@Override
	public void updateList(List<TrackSimpleDetails> listTracks, boolean showEmptyFilters) {
		Log.d(tag, "updateList called, tracks: " + listTracks);
		// finish the action mode
		if (actionMode != null) {
			// finish() triggers onDestroyActionMode, which clears the selection before the rows
			// are replaced.
			actionMode.finish();
		}
		// isAdded and the activity check guard getString, which needs an attached fragment.
		if ((listTracks == null || listTracks.size() == 0) && getActivity() != null && isAdded()) {
			setEmptyText(getString(R.string.no_favorites_message),
					R.drawable.no_favorites);
		}
		super.updateList(listTracks, showEmptyFilters);
	}
}
