// Stand-in for Play services maps' SupportMapFragment: Google Play services can't run here, and
// maps 17, the only version served, is built on androidx, not on the support library this code uses.
// A support-library Fragment showing a plain view; its map (GoogleMap) is there once the view is.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        if (map == null) {
            map = new GoogleMap();
        }
        map.attach(view);
        return view;
    }

    /** The map, or null while the fragment has no view yet. */
    public GoogleMap getMap() {
        return map;
    }

    /** getMap, as the code calls it. */
    public GoogleMap b() {
        return getMap();
    }
}
