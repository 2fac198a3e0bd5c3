/*
 * Onboarding login screen that inflates fragment_onboarding_login, forwards its Facebook, sign-up,
 * login and previous buttons to the host activity, and fades between the form and a progress
 * spinner. The host must implement OnGooglePlusSignInCallback; onAttach stores it and onDetach
 * clears it, so button clicks rely on the fragment being attached. Arguments from newInstance
 * supply shortAnimTime for the fades and an email list that onCreate reads. After the activity is
 * created, a Google Play Services check sets googlePlusSignInAvailable, which
 * updateGooglePlusButtons only logs.
 */
package com.ixbemex.longboard.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.IOUtil;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixbemex.longboard.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;

public class OnboardingLoginFragment extends Fragment{


    /**
     * Callbacks the host activity receives for the buttons on this screen.
     */
    public interface OnGooglePlusSignInCallback {
        void onFacebookLogin();
        void onSignUpClicked();
        void onLoginClicked();
        void onPreviousClicked();
    }

    private View loginForm;
    private View loginProgress;
    private View loginFormHolder;

    /**
     * Email list taken from the arguments or from setEmails; the code here only logs it.
     */
    private ArrayList<String> emails = null;

    private OnGooglePlusSignInCallback listener;

    /**
     * Set in onActivityCreated from the Play Services check; false until then.
     */
    private boolean googlePlusSignInAvailable;

    /**
     * pShortAnimTime is the fade duration in milliseconds. pEmails may be null, in which case
     * onCreate reads back null.
     */
    public static OnboardingLoginFragment newInstance(int pShortAnimTime, ArrayList<String> pEmails) {
        Log.d("FragmentOnboardingLogin", "newInstance called, emails: " + pEmails);
        OnboardingLoginFragment fragment = new OnboardingLoginFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("shortAnimTime", pShortAnimTime);
        arguments.putStringArrayList("emails", pEmails);
        fragment.setArguments(arguments);

        return fragment;
    }

    public OnboardingLoginFragment() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on every creation, so a list given to setEmails before onCreate is replaced by the
        // one in the arguments.
        this.emails = getArguments().getStringArrayList("emails");
        Log.d("FragmentOnboardingLogin", "onCreate called, emails: " + emails);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("FragmentOnboardingLogin", "onActivityCreated called, emails: " + emails);
        super.onActivityCreated(savedInstanceState);

        // The check needs an attached activity, which onActivityCreated guarantees.
        if (supportsGooglePlayServices()) {
            googlePlusSignInAvailable = true;
        } else {
            googlePlusSignInAvailable = false;
        }

        updateGooglePlusButtons();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_onboarding_login, container, false);

        loginForm = root.findViewById(R.id.login_form);

        loginProgress = root.findViewById(R.id.login_progress);

        loginFormHolder = root.findViewById(R.id.login_form);

        // The listener is called and the spinner shown only when IOUtil.isOnline returns true for the
        // activity. Otherwise a long toast is shown.
        View btnFacebook = root.findViewById(R.id.btn_facebook_login);
        btnFacebook.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click after detaching finds no activity and is ignored; the listener would
                // also be null at that point.
                if(getActivity() != null){
                    if(IOUtil.isOnline(getActivity())){

                        // The host is notified before the form fades to the spinner; this class
                        // itself never calls showProgress(false).
                        listener.onFacebookLogin();
                        showProgress(true);

                    } else {
                        if(getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });

        View btnSignUpLongboard = root.findViewById(R.id.btnSignUpLongboard);
        btnSignUpLongboard.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // These three buttons call the listener directly, with no activity or
                    // connectivity check, so they assume the fragment is attached.
                    listener.onSignUpClicked();
            }
        });

        View btnPrevious = root.findViewById(R.id.btn_previous);
        btnPrevious.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPreviousClicked();
            }
        });

        View btnLogin = root.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onLoginClicked();
            }
        });

        return root;
    }

    public void updateGooglePlusButtons() {

        // Only logs the flag; no view here depends on it.
        Log.d("FragmentOnboardingLogin", "updateGooglePlusButtons called, googlePlusSignInAvailable: " + googlePlusSignInAvailable);
    }


    @Override
    public void onAttach(Activity activity) {
        Log.d("FragmentOnboardingLogin", "onAttach called, activity: " + activity);
        super.onAttach(activity);

        try {
            // Fails fast with a descriptive ClassCastException when the host lacks the callback
            // interface.
            listener = (OnGooglePlusSignInCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnGooglePlusSignInCallback");
        }
    }

    @Override
    public void onDetach() {
        Log.d("FragmentOnboardingLogin", "onDetach called");
        super.onDetach();
        listener = null;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void showProgress(final boolean show) {
        Log.d("FragmentOnboardingLogin", "showProgress called, shortAnimTime: " + getArguments().getInt("shortAnimTime"));
        // Same cross-fade as BaseProgressFragment.showProgress, but on loginForm and loginProgress
        // and without the current-visibility check, so every call restarts both fades.
        if(isAdded()) {
            // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
            // for very easy animations. If available, use these APIs to fade-in
            // the progress spinner.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                // Reads 0 if the arguments lack shortAnimTime, which gives an instant fade.
                int shortAnimTime = getArguments().getInt("shortAnimTime");

                loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
                loginForm.animate().setDuration(shortAnimTime)
                        .alpha(show ? 0 : 1)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
                            }
                        });

                loginProgress.setVisibility(show ? View.VISIBLE : View.GONE);
                loginProgress.animate().setDuration(shortAnimTime)
                        .alpha(show ? 1 : 0)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                loginProgress.setVisibility(show ? View.VISIBLE : View.GONE);
                            }
                        });
            } else {
                // The ViewPropertyAnimator APIs are not available, so simply show
                // and hide the relevant UI components.
                loginProgress.setVisibility(show ? View.VISIBLE : View.GONE);
                loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Determine if the device supports Google Play Services.
     *
     * @return whether the device supports Google Play Services
     */
    private boolean supportsGooglePlayServices() {
        Log.d("FragmentOnboardingLogin", "supportsGooglePlayServices called, wGooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()): " + GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()));
        // Only ConnectionResult.SUCCESS counts as supported, and any other status returns false.
        // Availability is queried twice: once for the log line above and once here.
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) == ConnectionResult.SUCCESS;
    }

    public void setEmails(ArrayList<String> pEmails) {
        // Replaces the field only; the arguments bundle keeps the old list, so a recreated
        // fragment gets that list again in onCreate.
        this.emails = pEmails;
        Log.d("FragmentOnboardingLogin", "setEmails called, emails: " + emails);
    }
}
