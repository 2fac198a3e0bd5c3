/*
 * Shows an account registration form, checks its input on the main thread, and sends a valid form
 * to a remote user service from a background task. onCreateView inflates the layout and wires up
 * the photo, password, gender and sign-up controls. onActivityCreated then fills the email
 * dropdown, so it relies on the view already existing. attemptRegister validates the fields, swaps
 * the form for a spinner through showProgress and starts RegisterAccountTask. On an OK reply, the
 * task's result becomes a User that is handed to the host activity through
 * RegisterAccountCallback. The registerTask field blocks a second submit while one is running, and
 * it is cleared only when the task finishes or is cancelled.
 */
package com.ixbemex.longboard.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.UserClient;
import android.support.v7.UserResponse;
import android.support.v7.User;
import android.support.v7.AddImageDialog;
import android.support.v7.IOUtil;
import android.support.v7.TrackUtils;
import android.support.v7.mw;
import android.support.v7.np;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbemex.longboard.AppManager;
import com.ixbemex.longboard.R;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;

public class RegisterAccountFragment extends Fragment {
    /**
     * Set from the host activity in onAttach and cleared in onDetach. The task checks it for null
     * before delivering a result, because the fragment may be detached by the time the network
     * call returns.
     */
    private RegisterAccountCallback callback;

    /**
     * Keep track of the register task so that only one runs at a time.
     */
    private RegisterAccountTask registerTask = null;

    // UI references.
    private AutoCompleteTextView emailField;
    private EditText passwordField;
    private EditText nameField;
    private EditText surnameField;
    private CircleImageView profileImage;
    private CheckBox showPasswordCheckBox;
    private RadioButton maleRadio;
    /**
     * Written by both gender radio listeners: the male listener stores its checked state and the
     * female listener stores the inverse, so the last write wins. The request sends 0 when this is
     * true and 1 otherwise.
     */
    private boolean maleSelected;
    private RadioButton femaleRadio;
    private View loginProgress;
    private View loginForm;
    private ImageView cameraEditIcon;
    private TextView cameraEditLabel;

    /**
     * Local URI of the picked photo, set by setProfileImage. When it is non-empty the task uploads
     * it before registering and passes the returned URL along; otherwise the image URL sent is
     * null.
     */
    private String profileImageUri;

    /**
     * Suggestions for the email dropdown. They come from the arguments in onCreate and, if still
     * null, from TrackUtils.getAccountEmails in onActivityCreated.
     */
    private ArrayList<String> emails = null;

    /**
     * Shared by the photo container and the photo itself, so touching either one gives the same
     * pressed highlight and opens the same dialog.
     */
    private View.OnTouchListener touchListener;
    private View.OnClickListener clickListener;

    public RegisterAccountFragment() {

    }

    /**
     * shortAnimTime is stored for showProgress, which reads it on every call. The emails list
     * stored here is replaced in onActivityCreated only when it is null.
     */
    public static RegisterAccountFragment newInstance(int shortAnimTime,
                                                      ArrayList<String> emails) {
        Log.d("FragmentRegisterAccount", "newInstance called, emails: "
                + emails);
        // The values go into the arguments Bundle rather than fields, so the framework can restore
        // them when it recreates the fragment through the empty constructor.
        RegisterAccountFragment fragment = new RegisterAccountFragment();
        Bundle args = new Bundle();
        args.putInt("shortAnimTime", shortAnimTime);
        args.putStringArrayList("emails", emails);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to be set, as newInstance does; a fragment built with the bare
        // constructor has null arguments and fails here.
        emails = getArguments().getStringArrayList("emails");
        Log.d("FragmentRegisterAccount", "onCreate called, emails: "
                + emails);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("FragmentRegisterAccount", "onActivityCreated called");
        // Without a list in the arguments, the dropdown shows what this call returns.
        emails = emails != null ? emails : TrackUtils.getAccountEmails(getActivity());
        Log.d("FragmentRegisterAccount", "emailsRetrieved: "
                + emails);

        // Set up the email AutoCompleteTextView field
        super.onActivityCreated(savedInstanceState);
        // The adapter is attached here rather than in onCreateView because the email list may only
        // be filled in this method. emailField is already set, since onCreateView runs before
        // onActivityCreated.
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_dropdown_item_1line, emails);
        emailField.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_registration_page, container, false);

        //set the drawable edits
        cameraEditIcon = (ImageView) view.findViewById(R.id.cameraEdit);

        // Opens the picker through the activity's framework FragmentManager, not the support one,
        // because AddImageDialog is used as an android.app.DialogFragment.
        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Create an object of the dialog fragment
                DialogFragment newFragment = AddImageDialog.newInstance();

                // Fire up the dialog!
                newFragment.show(getActivity().getFragmentManager(), "DialogAddProfileImage");
            }
        };


        // Both colors are resolved once here, so the touch listener only swaps between two ints on
        // each event.
        final int defaultBorderColor = ContextCompat.getColor(getActivity(), android.R.color.white);
        final int colorPrimary = ContextCompat.getColor(getActivity(), R.color.colorPrimary);
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("FragmentRegisterAccount", "onTouch called, event: " + event.getAction());
                // DOWN tints the photo border and the label with the primary color and selects the
                // icon; UP or CANCEL restores white and deselects it. Other actions, such as MOVE,
                // leave the current look unchanged.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        profileImage.setBorderColor(defaultBorderColor);
                        cameraEditLabel.setTextColor(defaultBorderColor);
                        //the cameraEditIcon has dif states based solely on whether it is selected or not
                        cameraEditIcon.setSelected(false);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        Log.d("FragmentRegisterAccount", "setting border color to primary");
                        profileImage.setBorderColor(colorPrimary);
                        cameraEditLabel.setTextColor(colorPrimary);
                        cameraEditIcon.setSelected(true);
                        break;
                }

                // Returning false leaves the event unconsumed, so the view still reports a click
                // and the click listener opens the dialog.
                return false;
            }
        };

        view.findViewById(R.id.containerEditProfilePhoto).setOnTouchListener(touchListener);
        view.findViewById(R.id.containerEditProfilePhoto).setOnClickListener(clickListener);

        // These are assigned after the touch listener is built. That works because the listener
        // only dereferences them when a touch arrives, which is after this method has returned.
        cameraEditLabel = ((TextView) view.findViewById(R.id.txtCameraEdit));
        profileImage = (CircleImageView) view.findViewById(R.id.imgProfilePhoto);
        profileImage.setOnTouchListener(touchListener);
        profileImage.setOnClickListener(clickListener);


        // Set up the register form.
        loginForm = view.findViewById(R.id.login_form);
        loginProgress = view.findViewById(R.id.login_progress);
        emailField = (AutoCompleteTextView) view.findViewById(R.id.email);
        nameField = (EditText) view.findViewById(R.id.name);
        surnameField = (EditText) view.findViewById(R.id.surname);
        passwordField = (EditText) view.findViewById(R.id.password);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Both the field's custom login action and IME_NULL, which the hardware enter key
                // produces, submit the form; any other action is left to the default handling.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptRegister();
                    return true;
                }
                return false;
            }
        });

        showPasswordCheckBox = (CheckBox) view.findViewById(R.id.checkBoxShowPassword);
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (!isChecked) {
                    // setInputType replaces the whole type, so TYPE_CLASS_TEXT is combined again
                    // with either the masked or the visible password variation.
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            }
        });

        maleRadio = (RadioButton) view.findViewById(R.id.radioMale);
        femaleRadio = (RadioButton) view.findViewById(R.id.radioFemale);
        maleRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                maleSelected = isChecked;
            }
        });

        femaleRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                maleSelected = !isChecked;
            }
        });


        Button emailSignUpButton = (Button) view.findViewById(R.id.email_sign_up_button);
        emailSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptRegister();
            }
        });
        return view;
    }


    /**
     * Attempts to register the account specified by the register form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual register attempt is made.
     */
    public void attemptRegister() {
        // A non-null task means a request is already in flight. The field is cleared only in
        // onRegisterResult or onCancelled, so taps made while waiting do nothing.
        if (registerTask != null) {
            return;
        }

        // Reset errors.
        emailField.setError(null);
        passwordField.setError(null);
        nameField.setError(null);
        surnameField.setError(null);

        // Store values at the time of the register attempt.
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();
        String name = nameField.getText().toString();
        String surname = surnameField.getText().toString();

        // Gender is checked before the fields, and a missing gender returns at once with a toast.
        // Field errors are therefore not shown until a gender is picked, although the old ones
        // have already been cleared above.
        if (!maleRadio.isChecked()
                && !femaleRadio.isChecked()) {
            Toast.makeText(getActivity(), getString(R.string.gender_required), Toast.LENGTH_LONG).show();
            return;
        }

        // The checks run in the order name, surname, password, email, and each failing check
        // overwrites focusView. Focus therefore lands on the last failing one: with an empty name
        // and a bad email, the email field gets focus.
        boolean cancel = false;
        View focusView = null;

        // Check for a name.
        if (TextUtils.isEmpty(name)) {
            nameField.setError(getString(R.string.error_field_required));
            focusView = nameField;
            cancel = true;
        }


        // Check for a surname.
        if (TextUtils.isEmpty(surname)) {
            surnameField.setError(getString(R.string.error_field_required));
            focusView = surnameField;
            cancel = true;
        }

        // Check for a valid password.
        if (!TextUtils.isEmpty(password) && !TrackUtils.isValidPassword(password)) {
            passwordField.setError(getString(R.string.error_invalid_password));
            focusView = passwordField;
            cancel = true;
        }

        // Check that a password was entered.
        if (TextUtils.isEmpty(password)) {
            // An empty password fails only this check, because both validity checks skip empty
            // text.
            passwordField.setError(getString(R.string.error_field_required));
            focusView = passwordField;
            cancel = true;
        }

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !TrackUtils.isValidPassword(password)) {
            passwordField.setError(getString(R.string.error_invalid_password));
            focusView = passwordField;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            // Empty text reports "required"; only non-empty text is passed to
            // TrackUtils.isValidEmail for the format check.
            emailField.setError(getString(R.string.error_field_required));
            focusView = emailField;
            cancel = true;
        } else if (!TrackUtils.isValidEmail(email)) {
            emailField.setError(getString(R.string.error_invalid_email));
            focusView = emailField;
            cancel = true;
        }


        if (cancel) {
            // There was an error; don't attempt register and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user register attempt.
            showProgress(true);
            // Assigning the field before execute is what blocks further submits until the result
            // arrives. The form values are copied into the task at this point.
            registerTask = new RegisterAccountTask(email, password, name, surname, maleSelected);
            registerTask.execute((Void) null);
            // The keyboard is hidden only on a successful submit; when validation fails it stays
            // open for the focused field.
            hideKeyboard();
        }
    }

    private void hideKeyboard() {
        if (getActivity() != null) {
            // The email field's window token is used to hide the keyboard; it belongs to the same
            // window as the other form fields, so the keyboard closes whichever field had focus.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d("FragmentRegisterAccount", "onAttach called, activity: "
                + activity);
        super.onAttach(activity);
        try {
            // The host activity must implement RegisterAccountCallback, or attaching fails with a
            // ClassCastException.
            callback = (RegisterAccountCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnGooglePlusSignInCallback");
        }
    }

    @Override
    public void onDetach() {
        Log.d("FragmentRegisterAccount", "onDetach called");
        super.onDetach();
        // With the reference cleared, a task that finishes after detach skips the success callback
        // instead of calling into an activity that is gone.
        callback = null;
    }

    /**
     * Shows the progress UI and hides the register form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void showProgress(final boolean show) {
        Log.d("FragmentRegisterAccount", "showProgress called, shortAnimTime: "
                + getArguments().getInt("shortAnimTime"));
        // Once the fragment has been removed, nothing is animated, so a late task result leaves
        // the views untouched.
        if (!isAdded()) {
            return;
        }
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getArguments().getInt("shortAnimTime");

            // With show true, the form becomes GONE and fades to alpha 0 while the spinner becomes
            // VISIBLE and fades to 1; show false reverses both. Each fade lasts shortAnimTime
            // milliseconds from the arguments, and visibility is set again when the fade ends.
            loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
            loginForm.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            loginProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            loginProgress.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    loginProgress.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            loginProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Runs the photo upload and the register call off the main thread and returns the server
     * reply. onPostExecute and onCancelled run on the main thread, where they reset the outer
     * registerTask.
     */
    public class RegisterAccountTask extends AsyncTask<Void, Void, UserResponse> {

        private final String email;
        private final String password;
        private final String name;
        private final String surname;

        /**
         * Captures the form text at submit time, so edits made while the request runs are not
         * sent.
         */
        RegisterAccountTask(String _email, String _password, String _name, String _surname, boolean maleSelected) {
            email = _email;
            password = _password;
            name = _name;
            surname = _surname;
        }

        @Override
        protected UserResponse doInBackground(Void... params) {

            String imageUrl = null;

            // The upload happens before the register call so its URL can go into the request; the
            // AppManager event is recorded only when a photo was chosen.
            if (!TextUtils.isEmpty(profileImageUri)) {
                imageUrl = IOUtil.upload("pictures", profileImageUri);
                AppManager.getInstance().register(new mw("Added photo")
                        .a("screen", "Registration"));
            }

            // A new client is built for every request, with a null request initializer and GZip
            // disabled on each request it sends.
            UserClient.Builder builder = new UserClient.Builder(
                    AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), null)
                    .setRootUrl("https://backend.example/_ah/api/")
                    .setGoogleClientRequestInitializer(new GoogleClientRequestInitializer() {
                        @Override
                        public void initialize(AbstractGoogleClientRequest<?> request) throws IOException {
                            request.setDisableGZipContent(true);
                        }
                    });

            UserResponse result;
            try {
                // The gender is sent as 0 when the outer maleSelected is true and as 1 otherwise;
                // the image URL may be null.
                result = builder.build().register(email,
                                password,
                                name,
                                surname,
                        maleSelected ? 0 : 1)
                        .setProfileImageUrl(imageUrl)
                        .execute();
            } catch (GoogleJsonResponseException ex) {
                // A JSON error reply becomes a UserResponse whose status is the server's message,
                // or the exception text when no details were parsed. onRegisterResult then shows
                // the error toast rather than the no-connection toast.
                Log.d("FragmentRegisterAccount", "Couldn't register account: " + ex);

                // handle exception to get details
                result = new UserResponse();
                result.setStatus(ex.getDetails() != null ? ex.getDetails().getMessage() : ex.getMessage());

            } catch (IOException e) {
                Log.d("FragmentRegisterAccount", "Couldn't connect to appengine: " + e);
                // Any other I/O failure yields null, which onRegisterResult reports as a missing
                // internet connection.
                result = null;
            }

            return result;
        }

        @Override
        protected void onPostExecute(final UserResponse result) {
            // Runs on the main thread, so the result handling below can touch views.
            onRegisterResult(result);
        }

        protected void onRegisterResult(UserResponse result) {
            // Cleared first so the user can submit again whatever the outcome.
            registerTask = null;
            showProgress(false);
            // If the result is null, or the callback is null after onDetach, the else branch runs.
            // That branch shows the no-connection toast only while an activity is still present.
            if (result != null
                    && callback != null) {
                // getStatus() must be non-null for every non-null result. "OK" means success, "Email
                // already used" gets its own message, and any other text gets a generic one.
                if (result.getStatus().equals("OK")) {
                    Log.d("FragmentRegisterAccount", "Woooohoo, we registered successfully in");

                    AppManager.getInstance().register(new np().a("AM").a(true));

                    // Builds the signed-in user from the reply fields. The token is stored through
                    // saveToken with the activity as context, and the social token is set to null.
                    User user = new User();
                    user.setEmail(result.getEmail());
                    user.setProfileImageUrl(result.getProfileImageUrl());
                    user.setCoverImageUrl(result.getCoverImageUrl());
                    user.setName(result.getName());
                    user.setSurname(result.getSurname());
                    // Unboxing throws if getGender() or getAvatarId() is null on a successful reply.
                    user.setGender(result.getGender().intValue());
                    user.setAvatarId(result.getAvatarId().intValue());
                    user.saveToken(getActivity(), result.getToken());
                    user.setSocialToken(null);

                    if (callback != null) {
                        callback.onAccountRegistered(user);
                    }
                } else {
                    if (getActivity() != null) {
                        // Toasts need an activity, so a reply that arrives after detach shows
                        // nothing.
                        if (result.getStatus().equals("Email already used")) {
                            Toast.makeText(getActivity(), R.string.email_already_in_use, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), R.string.oooops, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else {

                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_LONG).show();
                }
            }

        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute when the task is cancelled, resetting the same state
            // so that a new attempt can start.
            registerTask = null;
            showProgress(false);
        }
    }

    /**
     * Implemented by the host activity, which receives the new User only after a reply whose
     * status is OK.
     */
    public interface RegisterAccountCallback {
        void onAccountRegistered(User user);
    }

    public void setProfileImage(String uri) {
        Log.d("FragmentRegisterAccount", "onProfileImageAdded called, getActivity(): "
                + getActivity() + ", uri: " + uri);
        // The URI is kept even while detached, so the next submit still uploads it. The preview is
        // drawn only when an activity is present.
        profileImageUri = uri;
        if (getActivity() != null) {
            // get the dimensions of the view
            final int targetW = (int) TrackUtils.dpToPx(getActivity().getResources().getDisplayMetrics(),
                    120);
            final int targetH = targetW;

            profileImage.setImageBitmap(IOUtil.decodeSampledBitmap(uri, targetW, targetH));
        }
    }
}
