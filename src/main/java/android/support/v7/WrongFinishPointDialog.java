/*
 * Shows a title and message supplied by the caller with two choices, creating a new route or
 * discarding the recording, and reports the choice to the host activity. The text arrives through
 * the fragment arguments and is read in onCreate before onCreateDialog fills the layout. Each
 * button notifies WrongFinishPointListener when there is one, logs an analytics event naming the
 * chosen action, and dismisses the dialog.
 */
package android.support.v7;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixbemex.longboard.AppManager;
import com.ixbemex.longboard.R;

public class WrongFinishPointDialog extends DialogFragment {
    private String message;
    private String title;
    /**
     * Puts the message and title in the arguments Bundle so they survive the system recreating the
     * fragment. onCreate reads them back.
     */
    public static WrongFinishPointDialog newInstance(String message, String title) {
        WrongFinishPointDialog frag = new WrongFinishPointDialog();
        Bundle args = new Bundle();
        args.putString("argMessage", message);
        args.putString("argTitle", title);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        if(getArguments() != null) {
            message = getArguments().getString("argMessage");
            title = getArguments().getString("argTitle");
        }
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_wrong_finish_point, null);
        View btnCreateNewRoute = view.findViewById(R.id.btnCreateNewRoute);
        btnCreateNewRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The analytics event and the dismissal run whether or not a listener is attached.
                if (WrongFinishPointDialog.this.listener != null) {
                    WrongFinishPointDialog.this.listener.onCreateNewRoute();
                }
                AppManager.getInstance().register(new AnalyticsEvent("Ride existing")
                        .putAttribute("btnClick", "Create new")
                        .putAttribute("state", "Finished"));
                WrongFinishPointDialog.this.dismiss();
            }
        });

        View btnDiscard = view.findViewById(R.id.btnDiscard);
        btnDiscard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same order as the other button: notify the listener if present, log the event,
                // then dismiss.
                if (WrongFinishPointDialog.this.listener != null) {
                    WrongFinishPointDialog.this.listener.onDiscardRecording();
                }

                AppManager.getInstance().register(new AnalyticsEvent("Ride existing")
                        .putAttribute("btnClick", "Discard recording")
                        .putAttribute("state", "Finished"));
                WrongFinishPointDialog.this.dismiss();
            }
        });

        TextView txtMessage = (TextView)view.findViewById(R.id.txtDialogMessage);
        // A null message or title, which happens when the fragment has no arguments, leaves the
        // view with empty text.
        txtMessage.setText(message);
        TextView txtTitle = (TextView)view.findViewById(R.id.txtDialogTitle);
        txtTitle.setText(title);

        builder.setView(view);
        AlertDialog dialog = builder.create();
        // Turns off cancellation on the Dialog itself, including touches outside it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public interface WrongFinishPointListener {
        public void onCreateNewRoute();
        public void onDiscardRecording();
    }

    WrongFinishPointListener listener;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Throws at attach time if the host activity does not implement
            // WrongFinishPointListener.
            listener = (WrongFinishPointListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement CustomDialogListener");
        }
    }
}
