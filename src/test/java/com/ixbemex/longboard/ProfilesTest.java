/*
 * Drives the profile, image, messaging and people-search screens end to end under Robolectric
 * against the local backend. Each test signs a user in through AppTestBase, builds the activity
 * with Robolectric, waits until its progress view is GONE, and then checks both the backend's copy
 * of the data and what the laid-out screen shows. Image tests make PNG files in the cache
 * directory and pass them through the pick and crop activities by delivering activity results by
 * hand. Messaging tests set the LayerClient account and initialise MessagingManager before opening
 * ActivityMessaging. Later tests cover refused updates, links opened without a signed-in user, and
 * avatars chosen by gender.
 */
package com.ixbemex.longboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.GeoLocation;
import android.support.v7.IOUtil;
import android.support.v7.LocationListResponse;
import android.support.v7.TrackClient;
import android.support.v7.User;
import android.support.v7.UserManager;
import android.support.v7.UserClient;
import android.support.v7.UserResponse;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.listeners.LayerTypingIndicatorListener.TypingIndicator;
import com.calroto.sdk.messaging.Conversation;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.ixbemex.longboard.ui.fragments.ActiveConversationFragment;
import com.ixbemex.longboard.ui.fragments.MessagingFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Issue 9: my profile and another rider's, profile and cover images, messaging and people search.
 */
public class ProfilesTest extends AppTestBase {

    /**
     * Builds a new client for the same backend root that AppTestBase registers users at.
     */
    private static UserClient users() {
        return new UserClient.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), null)
                .setRootUrl("https://backend.example/_ah/api/").build();
    }

    /** The user as the backend holds it now. */
    private static UserResponse stored(User user) throws Exception {
        // Fetches the user fresh from the backend each time, so assertions see what was saved
        // there, not what the app holds.
        return users().getUser(user.getId()).execute();
    }

    /** Saves a route created by the user at the backend, far from the other areas' test routes. */
    private static void route(User user) throws Exception {
        // The track is two copies of one point at that spot, far enough away that other areas'
        // test routes are not counted with it.
        GeoLocation start = new GeoLocation().setLatitude(-41.3).setLongitude(174.8);
        new TrackClient.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), null)
                .setRootUrl("https://api.routes.example/_ah/api/").setServicePath("track/v2").build()
                .saveNewTrack(user.getId(), "Cruise", user.getToken(), "Loop", 1000L, 1200f, 300000L,
                        new LocationListResponse().setLocations(Arrays.asList(start, start))).execute();
    }

    /** Lets the running animations end, lays the screen out and gives its shown text. */
    private static String shown(Activity activity) {
        // Advances the main looper one second so running animations finish and their end state is
        // what gets read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = activity.getWindow().getDecorView();
        // Measuring and laying out the decor view at an exact 1080x1920 gives every view a size,
        // so isShown and visibleText see the final screen.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        return visibleText(screen);
    }

    private static File picture(String name) throws Exception {
        // Written into the cache directory under the given name, so tests that use different names
        // do not overwrite one another's file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        // A 300x200 bitmap encoded as PNG at full quality.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private static ActivityMy myProfile() throws Exception {
        ActivityMy activity = Robolectric.buildActivity(ActivityMy.class).setup().get();
        // The progress view going GONE is how the tests know the profile finished loading from the
        // backend.
        waitFor(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        return activity;
    }


    @Test
    public void myProfileLoadsFromTheBackendWithItsStats() throws Exception {
        // The signed-in user has created one route before the profile opens, so the stats that
        // load must count it.
        route(signIn("stats@profiles.example"));
        String shown = shown(myProfile());
        assertTrue(shown, shown.contains("Ann Rider\n"));
        // The stat values show up as consecutive lines: 1 for the route just saved, then 0 for the
        // next stat in the layout.
        assertTrue(shown, shown.contains("\n1\n0\n"));
        // Loading the profile also updates the user that UserManager holds with the backend's
        // count.
        assertEquals(1, UserManager.getInstance().getUser().getRoutesCreated());
    }

    @Test
    public void editingTheBioSavesIt() throws Exception {
        User user = signIn("bio@profiles.example");
        ActivityMy activity = myProfile();
        shown(activity);
        EditText bio = activity.findViewById(R.id.editAboutMe);
        bio.setText("Downhill every weekend");
        // The send action on the keyboard is what saves the bio; there is no separate button.
        bio.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        // The backend has to hold the new bio, not just the screen.
        assertEquals("Downhill every weekend", stored(user).getAboutMe());
        assertTrue(shown(activity).contains("Downhill every weekend\n"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedAndCroppedProfileImageIsUploadedAndUpdatesTheProfile() throws Exception {
        User user = signIn("image@profiles.example");
        ActivityMy activity = myProfile();
        // With no profile image yet, tapping the image opens a choice dialog, not the full-screen
        // viewer.
        activity.findViewById(R.id.imgProfile).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The second dialog item starts a picker, whose result is delivered here by hand with the
        // file's URI, as a gallery app would return it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(activity).receiveResult(started(activity), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture("gallery.png"))));

        Intent cropIntent = started(activity);
        // The first crop screen is cancelled and must report RESULT_CANCELED; that result is never
        // delivered, and the same intent then opens a second crop screen.
        ActivityCropImagePhoto cancelled = Robolectric.buildActivity(ActivityCropImagePhoto.class, cropIntent).setup().get();
        waitFor(() -> cancelled.findViewById(R.id.progress).getVisibility() == View.GONE);
        cancelled.findViewById(R.id.btnCancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        ActivityCropImagePhoto crop = Robolectric.buildActivity(ActivityCropImagePhoto.class, cropIntent).setup().get();
        waitFor(() -> crop.findViewById(R.id.progress).getVisibility() == View.GONE);
        crop.findViewById(R.id.btnCrop).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // Hands the crop screen's result and intent back to the profile screen, which then uploads
        // the image.
        shadowOf(activity).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        waitFor(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        // The upload lands under the backend's pictures folder, and the new URL is stored on the
        // user in both the backend and UserManager.
        assertTrue(stored(user).getProfileImageUrl(), stored(user).getProfileImageUrl().startsWith("https://backend.example/files/pictures/"));
        assertEquals(stored(user).getProfileImageUrl(), UserManager.getInstance().getUser().getProfileImageUrl());
        // The camera overlay is hidden once a profile image is set.
        assertEquals(View.GONE, activity.findViewById(R.id.imgCamera).getVisibility());
    }

    /** Whether this process still holds the file open. */
    private static boolean heldOpen(String path) throws Exception {
        // Reads the Linux /proc/self/fd links, so it works only where /proc exists. toRealPath and
        // getCanonicalFile resolve links on both sides, so the same file compares equal however
        // its path was written.
        Path file = new File(path).toPath().toRealPath();
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (file.equals(fd.getCanonicalFile().toPath())) {
                return true;
            }
        }
        return false;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCroppedImageIsWrittenAndClosedOnTheDeviceAndOnExternalStorage() throws Exception {
        // Runs the crop once with external storage removed and once with it mounted, so both
        // places the cropped image can be written are covered.
        for (String storage : new String[]{Environment.MEDIA_REMOVED, Environment.MEDIA_MOUNTED}) {
            ShadowEnvironment.setExternalStorageState(storage);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCropImagePhoto.class)
                    .putExtra("extraImageUri", picture("crop.png").getPath())
                    .putExtra("extraUIstate", ActivityImage.UiState.PROFILE);
            ActivityCropImagePhoto crop = Robolectric.buildActivity(ActivityCropImagePhoto.class, intent).setup().get();
            waitFor(() -> crop.findViewById(R.id.progress).getVisibility() == View.GONE);
            crop.findViewById(R.id.btnCrop).performClick();
            // The crop screen reports where it wrote the image, and that file must no longer be
            // open in this process.
            String path = shadowOf(crop).getResultIntent().getStringExtra("extraImageUri");
            assertFalse(path, heldOpen(path));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBioOrImageTheBackendRefusesIsNotKeptAsChanged() throws Exception {
        // Set only in UserManager, so every update the screen sends for this user is refused by
        // the backend.
        User gone = new User(); // signed in here, unknown to the backend
        gone.setEmail("gone@profiles.example");
        UserManager.getInstance().setUser(gone);
        ActivityMy activity = myProfile();
        // After the refused save, the user object must still have no bio.
        activity.updateBio("Never saved");
        waitFor(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertNull(gone.getAboutMe());

        String path = picture("refused.png").getPath();
        activity.findViewById(R.id.imgProfile).performClick();
        // Goes through the same selection path as the crop tests, then hands back the path as the
        // crop result.
        activity.onImageSelected(path);
        shadowOf(activity).receiveResult(started(activity), Activity.RESULT_OK, new Intent().putExtra("extraImageUri", path));
        waitFor(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        // The upload was refused, so the camera overlay stays visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgCamera).getVisibility());

        // The same refusal on the cover image screen.
        ActivityImage cover = Robolectric.buildActivity(ActivityImage.class, new Intent().putExtra("extraShowOptionsMenu", true)
                .putExtra("extraUiState", ActivityImage.UiState.COVER)).setup().get();
        cover.onImageSelected(path);
        shadowOf(cover).receiveResult(started(cover), Activity.RESULT_OK, new Intent().putExtra("extraImageUri", path));
        waitFor(() -> cover.findViewById(R.id.progress).getVisibility() == View.GONE);
        // A refused cover upload must not leave prefsUpdateCoverPhoto set to true.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(cover).getBoolean("prefsUpdateCoverPhoto", false));
    }

    @Test
    public void viewingTheProfileImageOpensItFullScreen() throws Exception {
        User user = signIn("viewer@profiles.example");
        // Gives the user a profile image first, so tapping it opens the viewer, not the choice
        // dialog seen in the upload test.
        users().editProfile(user.getId()).setProfileImageUrl(IOUtil.upload("pictures", picture("me.png").getPath())).execute();
        ActivityMy activity = myProfile();
        activity.findViewById(R.id.imgProfile).performClick();
        Intent intent = started(activity);
        assertEquals(ActivityImage.class.getName(), intent.getComponent().getClassName());
        ActivityImage image = Robolectric.buildActivity(ActivityImage.class, intent).setup().get();
        assertEquals(View.VISIBLE, image.findViewById(R.id.imgProfilePhoto).getVisibility());
        // The full-screen viewer shows the image along with its edit controls.
        assertEquals(View.VISIBLE, image.findViewById(R.id.containerEditProfilePhoto).getVisibility());
    }

    @Test
    public void anotherRidersProfileOpensAndLeadsToTheirRideHistoryButOnesOwnIdOpensMyProfile() throws Exception {
        // The rider is registered and given a route under their own token without becoming the
        // signed-in user, so the profile below belongs to someone else.
        UserResponse rider = register("rider@profiles.example", "secret12");
        User riderUser = new User();
        riderUser.setEmail("rider@profiles.example");
        riderUser.saveToken(RuntimeEnvironment.getApplication(), rider.getToken());
        route(riderUser);
        User me = signIn("me@profiles.example");

        ActivityOthersProfile other = Robolectric.buildActivity(ActivityOthersProfile.class,
                new Intent().putExtra("extraCreatorId", "rider@profiles.example")).setup().get();
        waitFor(() -> other.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertTrue(shown(other).contains("Ann Rider\n"));
        // Tapping the routes-created stat opens the rider's ride history, keyed by their e-mail in
        // extraUserId.
        other.findViewById(R.id.containerRoutesCreated).performClick();
        Intent history = started(other);
        assertEquals(ActivityRideHistory.class.getName(), history.getComponent().getClassName());
        assertEquals("rider@profiles.example", history.getStringExtra("extraUserId"));

        // A profile link that carries the signed-in user's own id sends them to ActivityMy and
        // closes this screen.
        ActivityOthersProfile mine = Robolectric.buildActivity(ActivityOthersProfile.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://trailshare.example/app/profile/" + me.getId()))).setup().get();
        assertEquals(ActivityMy.class.getName(), started(mine).getComponent().getClassName());
        assertTrue(mine.isFinishing());
    }

    /** Types the text into the open participant dialog and presses its add button. */
    private static void answer(String text) {
        // Runs posted work so the dialog exists before it is read, and again after the click so
        // what the click posted has run.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.txtEmail)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static MessagingFragment conversations(ActivityMessaging activity) {
        // Looks the conversation list fragment up by the tag ActivityMessaging adds it under.
        return (MessagingFragment) activity.getSupportFragmentManager().findFragmentByTag("FragmentMessaging");
    }

    /** Long-presses the listed conversation and picks the context menu's item (add, edit, delete). */
    private static void onConversation(ActivityMessaging activity, int item) {
        // Lays the screen out first so the list has child views to press.
        shown(activity);
        ListView list = conversations(activity).getListView();
        // Child index 1 is pressed, not 0; with one conversation listed, the tests expect that
        // child to be the conversation's row.
        list.showContextMenuForChild(list.getChildAt(1));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void messagingStartsSendsListsAddsRenamesAndDeletesAConversation() throws Exception {
        signIn("chat@profiles.example");
        LayerClient.setAccount("chat@profiles.example");
        MessagingManager.getInstance().init(RuntimeEnvironment.getApplication());
        // Deletes every conversation already listed for this account, so the checks below see only
        // what this test makes.
        for (Conversation old : MessagingManager.getInstance().getAllConversations()) {
            old.delete(LayerClient.DeletionMode.ALL_PARTICIPANTS);
        }
        String me = MessagingManager.getInstance().getLayerClient().getAuthenticatedUserId();
        ActivityMessaging activity = Robolectric.buildActivity(ActivityMessaging.class).setup().get();
        activity.findViewById(R.id.btn_add_conversation).performClick();
        answer("bob@profiles.example");
        ((EditText) activity.findViewById(R.id.input)).setText("Ride at six?");
        activity.findViewById(R.id.send).performClick();
        // A sent message appears as the sender's id on one line and the text on the next.
        assertTrue(shown(activity).contains(me + "\nRide at six?\n"));
        ((ActiveConversationFragment) activity.getSupportFragmentManager().findFragmentByTag("FragmentActiveConversation"))
                .onTypingIndicator(MessagingManager.getInstance().getLayerClient(), // as the SDK tells of bob's typing
                        MessagingManager.getInstance().getAllConversations().get(0), "bob@profiles.example", TypingIndicator.STARTED);
        // Calls the listener directly, the way the SDK would report that bob started typing.
        assertEquals("bob@profiles.example is typing", ((TextView) activity.findViewById(R.id.typingIndicator)).getText().toString());

        // A second messaging screen opens on the conversation just made, and its menu switches it
        // to the list of all conversations.
        ActivityMessaging again = Robolectric.buildActivity(ActivityMessaging.class).setup().get();
        shown(again);
        shadowOf(again).clickMenuItem(R.id.action_all_conversations);
        shown(again);
        // The row shows the participant with a trailing space, then a line holding 0.
        assertTrue(visibleText(conversations(again).getView()).contains("bob@profiles.example \n0\n"));
        // Context menu item 0 adds a participant, item 1 renames the conversation and item 2
        // deletes it.
        onConversation(again, 0);
        answer("cid@profiles.example");
        // Participants are kept in the order they were added.
        assertEquals(Arrays.asList("bob@profiles.example", "cid@profiles.example"),
                MessagingManager.getInstance().getAllConversations().get(0).getParticipants());
        onConversation(again, 1);
        answer("Friday crew");
        shown(again);
        assertTrue(visibleText(conversations(again).getView()).contains("Friday crew\n0\n"));
        onConversation(again, 2);
        assertTrue(MessagingManager.getInstance().getAllConversations().isEmpty());
        shown(again);
        // With nothing left, the list shows only the header (the UserId label and the user's id),
        // an empty line, and the no_conversations text.
        assertEquals("UserId\n" + me + "\n\n" + again.getString(R.string.no_conversations) + "\n",
                visibleText(conversations(again).getView()));
    }

    @Test
    public void messagingWithoutAStoredUserLoadsTheMessagingUsersProfile() throws Exception {
        register("unstored@profiles.example", "secret12");
        // No user is stored, so the messaging screen has to load the profile itself, using the id
        // the client authenticated with.
        UserManager.getInstance().setUser(null);
        LayerClient.setAccount("unstored@profiles.example");
        MessagingManager.getInstance().init(RuntimeEnvironment.getApplication());
        MessagingManager.getInstance().getLayerClient().authenticate();
        ActivityMessaging activity = Robolectric.buildActivity(ActivityMessaging.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals("unstored@profiles.example", UserManager.getInstance().getUser().getEmail());
        // The name comes from the backend record that register() created, not from any stored
        // user.
        assertEquals("Ann Rider", ((TextView) activity.findViewById(R.id.txtUsername)).getText().toString());
    }

    /** Opens messaging, starts a conversation there, closes the screen and gives it weakly held. */
    private static WeakReference<ActivityMessaging> closedWithAConversation() throws Exception {
        // The controller is kept so the test can drive the screen's whole lifecycle down to
        // destroy.
        ActivityController<ActivityMessaging> screen = Robolectric.buildActivity(ActivityMessaging.class).setup();
        waitFor(() -> screen.get().findViewById(R.id.progress).getVisibility() == View.GONE);
        screen.get().onParticipantAdded("eve@profiles.example", 1);
        shown(screen.get());
        // Ends the lifecycle. The controller holds the activity strongly, so this work lives in
        // its own method, and only the weak reference is left once it returns.
        screen.pause().stop().destroy();
        return new WeakReference<>(screen.get());
    }

    @Test
    public void aClosedMessagingScreenWithAnOpenConversationIsReleased() throws Exception {
        signIn("leak@profiles.example");
        LayerClient.setAccount("leak@profiles.example");
        MessagingManager.getInstance().init(RuntimeEnvironment.getApplication());
        WeakReference<ActivityMessaging> closed = closedWithAConversation();
        // System.gc is only a request, so the loop retries up to 20 times, idling the looper in
        // between so posted callbacks that still hold the activity can finish.
        for (int i = 0; i < 20 && closed.get() != null; i++) {
            ShadowLooper.idleMainLooper();
            System.gc();
            Thread.sleep(50);
        }
        assertNull(closed.get());
    }

    @Test
    public void peopleSearchFindsRidersRegisteredThroughTheAppByNameAndAnEmptyQueryFindsNone() throws Exception {
        // Both riders match "ker", one by surname and one by first name.
        users().register("kerr@profiles.example", "secret12", "Ian", "Kerr", 1).setProfileImageUrl(null).execute();
        users().register("kerstin@profiles.example", "secret12", "Kerstin", "Berg", 2).setProfileImageUrl(null).execute();
        ActivityPeople people = Robolectric.buildActivity(ActivityPeople.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "ker")).setup().get();
        ListView list = people.findViewById(R.id.people_list);
        waitFor(() -> list.getAdapter() != null);
        // Compared as a set, since the search may return them in any order; the count check below
        // rules out extra rows.
        assertEquals(new HashSet<>(Arrays.asList("Ian Kerr", "Kerstin Berg")),
                new HashSet<>(Arrays.asList(list.getAdapter().getItem(0), list.getAdapter().getItem(1))));
        assertEquals(2, list.getAdapter().getCount());

        ActivityPeople none = Robolectric.buildActivity(ActivityPeople.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "")).setup().get();
        // An empty query never sets an adapter, yet it still hides the progress view.
        assertNull(((ListView) none.findViewById(R.id.people_list)).getAdapter());
        assertEquals(View.GONE, none.findViewById(R.id.progress).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anOpenConversationIsShownAloneBelowTheMessagingHeader() throws Exception {
        signIn("cover@profiles.example");
        LayerClient.setAccount("cover@profiles.example");
        MessagingManager.getInstance().init(RuntimeEnvironment.getApplication());
        ActivityMessaging activity = Robolectric.buildActivity(ActivityMessaging.class).setup().get();
        activity.findViewById(R.id.btn_add_conversation).performClick();
        answer("dan@profiles.example");
        shown(activity);
        // Draws the decor view into a bitmap the same size that shown() laid it out at.
        Bitmap screen = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        activity.getWindow().getDecorView().draw(new Canvas(screen));
        View messages = activity.findViewById(R.id.scrollView);
        int[] at = new int[2];
        messages.getLocationInWindow(at);
        int[] pixels = new int[messages.getWidth() * messages.getHeight()];
        // Copies the pixels of the message area only, using its position in the window.
        screen.getPixels(pixels, 0, messages.getWidth(), at[0], at[1], messages.getWidth(), messages.getHeight());
        for (int pixel : pixels) { // no message yet, and nothing of the list beneath shows through
            // Every pixel must equal the first one, so the area is one plain colour: no message
            // yet, and no conversation list drawn through from behind.
            assertEquals(pixels[0], pixel);
        }
    }

    // Rule and error paths

    @Test
    public void aProfileLinkWithoutASignedInUserOpensSignInWithTheProfileToReopen() throws Exception {
        // No user is signed in, so opening the profile link has to go through sign-in first.
        UserManager.getInstance().setUser(null);
        ActivityOthersProfile link = Robolectric.buildActivity(ActivityOthersProfile.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://trailshare.example/app/profile/rider@profiles.example"))).setup().get();
        Intent signIn = started(link);
        assertEquals(ActivityOnboard.class.getName(), signIn.getComponent().getClassName());
        // The sign-in intent carries the screen to show, the screen to open on success and the
        // profile id, so the link can be opened again after sign-in.
        assertEquals(2, signIn.getIntExtra("extraScreenID", 0));
        assertEquals("ActivityOthersProfile", signIn.getStringExtra("extraOnSuccessOpenScreen"));
        assertEquals("rider@profiles.example", signIn.getStringExtra("extraProfileIdToOpen"));
        assertTrue(link.isFinishing());
    }

    @Test
    public void anotherRidersProfileShowsTheirBioAndTheirGendersAvatar() throws Exception {
        // register() always uses gender 1, and the avatar check below expects gender 1 to map to
        // avatar_girl_big.
        register("slider@profiles.example", "secret12");
        users().editProfile("slider@profiles.example").setAboutMe("Slides on Sundays").execute();
        signIn("reader@profiles.example");
        ActivityOthersProfile other = Robolectric.buildActivity(ActivityOthersProfile.class,
                new Intent().putExtra("extraCreatorId", "slider@profiles.example")).setup().get();
        waitFor(() -> other.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertTrue(shown(other).contains("About\nSlides on Sundays\n"));
        // With no profile image set, the avatar comes from the gender's drawable resource.
        assertEquals(R.drawable.avatar_girl_big, shadowOf(((ImageView) other.findViewById(R.id.imgProfile))
                .getDrawable()).getCreatedFromResId());
    }
}
