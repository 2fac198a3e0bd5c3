/*
 * Exercises UserClient against the local backend the way the app's account screens do: e-mail
 * registration and login, profile edits read back through getUser, and registration by a Facebook
 * id. Every request goes through api(), which starts LocalServer before building a client, so each
 * test can run alone in any order. Refused requests are checked through error(), which turns the
 * backend's JSON error into its message text. The tests share one backend, so each uses its own
 * e-mail or Facebook id to avoid clashing with the others.
 */
package android.support.v7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user API client UserClient against the local backend, as the sign-in and profile screens call it. */
@RunWith(RobolectricTestRunner.class)
public class UserApiTest {

    /**
     * Builds a new client for every call, after starting the backend, so no client state is
     * carried from one request to the next.
     */
    static UserClient api() throws Exception {
        LocalServer.start();
        return new UserClient.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), null)
                .setRootUrl("https://backend.example/_ah/api/").build();
    }

    /**
     * Fixes the password, gender and profile image that later assertions rely on: login uses
     * "secret", gender must read back as 1, and editsAUser expects p.png to survive an edit.
     */
    static UserResponse register(String email) throws Exception {
        return api().register(email, "secret", "Ann", "Lee", 1).setProfileImageUrl("https://backend.example/files/p.png").execute();
    }

    /**
     * Expects the request to fail with a JSON error response and returns its message. fail()
     * throws an AssertionError, which the catch does not take, so a request that succeeds fails
     * the test; the return after it is only there because the compiler cannot see that fail()
     * never returns.
     */
    static String error(UserClient.Request<?> request) throws Exception {
        try {
            request.execute();
            fail();
            return null;
        } catch (GoogleJsonResponseException e) {
            return e.getDetails().getMessage();
        }
    }

    @Test
    public void registersLogsInAndRefusesAWrongPassword() throws Exception {
        UserResponse registered = register("ann@rider.example");
        assertEquals("OK", registered.getStatus());
        assertNotNull(registered.getToken());
        UserResponse login = api().login("ann@rider.example", "secret").execute();
        assertEquals("ann@rider.example", login.getEmail());
        // Logging in hands back the same token that registration issued, not a new one.
        assertEquals(registered.getToken(), login.getToken());
        assertEquals(1, login.getGender().intValue());
        assertEquals("Invalid credentials", error(api().login("ann@rider.example", "wrong")));
        // A second registration with an e-mail already in use is refused, even with different
        // password, names and gender.
        assertEquals("Email already used", error(api().register("ann@rider.example", "x", "A", "B", 0)));
    }

    @Test
    public void editsAUser() throws Exception {
        register("bo@rider.example");
        // Only the fields set on the edit request are sent, so the profile image given at
        // registration must stay as it was.
        api().editProfile("bo@rider.example").setAboutMe("Downhill fan").setCoverImageUrl("https://backend.example/files/c.png").execute();
        UserResponse user = api().getUser("bo@rider.example").execute();
        assertEquals("Downhill fan", user.getAboutMe());
        assertEquals("https://backend.example/files/c.png", user.getCoverImageUrl());
        assertEquals("https://backend.example/files/p.png", user.getProfileImageUrl());
    }

    @Test
    public void facebookUserRegistersOnceAndCannotLogInWithAPassword() throws Exception {
        // setEmail is given on the first registration only; the assertions below show the Facebook
        // id is what ends up as the user's e-mail.
        UserResponse first = api().registerWithFacebook("10001", "Cy", "Fox", 0).setEmail("cy@rider.example").execute();
        UserResponse again = api().registerWithFacebook("10001", "Cy", "Fox", 0).execute();
        assertEquals("10001", first.getEmail());
        // Registering the same Facebook id again returns the existing user's token instead of
        // creating a second user.
        assertEquals(first.getToken(), again.getToken());
        // A Facebook user, looked up by the id it was stored under, cannot log in with a password.
        assertEquals("Facebook login needed", error(api().login("10001", "x")));
    }
}
