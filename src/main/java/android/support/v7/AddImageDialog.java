/*
 * Shows a two-item list dialog and forwards the user's pick to the hosting activity as one of two
 * listener calls. The dialog itself does no camera or gallery work.
 */
package android.support.v7;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ixbemex.longboard.R;

/**
 * The add-image dialog: take a photo or choose one from the gallery. The host activity must
 * implement AddImageListener.
 */
public class AddImageDialog extends DialogFragment {

    public interface AddImageListener {
        void onTakePhoto();

        void onChoosePhoto();
    }

    public static AddImageDialog newInstance() {
        return new AddImageDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Cast once when the dialog is built, so a host activity without the interface fails here
        // with a ClassCastException rather than on click.
        final AddImageListener listener = (AddImageListener) getActivity();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.add_image_title)
                .setItems(new CharSequence[]{getString(R.string.add_image_camera), getString(R.string.add_image_gallery)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Index 0 is the camera entry as ordered in setItems, and any
                                // other index, here only 1, means the gallery, so reordering that
                                // array means changing this test.
                                if (which == 0) {
                                    listener.onTakePhoto();
                                } else {
                                    listener.onChoosePhoto();
                                }
                            }
                        })
                .create();
    }
}
