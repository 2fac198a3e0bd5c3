package com.ixbemex.longboard.ui.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

@SuppressLint("ValidFragment")
public class FragmentMap extends SupportMapFragment {
	
	public FragmentMap() {
	}

	/**
	 * Held per instance, so no destroyed listener stays reachable. One rebuilt through the
	 * no-argument constructor reports to its parent fragment when that is a listener.
	 */
	private MapReadyListener mapReadyListener;

	public FragmentMap(MapReadyListener mapReadyListener) {
			this.mapReadyListener = mapReadyListener;
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(layoutInflater, container, savedInstanceState);
		if (mapReadyListener == null && getParentFragment() instanceof MapReadyListener)
			mapReadyListener = (MapReadyListener) getParentFragment();

		// Reported on every view creation, not only the first.
		if (mapReadyListener != null)
			mapReadyListener.onMapReady(getMap());
		return view;
	}

	public interface MapReadyListener {
		public void onMapReady(GoogleMap map);
	}

}
