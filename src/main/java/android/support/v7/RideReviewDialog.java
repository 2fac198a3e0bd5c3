/*
 * Shows a form for a star rating and a short review and reports the user's choice to the host
 * activity. The message and title come from the fragment arguments read in onCreate. Submit checks
 * the rating and the comment in a fixed order. When every check passes, it logs an analytics event
 * and hands the rating and text to RideReviewListener. Skip reports onReviewSkipped and logs its
 * own event. A text watcher shows how many of the 160 allowed characters are left, and the Enter
 * key only hides the keyboard.
 */
package android.support.v7;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbemex.longboard.AppManager;
import com.ixbemex.longboard.R;

public class RideReviewDialog extends DialogFragment {
    private String message;
    private String title;
    public static RideReviewDialog newInstance(String message, String title) {
        RideReviewDialog frag = new RideReviewDialog();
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
    /**
     * Assigned in onCreateDialog and read by the submit handler when the button is clicked.
     */
    private RatingBar ratingBar;
    private EditText reviewComment;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_ride_review, null);
        View btnSubmit = view.findViewById(R.id.btnSubmitReview);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener attached, all checks are skipped and the dialog is simply
                // dismissed.
                if (RideReviewDialog.this.listener != null) {
                    // Disabled while the checks run. Every failing check enables it again so the
                    // user can retry.
                    view.setEnabled(false);
                    double rating = ratingBar.getRating();
                    // RatingBar reports 0 when no star is selected, so at least some rating is
                    // required.
                    if(rating == 0) {
                        Toast.makeText(getActivity(), R.string.rate_required, Toast.LENGTH_LONG).show();
                        ratingBar.requestFocus();
                        view.setEnabled(true);
                        return;
                    }

                    // The text is trimmed before the checks, so surrounding spaces and a trailing
                    // line break do not count. Only line breaks inside the text fail the check
                    // below.
                    String review = reviewComment.getText().toString().trim();
                    boolean isThereNewLineContained = review.contains(System.getProperty("line.separator"));

                    if (TextUtils.isEmpty(review)) {
                        Toast.makeText(getActivity(), R.string.review_title_required, Toast.LENGTH_LONG).show();
                        reviewComment.requestFocus();
                        view.setEnabled(true);
                        return;
                    }

                    if (isThereNewLineContained) {
                        Toast.makeText(getActivity(), R.string.review_removal_of_new_line_required, Toast.LENGTH_LONG).show();
                        reviewComment.requestFocus();
                        view.setEnabled(true);
                        return;
                    }

                    // The trimmed length must be between 3 and 160 characters. For example, "ok"
                    // fails, "fun" passes and 161 characters fail.
                    if (review.length() > 160 || review.length() < 3) {
                        Toast.makeText(getActivity(), R.string.review_title_format_required, Toast.LENGTH_LONG).show();
                        reviewComment.requestFocus();
                        view.setEnabled(true);
                        return;
                    }

                    AppManager.getInstance().register(new AnalyticsEvent("Ride existing")
                            .putAttribute("btnClick", "Submit review")
                            .putAttribute("state", "Finished"));
                    // This dialog always passes null as datastoreId.
                    listener.onReviewSubmitted(rating, null, review);
                }
                // Reached after a successful submit or when no listener is attached. A failed
                // check returns before this line, so the dialog stays open.
                RideReviewDialog.this.dismiss();
            }
        });

        View btnSkip = view.findViewById(R.id.btnSkipReview);
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                        // Skip notifies the listener only when one exists, but it logs analytics
                        // and dismisses the dialog in every case.
                        if (RideReviewDialog.this.listener != null) {
                            RideReviewDialog.this.listener.onReviewSkipped();
                        }

                AppManager.getInstance().register(new AnalyticsEvent("Ride existing")
                        .putAttribute("btnClick", "Skip review")
                        .putAttribute("state", "Finished"));
                RideReviewDialog.this.dismiss();
            }
        });

        TextView txtMessage = (TextView)view.findViewById(R.id.txtDialogMessage);
        txtMessage.setText(message);
        TextView txtTitle = (TextView)view.findViewById(R.id.txtDialogTitle);
        txtTitle.setText(title);

        ratingBar = (RatingBar) view.findViewById(R.id.item_new_track_rating);
        final TextView charRemaining = (TextView)view.findViewById(R.id.txtReviewCommentCharRemaining);
        reviewComment = (EditText)view.findViewById(R.id.editTxtReviewComment);
        reviewComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("DialogRideReview", "afterTextChanged called, editable.length: " + s.length());
                if (s.length() != 0) {
                    // Counts from the untrimmed text, while the submit check measures the trimmed
                    // text. Leading or trailing spaces therefore count here but not there.
                    charRemaining.setText(String.valueOf(160 - s.length()));
                    if (charRemaining.getVisibility() != View.VISIBLE) {
                        charRemaining.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Hides the counter with INVISIBLE rather than GONE, so it keeps its space in
                    // the layout.
                    if (charRemaining.getVisibility() != View.INVISIBLE) {
                        charRemaining.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        reviewComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;

                // Only an actual Enter key event hides the keyboard. Editor actions that arrive
                // with a null event return false and get the default handling.
                if (event != null&&(event.getKeyCode() ==KeyEvent.KEYCODE_ENTER)) {

                    InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(reviewComment.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    handled = true;

                }
                return handled;

            }
        });

        builder.setView(view);
        AlertDialog dialog = builder.create();
        // Fragment-level setCancelable blocks the back button, so the dialog closes only through
        // Submit or Skip.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public interface RideReviewListener {
        public void onReviewSubmitted(double rating, String datastoreId, String reviewComment);
        public void onReviewSkipped();
    }

    RideReviewListener listener;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Throws at attach time if the host activity does not implement RideReviewListener.
            listener = (RideReviewListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement CustomDialogListener");
        }
    }
}
