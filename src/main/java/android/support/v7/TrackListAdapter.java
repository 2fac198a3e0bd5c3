/*
 * Binds a list of TrackSimpleDetails to recycled row views. The list reference and the selected id
 * are the adapter's only mutable state, and getView reads both on every bind, while TrackUtils and
 * RideConverter decide the icon, distance text and avatar. Callers swap data with setTracks and
 * mark a row with setSelectedTrackId.
 */
package android.support.v7;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbemex.longboard.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Rows of track summaries: type icon, name, distance from the user and, when asked, the creator's
 * photo. The row whose id was last selected is marked selected.
 */
public class TrackListAdapter extends BaseAdapter {

    private final AppCompatActivity activity;
    private final boolean showUserProfilePhoto;
    private List<TrackSimpleDetails> tracks;
    /**
     * Compared with each row's trackId in getView; null means no row is selected.
     */
    private String selectedTrackId;

    public TrackListAdapter(AppCompatActivity activity, List<TrackSimpleDetails> tracks, boolean showUserProfilePhoto) {
        this.activity = activity;
        this.tracks = tracks;
        this.showUserProfilePhoto = showUserProfilePhoto;
    }

    public TrackSimpleDetails getTrack(int position) {
        return tracks.get(position);
    }

    /**
     * Unlike setSelectedTrackId this does not call notifyDataSetChanged, so the caller must notify
     * for the new list to show.
     */
    public void setTracks(List<TrackSimpleDetails> tracks) {
        this.tracks = tracks;
    }

    public void setSelectedTrackId(String selectedTrackId) {
        this.selectedTrackId = selectedTrackId;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as empty, but getTrack itself has no null check.
        return tracks == null ? 0 : tracks.size();
    }

    @Override
    public Object getItem(int position) {
        return getTrack(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a track across setTracks calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused, which is why every view below, including visibility and selection, is
        // set on each call rather than only at inflation.
        View row = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.item_track, parent, false);
        TrackSimpleDetails track = getTrack(position);
        ((ImageView) row.findViewById(R.id.item_track_icon))
                .setImageResource(TrackUtils.getDifficultyIcon(activity, track.getTrackType(), track.getDifficulty()));
        ((TextView) row.findViewById(R.id.item_track_title)).setText(track.getTrackName());
        Double distance = track.getDistanceFromUsersLocation();
        ((TextView) row.findViewById(R.id.item_track_distance))
                .setText(TrackUtils.formatDistance(distance != null ? distance : Double.MAX_VALUE));
        ImageView photo = (ImageView) row.findViewById(R.id.item_track_profile_image);
        photo.setVisibility(showUserProfilePhoto ? View.VISIBLE : View.GONE);
        if (showUserProfilePhoto) {
            // The boy avatar is used when RideConverter.isUnsetId holds for the creator gender,
            // otherwise the girl avatar; it is also Picasso's placeholder while the photo loads.
            int avatar = RideConverter.isUnsetId(track.getCreatorGender()) ? R.drawable.avatar_boy_big : R.drawable.avatar_girl_big;
            if (RideConverter.isValidImageUrl(track.getCreatorProfileImageUrl())) {
                Picasso.with(activity).load(track.getCreatorProfileImageUrl()).placeholder(avatar).into(photo);
            } else {
                photo.setImageResource(avatar);
            }
        }
        row.setSelected(selectedTrackId != null && selectedTrackId.equals(track.getTrackId()));
        return row;
    }
}
