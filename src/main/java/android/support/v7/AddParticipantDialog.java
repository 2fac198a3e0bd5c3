package android.support.v7;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.ixbemex.longboard.R;

/**
 * Asks for an email address. The same layout serves three purposes, picked by the type argument.
 */
public class AddParticipantDialog extends DialogFragment {
    /**
     * Type 1 is used when no arguments are set. With arguments but no "extraType" key, getInt
     * gives 0.
     */
    private int dialogType = 1;
    public static AddParticipantDialog newInstance(int type) {
        Bundle args = new Bundle();
        AddParticipantDialog frag = new AddParticipantDialog();

        args.putInt("extraType", type);
        frag.setArguments(args);
        return frag;
    }

    public interface AddParticipantListener {
        void onParticipantAdded(String participantEmail, int type);
        // User touched the dialog's negative button
        void onCancelled();
    }

    private AddParticipantListener listener;

    // Override the Fragment.onAttach() method to instantiate the listener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the listener so we can send events to the host
            listener = (AddParticipantListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment does not hold the activity after detach. The button handlers
        // below use it without a null check.
        listener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if(getArguments() != null)
            dialogType = getArguments().getInt("extraType");

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Types 0, 1 and 2 select a title. Any other value leaves the dialog without one.
        switch (dialogType) {
            case 0:
                builder.setTitle(R.string.add_friend);
                break;
            case 1:
                builder.setTitle(R.string.add_conversation);
                break;
            case 2:
                builder.setTitle(R.string.edit_conversaition_name);
                break;
        }

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_add_message_participant, null);
        final EditText emailInput = (EditText)dialogView.findViewById(R.id.txtEmail);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(dialogView)
                // Add action buttons
                .setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String emailAddress = emailInput.getText().toString();
                        // The text is passed exactly as typed. It may be empty or have spaces
                        // around it, and callers must check it.
                        listener.onParticipantAdded(emailAddress, dialogType);
                    }
                })
                .setNegativeButton(R.string.cancel_low_caps, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AddParticipantDialog.this.listener.onCancelled();
                    }
                });
        return builder.create();
    }
}
