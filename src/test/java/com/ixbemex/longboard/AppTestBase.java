/*
 * Shared setup and helpers for the screen tests. Each test starts the local backend first; the
 * helpers then register users directly through UserClient, store a user as signed in the same way
 * the sign-in screens do, and drive Robolectric's main looper until a condition holds. started,
 * pickMenuItem and waitFor all idle the main looper, so work the screens post runs before anything
 * is checked. visibleText flattens a view tree into its shown text, one line per TextView, which
 * is what the subclasses compare against.
 */
package com.ixbemex.longboard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.UserClient;
import android.support.v7.UserResponse;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import localserver.LocalServer;

/**
 * Base of the screen tests: the app boots from its manifest (LongboardApp) under Robolectric and
 * talks to the local backend, started once.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startServer() throws Exception {
        // Runs before every test in every subclass, so each test can run alone.
        LocalServer.start();
    }

    /** The next activity the given one starts, once it has started it. */
    public static Intent started(Activity activity) throws Exception {
        // A one-element array works as a holder the lambda can write into, since a lambda may only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the shadow's queue, so a later started()
        // call waits for a newer activity start instead of returning the same one.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Taps the item in the screen's toolbar menu, as a rider picks it from the overflow. */
    public static void pickMenuItem(Activity activity, int id) {
        // Runs posted work first so the toolbar's menu exists. performIdentifierAction returns
        // false if no item handles the id, and the assertion turns that into a failure.
        ShadowLooper.idleMainLooper();
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0));
    }

    /** Runs the main looper until done holds, while background tasks and server calls finish. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // Gives up after 15 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 15000;
        // Idles once before the first check so that work already posted can satisfy done straight
        // away.
        ShadowLooper.idleMainLooper();
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The pause lets background threads and server calls move on before the looper runs
            // what they posted back.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Registers an e-mail user at the backend and returns the answer (token in s()). */
    public static UserResponse register(String email, String password) throws Exception {
        // Every user registered here gets the same first name, surname and gender 1, which the
        // profile tests later expect to see on screen.
        return new UserClient.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), null)
                .setRootUrl("https://backend.example/_ah/api/").build()
                .register(email, password, "Ann", "Rider", 1).setProfileImageUrl(null).execute();
    }

    /** Registers a user and stores it as the signed-in one, the way the sign-in screens do. */
    public static android.support.v7.User signIn(String email) throws Exception {
        UserResponse answer = register(email, "secret12");
        android.support.v7.User user = new android.support.v7.User();
        user.setEmail(email);
        user.setName(answer.getName());
        user.setSurname(answer.getSurname());
        // The token is saved through User itself, so the stored user carries a real backend token.
        user.saveToken(RuntimeEnvironment.getApplication(), answer.getToken());
        // Writes the same preference keys the app reads, loggedIn and currentUser as Gson JSON.
        // commit writes synchronously, so the screen that opens next already sees them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("loggedIn", true).putString("currentUser", new Gson().toJson(user)).commit();
        // Clears the user UserManager holds in memory, so an earlier test's user is not used
        // instead of the one just stored.
        android.support.v7.UserManager.getInstance().setUser(null);
        return user;
    }

    /** The text of every shown TextView under view, one per line. */
    public static String visibleText(View view) {
        StringBuilder text = new StringBuilder();
        // Only views that are shown and have text are counted; each adds its text and a newline.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        // Children are visited depth-first in child order, so the result follows layout order,
        // which the subclasses rely on when they match runs such as "\n1\n0\n".
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(visibleText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
