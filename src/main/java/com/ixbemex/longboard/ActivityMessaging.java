/*
 * Runs a messaging screen: onCreate sets up the toolbar, a two-tab pager, a floating button menu
 * and the profile image, registers for Layer change events, then loads the user profile from
 * UserManager or, if none is cached, from a backend request in an AsyncTask. The R.id.container
 * area holds either a MessagingFragment tagged "FragmentMessaging" or an
 * ActiveConversationFragment tagged "FragmentActiveConversation". showConversations and
 * showActiveConversation swap these two and keep the typing indicator registration matched to the
 * active fragment. The add dialog's callbacks work on the shared participant list and on the
 * conversation at conversationIndex in MessagingManager's list. onChangeEvent reloads whichever
 * fragments it finds by tag, and onDestroy unregisters both the event listener and the typing
 * indicator.
 */
package com.ixbemex.longboard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import com.squareup.picasso.Picasso;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.UserClient;
import android.support.v7.UserResponse;
import android.support.v7.RideConverter;
import android.support.v7.UserManager;
import android.support.v7.User;
import android.support.v7.AddParticipantDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbemex.longboard.ui.custom.CircleImageView;
import com.ixbemex.longboard.ui.custom.SlidingTabLayout;
import com.ixbemex.longboard.ui.fragments.ActiveConversationFragment;
import com.ixbemex.longboard.ui.fragments.MessagingFragment;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.gson.Gson;
import com.calroto.sdk.changes.LayerChange;
import com.calroto.sdk.changes.LayerChangeEvent;
import com.calroto.sdk.listeners.LayerChangeEventListener;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.LayerObject;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.Metadata;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Messaging screen with two tabs, a button menu and a container that swaps between the
 * conversation list and an active conversation. It receives the add dialog's callbacks (onParticipantAdded, onCancelled),
 * refresh requests from MessagingFragment, and Layer change events.
 */
public class ActivityMessaging extends AppCompatActivity implements AddParticipantDialog.AddParticipantListener, MessagingFragment.OnMessagingListener, LayerChangeEventListener {

    private static final String TAG = "ActivityMessaging";

    /**
     * Set to 0 by showConversations and to 1 by showActiveConversation. It is static, so every
     * instance shares it; onParticipantAdded has a parameter of the same name that hides it.
     */
    private static int mode = 0;

    private TextView usernameView;
    private CircleImageView profileImage;
    private SlidingTabLayout slidingTabs;
    private ViewPager pager;
    private FloatingActionMenu fabMenu;
    private FloatingActionButton addConversationFab;
    private View progressView;

    /**
     * Index into MessagingManager's getAllConversations() that renameConversation and
     * addParticipants read. Nothing in this class assigns it, so it must hold a valid position
     * before either runs; List.get throws on an out-of-range index such as the initial -1.
     */
    public static int conversationIndex = -1;

    /**
     * Backing field for getParticipants. Go through the getter, because the field stays null until
     * first use.
     */
    private ArrayList<String> participants;
    /**
     * Created on first use, so callers never get null. This one list is shared: case 1 of
     * onParticipantAdded clears it and case 0 adds to it.
     */
    public ArrayList<String> getParticipants() {
        if (participants == null) {
            participants = new ArrayList<>();
        }
        return participants;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messaging);

        final Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        final ActionBar actionBar = getSupportActionBar();
        // Hides the title and shows the up button. The name is shown in usernameView by bindUser
        // instead.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // From here on until onDestroy, onChangeEvent receives Layer changes for this activity.
        MessagingManager.getInstance().getLayerClient().registerEventListener(this);

        usernameView = (TextView)findViewById(R.id.txtUsername);
        slidingTabs = (SlidingTabLayout)findViewById(R.id.sliding_tabs);
        slidingTabs.setSelectedIndicatorColors(getResources().getColor(android.R.color.white));
        pager = (ViewPager)findViewById(R.id.pager);
        // The adapter is set before setViewPager, so the tab layout is handed a pager that already
        // has both pages.
        pager.setAdapter(new MessagingPagerAdapter(getSupportFragmentManager()));
        slidingTabs.setViewPager(pager);

        fabMenu = (FloatingActionMenu)findViewById(R.id.menu);
        // The menu is clickable only while open. With setClosedOnTouchOutside, a touch outside an
        // open menu closes it, and the closed menu stops taking clicks.
        fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if (opened) {
                    fabMenu.setClickable(true);
                }
                else {
                    fabMenu.setClickable(false);
                }
            }
        });
        fabMenu.setClosedOnTouchOutside(true);

        addConversationFab = (FloatingActionButton)findViewById(R.id.btn_add_conversation);
        addConversationFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
                fabMenu.close(false);
            }
        });

        profileImage = (CircleImageView)findViewById(R.id.imgProfile);
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile();
            }
        });

        progressView = findViewById(R.id.progress);

        loadProfile();
    }

    /**
     * The progress view is shown first, and every path hides it again. bindUser hides it on
     * success; onPostExecute hides it when no user could be loaded.
     */
    private void loadProfile() {

        progressView.setVisibility(View.VISIBLE);

        User user = UserManager.getInstance().getUser();
        if (user == null) {
            // Fetch the profile from the backend and cache it locally
            new AsyncTask<Void, UserResponse, UserResponse>() {

                @Override
                protected UserResponse doInBackground(Void... params) {
                    // The null third argument means no HTTP request initializer. The
                    // GoogleClientRequestInitializer instead turns off gzip on each request the
                    // client builds.
                    UserClient.Builder builder = new UserClient.Builder(
                            AndroidHttp.newCompatibleTransport(),
                            new AndroidJsonFactory(),
                            null)
                            .setRootUrl("https://backend.example/_ah/api/")
                            .setGoogleClientRequestInitializer(new GoogleClientRequestInitializer() {
                                @Override
                                public void initialize(AbstractGoogleClientRequest<?> abstractGoogleClientRequest) throws IOException {
                                    abstractGoogleClientRequest.setDisableGZipContent(true);
                                }
                            });
                    UserResponse response = null;
                    try {
                        // The profile is looked up by the Layer authenticated user id. execute()
                        // blocks until the response arrives, which is why this runs in
                        // doInBackground.
                        response = builder.build().getUser(MessagingManager.getInstance().getLayerClient().getAuthenticatedUserId()).execute();
                        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ActivityMessaging.this);
                        Log.e(TAG, "user was: " + UserManager.getInstance().getUser());
                        // Nothing is cached if the activity is already finishing. The boxed
                        // numbers are unboxed below, so a null gender, avatar or statistic throws;
                        // the catch logs it and no user is set.
                        if (response != null && !isFinishing()) {
                            User user = new User();
                            user.setEmail(response.getEmail());
                            user.setProfileImageUrl(response.getProfileImageUrl());
                            user.setCoverImageUrl(response.getCoverImageUrl());
                            user.setName(response.getName());
                            user.setSurname(response.getSurname());
                            user.setGender(response.getGender().intValue());
                            user.setAvatarId(response.getAvatarId().intValue());
                            user.saveToken(ActivityMessaging.this, response.getToken());
                            user.setRoutesCreated(response.getRoutesCreated());
                            user.setRoutesRidden(response.getRoutesRidden().intValue());
                            user.setAverageSpeed(response.getAverageSpeed().doubleValue());
                            user.setTopSpeed(response.getTopSpeed().doubleValue());
                            user.setDistanceCovered(response.getDistanceCovered().doubleValue());
                            user.setAboutMe(response.getAboutMe());
                            user.setTimestamp(response.getTimestamp());

                            // The profile is cached twice: in memory through UserManager, and as
                            // JSON under "currentUser" in the default preferences. commit() writes
                            // synchronously, which is acceptable on this background thread.
                            UserManager.getInstance().setUser(user);

                            Gson gson = new Gson();
                            pref.edit().putString("currentUser", gson.toJson(user)).commit();
                            Log.e(TAG, "user now: " + UserManager.getInstance().getUser());
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Couldn't load profile: " + e);
                    }
                    // onPostExecute ignores this return value. It reads UserManager instead, so
                    // whatever user is set there by then gets bound.
                    return response;
                }

                @Override
                protected void onPostExecute(UserResponse profileResponse) {
                    super.onPostExecute(profileResponse);
                    // Runs on the UI thread after doInBackground, so the views can be touched
                    // here.
                    User userResponse = UserManager.getInstance().getUser();
                    if (userResponse != null) {
                        bindUser(userResponse);
                    }
                    else {
                        progressView.setVisibility(View.GONE);
                    }
                }

            }.execute();
        }
        else {
            bindUser(user);
        }
    }

    private void bindUser(User user) {

        // For the avatar, getGender() == 0 picks the boy drawable and any other value picks the girl
        // drawable, in both branches.
        if (RideConverter.isValidImageUrl(user.getProfileImageUrl())) {
            Picasso.with(this)
                    .load(user.getProfileImageUrl())
                    .placeholder((user.getGender() == 0 ? R.drawable.avatar_boy_big : R.drawable.avatar_girl_big))
                    .into(profileImage);
        }
        else {
            profileImage.setImageResource((user.getGender() == 0 ? R.drawable.avatar_boy_big : R.drawable.avatar_girl_big));
        }
        // Name and surname are joined with one space, so "Ann" and "Lee" become "Ann Lee". A null
        // surname is appended as the text "null".
        usernameView.setText(user.getName() + " " + user.getSurname());

        progressView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops Layer events for this activity. If the active conversation fragment is still
        // attached under its tag, its typing indicator registration is ended too.
        MessagingManager.getInstance().getLayerClient().unregisterEventListener(this);
        ActiveConversationFragment fragment = (ActiveConversationFragment)getSupportFragmentManager().findFragmentByTag("FragmentActiveConversation");
        if (fragment != null) {
            MessagingManager.getInstance().getLayerClient().unregisterTypingIndicator(fragment);
        }
        super.onDestroy();
    }

    /**
     * Backs the two tabs. Each call to getItem creates a new MessagingFragment, restoreState is
     * skipped, and getItemPosition returns POSITION_NONE.
     */
    public class MessagingPagerAdapter extends FragmentPagerAdapter {

        public MessagingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Log.d(TAG, "getItem called, position: " + position);
            MessagingFragment fragment = null;
            // Every position, including the default branch, gets a new MessagingFragment built the
            // same way.
            switch (position) {
                case 0:
                    fragment = MessagingFragment.newInstance();
                    break;

                case 1:
                    fragment = MessagingFragment.newInstance();
                    break;

                default:
                    fragment = MessagingFragment.newInstance();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles come from string resources and are uppercased with the default locale.
            // Position 0 is friends and 1 is conversations.
            Locale l = Locale.getDefault();
            String title = null;
            switch (position) {
                case 0:
                    title = getString(R.string.tab_friends).toUpperCase(l);
                    break;
                case 1:
                    title = getString(R.string.tab_conversations).toUpperCase(l);
                    break;

                // Any other position gets a null title. getCount is 2, so the pager asks only for
                // 0 and 1.
                default:
                    break;
            }
            return title;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            // Saved state is intentionally not restored
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE: pages are always recreated
            return POSITION_NONE;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_messaging, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids that match no case do nothing here. Every id, handled or not, is still passed to
        // super, and its result is returned.
        switch (item.getItemId()) {
            case R.id.action_all_conversations:
                showConversations();
                break;

            case R.id.action_search:
                openPeople();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showAddDialog() {
        // The dialog opens only after the Layer client has authenticated; otherwise a toast is
        // shown. It is given 1, the number that onParticipantAdded's switch handles by starting a
        // conversation with one user.
        if (MessagingManager.getInstance().getLayerClient().isAuthenticated()) {
             AddParticipantDialog.newInstance(1).show(getSupportFragmentManager(), "DialogMessagingAdd");
        }
        else {
            Toast.makeText(ActivityMessaging.this, "Wait for layer to finish authentication", Toast.LENGTH_SHORT).show();
        }
    }

    public void showConversations() {
        mode = 0;
        // The active conversation, if shown, is replaced and destroyed, so its typing indicator
        // registration ends here.
        ActiveConversationFragment active = (ActiveConversationFragment)getSupportFragmentManager().findFragmentByTag("FragmentActiveConversation");
        if (active != null) {
            MessagingManager.getInstance().getLayerClient().unregisterTypingIndicator(active);
        }
        MessagingFragment fragment = MessagingFragment.newInstance();
        // A new list fragment replaces whatever is in the container. The tag is how
        // refreshConversations and onChangeEvent find it, and commit() applies the change
        // asynchronously.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "FragmentMessaging").commit();

        // Shows the menu again after showActiveConversation hid it.
        fabMenu.setVisibility(View.VISIBLE);
    }

    public void openPeople() {
        startActivity(new Intent(this, ActivityPeople.class));
    }

    @Override
    public void refreshConversations(boolean showTitle) {
        Log.d(TAG, "onRefreshMessaging");
        MessagingFragment fragment = (MessagingFragment)getSupportFragmentManager().findFragmentByTag("FragmentMessaging");
        if (fragment != null) {
            fragment.reloadConversations();
        }
    }

    @Override
    public void onParticipantAdded(String usernameToAdd, int mode) {
        Log.d(TAG, "onDialogAdd");
        // A null or empty name returns before the mode is looked at, so no case runs.
        if (usernameToAdd == null || usernameToAdd.equals("")) {
            return;
        }
        switch (mode) {
            // Add a participant to the current conversation
            case 0:
                // The size limit is checked before the duplicate check. For example, with a limit
                // of 5 and 5 names already stored, any name gets the "no more space" toast, even
                // one already in the list.
                if (getParticipants().size() >= MessagingManager.getInstance().MAX_FRIENDS_IN_CONVERSATION) {
                    Toast.makeText(ActivityMessaging.this, String.format("There is no more space for adding friends, maximu is %s", MessagingManager.getInstance().MAX_FRIENDS_IN_CONVERSATION), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!getParticipants().contains(usernameToAdd)) {
                    getParticipants().add(usernameToAdd);
                    // The whole list is passed to the conversation, not just the new name.
                    addParticipants();
                }
                else {
                    Toast.makeText(ActivityMessaging.this, "This friend is already in...", Toast.LENGTH_SHORT).show();
                }
                break;

            // Start a conversation with a single user
            case 1:
                // Clearing first leaves exactly one name. A list of ["a", "b"] plus "c" becomes
                // ["c"] before the active conversation opens.
                getParticipants().clear();
                getParticipants().add(usernameToAdd);
                showActiveConversation();
                break;

            // Rename the current conversation
            case 2:
                // In this mode the dialog's text is the new conversation name, not a username.
                renameConversation(usernameToAdd);
                break;

            default:
                break;
        }
    }

    public void renameConversation(String newName) {
        // The new name is stored as conversation metadata under the key "metaNewName". Nothing is
        // stored if the list holds null at conversationIndex.
        Conversation conversation = MessagingManager.getInstance().getAllConversations().get(conversationIndex);
        if (conversation != null) {
            Metadata metadata = Metadata.newInstance();
            metadata.put("metaNewName", newName);
            conversation.putMetadata(metadata, false);
        }
    }

    public void addParticipants() {
        Conversation conversation = MessagingManager.getInstance().getAllConversations().get(conversationIndex);
        if (conversation != null) {
            conversation.addParticipants(getParticipants());
        }
    }

    public void showActiveConversation() {
        // The menu is hidden while a conversation is open. showConversations shows it again.
        mode = 1;
        fabMenu.setVisibility(View.GONE);

        // The fragment is reused by tag. The typing indicator is registered only when a new
        // fragment is created, so each instance is registered once; showConversations and
        // onDestroy unregister it.
        ActiveConversationFragment fragment = (ActiveConversationFragment)getSupportFragmentManager().findFragmentByTag("FragmentActiveConversation");
        if (fragment == null) {
            fragment = ActiveConversationFragment.newInstance();
            MessagingManager.getInstance().getLayerClient().registerTypingIndicator(fragment);
        }
        // The container is replaced whether the fragment was found or newly created. The tag lets
        // onChangeEvent and onDestroy look it up.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "FragmentActiveConversation").commit();
    }

    @Override
    public void onCancelled() {
        Log.d(TAG, "onDialogCancel");
    }

    private void openProfile() {
        startActivity(new Intent(this, ActivityMy.class));
    }

    @Override
    public void onChangeEvent(LayerChangeEvent layerChangeEvent) {

        // Both fragments are looked up once per event, before the loop. Either one may be null,
        // depending on what the container holds.
        ActiveConversationFragment fActiveConversation = (ActiveConversationFragment)getSupportFragmentManager().findFragmentByTag("FragmentActiveConversation");
        MessagingFragment fMessaging = (MessagingFragment)getSupportFragmentManager().findFragmentByTag("FragmentMessaging");

        List<LayerChange> changes = layerChangeEvent.getChanges();
        // A conversation UPDATE reloads the list. A DELETE shows the deleted dialog in the active
        // conversation and reloads the list. Other change types and message changes are not acted
        // on in this loop.
        for (int i = 0; i < changes.size(); i++) {
            LayerChange change = changes.get(i);
            if (change.getObjectType() == LayerObject.Type.CONVERSATION) {
                Conversation conversation = (Conversation)change.getObject();
                switch (change.getChangeType()) {
                    case UPDATE:
                        Log.d(TAG, "onConversationUpdate");
                        if (fMessaging != null) {
                            fMessaging.reloadConversations();
                        }
                        break;

                    case DELETE:
                        Log.d(TAG, "onConversationDelete");
                        if (fActiveConversation != null) {
                            fActiveConversation.showConversationDeletedDialog();
                        }
                        if (fMessaging != null) {
                            fMessaging.reloadConversations();
                        }
                        break;
                }
            }
            else if (change.getObjectType() == LayerObject.Type.MESSAGE) {
                Message message = (Message)change.getObject();
                switch (change.getChangeType()) {
                }
            }
        }
        // After the loop, an attached active conversation reloads once per event. This happens
        // whatever the changes were, even when the event has none.
        if (fActiveConversation != null) {
            fActiveConversation.reload();
        }
    }
}
