/*
 * Robolectric tests of DbManager's on-device store of created, driven and favourite tracks. Before
 * each test a user is signed in through UserManager, and the assertions show the stored creator id
 * coming from that user. The created and driven helpers insert a record with fixed values and
 * return the id the store assigns. The tests then check listing, lookup, updates that take a
 * record online, and deletion.
 */
package android.support.v7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The device's track store: created, driven and favourite tracks in SharedPreferences. */
@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    DbManager db = DbManager.getInstance();
    /**
     * One fixed point, used as the track geometry of every inserted record.
     */
    List<GeoLocation> points = Collections.singletonList(new GeoLocation().setLatitude(48.2).setLongitude(16.4));

    @Before
    public void signIn() {
        Context context = RuntimeEnvironment.getApplication();
        User user = new User();
        user.setEmail("me@rider.example");
        UserManager.getInstance().setContext(context);
        UserManager.getInstance().setUser(user);
        // Both singletons get the context of the current test's application, so each test runs
        // against a fresh Robolectric application.
        db.setContext(context);
    }

    String created(String localId, long timestamp) {
        // Returns the stored id. For a created track this is the local id that was passed in, as
        // the first test checks.
        return db.insertTrackCreated(localId, timestamp, 2, 60000L, 5f, 9f, "Lookout", "Vienna", "Hohe Str.",
                "Austria", "AT", 4.0, 3, 2, 1200f, points, "Downhill", "Hill", true, "file.png", null, "info",
                TrackRecord.OnlineStatus.PENDING, false);
    }

    String driven(String trackId, long timestamp) {
        // Returns the stored ride id. The tests show it is the track id followed by the timestamp,
        // so track "7" at 1700 gives "71700".
        return db.insertTrackDriven("me@rider.example", trackId, timestamp, 5f, 9f, 60000L, 1200, 9, 5, 60000L, 2,
                "Downhill", "Hill", null, 48.2, 16.4, "Smooth", "Fresh asphalt", 4.0, TrackRecord.OnlineStatus.PENDING);
    }

    @Test
    public void createdTrackIsStoredListedSetOnlineAndDeleted() {
        assertEquals("local1", created("local1", 1000L));
        assertEquals("me@rider.example", db.getTracksCreated().get(0).getCreatorId());
        // Going online replaces the local id with server id 42 and sets the map thumbnail, so the
        // track is then found under "42".
        assertTrue(db.updateTrackCreated("local1", "https://backend.example/files/m.png", 42L, TrackRecord.OnlineStatus.ONLINE));
        TrackRecord track = db.getTrackCreated("42");
        assertEquals(TrackRecord.OnlineStatus.ONLINE, track.getOnlineStatus());
        assertEquals("https://backend.example/files/m.png", track.getMapThumbnailUrl());
        assertTrue(db.deleteTracksCreated(Collections.singletonList("42")));
        assertTrue(db.getTracksCreated().isEmpty());
    }

    @Test
    public void drivenTrackIsStoredListedSetOnlineAndDeleted() {
        assertEquals("71700", driven("7", 1700L));
        assertEquals("Smooth", db.getTracksDriven().get(0).getLocation());
        // Relinking to track "8" rebuilds the id as "8" followed by 1700, giving "81700".
        assertTrue(db.updateTrackDriven("71700", "8", TrackRecord.OnlineStatus.ONLINE));
        List<DrivenTrack> rides = db.getTracksDriven();
        assertEquals("81700", rides.get(0).getId());
        assertEquals(TrackRecord.OnlineStatus.ONLINE, rides.get(0).getOnlineStatus());
        // The old id "71700" no longer exists, so a second update reports false.
        assertFalse(db.updateTrackDriven("71700", "9", TrackRecord.OnlineStatus.ONLINE));
        rides.remove(0);
        // saveTracksDriven writes back the whole list, so removing an element and saving the list
        // deletes that ride.
        db.saveTracksDriven(rides);
        assertTrue(db.getTracksDriven().isEmpty());
    }

    @Test
    public void favouriteIsStoredOnlineListedAndDeleted() {
        db.insertTrackFavourites("9", 1000L, 2, 60000L, 5f, 9f, "Lookout", "Vienna", null, "Austria", "AT", 4.0, 3, 2,
                1200.0, points, "Downhill", "Hill", true, "m.png", null, false, 900L);
        // Favourites are inserted without a status argument and are read back as online.
        assertEquals(TrackRecord.OnlineStatus.ONLINE, db.getTrackFavourited("9").getOnlineStatus());
        assertEquals(1, db.getTracksFavourited().size());
        assertTrue(db.deleteTrackFavourite("9"));
        assertNull(db.getTrackFavourited("9"));
        // Deleting a favourite that is already gone returns false.
        assertFalse(db.deleteTrackFavourite("9"));
    }

    @Test
    public void goingOnlineRelinksPendingRidesAndDropsTheOneSavedWithTheTrack() {
        created("local2", 1000L);
        driven("local2", 1000L);
        driven("local2", 2000L);
        driven("other", 3000L);
        // Before this update there are two rides on "local2" and one on "other". Afterwards the
        // assertions expect two rides: one relinked to "43" and the untouched "other" ride.
        db.updateTrackCreated("local2", null, 43L, TrackRecord.OnlineStatus.ONLINE);
        List<DrivenTrack> rides = db.getTracksDriven();
        assertEquals(2, rides.size());
        assertEquals("43", rides.get(0).getTrackId());
        assertEquals("other", rides.get(1).getTrackId());
    }

    @Test
    public void deleteRemovesOneCreatedTrackPerCall() {
        created("twice", 1L);
        // Two created tracks share one local id. A single delete call removes only the first,
        // leaving the one with timestamp 2.
        created("twice", 2L);
        assertTrue(db.deleteTracksCreated(Arrays.asList("twice")));
        assertEquals(2L, db.getTracksCreated().get(0).getTimestamp());
        // An id that matches nothing makes the call return false.
        assertFalse(db.deleteTracksCreated(Arrays.asList("none")));
    }
}
