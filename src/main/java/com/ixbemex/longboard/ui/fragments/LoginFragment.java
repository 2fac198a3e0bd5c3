/*
 * Collects an e-mail and password, checks them locally, and sends them to a backend login endpoint
 * on a background thread. attemptLogin is the single entry point for both the keyboard action and
 * the sign-in button, and it starts a LoginTask only when none is running. The task's completion
 * clears the loginTask field so another attempt can begin. The outcome becomes either a User
 * handed to the hosting activity through OnLoginListener, or a toast. showProgress swaps the form
 * and the spinner around each attempt, using the animation duration passed in through the
 * newInstance arguments.
 */
package com.ixbemex.longboard.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.UserClient;
import android.support.v7.UserResponse;
import android.support.v7.User;
import android.support.v7.TrackUtils;
import android.support.v7.nb;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbemex.longboard.AppManager;
import com.ixbemex.longboard.R;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;

import java.io.IOException;
import java.util.ArrayList;

public class LoginFragment extends Fragment {

	private static final String TAG = "FragmentLoginForm";

	/**
	 * Callback the hosting activity must implement, since onAttach casts the activity to it and
	 * throws if it does not; onLoginSuccess receives the User built from a response whose status
	 * is exactly "OK".
	 */
	public interface OnLoginListener {
		public void onLoginSuccess(User loggedInUser);
	}

	/**
	 * Set in onAttach and cleared in onDetach, so a successful result that arrives after detach is
	 * not delivered to anyone.
	 */
	private OnLoginListener listener;

	/** E-mail addresses offered for autocompletion. */
	private ArrayList<String> emails = null;

	/** The running login task, or null if none is running. */
	private LoginTask loginTask = null;

	// UI references.
	private AutoCompleteTextView emailField;
	private EditText passwordField;
	/**
	 * Spinner shown while a login task runs; showProgress always gives it the opposite visibility
	 * to loginForm.
	 */
	private View progressView;
	private View loginForm;
	private View formView;
	/**
	 * Both values go into the arguments Bundle so they survive fragment recreation: emails is read
	 * back in onCreate and shortAnimTime in showProgress. A null emails list is allowed and makes
	 * onActivityCreated fall back to the device's account e-mails.
	 */
	public static LoginFragment newInstance(int shortAnimTime, ArrayList<String> emails) {
		Log.d(TAG, "newInstance called, emails: " + emails);
		LoginFragment fragment = new LoginFragment();

		Bundle args = new Bundle();
		args.putInt("shortAnimTime", shortAnimTime);
		args.putStringArrayList("emails", emails);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is assumed non-null here, so the fragment is expected to be created
		// through newInstance.
		emails = getArguments().getStringArrayList("emails");
		Log.d(TAG, "onCreate called, emails: " + emails);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(TAG, "onActivityCreated called, emails: " + emails);
		super.onActivityCreated(savedInstanceState);
		// Set up the login form.
		emails = emails != null ? emails : TrackUtils.getAccountEmails(getActivity());
		ArrayAdapter<String> adapter =
				new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, emails);

		// emailField is assigned in onCreateView, which runs before onActivityCreated, so it is
		// already set here.
		emailField.setAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_login_form, container, false);

		loginForm = rootView.findViewById(R.id.login_form);
		progressView = rootView.findViewById(R.id.login_progress);
		formView = rootView.findViewById(R.id.login_form);
		emailField = (AutoCompleteTextView) rootView.findViewById(R.id.email);

		passwordField = (EditText) rootView.findViewById(R.id.password);
		passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				// Covers both the IME action whose id is R.id.login and the Enter key, which
				// reports IME_NULL; returning true consumes the event so the default editor action
				// does not also run.
				if (id == R.id.login || id == EditorInfo.IME_NULL) {
					attemptLogin();
					return true;
				}
				return false;
			}
		});
		Button emailSignInButton = (Button) rootView.findViewById(R.id.email_sign_in_button);
		emailSignInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				attemptLogin();
			}
		});
		return rootView;
	}

	public void attemptLogin() {
		Log.d(TAG, "attemptLogin called");
		// Ignores repeat taps while a request is in flight; loginTask is reset to null only in
		// handleLoginResult or onCancelled.
		if (loginTask != null) {
			return;
		}

		// Reset errors.
		emailField.setError(null);
		passwordField.setError(null);

		// Store values at the time of the login attempt.
		String email = emailField.getText().toString();
		String password = passwordField.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// Check for a valid password.
		if (TextUtils.isEmpty(password)) {
			passwordField.setError(getString(R.string.error_field_required));
			focusView = passwordField;
			cancel = true;
		} else if (!TextUtils.isEmpty(password) && password.length() < 6) {
			passwordField.setError(getString(R.string.error_invalid_password));
			focusView = passwordField;
			cancel = true;
		}

		// Check for a valid email address.
		if (TextUtils.isEmpty(email)) {
			emailField.setError(getString(R.string.error_field_required));
			focusView = emailField;
			cancel = true;
		} else if (!TrackUtils.isValidEmail(email)) {
			emailField.setError(getString(R.string.error_invalid_email));
			focusView = emailField;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt login and focus the first
			// form field with an error.
			focusView.requestFocus();
		} else {
			// Show a progress spinner, and kick off a background task to
			// perform the user login attempt.
			showProgress(true);
			// The field is assigned before execute, so a second attemptLogin call during the
			// request returns early at the null check above.
			loginTask = new LoginTask(email, password);
			loginTask.execute((Void) null);
			hideKeyboard();
		}
	}

	private void hideKeyboard() {
		// Skipped when the fragment is not attached, because getActivity() would then be null.
		if(getActivity() != null) {
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		Log.d(TAG, "onAttach called, activity: " + activity);
		super.onAttach(activity);
		try {
			// Fails at attach time if the activity does not implement OnLoginListener, instead of
			// failing at the first successful login.
			listener = (OnLoginListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnGooglePlusSignInCallback");
		}

	}

	@Override
	public void onDetach() {
		Log.d(TAG, "onDetach called");
		super.onDetach();
		listener = null;
	}

	/**
	 * Represents an asynchronous login/registration task used to authenticate
	 * the user.
	 */
	public class LoginTask extends AsyncTask<Void, Void, UserResponse> {

		/**
		 * Captured when the attempt starts, so edits to the fields during the request do not
		 * change what is sent.
		 */
		private final String email;
		private final String password;

		LoginTask(String email, String password) {
			this.email = email;
			this.password = password;
		}

		@Override
		protected UserResponse doInBackground(Void... params) {
			return login(params);
		}

		/**
		 * Returns one of three shapes that handleLoginResult tells apart: the server's
		 * UserResponse, a new UserResponse whose status holds an error message when the server
		 * answered with a JSON error, or null for any other IOException such as a failed
		 * connection.
		 */
		protected UserResponse login(Void... params) {
			UserResponse user = null;

			UserClient.Builder builder = new UserClient.Builder(AndroidHttp.newCompatibleTransport(),
					new AndroidJsonFactory(), null)
					.setRootUrl("https://backend.example/_ah/api/")
					.setGoogleClientRequestInitializer(new GoogleClientRequestInitializer() {
						@Override
						public void initialize(
								AbstractGoogleClientRequest<?> request)
								throws IOException {
							// Turns off gzip for request content on every request this client
							// makes.
							request.setDisableGZipContent(true);
						}
					});

			// The GoogleJsonResponseException catch has to come before the IOException one because
			// it is a subclass of IOException; in the other order it would never be reached.
			try {
				// login
				user = builder.build().login(email, password)
						.execute();
			} catch (GoogleJsonResponseException e) {
				Log.d(TAG, "Couldn't log in: " + e);
				String errorMessage = "";
				// Prefers the message from the parsed JSON error body and falls back to the
				// exception's own message when the body had no details.
				if(e.getDetails() != null) {
					errorMessage = e.getDetails().getMessage();
				} else {
					errorMessage = e.getMessage();
				}
				// Wrapping the message as a status lets handleLoginResult compare it with known
				// strings such as "Invalid credentials".
				user = new UserResponse();
				user.setStatus(errorMessage);
			} catch (IOException e) {
				Log.d(TAG, "Couldn't connect to appengine: " + e);
				user = null;
			}
			return user;

		}

		@Override
		protected void onPostExecute(final UserResponse user) {
			// onPostExecute runs on the UI thread, so handleLoginResult can update views and call
			// the listener directly.
			handleLoginResult(user);
		}

		protected void handleLoginResult(UserResponse user) {
			// Cleared first so that a new attempt can start whichever branch below runs.
			loginTask = null;
			showProgress(false);
			if (user != null) {
				String status = user.getStatus();
				// Only the exact status "OK" counts as success; any other status, including an
				// error message produced in login, goes to the toast branches below.
				if (status.equals("OK")) {
					Log.d(TAG, "Woooohoo, we logged in");
					if (listener != null) {
						// Copies the profile fields from the response into a fresh User, and the
						// token is stored through saveToken with the activity as context.
						User signedInUser = new User();
						signedInUser.setEmail(user.getEmail());
						signedInUser.setProfileImageUrl(user.getProfileImageUrl());
						signedInUser.setCoverImageUrl(user.getCoverImageUrl());
						signedInUser.setName(user.getName());
						signedInUser.setSurname(user.getSurname());
						signedInUser.setGender(user.getGender());
						signedInUser.setAvatarId(user.getAvatarId());
						signedInUser.saveToken(getActivity(), user.getToken());
						Log.d(TAG, "logged in user: " + signedInUser);
						AppManager.getInstance().register(
								new nb().a("AM")
										.a(true));
						if (listener != null) {
							listener.onLoginSuccess(signedInUser);
						}
					}
				} else if (getActivity() != null) {
					// Statuses other than "OK" are shown only while the fragment is attached: the
					// two known server messages map to their own strings, the second with a long
					// toast, and anything else shows R.string.oooops.
					if (status.equals("Invalid credentials")) {
						Toast.makeText(getActivity(),
								R.string.onboarding_invalid_credentials,
								Toast.LENGTH_SHORT).show();
					} else if (status.equals("Facebook login needed")) {
						Toast.makeText(getActivity(),
								R.string.use_facebook_login,
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getActivity(),
								R.string.oooops, Toast.LENGTH_SHORT).show();
					}
				}
			} else if (getActivity() != null) {
				// A null result means login hit an IOException that was not a JSON error, and this
				// is reported to the user as no internet connection.
				Toast.makeText(getActivity(), R.string.no_internet_connection,
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onCancelled() {
			// Does the same cleanup as handleLoginResult, so a cancelled task neither blocks later
			// attempts nor leaves the spinner showing.
			loginTask = null;
			showProgress(false);
		}
	}

	/**
	 * Shows the progress UI and hides the login form.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public void showProgress(final boolean show) {
		// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
		// for very easy animations. If available, use these APIs to fade-in
		// the progress spinner.

		Log.d(TAG, "showProgress called, shortAnimTime: " + getArguments().getInt("shortAnimTime"));

		// Skips all view changes when the fragment is not added, for example when a task finishes
		// after the user has left the screen.
		if(isAdded()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				int shortAnimTime = getArguments().getInt("shortAnimTime");

				// Each view gets its target visibility both at once and again in onAnimationEnd,
				// with alpha animated to 0 or 1 over shortAnimTime milliseconds; show=true hides
				// loginForm and reveals progressView, and show=false does the reverse.
				loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
				loginForm.animate().setDuration(shortAnimTime)
						.alpha(show ? 0 : 1)
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								loginForm.setVisibility(show ? View.GONE
										: View.VISIBLE);
							}
						});

				progressView.setVisibility(show ? View.VISIBLE : View.GONE);
				progressView.animate().setDuration(shortAnimTime)
						.alpha(show ? 1 : 0)
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								progressView.setVisibility(show ? View.VISIBLE
										: View.GONE);
							}
						});
			} else {
				// The ViewPropertyAnimator APIs are not available, so simply
				// show and hide the relevant UI components.
				progressView.setVisibility(show ? View.VISIBLE : View.GONE);
				// Below HONEYCOMB_MR2 (API 13) the swap is instant, with no fade.
				loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
			}
		}
	}
}
