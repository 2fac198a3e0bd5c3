/*
 * Asks the user to confirm deleting one or more tracks, then deletes them in a background task
 * while a progress view replaces the dialog content. The track ids and display name arrive through
 * the fragment arguments and are read in onCreate. onCreateDialog wires the confirm button to
 * DeleteRouteTask and keeps references to the content and progress views that showProgress swaps.
 * The task removes the tracks from the local database, asks the remote track service to delete
 * them, and schedules a later deletion when no response arrives. The host activity must implement
 * DeleteRouteListener, which receives the ids and the local result before the dialog dismisses
 * itself.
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
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DeleteRouteDialog extends DialogFragment {
    /**
     * Ids of the tracks to delete. Stays null when the fragment has no arguments, because onCreate
     * fills it only from them.
     */
    ArrayList<String> trackIds;
    /**
     * Puts the ids and name in the arguments Bundle rather than in fields, so they are still there
     * when the system recreates the fragment.
     */
    public static DeleteRouteDialog newInstance(ArrayList<String> tracksIds, String trackName) {
        DeleteRouteDialog frag = new DeleteRouteDialog();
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
        ((TextView)dialogView.findViewById(R.id.txtProgress)).setText(R.string.deleting_route);
        ((TextView)dialogView.findViewById(R.id.txtDialogTitle)).setText(R.string.dialog_delete_route_title);
        TextView txtMessage = (TextView)dialogView.findViewById(R.id.txtDialogMessage);
        // Fills the confirmation text with the track name that onCreate read from the arguments.
        txtMessage.setText(String.format(getString(R.string.dialog_delete_route_txt), trackName));

        View btnYes = dialogView.findViewById(R.id.btnOk);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the deletion. The dialog stays open until the task's onPostExecute
                // dismisses it.
                new DeleteRouteTask(getActivity(), trackIds).execute();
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
        // Turns off cancellation at the fragment level, so the back button does not close the
        // dialog. Touches outside it are blocked separately on the Dialog just below.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Kept for showProgress, which swaps these two views. They stay null until onCreateDialog
        // has run.
        progress = dialogView.findViewById(R.id.progress);
        content = dialogView.findViewById(R.id.content);

        return dialog;
    }

    /**
     * Receives the ids handed to the task and the result of the local database deletion. success
     * does not tell whether the server deleted the tracks.
     */
    public interface DeleteRouteListener {
        public void onTracksDeleted(List<String> deletedTracks, boolean success);
    }

    DeleteRouteListener listener;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Throws if the host activity does not implement DeleteRouteListener, so a missing
            // interface fails at attach time instead of at the first callback.
            listener = (DeleteRouteListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement CustomDialogListener");
        }
    }

    private View content;
    private View progress;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void showProgress(final boolean show) {
        Log.d("DialogDeleteRoute", "showProgress called, show: " + show + ", shortAnimTime: " + getArguments().getInt("shortAnimTime"));
        // Returns early when progress already has the requested visibility or the fragment is no
        // longer attached, so repeated calls do not restart the animations.
        if ((show && progress.getVisibility() == View.VISIBLE) || (!show && progress.getVisibility() == View.GONE) || !isAdded())
            return;

        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Bundle.getInt returns 0 when the key is absent, which makes both fades last zero
            // milliseconds.
            int shortAnimTime = getArguments().getInt("shortAnimTime");

            content.setVisibility(show ? View.GONE : View.VISIBLE);
            content.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Applies the final visibility again once the fade has finished.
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
     * Inner class, so it calls showProgress, isAdded and listener on the enclosing fragment. The
     * activity is held only weakly and is used only for scheduling a retry.
     */
    class DeleteRouteTask extends AsyncTask<Void, Integer, Boolean> {
        WeakReference<Activity> activityRef;
        private ArrayList<String> trackIds;

        DeleteRouteTask(Activity activity, ArrayList<String> trackIds) {
            activityRef = new WeakReference<>(activity);
            this.trackIds = trackIds;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The local deletion runs first, and its result is what the task returns, whatever the
            // server call below does.
            boolean lDeletedLocal = DbManager.getInstance().deleteTracksCreated(trackIds);
            // Builds a new client on every run. The initializer turns off gzip for each request it
            // sends.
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

            DeleteRowsResponse response = null;
            try {
                // Sends the user id, the token and the whole id list in one request. An
                // IOException leaves response null.
                response = builder.build().deleteRoutes(UserManager.getInstance().getUser().getId(), UserManager.getInstance().getUser().getToken(), trackIds).execute();
            } catch (IOException e) {
                Log.d("DialogDeleteRoute", "Couldn't connect to appengine: " + e);
            }

            // Server could not be reached: schedule the deletion for later
            if(response == null) {
                Gson gson = new Gson();
                // Passes the ids as a JSON array string so the deletion can be carried out later.
                TrackUtils.scheduleDeleteTracks(activityRef.get(), gson.toJson(trackIds));
            }

            return lDeletedLocal;
        }

        @Override
        protected void onPostExecute(Boolean response) {
            Log.d("DialogDeleteRoute", "onPostExecute called, response: " + response);
            // Skips the callback and the dismissal when the fragment was detached while the task
            // ran. dismissAllowingStateLoss lets the dialog close even after the host has saved
            // its state.
            if(isAdded()) {
                listener.onTracksDeleted(trackIds, response);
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
