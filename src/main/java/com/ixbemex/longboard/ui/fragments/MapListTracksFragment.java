/*
 * Shows a list of tracks as pins on a child map fragment, with a button that switches between
 * normal and hybrid map types and saves the choice in the default SharedPreferences. The tracks,
 * the last user location and the zoomToCountry flag come from the newInstance arguments, can be
 * replaced by updateTracks, and are written to saved state so onCreate can restore them after
 * recreation. When the child FragmentMap reports its map through onMapReady, the fragment applies
 * the saved map type, draws pins and positions the camera via showPinsOnMap, and sets up custom
 * info windows. Clicking an info window sends the matching track's id to the activity's
 * TrackListCallback, and markers are matched back to tracks by track name.
 */
package com.ixbemex.longboard.ui.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.TrackSimpleDetails;
import android.support.v7.TrackUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbemex.longboard.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MapListTracksFragment extends Fragment implements FragmentMap.MapReadyListener {

	/**
	 * Set in onAttach and cleared in onDetach; info window clicks do nothing while it is null.
	 */
	private TrackListFragment.TrackListCallback listener;
	private SupportMapFragment mapFragment;
	/**
	 * Null until onMapReady delivers a non-null map; the map-type button and updateTracks both
	 * check it before use.
	 */
	private GoogleMap googleMap;
	private ImageButton mapTypeButton;
	/**
	 * Markers currently drawn by this fragment; showPinsOnMap clears the list and then refills it.
	 */
	private List<Marker> markers;
	private List<TrackSimpleDetails> tracks;
	private LatLng userLocation;
	/**
	 * When true, showPinsOnMap centres the camera on the first track at zoom 7 instead of on the
	 * user at zoom 13.
	 */
	private boolean zoomToCountry;

	/**
	 * trackList is cast to Serializable, so the caller must pass a serializable List such as
	 * ArrayList, otherwise the cast throws ClassCastException.
	 */
	public static MapListTracksFragment newInstance(List<TrackSimpleDetails> trackList, LatLng userLocation, boolean zoomToCountry) {
		Log.d("FragmentMapListTracks", "newInstance called, trackList: " + trackList);
		MapListTracksFragment fragment = new MapListTracksFragment();

		Bundle args = new Bundle();
		args.putSerializable("listOfTracks", (Serializable) trackList);
		args.putParcelable("lastUserLocation", userLocation);
		args.putBoolean("zoomToCountry", zoomToCountry);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("FragmentMapListTracks", "onCreate called, savedInstanceState: " + savedInstanceState);
		super.onCreate(savedInstanceState);
		// Saved state takes precedence, as it holds what updateTracks set since the arguments.
		if(getArguments() != null && savedInstanceState == null) {
			tracks = (List<TrackSimpleDetails>) getArguments().getSerializable("listOfTracks");
			userLocation = getArguments().getParcelable("lastUserLocation");
			zoomToCountry = getArguments().getBoolean("zoomToCountry", false);
		} else if (savedInstanceState != null) {
			// we restore these when we get killed
			tracks = (List<TrackSimpleDetails>) savedInstanceState.getSerializable("listOfTracks");
			userLocation = savedInstanceState.getParcelable("lastUserLocation");
			zoomToCountry = savedInstanceState.getBoolean("zoomToCountry");
		}
		// Always starts empty on creation; only showPinsOnMap adds to it.
		markers = new ArrayList<Marker>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("FragmentMapListTracks", "onCreateView called");

		View rootView = inflater.inflate(R.layout.fragment_map_list_activities, container, false);

		mapTypeButton = (ImageButton) rootView.findViewById(R.id.btnMapType);
		mapTypeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps that come before onMapReady has supplied a map are ignored.
				if (googleMap == null) {
					return;
				}
				if (googleMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
					googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				} else {
					googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				}

				//save to prefs
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor editor = prefs.edit();

				// The stored int is read again in onMapReady, so the chosen type is applied the
				// next time a map is set up.
				editor.putInt("mapType", googleMap.getMapType());
				editor.apply();
			}
		});

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d("FragmentMapListTracks", "onSaveInstanceState, userLocation: " + userLocation);

		// Saves the current values, which updateTracks may have replaced, under the same keys as
		// newInstance, so onCreate reads either source the same way.
		outState.putSerializable("listOfTracks", (Serializable) tracks);
		outState.putParcelable("lastUserLocation", userLocation);
		outState.putBoolean("zoomToCountry", zoomToCountry);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("FragmentMapListTracks", "onActivityCreated called, saveInstanceState: " + savedInstanceState);
		super.onActivityCreated(savedInstanceState);

		FragmentManager childFragmentManager = getChildFragmentManager();
		// Looks up an existing child map by its container id so that a recreated fragment reuses
		// it rather than adding a second one.
		mapFragment = (FragmentMap) childFragmentManager.findFragmentById(R.id.map_container);
		// Check to see if we have retained the map fragment.
		if (mapFragment == null) {
			GoogleMapOptions options = new GoogleMapOptions()
					.mapType(GoogleMap.MAP_TYPE_NORMAL)
					.d(true).h(true).g(true).e(true)
					.c(false).f(true);

			// Create it and add it to the fragment manager.
			mapFragment = new FragmentMap(this);
			childFragmentManager.beginTransaction()
					.replace(R.id.map_container, mapFragment).commit();
		}
	}

	@Override
	public void onMapReady(GoogleMap map) {
		Log.d("FragmentMapListTracks", "onGoogleMapReady called, usersLocation: " + userLocation + ", mMap: " + map);

		// With a null map, only the activity's progress indicator is turned off, at the end of the
		// method.
		if(map != null) {
			googleMap = map;
			map.a(true);
			int mapType = PreferenceManager.getDefaultSharedPreferences(getActivity()).
					getInt("mapType", GoogleMap.MAP_TYPE_NORMAL);
			// Applies the saved type only when it differs from the current one; MAP_TYPE_NORMAL is
			// the default when nothing has been saved.
			if(map.getMapType() != mapType) {
				map.setMapType(mapType);
			}
			UiSettings mapSettings = map.getUiSettings();
			mapSettings.b(true);
			mapSettings.f(true);
			mapSettings.e(true);
			mapSettings.c(true);
			mapSettings.a(true);
			mapSettings.d(true);
			mapSettings.g(true);

			// Draws whatever tracks are current now, including ones that updateTracks set before
			// the map was ready.
			showPinsOnMap(map, zoomToCountry);

			float bottomPx = TrackUtils.dpToPx(getActivity().getResources().getDisplayMetrics(),
					getResources().getDimension(R.dimen.home_fragment_map_activities_bottom_padding));
			// The dimension is converted with TrackUtils.dpToPx and truncated to a whole number of
			// pixels for the bottom padding only.
			map.setPadding(0, 0, 0, (int) bottomPx);
			// set the info window adapter so we can customize the infoWindow layout
			map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

				@Override
				public View a(Marker marker) {
					return null;
				}

				@Override
				public View b(Marker marker) {
					View v = getActivity().getLayoutInflater().inflate(R.layout.item_track_map_info_window, null);
					// A track matches when its name equals marker.b(), and the first match wins.
					// With no match, the blank layout inflated above is returned.
					for (TrackSimpleDetails track : tracks) {
						if (track.getTrackName().equals(marker.b())) {
							// The layout is inflated again for the matching track, so the blank
							// view inflated above is thrown away.
							v = getActivity().getLayoutInflater().inflate(R.layout.item_track_map_info_window, null);
							int iconId = TrackUtils.getSmallMapIcon(getActivity(), track.getTrackType());
							((ImageView) v.findViewById(R.id.item_track_small_map)).setImageResource(iconId);
							// Trimmed for display only; the name match above uses the untrimmed
							// name.
							String name = track.getTrackName().trim();
							((TextView) v.findViewById(R.id.item_track_title)).setText(name);
							((ImageView) v.findViewById(R.id.item_track_duration)
									.findViewById(R.id.propertyIcon)).setImageResource(R.drawable.ic_time);
							Long duration = track.getTrackDuration();
							((TextView) v.findViewById(R.id.item_track_duration)
									.findViewById(R.id.propertyValue)).setText(TrackUtils.formatTime(duration));
							((ImageView) v.findViewById(R.id.item_track_length)
									.findViewById(R.id.propertyIcon)).setImageResource(R.drawable.ic_track);
							((TextView) v.findViewById(R.id.item_track_length)
									.findViewById(R.id.propertyValue)).setText(TrackUtils.formatDistance(track.getTrackLength()));
							((RatingBar) v.findViewById(R.id.item_track_details_rating)).setRating((float) track.getMaxSpeed());
							break;
						}
					}

					return v;

				}
			});

			map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker marker) {
					// Uses the same name match as the info window: the first matching track's id
					// is sent and the method returns, and nothing happens when no name matches or
					// no listener is attached.
					for (TrackSimpleDetails track : tracks) {
						if (track.getTrackName().equals(marker.b())) {
							if (listener != null) {
								listener.onTrackSelected(track.getTrackId());
								return;
							}
						}
					}
				}
			});
		}

		// Runs whether or not the map was null, and turns off the activity's indeterminate
		// progress indicator.
		getActivity().setProgressBarIndeterminateVisibility(false);
	}

	/**
	 * A null map makes this do nothing, as when updateTracks runs before onMapReady; in that case
	 * onMapReady later draws the stored tracks.
	 */
	private void showPinsOnMap(GoogleMap map, boolean zoomToCountry) {
		Log.d("FragmentMapListTracks", "showPinsOnMap, tracks: " + tracks + ", mMap: " + map);

		if(map != null) {
			map.c();

			// erase current list of markers because we have new tracks
			markers.clear();
			try {
				if (tracks != null && tracks.size() > 0) {
					CameraPosition cameraPosition;
					// With tracks and zoomToCountry, the camera centres on the first track at zoom
					// 7; with tracks but no zoomToCountry, it centres on userLocation at zoom 13
					// only if a location is known, otherwise the camera stays where it is.
					if(zoomToCountry) {
						LatLng location = new LatLng(tracks.get(0).getLatitude(), tracks.get(0).getLongitude());
						cameraPosition = new CameraPosition(location, 7, 0, 0);
						map.a(CameraUpdateFactory.newCameraPosition(cameraPosition));
					} else {
						if(userLocation != null && map != null) {
							cameraPosition = new CameraPosition(userLocation, 13, 0, 0);
							map.a(CameraUpdateFactory.newCameraPosition(cameraPosition));
						}
					}

					Marker marker;
					int icon;

					for (TrackSimpleDetails track : tracks) {
						icon = TrackUtils.getPinIcon(track);
						marker = map.addMarker(new MarkerOptions()
								.position(new LatLng(track.getLatitude(), track.getLongitude())).a(track.getTrackName())
								.icon(BitmapDescriptorFactory.fromResource(icon)));
						// After the loop, markers holds one marker per track, in track order.
						markers.add(marker);
					}
				} else {
					// no tracks, focus on user's current location if we have it
					if(userLocation != null) {
						CameraPosition cameraPosition = new CameraPosition(userLocation, 13, 0, 0);
						map.a(CameraUpdateFactory.newCameraPosition(cameraPosition));
					} // otherwise nothing
				}
			} catch (ClassCastException e) {
				// A ClassCastException while drawing is only logged, and any markers added before
				// it stay on the map.
				Log.e("FragmentMapListTracks", "Couldn't load tracks, exc: " + e);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (TrackListFragment.TrackListCallback) activity;
			// Turns off the activity's indeterminate progress indicator as soon as the cast
			// succeeds.
			activity.setProgressBarIndeterminateVisibility(false);
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	// called when a new list of tracks has arrived, so we need
	// to redraw the markers on the map
	public void updateTracks(List<TrackSimpleDetails> tracks, LatLng userLocation, boolean filtersApplied, boolean zoomToCountry) {
		Log.d("FragmentMapListTracks", "updateList called, tracks: " + tracks + "userLocation: " + userLocation);
		// Fields are replaced before drawing so a later onMapReady or saved state uses the new
		// values; zoomToCountry is not stored, so it affects only this call.
		this.userLocation = userLocation;
		this.tracks = tracks;

		// An empty list skips showPinsOnMap and leaves the markers untouched; the camera moves to
		// the user at zoom 13 only when both the location and the map are known. A null list goes
		// to showPinsOnMap, which then takes its no-tracks branch.
		if(tracks != null && tracks.size() == 0) {
			// The no-results toast appears only when filters were applied and the fragment is
			// attached.
			if(filtersApplied && getActivity() != null) {
				Toast.makeText(getActivity(), getString(R.string.filters_no_results), Toast.LENGTH_LONG).show();
			}
			if(userLocation != null && googleMap != null) {
				CameraPosition cameraPosition = new CameraPosition(userLocation, 13, 0, 0);
				googleMap.a(CameraUpdateFactory.newCameraPosition(cameraPosition));
			}
		} else {
			showPinsOnMap(googleMap, zoomToCountry);
		}
	}
}
