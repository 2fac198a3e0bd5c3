/*
 * Shows the fragment_no_internet_connection layout on top of BaseProgressFragment, wiring the
 * layout's content and progress views into the inherited fields. On attach it tells the host
 * activity, which must implement OnFragmentNoInternetListener, that the NO_INTERNET drawer section
 * is selected. Its options menu is the empty menu, and the action bar title is hidden unless the
 * activity reports its filters drawer open.
 */
package com.ixbemex.longboard.ui.fragments;

import android.content.Context;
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

public class NoInternetFragment extends BaseProgressFragment {

    private OnFragmentNoInternetListener listener;

    public NoInternetFragment() {
    }

    public static NoInternetFragment newInstance() {

        NoInternetFragment fragment = new NoInternetFragment();

        // An empty bundle keeps getArguments() non-null for the base class's logging and timing.
        // Because shortAnimTime is absent, any fade runs with a duration of 0.
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_no_internet_connection, container, false);

        contentView = root.findViewById(R.id.content);
        progressContainer = root.findViewById(R.id.progress);

        return root;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Sets the tag used by the inherited showProgress logs.
        logTag = "FragmentNoInternet";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The host must be an ActivityMain, or this cast throws ClassCastException.
        if (!((ActivityMain) getActivity()).isFiltersDrawerOpened()) {
            setUpActionBar();
        }

        getActivity().getMenuInflater().inflate(R.menu.empty, menu);
    }

    //region Actionbar
    public void setUpActionBar() {
        Log.d("FragmentNoInternet", "setUpActionBar called");

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);

    }

    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }


    //endregion

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast and the selection callback share one try block, so a ClassCastException
            // from either one is rethrown with the message below.
            listener = (OnFragmentNoInternetListener) context;
            listener.onSectionSelected(FragmentNavigationDrawer.DrawerSection.NO_INTERNET);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentNoInternetListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops the fragment from holding its activity after detaching.
        listener = null;
    }

    public interface OnFragmentNoInternetListener extends FragmentNavigationDrawer.DrawerSelectionListener {

    }

}
