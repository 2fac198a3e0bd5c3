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

/** The user API client art against the local backend, as the sign-in and profile screens call it. */
@RunWith(RobolectricTestRunner.class)
public class UserApiTest {

    static art api() throws Exception {
        LocalServer.start();
        return new art.a(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), null)
                .e("https://backend.example/_ah/api/").a();
    }

    static arw register(String email) throws Exception {
        return api().a(email, "secret", "Ann", "Lee", 1).a("https://backend.example/files/p.png").e();
    }

    static String error(art.Request<?> request) throws Exception {
        try {
            request.e();
            fail();
            return null;
        } catch (GoogleJsonResponseException e) {
            return e.getDetails().getMessage();
        }
    }

    @Test
    public void registersLogsInAndRefusesAWrongPassword() throws Exception {
        arw registered = register("ann@rider.example");
        assertEquals("OK", registered.p());
        assertNotNull(registered.s());
        arw login = api().a("ann@rider.example", "secret").e();
        assertEquals("ann@rider.example", login.g());
        assertEquals(registered.s(), login.s());
        assertEquals(1, login.i().intValue());
        assertEquals("Invalid credentials", error(api().a("ann@rider.example", "wrong")));
        assertEquals("Email already used", error(api().a("ann@rider.example", "x", "A", "B", 0)));
    }

    @Test
    public void editsAUser() throws Exception {
        register("bo@rider.example");
        api().c("bo@rider.example").a("Downhill fan").c("https://backend.example/files/c.png").e();
        arw user = api().d("bo@rider.example").e();
        assertEquals("Downhill fan", user.m());
        assertEquals("https://backend.example/files/c.png", user.e());
        assertEquals("https://backend.example/files/p.png", user.l());
    }

    @Test
    public void facebookUserRegistersOnceAndCannotLogInWithAPassword() throws Exception {
        arw first = api().a("10001", "Cy", "Fox", 0).c("cy@rider.example").e();
        arw again = api().a("10001", "Cy", "Fox", 0).e();
        assertEquals("10001", first.g());
        assertEquals(first.s(), again.s());
        assertEquals("Facebook login needed", error(api().a("10001", "x")));
    }
}
