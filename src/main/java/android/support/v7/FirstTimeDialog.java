/*
 * Builds a custom-layout dialog from values kept in its arguments Bundle, so they survive the
 * fragment being recreated. The OK button is the only path out: it may store the opt-out
 * preference, closes the dialog and then, when requested, calls the host with the preference key
 * so the host can tell several such dialogs apart.
 */
package android.support.v7;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixbemex.longboard.R;

/**
 * Tip dialog shown until the user ticks "don't show again", which stores false under its
 * preference key. With notifyHost the host activity is told on OK through
 * {@link FirstTimeDialogListener}.
 */
public class FirstTimeDialog extends DialogFragment {

    public interface FirstTimeDialogListener {
        void onFirstTimeDialogOk(String dialogKey);
    }

    /**
     * layoutRes must contain views with the ids txtDialogTitle, txtDialogMessage, chkDontShowAgain
     * and btnOk, since onCreateDialog looks each one up and casts it with no null check.
     */
    public static FirstTimeDialog newInstance(String message, String title, String prefKey, boolean notifyHost, int layoutRes) {
        FirstTimeDialog f = new FirstTimeDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putString("title", title);
        args.putString("prefKey", prefKey);
        args.putBoolean("notifyHost", notifyHost);
        args.putInt("layoutRes", layoutRes);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        View view = LayoutInflater.from(getActivity()).inflate(args.getInt("layoutRes"), null);
        ((TextView) view.findViewById(R.id.txtDialogTitle)).setText(args.getString("title"));
        ((TextView) view.findViewById(R.id.txtDialogMessage)).setText(args.getString("message"));
        final CheckBox dontShowAgain = (CheckBox) view.findViewById(R.id.chkDontShowAgain);
        view.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = args.getString("prefKey");
                // Nothing is written when the box is unticked, so the key keeps its earlier value
                // or stays absent.
                if (dontShowAgain.isChecked()) {
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean(key, false).apply();
                }
                // The host is resolved before dismiss(); with notifyHost true the activity must
                // implement FirstTimeDialogListener or this cast throws ClassCastException.
                FirstTimeDialogListener host = args.getBoolean("notifyHost") ? (FirstTimeDialogListener) getActivity() : null;
                dismiss();
                if (host != null) {
                    host.onFirstTimeDialogOk(key);
                }
            }
        });
        return new AlertDialog.Builder(getActivity()).setView(view).create();
    }
}
