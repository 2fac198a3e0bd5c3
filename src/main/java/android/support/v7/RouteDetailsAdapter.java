/*
 * Shows one route as a RecyclerView list: position 0 is a header with the route's details, and
 * each later position is one review. RouteDetails carries the header values, mostly preformatted
 * strings plus drawable ids, and TrackReview objects fill the review rows. HeaderViewHolder, an
 * inner class, stores the Context and two border colours in adapter fields when it is built.
 * Review rows read that Context later, so a header holder must be created before any review row is
 * bound. Tapping a picture in either kind of row opens ActivityMy for the signed-in user and
 * ActivityOthersProfile for anyone else.
 */
package android.support.v7;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixbemex.longboard.ActivityMy;
import com.ixbemex.longboard.ActivityOnboard;
import com.ixbemex.longboard.ActivityOthersProfile;
import com.ixbemex.longboard.AppManager;
import com.ixbemex.longboard.R;

import com.squareup.picasso.Picasso;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class RouteDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_REVIEW = 1;

    private List<TrackReview> reviews;
    private RouteDetails details;
    /**
     * Assigned only in HeaderViewHolder's constructor; it stays null until a header holder exists.
     */
    private Context context;
    /**
     * Border colours for the header picture, also set in HeaderViewHolder's constructor and read
     * by its touch listener.
     */
    int primaryColor;
    int whiteColor;


    @Override
    public int getItemViewType(int position) {
        // Index 0 is the header and every other index is a review; review i sits at position i +
        // 1.
        return position == 0 ? TYPE_HEADER : TYPE_REVIEW;
    }

    /**
     * Keeps the given list by reference. details must be non-null because onCreateViewHolder reads
     * its creator id.
     */
    public RouteDetailsAdapter(List<TrackReview> reviews, RouteDetails details) {
        this.reviews = reviews;
        // A null list is replaced by an empty one so getItemCount and binding never see null; the
        // header then stands alone.
        if (this.reviews == null) {
            this.reviews = new ArrayList<>();
        }
        this.details = details;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_HEADER: {
                // creatorId is read from details once, when the header holder is built, and is
                // fixed into its click listener.
                holder = new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.header_route_details, parent, false), parent.getContext(), details.getCreatorId());
                break;
            }
            case TYPE_REVIEW: {
                holder = new ReviewViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_route_review, parent, false));
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_HEADER: {

                HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
                viewHolder.titleView.setText(details.getTitle());
                // A null date leaves the layout's own text in place.
                if (details.getDateCreated() != null) {
                    viewHolder.dateCreatedView.setText(details.getDateCreated());
                }
                viewHolder.creatorNameView.setText(details.getCreatorName());
                viewHolder.locationView.setText(details.getLocation());
                // Time, length and speeds come as prepared strings and are shown unchanged.
                viewHolder.timeView.setText(details.getTime());
                viewHolder.lengthView.setText(details.getLength());
                viewHolder.topSpeedView.setText(details.getTopSpeed());
                viewHolder.averageSpeedView.setText(details.getAverageSpeed());
                viewHolder.ridingTypeIconView.setImageResource(details.getRidingTypeIcon());
                viewHolder.ridingTypeView.setText(details.getRidingType());
                viewHolder.difficultyIconView.setImageResource(details.getDifficultyIcon());
                viewHolder.difficultyView.setText(details.getDifficulty());
                viewHolder.roadQualityIconView.setImageResource(details.getRoadQualityIcon());
                viewHolder.roadQualityView.setText(details.getRoadQuality());
                viewHolder.trafficIconView.setImageResource(details.getTrafficIcon());
                viewHolder.trafficView.setText(details.getTraffic());
                // The float goes to the RatingBar as is; no scaling happens here.
                viewHolder.ratingBar.setRating(details.getRating());
                viewHolder.trackTypeIconView.setImageResource(details.getTrackTypeIcon());
                // A valid URL is loaded by Picasso, which shows the default image while loading
                // and if loading fails. Without a valid URL, the default image is set at once.
                if (RideConverter.isValidImageUrl(details.getProfileImageUrl())) {
                    Picasso.with(context)
                            .load(details.getProfileImageUrl())
                            .placeholder(details.getDefaultProfileImage())
                            .error(details.getDefaultProfileImage())
                            .into(viewHolder.profileImage);
                } else {
                    viewHolder.profileImage.setImageResource(details.getDefaultProfileImage());
                }
                // The icon and container are only made visible here; until then their state comes
                // from the layout.
                if (!TextUtils.isEmpty(details.getAdditionalInfo())) {
                    viewHolder.additionalInfoIcon.setVisibility(View.VISIBLE);
                    viewHolder.additionalInfoContainer.setVisibility(View.VISIBLE);
                    viewHolder.additionalInfoView.setText(details.getAdditionalInfo());
                }

                // At most one message shows: the sign-up box takes precedence, and the
                // first-review text shows only when sign-up is off.
                if (details.isShowSignUp() || details.isShowFirstReview()) {
                    viewHolder.headerMessage.setVisibility(View.VISIBLE);
                    if (details.isShowSignUp()) {
                        viewHolder.signUpContainer.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.firstReviewView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
            case TYPE_REVIEW: {
                ReviewViewHolder viewHolder = (ReviewViewHolder) holder;
                // The index shifts by one for the header: with 3 reviews getItemCount is 4, and
                // position 2 binds reviews.get(1).
                final TrackReview review = reviews.get(position - 1);
                viewHolder.commentView.setText(review.getReviewDescription());
                viewHolder.nameView.setText(review.getCreatorName());
                // A review with a valid URL loads it through Picasso, with the route's default
                // image as placeholder.
                if (RideConverter.isValidImageUrl(review.getCreatorProfileImageUrl())) {
                    Picasso.with(context)
                            .load(review.getCreatorProfileImageUrl())
                            .placeholder(details.getDefaultProfileImage())
                            .into(viewHolder.profileImage);
                } else {
                    // Without a valid URL the avatar depends on gender: avatar_boy_big when
                    // RideConverter.isUnsetId reports the gender id as unset, avatar_girl_big
                    // otherwise.
                    viewHolder.profileImage.setImageResource(RideConverter.isUnsetId(review.getCreatorGender()) ? R.drawable.avatar_boy_big : R.drawable.avatar_girl_big);
                }
                // The listener captures this row's review, so a recycled holder gets a fresh
                // listener for its new review on each bind.
                viewHolder.profileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Compares the signed-in user's id with the review's creator id. Anyone
                        // else opens ActivityOthersProfile with extraCreatorId; oneself opens
                        // ActivityMy.
                        if (!UserManager.getInstance().getUser().getId().equals(review.getCreatorId())) {
                            Intent intent = new Intent(context, ActivityOthersProfile.class);
                            intent.putExtra("extraCreatorId", review.getCreatorId());
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, ActivityMy.class);
                            context.startActivity(intent);
                        }
                    }
                });
                // The preference value's floatValue sets the stars.
                viewHolder.ratingBar.setRating(review.getPreferenceValue().floatValue());
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // One header plus one row per review, so an empty list still yields 1.
        return reviews.size() + 1;
    }

    /**
     * Static because it needs nothing from the adapter; it only caches the four review views.
     */
    public static class ReviewViewHolder extends RecyclerView.ViewHolder {

        CircleImageView profileImage;
        TextView nameView;
        TextView commentView;
        RatingBar ratingBar;

        public ReviewViewHolder(View itemView) {
            super(itemView);
            profileImage = (CircleImageView) itemView.findViewById(R.id.reviewer_profile_image);
            nameView = (TextView) itemView.findViewById(R.id.reviewer_name);
            commentView = (TextView) itemView.findViewById(R.id.reviewer_comment);
            ratingBar = (RatingBar) itemView.findViewById(R.id.review_rating);
        }
    }

    /**
     * Not static: its constructor writes the adapter's context and colour fields, which the review
     * rows and the touch listener depend on.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView dateCreatedView;
        TextView locationView;
        TextView creatorNameView;
        /**
         * A CircleImageView, so setBorderColor is available for the press feedback below.
         */
        CircleImageView profileImage;
        TextView timeView;
        TextView lengthView;
        ImageView ridingTypeIconView;
        TextView ridingTypeView;
        ImageView difficultyIconView;
        TextView difficultyView;
        TextView averageSpeedView;
        TextView topSpeedView;
        ImageView roadQualityIconView;
        TextView roadQualityView;
        ImageView trafficIconView;
        TextView trafficView;
        RatingBar ratingBar;
        ImageView trackTypeIconView;
        View additionalInfoIcon;
        View additionalInfoContainer;
        TextView additionalInfoView;
        View headerMessage;
        TextView firstReviewView;
        View signUpContainer;
        TextView viewProfile;

        /**
         * creatorId and context are final so the profile and sign-up listeners can use them after
         * construction.
         */
        public HeaderViewHolder(View itemView, final Context context, final String creatorId) {
            super(itemView);
            // Review binding relies on the context set here for Picasso and for its click
            // listener.
            RouteDetailsAdapter.this.context = context;
            // ColorUtils resolves both colours from resources once per header holder.
            whiteColor = ColorUtils.getColor(RouteDetailsAdapter.this.context, android.R.color.white);
            primaryColor = ColorUtils.getColor(RouteDetailsAdapter.this.context, R.color.colorPrimary);

            viewProfile = (TextView) itemView.findViewById(R.id.txtViewProfile);
            viewProfile.setLinksClickable(true);
            // The label's text is compiled as a regular expression, and Linkify turns each match
            // into a link. With an empty scheme prefix, the link URL is the matched text itself.
            Pattern pattern = Pattern.compile(context.getString(R.string.view_profile));
            Linkify.addLinks(viewProfile, pattern, "");

            titleView = (TextView) itemView.findViewById(R.id.item_track_details_title);
            dateCreatedView = (TextView) itemView.findViewById(R.id.item_track_details_date_created);
            locationView = (TextView) itemView.findViewById(R.id.item_track_details_location_description);
            creatorNameView = (TextView) itemView.findViewById(R.id.item_track_details_creator_name);
            profileImage = (CircleImageView) itemView.findViewById(R.id.profile_image_photo);

            // Gives press feedback: the border turns primary on ACTION_DOWN and back to white on
            // ACTION_UP or ACTION_CANCEL.
            profileImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.d("AdapterRouteReview", "onTouch called, event: " + event.getAction());
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            Log.d("AdapterRouteReview", "setting border color to primary");
                            profileImage.setBorderColor(primaryColor);
                            break;
                        }

                        case MotionEvent.ACTION_UP:
                        // ACTION_CANCEL shares the reset so the border also returns to white when
                        // the gesture is cancelled rather than released.
                        case MotionEvent.ACTION_CANCEL: {
                            profileImage.setBorderColor(whiteColor);
                            break;
                        }
                    }
                    // Returning false leaves the event unconsumed, so the click listener set below
                    // still gets the tap.
                    return false;
                }
            });

            // One listener is shared by the view-profile link and the picture, so both open the
            // same screen for creatorId.
            View.OnClickListener openProfile = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getUser must return a user here, since its id is dereferenced before the
                    // comparison with the captured creatorId.
                    if (!UserManager.getInstance().getUser().getId().equals(creatorId)) {
                        Intent intent = new Intent(context, ActivityOthersProfile.class);
                        intent.putExtra("extraCreatorId", creatorId);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, ActivityMy.class);
                        context.startActivity(intent);
                    }
                }
            };

            viewProfile.setOnClickListener(openProfile);
            profileImage.setOnClickListener(openProfile);

            timeView = (TextView) itemView.findViewById(R.id.item_track_details_time);
            lengthView = (TextView) itemView.findViewById(R.id.item_track_details_length);
            ridingTypeIconView = (ImageView) itemView.findViewById(R.id.item_track_details_riding_type_icon);
            ridingTypeView = (TextView) itemView.findViewById(R.id.item_track_details_riding_type);
            difficultyIconView = (ImageView) itemView.findViewById(R.id.item_track_details_difficulity_icon);
            difficultyView = (TextView) itemView.findViewById(R.id.item_track_details_difficulity);
            averageSpeedView = (TextView) itemView.findViewById(R.id.item_track_details_average_speed);
            topSpeedView = (TextView) itemView.findViewById(R.id.item_track_details_top_speed);
            roadQualityIconView = (ImageView) itemView.findViewById(R.id.item_track_details_road_quality_icon);
            roadQualityView = (TextView) itemView.findViewById(R.id.item_track_details_road_quality);
            trafficIconView = (ImageView) itemView.findViewById(R.id.item_track_details_traffic_icon);
            trafficView = (TextView) itemView.findViewById(R.id.item_track_details_traffic);
            ratingBar = (RatingBar) itemView.findViewById(R.id.item_track_details_rating);
            // trackTypeIconView shows the route's track type icon. The other icon views each pair
            // with a text view for the same property.
            trackTypeIconView = (ImageView) itemView.findViewById(R.id.item_track_details_icon);
            additionalInfoIcon = itemView.findViewById(R.id.imgAdditionalInfo);
            additionalInfoContainer = itemView.findViewById(R.id.addititonal_info_container);
            additionalInfoView = (TextView) itemView.findViewById(R.id.txtAdditionalRouteInfo);
            firstReviewView = (TextView) itemView.findViewById(R.id.txtBeTheFirstOne);
            // The header message, sign-up box and first-review text are only looked up here;
            // binding switches their visibility on.
            signUpContainer = itemView.findViewById(R.id.signUpContainer);
            headerMessage = itemView.findViewById(R.id.headerMessage);

            // The sign-up button starts onboarding: it logs an analytics event with method Deep
            // Link and success true, then opens ActivityOnboard with extraScreenID 2.
            Button btnSignUp = (Button) itemView.findViewById(R.id.btnSignUp);
            btnSignUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppManager.getInstance().register(new AnalyticsEvent()
                            .setMethod("Deep Link")
                            .setSuccess(true));
                    Intent intent = new Intent(context, ActivityOnboard.class);
                    // NEW_TASK with CLEAR_TASK finishes every activity in the existing task, so
                    // onboarding becomes its only activity and back does not return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("extraScreenID", 2);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Holder for the header's values. Text fields are displayed as given, so they must already be
     * formatted. The int icon fields are drawable resource ids passed to setImageResource, and
     * rating goes straight to the RatingBar.
     */
    public static class RouteDetails {

        private String routeId;
        private String title;
        private String dateCreated;
        private String location;
        private String creatorName;
        /**
         * Read once when the header holder is created; later changes do not reach its click
         * listener.
         */
        private String creatorId;
        /**
         * Used as placeholder and error image for the header picture and as placeholder for review
         * pictures.
         */
        private int defaultProfileImage;
        private String profileImageUrl;
        private String time;
        private String length;
        private int ridingTypeIcon;
        private String ridingType;
        private int difficultyIcon;
        private String difficulty;
        private String averageSpeed;
        private String topSpeed;
        private int roadQualityIcon;
        private String roadQuality;
        private int trafficIcon;
        private String traffic;
        private float rating;
        private int trackTypeIcon;
        /**
         * Null or empty keeps the additional-info views as the layout defines them.
         */
        private String additionalInfo;
        private boolean showFirstReview;
        private boolean showSignUp;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getCreatorName() {
            return creatorName;
        }

        public void setCreatorName(String creatorName) {
            this.creatorName = creatorName;
        }

        public int getDefaultProfileImage() {
            return defaultProfileImage;
        }

        public void setDefaultProfileImage(int defaultProfileImage) {
            this.defaultProfileImage = defaultProfileImage;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getLength() {
            return length;
        }

        public void setLength(String length) {
            this.length = length;
        }

        public String getProfileImageUrl() {
            return profileImageUrl;
        }

        public void setProfileImageUrl(String profileImageUrl) {
            this.profileImageUrl = profileImageUrl;
        }

        public String getDateCreated() {
            return dateCreated;
        }

        public void setDateCreated(String dateCreated) {
            this.dateCreated = dateCreated;
        }

        public String getRidingType() {
            return ridingType;
        }

        public void setRidingType(String ridingType) {
            this.ridingType = ridingType;
        }

        public int getRidingTypeIcon() {
            return ridingTypeIcon;
        }

        public void setRidingTypeIcon(int ridingTypeIcon) {
            this.ridingTypeIcon = ridingTypeIcon;
        }

        public int getDifficultyIcon() {
            return difficultyIcon;
        }

        public void setDifficultyIcon(int difficultyIcon) {
            this.difficultyIcon = difficultyIcon;
        }

        public String getDifficulty() {
            return difficulty;
        }

        public void setDifficulty(String difficulty) {
            this.difficulty = difficulty;
        }

        public String getAverageSpeed() {
            return averageSpeed;
        }

        public void setAverageSpeed(String averageSpeed) {
            this.averageSpeed = averageSpeed;
        }

        public String getTopSpeed() {
            return topSpeed;
        }

        public void setTopSpeed(String topSpeed) {
            this.topSpeed = topSpeed;
        }

        public int getRoadQualityIcon() {
            return roadQualityIcon;
        }

        public void setRoadQualityIcon(int roadQualityIcon) {
            this.roadQualityIcon = roadQualityIcon;
        }

        public String getRoadQuality() {
            return roadQuality;
        }

        public void setRoadQuality(String roadQuality) {
            this.roadQuality = roadQuality;
        }

        public int getTrafficIcon() {
            return trafficIcon;
        }

        public void setTrafficIcon(int trafficIcon) {
            this.trafficIcon = trafficIcon;
        }

        public String getTraffic() {
            return traffic;
        }

        public void setTraffic(String traffic) {
            this.traffic = traffic;
        }

        public float getRating() {
            return rating;
        }

        public void setRating(float rating) {
            this.rating = rating;
        }

        public int getTrackTypeIcon() {
            return trackTypeIcon;
        }

        public void setTrackTypeIcon(int trackTypeIcon) {
            this.trackTypeIcon = trackTypeIcon;
        }

        public String getAdditionalInfo() {
            return additionalInfo;
        }

        public void setAdditionalInfo(String additionalInfo) {
            this.additionalInfo = additionalInfo;
        }

        public boolean isShowFirstReview() {
            return showFirstReview;
        }

        public void setShowFirstReview(boolean showFirstReview) {
            this.showFirstReview = showFirstReview;
        }

        public void setShowSignUp(boolean showSignUp) {
            this.showSignUp = showSignUp;
        }

        public boolean isShowSignUp() {
            return showSignUp;
        }

        public void setRouteId(String routeId) {
            this.routeId = routeId;
        }

        public String getCreatorId() {
            return creatorId;
        }

        public void setCreatorId(String creatorId) {
            this.creatorId = creatorId;
        }
    }
}
