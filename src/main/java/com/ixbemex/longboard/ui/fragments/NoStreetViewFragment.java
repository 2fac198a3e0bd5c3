/*
 * Inflates the fragment_no_street_view layout without attaching it to the container, and has no
 * other state or behavior.
 */
package com.ixbemex.longboard.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbemex.longboard.R;

public class NoStreetViewFragment extends Fragment {

    public NoStreetViewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_no_street_view, container, false);

        return root;

    }
}
