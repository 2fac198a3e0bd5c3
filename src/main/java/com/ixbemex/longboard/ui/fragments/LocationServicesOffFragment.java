/*
 * Shows a screen asking the user to turn on location services. Its settings button forwards to the
 * host activity's openLocationSettings, and the choose-country button is hidden. onAttach checks
 * that the host implements LocationServicesOffListener, and onDetach clears that reference. The
 * fragment replaces the options menu with the empty menu resource.
 */
package com.ixbemex.longboard.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbemex.longboard.ActivityMain;
import com.ixbemex.longboard.R;

public class LocationServicesOffFragment extends BaseProgressFragment {

    private LocationServicesOffListener listener;


    public static LocationServicesOffFragment newInstance() {
        LocationServicesOffFragment fragment = new LocationServicesOffFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu would not run for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The title is hidden only while the filters drawer is closed. The empty menu is inflated
        // in either case.
        if (!((ActivityMain) getActivity()).isFiltersDrawerOpened()) {
            setUpActionBar();
        }

        getActivity().getMenuInflater().inflate(R.menu.empty, menu);
    }

    public void setUpActionBar() {
        Log.d("FragmentLocServicesOff", "setUpActionBar called");
        getHostActionBar().setDisplayShowTitleEnabled(false);
    }

    private ActionBar getHostActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("FragmentLocServicesOff","onCreateView called");

        View v = inflater.inflate(R.layout.fragment_location_services_off, container, false);
        contentView = v.findViewById(R.id.content);
        progressContainer = v.findViewById(R.id.progress);

        (v.findViewById(R.id.btn_open_location_setting)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is set in onAttach and cleared in onDetach, so it is
                        // present while the fragment is attached.
                        listener.openLocationSettings();
                    }
                }
        );

        (v.findViewById(R.id.btn_choose_country)).setVisibility(View.GONE);


        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement LocationServicesOffListener, or attaching fails
            // with a ClassCastException.
            listener = (LocationServicesOffListener) activity;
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

    public interface LocationServicesOffListener {

        public void openLocationSettings();
    }

}
