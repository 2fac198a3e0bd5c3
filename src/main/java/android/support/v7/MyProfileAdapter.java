/*
 * Shows a single profile header in a RecyclerView. The adapter always reports one item of type
 * TYPE_HEADER, ProfileViewHolder looks up and sets up the header's views, and onBindViewHolder
 * fills them from a ProfileInfo. The otherUser flag, given once to the constructor, is read in
 * both places to tell one's own profile from another user's. It changes the labels, whether the
 * bio can be edited, and which screen openRideHistory opens. The static aboutMeChanged flag is
 * shared by all instances: it is set when the bio edit box is shown and cleared when the bio is
 * sent.
 */
package android.support.v7;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixbemex.longboard.ActivityMain;
import com.ixbemex.longboard.ActivityMy;
import com.ixbemex.longboard.ActivityRideHistory;
import com.ixbemex.longboard.R;
import com.ixbemex.longboard.ui.fragments.FragmentNavigationDrawer;

public class MyProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The only view type; getItemViewType returns it for every position.
     */
    private static final int TYPE_HEADER = 0;

    private ProfileInfo data;
    private Context context;
    /**
     * Selects own-profile or other-user behaviour for the holder's setup and for openRideHistory.
     */
    private boolean otherUser = false;
    /**
     * userId and userName are only passed on when opening another user's ride history.
     */
    private final String userId;
    private final String userName;

    /**
     * Static, so one value is shared by every adapter and holder. It is true after the bio edit
     * box has been opened and before the bio has been sent.
     */
    public static boolean aboutMeChanged = false;

    public MyProfileAdapter(ProfileInfo data, Context context, boolean otherUser, String userId, String userName) {
        this.data = data;
        this.context = context;
        this.otherUser = otherUser;
        this.userId = userId;
        this.userName = userName;
    }


    public ProfileInfo getData() {
        return data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only yields TYPE_HEADER, so the switch always creates a
        // ProfileViewHolder; any other type would return null.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_HEADER: {
                // The holder receives the adapter's context, not the parent's, so its bio listener
                // can reach ActivityMy through it.
                holder = new ProfileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.header_my_profile, parent, false), context, otherUser);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_HEADER: {
                ProfileViewHolder viewHolder = (ProfileViewHolder) holder;
                viewHolder.nameView.setText(data.getName());

                // Both follow counts get their text below but stay invisible after this bind.
                viewHolder.followersView.setVisibility(View.INVISIBLE);
                viewHolder.followingView.setVisibility(View.INVISIBLE);

                // TrackUtils.formatCount formats the number, then a space and the localized label
                // follow.
                String following = TrackUtils.formatCount(data.getFollowingCount()) + " " + context.getString(R.string.following_label);
                viewHolder.followingView.setText(following);
                String followers = TrackUtils.formatCount(data.getFollowersCount()) + " " + context.getString(R.string.followers_label);
                viewHolder.followersView.setText(followers);
                viewHolder.routesCreatedCount.setText(String.valueOf(data.getRoutesCreatedCount()));
                viewHolder.routesRiddenCount.setText(String.valueOf(data.getRoutesRiddenCount()));
                // Tapping the created or ridden counter opens ride history only when that count is
                // above zero; with zero, no click listener is attached.
                if (data.getRoutesCreatedCount() > 0) {
                    viewHolder.routesCreatedContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openRideHistory(v.getContext(), true);
                        }
                    });
                }

                if (data.getRoutesRiddenCount() > 0) {
                    viewHolder.routesRiddenContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openRideHistory(v.getContext(), false);
                        }
                    });
                }

                // Speed is converted to the display unit and rounded to
                // UnitConstants.Units.decimalPlaces places, then the unit suffix is appended with
                // no space in between.
                viewHolder.avgSpeedView.setText(TrackUtils.round(TrackUtils.convertSpeed(data.getAvgSpeed()), UnitConstants.Units.decimalPlaces) + UnitConstants.Units.speedUnit);
                viewHolder.topSpeedView.setText(TrackUtils.round(TrackUtils.convertSpeed(data.getTopSpeed()), UnitConstants.Units.decimalPlaces) + UnitConstants.Units.speedUnit);
                viewHolder.totalLengthView.setText(TrackUtils.formatDistance(data.getTotalLength()));

                // There are three cases. A non-empty bio is shown read-only. An empty or null bio
                // on one's own profile opens the edit box, focuses it and sets aboutMeChanged. An
                // empty bio on another user's profile hides the bio title.
                if (!TextUtils.isEmpty(data.getAboutMe())) {
                    viewHolder.aboutMeView.setVisibility(View.VISIBLE);
                    viewHolder.aboutMeView.setText(data.getAboutMe());
                    viewHolder.aboutMeEdit.setVisibility(View.GONE);
                } else if (!viewHolder.otherUser) {
                    viewHolder.aboutMeView.setVisibility(View.GONE);
                    viewHolder.aboutMeEdit.setVisibility(View.VISIBLE);
                    viewHolder.aboutMeEdit.requestFocus();
                    aboutMeChanged = true;
                } else {
                    viewHolder.shortBioTitle.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return 1;
    }


    @Override
    public int getItemViewType(int position) {
        return TYPE_HEADER;
    }

    /**
     * One's own profile goes to ActivityMain with the MY_ROUTES drawer section selected. Another
     * user's profile goes to ActivityRideHistory with that user's id and name. In both cases
     * openCreatedByMe picks the created list (true) or the ridden list (false), under different
     * extra keys.
     */
    public void openRideHistory(Context context, boolean openCreatedByMe) {
        Log.d("AdapterMyProfile", "openRideHistory called");
        Intent intent;
        if (!otherUser) {
            intent = new Intent(context, ActivityMain.class);
            intent.putExtra("extraCurrNavDrawerItem", FragmentNavigationDrawer.DrawerSection.MY_ROUTES);
            intent.putExtra("extraOpenCreatedByMe", openCreatedByMe);
        } else {
            intent = new Intent(context, ActivityRideHistory.class);
            intent.putExtra("extraUserId", userId);
            intent.putExtra("extraShowCreatedByMe", openCreatedByMe);
            intent.putExtra("extraUserName", userName);
        }
        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing instance of the target
        // in the task, so that instance is reused instead of a new one being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Looks up every header view once and sets the parts that depend only on otherUser, so binding
     * only has to fill in data.
     */
    public static class ProfileViewHolder extends RecyclerView.ViewHolder {


        TextView nameView;
        TextView followersView;
        TextView followingView;
        Button editProfileButton;
        View routesCreatedContainer;
        View routesRiddenContainer;
        TextView routesCreatedCount;
        TextView routesRiddenCount;
        TextView avgSpeedView;
        TextView topSpeedView;
        TextView totalLengthView;
        TextView aboutMeView;
        EditText aboutMeEdit;
        TextView shortBioTitle;

        /**
         * Copied from the adapter so onBindViewHolder can pick the bio case from the holder alone.
         */
        boolean otherUser;


        /**
         * context is final because the editor listener below reads it to reach ActivityMy.
         */
        public ProfileViewHolder(View itemView, final Context context, boolean otherUser) {
            super(itemView);

            this.otherUser = otherUser;

            nameView = (TextView) itemView.findViewById(R.id.txtDateJoined);
            followersView = (TextView) itemView.findViewById(R.id.txtFollowersCount);
            followingView = (TextView) itemView.findViewById(R.id.txtFollowingCount);
            editProfileButton = (Button) itemView.findViewById(R.id.btnEditProfile);
            routesCreatedContainer = itemView.findViewById(R.id.containerRoutesCreated);
            routesRiddenContainer = itemView.findViewById(R.id.containerRoutesRidden);
            routesCreatedCount = (TextView) itemView.findViewById(R.id.txtRoutesCreatedCount);
            routesRiddenCount = (TextView) itemView.findViewById(R.id.txtRoutesRiddenCount);
            avgSpeedView = (TextView) itemView.findViewById(R.id.txtMyAvgSpeed);
            topSpeedView = (TextView) itemView.findViewById(R.id.txtMyTopSpeed);
            totalLengthView = (TextView) itemView.findViewById(R.id.txtMyTotalLength);
            shortBioTitle = (TextView) itemView.findViewById(R.id.txtShortBioTitle);
            aboutMeView = (TextView) itemView.findViewById(R.id.txtAboutMe);
            aboutMeEdit = (EditText) itemView.findViewById(R.id.editAboutMe);

            // The edit/follow button is hidden for both kinds of profile; only its text differs.
            editProfileButton.setVisibility(View.INVISIBLE);

            if (otherUser) {
                editProfileButton.setText(context.getString(R.string.btn_follow_profile_caps));
                shortBioTitle.setText(R.string.about_other_profile_label);
            } else {
                shortBioTitle.setText(R.string.about_me_profile_label);
                // Only on one's own profile: tapping the shown bio swaps it for the edit box,
                // copies the current text in and marks the bio as being edited.
                aboutMeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        aboutMeView.setVisibility(View.GONE);
                        aboutMeEdit.setVisibility(View.VISIBLE);
                        aboutMeEdit.requestFocus();
                        aboutMeEdit.setText(aboutMeView.getText().toString());
                        aboutMeChanged = true;
                    }
                });
            }

            // Send clears the flag and passes the text to ActivityMy.updateBio. When the context
            // is not ActivityMy, the text is not saved but the flag is still cleared. Returning
            // true consumes the send action; any other action returns false and falls through to
            // default handling.
            aboutMeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        aboutMeChanged = false;
                        String aboutMe = aboutMeEdit.getText().toString();
                        if (context instanceof ActivityMy) {
                            ((ActivityMy) context).updateBio(aboutMe);
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
    }


    /**
     * Plain holder for the profile values read by onBindViewHolder. Unset numbers stay 0 and unset
     * strings stay null; a null aboutMe counts as empty for TextUtils.isEmpty.
     */
    public static class ProfileInfo {
        private int routesCreatedCount;
        private int routesRiddenCount;
        /**
         * avgSpeed and topSpeed go through TrackUtils.convertSpeed before display.
         */
        private double avgSpeed;
        private double topSpeed;
        /**
         * Passed to TrackUtils.formatDistance for display.
         */
        private double totalLength;
        private String name;
        private int followersCount;
        private int followingCount;

        public int getRoutesCreatedCount() {
            return routesCreatedCount;
        }

        public void setRoutesCreatedCount(int routesCreatedCount) {
            this.routesCreatedCount = routesCreatedCount;
        }

        public int getRoutesRiddenCount() {
            return routesRiddenCount;
        }

        public void setRoutesRiddenCount(int routesRiddenCount) {
            this.routesRiddenCount = routesRiddenCount;
        }

        public double getAvgSpeed() {
            return avgSpeed;
        }

        public void setAvgSpeed(double avgSpeed) {
            this.avgSpeed = avgSpeed;
        }

        public double getTopSpeed() {
            return topSpeed;
        }

        public void setTopSpeed(double topSpeed) {
            this.topSpeed = topSpeed;
        }

        public double getTotalLength() {
            return totalLength;
        }

        public void setTotalLength(double totalLength) {
            this.totalLength = totalLength;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getFollowersCount() {
            return followersCount;
        }

        public void setFollowersCount(int followersCount) {
            this.followersCount = followersCount;
        }

        public int getFollowingCount() {
            return followingCount;
        }

        public void setFollowingCount(int followingCount) {
            this.followingCount = followingCount;
        }

        private String aboutMe;

        public String getAboutMe() {
            return aboutMe;
        }

        public void setAboutMe(String aboutMe) {
            this.aboutMe = aboutMe;
        }
    }
}
