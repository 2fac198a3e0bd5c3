/*
 * Integration tests that call TrackClient over HTTP against the backend at the configured root
 * URL, each as a freshly registered user. signUp registers a new user and builds the client. save
 * posts a two-point track and returns the server's id. The tests read results back through
 * getTrack, filtered searches and the user's track lists. The status helper turns the client's
 * JSON error exceptions into HTTP codes, so tests can check refusals and deletions.
 */
package android.support.v7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each call of the track API client TrackClient against the local backend. */
@RunWith(RobolectricTestRunner.class)
public class TrackClientTest {

    /**
     * Static, so the count carries over between test instances and every sign-up within one run
     * gets a new address.
     */
    static int users;
    String user;
    String token;
    TrackClient api;

    @Before
    public void signUp() throws Exception {
        user = "rider" + (++users) + "@track.example";
        token = UserApiTest.register(user).getToken();
        // Passes a null request initializer; the root URL and service path point the client at the
        // track API.
        api = new TrackClient.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), null)
                .setRootUrl("https://tracks-api.example/_ah/api/").setServicePath("track/v2").build();
    }

    /**
     * Saves two points 0.01 degrees of latitude apart, using the signed-in user and token, and
     * returns the id that later calls look up.
     */
    long save(String name, String country, double lat, int difficulty) throws Exception {
        List<GeoLocation> points = new ArrayList<>();
        points.add(new GeoLocation().setLatitude(lat).setLongitude(16.37));
        points.add(new GeoLocation().setLatitude(lat + 0.01).setLongitude(16.38));
        // Country code, difficulty and top speed are optional and are set on the request before
        // execute.
        return api.saveNewTrack(user, "5712536552865792", token, name, 1700L, 1250.5f, 90000L,
                new LocationListResponse().setLocations(points))
                .setCountryCode(country).setDifficulty(difficulty).setTopSpeed(12f).execute().getTrackId();
    }

    @Test
    public void savesATrackWithItsLocationsAndGetsItBack() throws Exception {
        long id = save("Kahlenberg run", "AT", 48.27, 2);
        TrackDetails track = api.getTrack(id).execute().getTrack();
        assertEquals(Long.valueOf(id), track.getId());
        assertEquals("Kahlenberg run", track.getName());
        assertEquals("Downhill", track.getTrackTypeName());
        assertEquals(Long.valueOf(90000), track.getTrackDuration());
        // The second saved point was at 48.27 + 0.01 = 48.28.
        assertEquals(48.28, track.getTrackLocations().get(1).getLatitude(), 1e-9);
        assertEquals(user, track.getCreatorId());
    }

    @Test
    public void listsTracksByCountryOrNearAPositionWithTheFilters() throws Exception {
        long vienna = save("Vienna", "AT", 48.2, 1);
        long munich = save("Munich", "DE", 48.1, 3);
        // Only the country filter is set, so the list holds the Munich track and not the Vienna
        // one.
        List<Long> byCountry = ids(api.getFilteredTracks(token, user).setCountryCode("DE").execute());
        assertTrue(byCountry.contains(munich) && !byCountry.contains(vienna));
        // Searches near the Vienna track's first point with the type filter, difficulty 1 and
        // explorable tracks excluded.
        TrackSearchResponse near = api.getFilteredTracks(token, user).setLatitude(48.2).setLongitude(16.37)
                .setTrackTypeName("Downhill").setDifficulty(1).setIncludeExplorable(false).execute();
        assertEquals(vienna, near.getTracks().get(0).getTrackId().longValue());
        // The Vienna track starts exactly at the searched point, so it comes first at a distance
        // of about 0.
        assertEquals(0, near.getTracks().get(0).getDistanceFromUsersLocation(), 1);
        // The Munich track does not match these filters and is absent.
        assertTrue(!ids(near).contains(munich));
    }

    static List<Long> ids(TrackSearchResponse response) {
        List<Long> ids = new ArrayList<>();
        for (TrackSummary track : response.getTracks()) {
            ids.add(track.getTrackId());
        }
        return ids;
    }

    @Test
    public void savesARideWithItsReviewAndListsCreatedAndDriven() throws Exception {
        long id = save("Ride me", "AT", 47.0, 2);
        // The ride's timestamp 1800 and max speed 14.5 are read back below. The review is optional
        // and is set before execute.
        api.saveRideToHistory(user, id, 1800L, 85000L, token, 14.5, 9.5)
                .setReviewRating(4.0).setReviewTitle("Smooth").setReviewDecription("Fresh asphalt").execute();
        // The review saved with the ride appears among the track's ratings.
        TrackReview review = api.getTrack(id).execute().getTrackRatings().get(0);
        assertEquals("Fresh asphalt", review.getReviewDescription());
        assertEquals(4.0, review.getPreferenceValue(), 0);
        UserTracksResponse mine = api.trackCreatedAndDriven(user, token).execute();
        assertEquals(Long.valueOf(id), mine.getTracksCreatedByUser().get(0).getTrackId());
        TrackStatistics ride = mine.getTracksDrivenByUser().get(0);
        assertEquals(Long.valueOf(1800), ride.getTimestamp());
        assertEquals(14.5, ride.getMaxSpeed(), 0);
    }

    @Test
    public void addsAndDeletesAFavourite() throws Exception {
        long id = save("Fav", "AT", 47.5, 2);
        api.addRouteToFavourites(user, id, 1900L, token).execute();
        // An added favourite shows up in the track's favourites, and deleting it empties that
        // list.
        assertEquals(1, api.getTrack(id).execute().getTrackFavourites().size());
        api.deleteFavouriteRoute(user, id, token).execute();
        assertTrue(api.getTrack(id).execute().getTrackFavourites().isEmpty());
    }

    @Test
    public void deletesOnlyTheUsersOwnRoutes() throws Exception {
        long others = save("Kept", "AT", 46.1, 2);
        // Signing up again switches the user and token, so the first track now belongs to another
        // user.
        signUp();
        long own = save("Mine", "AT", 46.2, 2);
        // Both ids are sent, but only the caller's own route is deleted: one row goes, the own
        // track then returns 404, and the other user's track is still readable.
        DeleteRowsResponse deleted = api.deleteRoutes(user, token, Arrays.asList(String.valueOf(own), String.valueOf(others))).execute();
        assertEquals(1, ((Number) deleted.get("numOfRowsDeleted")).intValue());
        assertEquals(404, status(api.getTrack(own)));
        assertEquals(200, status(api.getTrack(others)));
    }

    @Test
    public void anUnknownTokenIsRefusedWith401() throws Exception {
        try {
            // An unknown token is refused with HTTP 401, which the client raises as
            // GoogleJsonResponseException.
            api.getFilteredTracks("expired", user).setCountryCode("AT").execute();
            fail();
        } catch (GoogleJsonResponseException e) {
            assertTrue(e.getMessage().contains("401"));
        }
    }

    @Test
    public void aMissingRequiredValueFailsBeforeSending() throws Exception {
        try {
            // A null required name makes the client throw NullPointerException while building the
            // request, so execute is never reached and nothing is sent.
            api.saveNewTrack(user, "Cruise", token, null, 1L, 1f, 1L, null);
            fail();
        } catch (NullPointerException e) {
            assertEquals("Required parameter name must be specified.", e.getMessage());
        }
    }

    /**
     * Maps a successful execute to 200 and an error response to its status code; any other
     * exception propagates to the test.
     */
    static int status(TrackRequest<?> request) throws Exception {
        try {
            request.execute();
            return 200;
        } catch (GoogleJsonResponseException e) {
            return e.getStatusCode();
        }
    }
}
