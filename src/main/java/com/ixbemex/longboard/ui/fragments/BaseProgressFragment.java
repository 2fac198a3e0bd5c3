/*
 * Swaps a fragment's content view for a progress view. On API 18 and up it cross-fades the two
 * with ViewPropertyAnimator, and below that it toggles their visibility directly. Subclasses must
 * assign contentView and progressContainer, normally in onCreateView, and must supply an arguments
 * bundle whose int "shortAnimTime" sets the fade duration in milliseconds; a missing key reads as
 * 0. showProgress acts only when the progress view is not already in the requested state, while
 * showProgressWithMessage always runs and can also set the text of the container's progressText
 * child.
 */
package com.ixbemex.longboard.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ixbemex.longboard.R;

/**
 * Common fragment for progress views.
 */
public class BaseProgressFragment extends Fragment {

    /**
     * Main view that is hidden while progress shows; it is null until a subclass assigns it, and
     * both show methods dereference it.
     */
    protected View contentView;
    protected View progressContainer;
    /**
     * Tag for the debug log calls; subclasses overwrite this default, for example in onCreate.
     */
    protected String logTag = "Unknown";


    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void showProgress(final boolean show) {
        // getArguments() must be non-null here, because this log line runs before the isAdded
        // check.
        Log.d(logTag, "showProgress called, show: " + show + ", shortAnimTime: " + getArguments().getInt("shortAnimTime"));
        // The call does nothing when the view is already in the target state, so repeated calls
        // don't restart the fades: show=true with the container VISIBLE skips, and show=false with
        // it GONE skips.
        if ((show && progressContainer.getVisibility() != View.VISIBLE)
                || (!show && progressContainer.getVisibility() != View.GONE)) {

            // The views and arguments may belong to a detached fragment, so only an added fragment
            // touches them.
            if (isAdded()) {
                // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
                // for very easy animations. If available, use these APIs to fade-in
                // the progress spinner.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    int shortAnimTime = getArguments().getInt("shortAnimTime");

                    // When showing, the content becomes GONE at once, so its fade-out is not seen;
                    // when hiding, it is made VISIBLE first so the fade back to alpha 1 is drawn.
                    contentView.setVisibility(show ? View.GONE : View.VISIBLE);
                    contentView.animate().setDuration(shortAnimTime)
                            .alpha(show ? 0 : 1)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Reasserts the final visibility after the fade. setListener
                                    // replaces any earlier listener on this view's animator, so
                                    // only the latest call's target is applied.
                                    contentView.setVisibility(show ? View.GONE : View.VISIBLE);
                                }
                            });

                    // The container is made VISIBLE before fading in, since alpha changes on a
                    // GONE view are not drawn.
                    progressContainer.setVisibility(show ? View.VISIBLE : View.GONE);
                    progressContainer.animate().setDuration(shortAnimTime)
                            .alpha(show ? 1 : 0)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    progressContainer.setVisibility(show ? View.VISIBLE : View.GONE);
                                }
                            });
                } else {
                    // The ViewPropertyAnimator APIs are not available, so simply show
                    // and hide the relevant UI components.
                    progressContainer.setVisibility(show ? View.VISIBLE : View.GONE);
                    contentView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void showProgressWithMessage(final boolean show, String text) {
        // Unlike showProgress, this method has no visibility check, so each call restarts both
        // fades even when nothing changes.
        Log.d(logTag, "showProgress called, show: " + show + ", shortAnimTime: " + getArguments().getInt("shortAnimTime"));

        if (isAdded()) {
            // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
            // for very easy animations. If available, use these APIs to fade-in
            // the progress spinner.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                int shortAnimTime = getArguments().getInt("shortAnimTime");

                contentView.setVisibility(show ? View.GONE : View.VISIBLE);
                contentView.animate().setDuration(shortAnimTime)
                        .alpha(show ? 0 : 1)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                contentView.setVisibility(show ? View.GONE : View.VISIBLE);
                            }
                        });


                // The label changes only when showing with non-empty text; null or "" keeps
                // whatever text the view already has. The container must hold a TextView with id
                // progressText.
                if(show && !TextUtils.isEmpty(text)){
                    ((TextView) progressContainer.findViewById(R.id.progressText)).setText(text);
                }

                progressContainer.setVisibility(show ? View.VISIBLE : View.GONE);
                progressContainer.animate().setDuration(shortAnimTime)
                        .alpha(show ? 1 : 0)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                progressContainer.setVisibility(show ? View.VISIBLE : View.GONE);
                            }
                        });
            } else {
                // The ViewPropertyAnimator APIs are not available, so simply show
                // and hide the relevant UI components.
                progressContainer.setVisibility(show ? View.VISIBLE : View.GONE);
                contentView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        }
    }
}
