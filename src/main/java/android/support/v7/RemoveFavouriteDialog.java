/*
 * Asks the user to confirm removing tracks from their favourites, then removes them one at a time
 * in a background task while a progress view replaces the dialog content. The ids and a display
 * name come from the fragment arguments read in onCreate. onCreateDialog binds the confirm button
 * to RemoveFavouriteTask and keeps the content and progress views that showProgress swaps. For
 * each id the task calls the remote service and deletes the local favourite row only after that
 * call succeeds. The host activity must implement RemoveFavouriteListener, which receives the ids
 * and the last server response, or null after a connection failure.
 */
package android.support.v7;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixbemex.longboard.R;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RemoveFavouriteDialog extends DialogFragment {
    /**
     * Ids of the favourites to remove, as numeric strings. Stays null when the fragment has no
     * arguments.
     */
    ArrayList<String> trackIds;
    /**
     * Puts the ids and name in the arguments Bundle so they survive the system recreating the
     * fragment.
     */
    public static RemoveFavouriteDialog newInstance(ArrayList<String> tracksIds, String trackName) {
        RemoveFavouriteDialog frag = new RemoveFavouriteDialog();
        Bundle args = new Bundle();
        args.putStringArrayList("argTrackIdsToDelete", tracksIds);
        args.putString("argTrackName", trackName);
        frag.setArguments(args);
        return frag;
    }

    private String trackName;
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        if(getArguments() != null) {
            trackIds = getArguments().getStringArrayList("argTrackIdsToDelete");
            trackName = getArguments().getString("argTrackName");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_are_you_sure, null);
        ((TextView)dialogView.findViewById(R.id.txtProgress)).setText(R.string.removing_route_from_favourites);
        ((TextView)dialogView.findViewById(R.id.txtDialogTitle)).setText(R.string.dialog_remove_favourite_title);
        TextView txtMessage = (TextView)dialogView.findViewById(R.id.txtDialogMessage);
        txtMessage.setText(String.format(getString(R.string.dialog_remove_favourite_route_txt), trackName));

        View btnYes = dialogView.findViewById(R.id.btnOk);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the removal. The dialog stays open until the task finishes and dismisses
                // it.
                new RemoveFavouriteTask(getActivity(), trackIds).execute();
            }
        });
        View btnNo = dialogView.findViewById(R.id.btnCancel);
        btnNo.setVisibility(View.VISIBLE);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        // Turns off back-button cancellation, so the dialog closes only through Cancel or when the
        // task completes. Touches outside it are blocked separately on the Dialog.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        progress = dialogView.findViewById(R.id.progress);
        content = dialogView.findViewById(R.id.content);

        return dialog;
    }

    public interface RemoveFavouriteListener {
        /**
         * response is the StatusResponse of the last request, or null if a request failed to
         * connect. deletedTracks is always the full requested list, even when only some tracks
         * were removed.
         */
        public void onFavouriteRemoved(List<String> deletedTracks, StatusResponse response);
    }

    RemoveFavouriteListener listener;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Throws at attach time if the host activity does not implement
            // RemoveFavouriteListener.
            listener = (RemoveFavouriteListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement CustomDialogListener");
        }
    }

    private View content;
    private View progress;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void showProgress(final boolean show) {
        Log.d("DialogRemoveFavourite", "showProgress called, show: " + show + ", shortAnimTime: " + getArguments().getInt("shortAnimTime"));
        // Returns early when progress already has the requested visibility or the fragment is
        // detached, so repeated calls do not restart the fades.
        if ((show && progress.getVisibility() == View.VISIBLE) || (!show && progress.getVisibility() == View.GONE) || !isAdded())
            return;

        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Bundle.getInt returns 0 when the key is absent, which makes the fade last zero
            // milliseconds.
            int shortAnimTime = getArguments().getInt("shortAnimTime");

            content.setVisibility(show ? View.GONE : View.VISIBLE);
            content.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    content.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            progress.setVisibility(show ? View.VISIBLE : View.GONE);
            progress.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progress.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            progress.setVisibility(show ? View.VISIBLE : View.GONE);
            content.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The result type is the server's StatusResponse, which onPostExecute passes on to the
     * listener unchanged.
     */
    class RemoveFavouriteTask extends AsyncTask<Void, Integer, StatusResponse> {
        WeakReference<Activity> activityRef;
        private ArrayList<String> trackIds;

        RemoveFavouriteTask(Activity activity, ArrayList<String> trackIds) {
            activityRef = new WeakReference<>(activity);
            this.trackIds = trackIds;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected StatusResponse doInBackground(Void... params) {

            // Overwritten on every loop pass, so only the response for the last track is returned.
            StatusResponse lResponse = null;

            // An empty id list skips the loop and returns null, the same value a connection
            // failure produces.
            for(String trackIdString : trackIds) {
                TrackClient.Builder builder = new TrackClient.Builder(AndroidHttp.newCompatibleTransport(),
                        new AndroidJsonFactory(), null)
                        .setRootUrl("https://tracks-api.example/_ah/api/")
                        .setServicePath("track/v2")
                        .setGoogleClientRequestInitializer(new GoogleClientRequestInitializer() {
                            @Override
                            public void initialize(AbstractGoogleClientRequest<?> abstractGoogleClientRequest) throws IOException {
                                abstractGoogleClientRequest.setDisableGZipContent(true);
                            }
                        });

                // Each id must be a decimal string that fits in a long. Otherwise parseLong throws
                // NumberFormatException, and only IOException is caught below.
                Long trackId = Long.parseLong(trackIdString);

                try {
                    lResponse = builder.build().deleteFavouriteRoute(UserManager.getInstance().getUser().getId(), trackId, UserManager.getInstance().getUser().getToken()).execute();
                    // The local favourite row is removed only after the server call returns
                    // without an exception.
                    DbManager.getInstance().deleteTrackFavourite(trackIdString);
                } catch (IOException e) {
                    Log.d("DialogRemoveFavourite", "Couldn't connect to appengine: " + e);
                    // Stops at the first connection failure. Tracks earlier in the list stay
                    // removed, both on the server and locally, and later ones are left alone. For
                    // example, with ids A, B and C and a failure on B, only A is removed.
                    return null;
                }
            }

            return lResponse;
        }

        @Override
        protected void onPostExecute(StatusResponse response) {
            Log.d("DialogRemoveFavourite", "onPostExecute called, response: " + response);
            // Notifies the listener and dismisses only while the fragment is still attached.
            // dismissAllowingStateLoss lets the dialog close after the host has saved its state.
            if(isAdded()) {
                listener.onFavouriteRemoved(trackIds, response);
                dismissAllowingStateLoss();
            }
        }

        @Override
        protected void onCancelled() {
            // Brings the content view back when the task is cancelled.
            showProgress(false);
        }
    }
}
