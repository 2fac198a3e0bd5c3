/*
 * Shows a notice that the sign-in token has expired, offers to sign in again or to quit the app,
 * and forwards the choice to the host activity through UnauthorizedListener. onAttach requires the
 * activity to implement that interface.
 */
package android.support.v7;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ixbemex.longboard.R;

public class UnauthorizedDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.token_expired)
                .setPositiveButton(R.string.action_sign_in, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A click does nothing if no listener is set. The AlertDialog still
                        // dismisses itself after either button.
                        if(listener != null)
                            listener.onSignInClicked();
                    }
                })
                .setNegativeButton(R.string.quit_app, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(listener != null)
                            listener.onQuitClicked();
                    }
                });

        // Cancellation is turned off on the builder and on the created dialog, and touches outside
        // the dialog are ignored as well.
        builder.setCancelable(false);
        // Create the AlertDialog object and return it
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    public interface UnauthorizedListener {
        public void onSignInClicked();
        public void onQuitClicked();
    }

    UnauthorizedListener listener;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Throws at attach time if the host activity does not implement UnauthorizedListener,
            // so the buttons always have a listener to call.
            listener = (UnauthorizedListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement UnauthorizedDialogListener");
        }
    }
}
