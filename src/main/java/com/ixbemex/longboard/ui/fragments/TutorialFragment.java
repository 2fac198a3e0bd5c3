/*
 * Steps through text pages, and past the last one hides the page view and shows a sign-in
 * fragment, added under a tag to the same fragment manager. The page index is the only state: it
 * is saved across recreation and drives showPage, which adds or removes the sign-in fragment to
 * match. Next taps go to the host activity, which must implement TutorialListener and may call
 * showNext, showPrevious and setEmails back.
 */
package com.ixbemex.longboard.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbemex.longboard.R;

import java.util.ArrayList;

/**
 * The tutorial pages; the last page is the sign-in choice (OnboardingLoginFragment). The host
 * must implement TutorialCallbacks.TutorialListener.
 */
public class TutorialFragment extends Fragment {

    /**
     * String resources of the text pages. Index PAGES.length stands for the sign-in page, so page
     * runs from 0 to PAGES.length.
     */
    private static final int[] PAGES = {R.string.tutorial_page_routes, R.string.tutorial_page_record};
    /**
     * Tag by which showPage, setEmails and onDestroyView find the sign-in fragment again.
     */
    private static final String LOGIN_TAG = "FragmentOnboardingLogin";

    private int page;
    /**
     * Kept so that the sign-in fragment can be created with the emails when setEmails arrives
     * before that page is shown.
     */
    private ArrayList<String> emails;
    private TutorialCallbacks.TutorialListener listener;
    private View pageView;
    private TextView pageText;

    /**
     * screenId is the page shown first; PAGES.length (2) is the sign-in page.
     */
    public static TutorialFragment newInstance(int shortAnimTime, int screenId) {
        TutorialFragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        args.putInt("shortAnimTime", shortAnimTime);
        args.putInt("screenId", screenId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A larger screenId is capped at the sign-in page; for example, 5 becomes 2.
        page = savedInstanceState != null ? savedInstanceState.getInt("page")
                : Math.min(getArguments().getInt("screenId"), PAGES.length);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement TutorialListener.
        listener = (TutorialCallbacks.TutorialListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tutorial, container, false);
        pageView = root.findViewById(R.id.tutorial_page);
        pageText = (TextView) root.findViewById(R.id.tutorial_text);
        root.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is null between detach and the next attach, so a tap arriving then
                // is dropped.
                if (listener != null) {
                    listener.onTutorialNext();
                }
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, because showPage writes to pageView and pageText.
        showPage();
    }

    /**
     * The sign-in page lives in the activity's fragment manager (the activity finds it by its
     * tag), so it leaves with this fragment's view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Fragment login = getFragmentManager().findFragmentByTag(LOGIN_TAG);
        if (login != null) {
            // commitAllowingStateLoss is used because this can run after the activity has saved
            // its state, when a plain commit would throw IllegalStateException.
            getFragmentManager().beginTransaction().remove(login).commitAllowingStateLoss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("page", page);
    }

    public void setEmails(ArrayList<String> emails) {
        this.emails = emails;
        // May run before the fragment is attached, when getFragmentManager is null; the emails are
        // still kept for when the sign-in page is created.
        Fragment login = getFragmentManager() != null ? getFragmentManager().findFragmentByTag(LOGIN_TAG) : null;
        if (login != null) {
            ((OnboardingLoginFragment) login).setEmails(emails);
        }
    }

    public void showNext() {
        // Stops at the sign-in page, so page never exceeds PAGES.length.
        if (page < PAGES.length) {
            page++;
            showPage();
        }
    }

    public void showPrevious() {
        // Going back from the sign-in page lands on the last text page, and showPage then removes
        // the sign-in fragment.
        if (page > 0) {
            page--;
            showPage();
        }
    }

    private void showPage() {
        Fragment login = getFragmentManager().findFragmentByTag(LOGIN_TAG);
        // A text page shows itself and removes any sign-in fragment left over from stepping back.
        if (page < PAGES.length) {
            pageView.setVisibility(View.VISIBLE);
            pageText.setText(PAGES[page]);
            if (login != null) {
                getFragmentManager().beginTransaction().remove(login).commit();
            }
        } else {
            pageView.setVisibility(View.GONE);
            // Adds the fragment only when it is missing, so showing the sign-in page again, or a
            // fragment the manager has already restored, doesn't stack a second copy.
            if (login == null) {
                getFragmentManager().beginTransaction().add(R.id.tutorial_login,
                        OnboardingLoginFragment.newInstance(getArguments().getInt("shortAnimTime"), emails),
                        LOGIN_TAG).commit();
            }
        }
    }
}
