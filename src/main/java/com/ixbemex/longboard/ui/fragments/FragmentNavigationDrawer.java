package com.ixbemex.longboard.ui.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.DrawerAdapter;
import android.support.v7.NavigationItem;
import android.support.v7.RideConverter;
import android.support.v7.User;
import android.support.v7.UserManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbemex.longboard.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class FragmentNavigationDrawer extends Fragment {


    /**
     * Sections passed to NavigationDrawerCallbacks and saved across recreation as a Serializable
     * under "selected_navigation_drawer_position". This class adds list rows only for HOME through
     * RATE_US; MESSAGING and NO_INTERNET reach the host only if selectItem is called with them.
     */
    public enum DrawerSection {
        HOME,
        PROFILE,
        MY_ROUTES,
        GAMER_ZONE,
        SETTINGS,
        SEND_FEEDBACK,
        RATE_US,
        MESSAGING,
        NO_INTERNET
    }

    private NavigationDrawerCallbacks callbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle drawerToggle;

    private DrawerLayout drawerLayout;
    private ListView drawerListView;
    private View containerView;

    /**
     * Per the design guidelines, you should show the drawer on launch until the user manually
     * expands it. This shared preference tracks this.
     */
    private boolean userLearnedDrawer;

    /**
     * A flag noting whether we have loaded state from a previous saved state and prevent
     * re-loading state from the user defaults on resume.
     **/
    private boolean fromSavedInstanceState;


    private DrawerAdapter drawerAdapter;

    private boolean filtersChanged;

    private DrawerSection currentSection;

    private CircleImageView profileImage;
    private TextView profileName;
    private ImageView coverImage;

    public FragmentNavigationDrawer() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing preference reads as true, so the drawer counts as learned unless
        // "navigation_drawer_learned" was stored as false. This class only ever writes true.
        userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("navigation_drawer_learned", true);

        if (savedInstanceState != null) {
            // The restored section is null if nothing was selected before saving. Setting
            // fromSavedInstanceState stops setUp from running its first-launch open again after
            // recreation.
            currentSection = (DrawerSection)savedInstanceState.getSerializable("selected_navigation_drawer_position");
            fromSavedInstanceState = true;
        }


    }

    /**
     * Runs after onCreateView, so profileName, profileImage, coverImage and drawerListView are
     * already bound here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);

        // With no user, the name is blanked and both images keep whatever the layout sets.
        User user = UserManager.getInstance().getUser();
        Log.d("NavigationDrawer","user: "+user);
        if (user != null) {

            profileName.setText(user.getName()+" "+user.getSurname());

            String imgProfileUrl = user.getProfileImageUrl();
            Log.d("NavigationDrawer", "imgProfileUrl: "+imgProfileUrl);

            // The fallback avatar depends on RideConverter.isUnsetId(gender). It serves as both the
            // loading placeholder and the error image.
            int defaultImageResource;
            if (RideConverter.isUnsetId(user.getGender()) == true) {
                defaultImageResource = R.drawable.avatar_boy_big;
            }
            else {
                defaultImageResource = R.drawable.avatar_girl_big;
            }

            if (RideConverter.isValidImageUrl(imgProfileUrl) == true) {
                Log.d("NavigationDrawer","Trying to load profile image...");
                Picasso.with(getActivity())
                        .load(imgProfileUrl)
                        .placeholder(defaultImageResource)   //this is placeholder
                        .error(defaultImageResource)  //this is what will be loaded if sending url fails.
                        .into(profileImage);
            }
            else {
                profileImage.setImageResource(defaultImageResource);
            }

            if (RideConverter.isValidCoverUrl(user.getCoverImageUrl()) == true) {
                Picasso.with(getActivity())
                        .load(user.getCoverImageUrl())
                        .placeholder(R.drawable.cover_image)   //this is placeholder
                        .error(R.drawable.cover_image)  //this is what will be loaded if sending url fails.
                        .into(coverImage);
            }
        } else {
            profileName.setText("");
        }


        // Row order sets list positions. onItemClick maps a position back through the adapter to
        // that row's section, so reordering rows needs no other change.
        List<NavigationItem> drawerItems = new ArrayList<>();
        drawerItems.add(new NavigationItem(getString(R.string.title_section_home), R.drawable.ic_home, DrawerSection.HOME));
        drawerItems.add(new NavigationItem(getString(R.string.title_section_profile), R.drawable.ic_profile, DrawerSection.PROFILE));
        drawerItems.add(new NavigationItem(getString(R.string.title_section_my_routes), R.drawable.ic_track_big, DrawerSection.MY_ROUTES));

        drawerItems.add(new NavigationItem(getString(R.string.title_section_game), R.drawable.gamepad, DrawerSection.GAMER_ZONE));

        drawerItems.add(new NavigationItem(getString(R.string.title_section_settings), R.drawable.ic_settings, DrawerSection.SETTINGS));
        drawerItems.add(new NavigationItem(getString(R.string.title_section_feedback), R.drawable.ic_mail, DrawerSection.SEND_FEEDBACK));
        drawerItems.add(new NavigationItem(getString(R.string.title_section_rate_us), R.drawable.ic_rate, DrawerSection.RATE_US));

        drawerAdapter = new DrawerAdapter(getActivity(), drawerItems);
        drawerListView.setAdapter(drawerAdapter);

        Log.d(NAV_TAG, "onCreate called, mCurrentSelectedPosition: " + currentSection);
        // Selecting again after recreation notifies the host, so it shows the saved section again.
        if (currentSection != null) {
            selectItem(currentSection);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(NAV_TAG, "onCreateView called");
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        drawerListView = (ListView) view.findViewById(R.id.drawer_list_view);
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Log.d(NAV_TAG, "onItemClick called, position: " + position);

                // Dropping the ListView's checked state before marking the tapped row keeps only
                // one row highlighted.
                drawerListView.clearChoices();
                view.setSelected(true);


                NavigationItem item = drawerAdapter.getNavigationItem(position);
                selectItem(item.getType());
            }
        });

        // Dummy handler so clicks on the profile header don't reach the views underneath.
        view.findViewById(R.id.profile_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        profileImage = (CircleImageView)view.findViewById(R.id.profile_image_photo);
        // Colors are resolved once per view creation and captured by the touch listener.
        final int defaultColor = ContextCompat.getColor(getActivity(), android.R.color.white);
        final int selectedColor = ContextCompat.getColor(getActivity(), R.color.colorPrimary);
        profileImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d(NAV_TAG, "onTouch called, event: " + event.getAction());
                // The border turns primary while pressed. Both UP and CANCEL restore white, so
                // dragging off the image does not leave it highlighted.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.d(NAV_TAG, "setting border color to primary");
                        profileImage.setBorderColor(selectedColor);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        profileImage.setBorderColor(defaultColor);
                        break;
                    default:

                        break;
                }
                return false; // returning false to fire a click and let the Touch escalate.
            }
        });

        coverImage = (ImageView)view.findViewById(R.id.profile_cover_photo);

        // Tapping the avatar or the cover selects PROFILE, the same as the drawer row.
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(DrawerSection.PROFILE);
            }
        });

        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(DrawerSection.PROFILE);
            }
        });

        profileName = (TextView)view.findViewById(R.id.txtProfileName);



        //Check for holidays.
        Date today = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        // Calendar.MONTH is zero-based and is compared against Calendar constants. The overlay
        // shows in December and January, checked only when the view is created.
        int month = calendar.get(Calendar.MONTH);
        if (month == Calendar.JANUARY || month == Calendar.DECEMBER) {
            View profileChristmas = view.findViewById(R.id.christmas_profile_image);
            profileChristmas.setVisibility(View.VISIBLE);
        }


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each flag reloads its image on every resume while it stays true and a user is signed in.
        // Neither flag is cleared here.
        if (isAdded() == true && getActivity() != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            boolean updateProfile = sharedPreferences.getBoolean("updateUserPhoto", false);
            if (updateProfile == true && UserManager.getInstance().getUser() != null) {
                User user = UserManager.getInstance().getUser();
                String imgProfileUrl = user.getProfileImageUrl();
                Log.d("NavigationDrawer", "imgProfileUrl: "+imgProfileUrl);

                int defaultImageResource;
                if (RideConverter.isUnsetId(user.getGender()) == true) {
                    defaultImageResource = R.drawable.avatar_boy_big;
                }
                else {
                    defaultImageResource = R.drawable.avatar_girl_big;
                }

                if (RideConverter.isValidImageUrl(imgProfileUrl) == true) {
                    Log.d("NavigationDrawer","Trying to load profile image...");
                    Picasso.with(getActivity())
                            .load(imgProfileUrl)
                            .placeholder(defaultImageResource)   //this is placeholder
                            .error(defaultImageResource)  //this is what will be loaded if sending url fails.
                            .into(profileImage);
                }
                else {
                    profileImage.setImageResource(defaultImageResource);
                }
            }

            // The cover reload is independent of the profile flag. On failure it keeps
            // cover_image.
            updateProfile = sharedPreferences.getBoolean("prefsUpdateCoverPhoto", false);
            if (updateProfile == true && UserManager.getInstance().getUser() != null) {
                User user = UserManager.getInstance().getUser();
                String imgCoverUrl = user.getCoverImageUrl();
                Log.d("NavigationDrawer", "imgCoverUrl: "+imgCoverUrl);

                if (RideConverter.isValidCoverUrl(imgCoverUrl) == true) {
                    Log.d("NavigationDrawer","Trying to load profile image...");
                    Picasso.with(getActivity())
                            .load(imgCoverUrl)
                            .placeholder(R.drawable.cover_image)   //this is placeholder
                            .error(R.drawable.cover_image)  //this is what will be loaded if sending url fails.
                            .into(coverImage);
                }

            }
        }
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // Call setUp only while the fragment is attached to an activity. drawerToggle stays null
        // until this runs, and onConfigurationChanged and onOptionsItemSelected use it without a
        // null check.
        containerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        // set a custom shadow that overlays the main content when the drawer opens
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        final ActionBar actionBar = getAppCompatActionBar();
        // The result is used without a null check here. The host must already have a support
        // action bar, for example the toolbar set as it, before calling setUp.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        drawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                drawerLayout,                    /* DrawerLayout object */
                toolbar,
                R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Both drawer callbacks check isAdded because a drawer event can arrive after
                // detach. At that point callbacks is null and there is no activity to invalidate.
                Log.d(NAV_TAG, "onDrawerClosed called, drawerViewId: " + drawerView.getId() + ", R.id.filters_drawer" + R.id.filters_drawer);
                if (isAdded() == true) {
                    // Filters are cleared only when the drawer that closes has id filters_drawer
                    // and filtersChanged is set. Resetting the flag stops the next close from
                    // clearing them again.
                    if (drawerView.getId() == R.id.filters_drawer && filtersChanged == true) {
                        callbacks.clearFilters();
                        filtersChanged = false;
                    }
                    callbacks.onNavigationDrawerClosed();
                    getActivity().invalidateOptionsMenu(); // calls onCreateOptionsMenu
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                Log.d(NAV_TAG, "onDrawerOpened called, drawerView: " + drawerView);
                if (isAdded() == true) {
                    // The first manual open persists the flag. apply() writes in the background,
                    // so a read made right after this may still see the old value.
                    if (!userLearnedDrawer) {
                        // The user manually opened the drawer; store this flag to prevent auto-showing
                        // the navigation drawer automatically in the future.
                        userLearnedDrawer = true;
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        sp.edit().putBoolean("navigation_drawer_learned", true).apply();
                    }

                    callbacks.onNavigationDrawerOpened();
                    getActivity().invalidateOptionsMenu(); // calls onCreateOptionsMenu
                }
            }
        };

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer,
        // per the navigation drawer design guidelines.
        if (!userLearnedDrawer && !fromSavedInstanceState) {
            this.drawerLayout.openDrawer(containerView);
        }

        // Defer code dependent on restoration of previous instance state.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // Posted so syncState runs after layout and any restored drawer state. The toggle
                // icon then matches whether the drawer is actually open.
                drawerToggle.syncState();
            }
        });

        // Installing the toggle as the listener is what routes drawer events to the onDrawerOpened
        // and onDrawerClosed overrides above.
        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    private static final String NAV_TAG = "NavigationDrawer";

    /**
     * Stores the section for onSaveInstanceState, then closes the drawer through containerView.
     * Before setUp, drawerLayout is null and only the host is notified.
     */
    private void selectItem(DrawerSection section) {
        Log.d(NAV_TAG, "selectItem called, pos: " + section);
        currentSection = section;

        if (drawerLayout != null) {
            drawerLayout.closeDrawer(containerView);
        }
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(section);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement NavigationDrawerCallbacks. Otherwise attaching
            // fails immediately with a clearer message.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no reference to the detached activity is kept. selectItem checks for null
        // before notifying.
        callbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("selected_navigation_drawer_position", currentSection);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Returns false until setUp has supplied the drawer layout.
     */
    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(containerView);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // If the drawer is open, show an empty menu in the action bar.
        Log.d(NAV_TAG, "onCreateOptionsMenu called, isDrawerOpen(): " + isDrawerOpen());


        // An open drawer gets an empty action bar menu. When closed, home/up is re-enabled so the
        // toggle icon shows.
        if (drawerLayout != null && isDrawerOpen()) {
            inflater.inflate(R.menu.empty, menu);
        } else if (drawerLayout != null && !isDrawerOpen()) {
            ActionBar actionBar = getAppCompatActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);

            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes home button presses to open or close the drawer.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Casts to AppCompatActivity, so the host must extend it. Returns null when detached.
     */
    private ActionBar getAppCompatActionBar() {
        return getActivity() != null ? ((AppCompatActivity) getActivity()).getSupportActionBar() : null;
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public static interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(DrawerSection position);

        void onNavigationDrawerOpened();

        void onNavigationDrawerClosed();

        /**
         * Called when the filters drawer closes after filtersChanged was set.
         */
        void clearFilters();
    }

    public static interface DrawerSelectionListener {
        void onSectionSelected(DrawerSection section);
    }

    /**
     * Does nothing before setUp.
     */
    public void openDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(Gravity.LEFT);
        }
    }
}
