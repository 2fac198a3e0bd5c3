/*
 * Turns a list of ride summaries into rows for a ride history list, showing the rider's own time
 * and speeds beside the average values, plus a date and online-status styling. getView inflates a
 * row only when no recycled view is given, caches the row's child views in a holder stored as the
 * view's tag, and then fills every field from the ride at that position. setRides swaps the
 * backing list, and getCount and getRide read from it directly.
 */
package android.support.v7;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbemex.longboard.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RideHistoryAdapter extends BaseAdapter {

    /**
     * Never null once the constructor has run, because setRides replaces null with an empty list;
     * getCount and getRide rely on this.
     */
    List<TrackDrivenSimpleDetails> rides;
    private Context context;
    /**
     * Shared across getView calls and reassigned on each one, so it only refers to the row
     * currently being bound.
     */
    private RideHistoryViewHolder holder;
    private final LayoutInflater inflater;

    private static class RideHistoryViewHolder {
        TextView title;
        TextView time;
        TextView myTime;
        TextView avgSpeed;
        TextView myAvgSpeed;
        TextView topSpeed;
        TextView myTopSpeed;
        ImageView smallMap;
        ImageView difficultyIcon;
        ImageView statusIcon;
        TextView date;
    }

    public RideHistoryAdapter(Activity activity, List<TrackDrivenSimpleDetails> details) {
        this.inflater = activity.getLayoutInflater();
        this.context = activity;
        setRides(details);
    }

    @Override
    public int getCount() {
        return this.rides.size();
    }

    /**
     * Reads straight from the list, so a position outside 0 to getCount() minus one throws
     * IndexOutOfBoundsException.
     */
    public TrackDrivenSimpleDetails getRide(int i) {
        return this.rides.get(i);
    }

    @Override
    public Object getItem(int i) {
        return getRide(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the same id of -1, so ids cannot tell rows apart.
        return -1L;
    }

    @Override
    public View getView(int i, View view, ViewGroup group) {
        // Child views are looked up once per inflated row and kept in the tag. A recycled view
        // must have been inflated here, or the cast of its tag fails.
        if (view == null) {
            view = this.inflater.inflate(R.layout.item_ride_history, null);
            holder = new RideHistoryViewHolder();
            holder.title = (TextView) view.findViewById(R.id.item_track_title);
            holder.avgSpeed = (TextView) view.findViewById(R.id.txtAvgSpeed);
            holder.myAvgSpeed = (TextView) view.findViewById(R.id.txtMyAvgSpeed);
            holder.topSpeed = (TextView) view.findViewById(R.id.txtTopSpeed);
            holder.myTopSpeed = (TextView) view.findViewById(R.id.txtMyTopSpeed);
            holder.time = (TextView) view.findViewById(R.id.txtTime);
            holder.myTime = (TextView) view.findViewById(R.id.txtMyTime);
            holder.difficultyIcon = (ImageView) view.findViewById(R.id.item_track_type_difficulity);
            holder.smallMap = (ImageView) view.findViewById(R.id.item_track_small_map);
            holder.statusIcon = (ImageView) view.findViewById(R.id.item_track_status);
            holder.date = (TextView) view.findViewById(R.id.item_date);
            view.setTag(holder);
        } else {
            holder = (RideHistoryViewHolder) view.getTag();
        }
        TrackDrivenSimpleDetails ride = getRide(i);
        int difficultyIcon = TrackUtils.getDifficultyIcon(context, ride.getTrackType(), ride.getDifficulty());
        holder.difficultyIcon.setImageResource(difficultyIcon);
        holder.time.setText(TrackUtils.formatTime(ride.getAvgDuration()));
        holder.myTime.setText(TrackUtils.formatTime(ride.getTrackDuration()));
        String unit;
        // The mph constant is appended as given when it is the selected unit; any other setting is
        // shown as " kmh".
        if (UnitConstants.Units.speedUnit.equals(UnitConstants.Units.mph)) {
            unit = UnitConstants.Units.mph;
        } else {
            unit = " kmh";
        }
        // Each speed goes through convertSpeed for the current unit, is rounded to one decimal
        // place, and then gets the unit suffix.
        holder.myAvgSpeed.setText(TrackUtils.round(TrackUtils.convertSpeed(ride.getAverageSpeed()), 1) + unit);
        holder.avgSpeed.setText(TrackUtils.round(TrackUtils.convertSpeed(ride.getAvgAverageSpeed()), 1) + unit);
        holder.myTopSpeed.setText(TrackUtils.round(TrackUtils.convertSpeed(ride.getMaxSpeed()), 1) + unit);
        holder.topSpeed.setText(TrackUtils.round(TrackUtils.convertSpeed(ride.getAvgMaxSpeed()), 1) + unit);
        holder.title.setText(ride.getTrackName());
        holder.smallMap.setImageResource(TrackUtils.getSmallMapIcon(context, ride.getTrackType()));
        // The timestamp is read as epoch milliseconds, and a null Long would throw when unboxed.
        Date date = new Date(ride.getTimestamp().longValue());
        Calendar now = Calendar.getInstance();
        Calendar rideDate = Calendar.getInstance();
        rideDate.setTime(date);
        // the year is only shown for rides outside the current year
        String dateText = now.get(Calendar.YEAR) == rideDate.get(Calendar.YEAR)
                ? new SimpleDateFormat("MMM dd").format(date)
                : UnitConstants.Units.speedUnit.equals(UnitConstants.Units.mph)
                        ? new SimpleDateFormat("MM/dd/yy").format(date)
                        : new SimpleDateFormat("dd/MM/yy").format(date);
        holder.date.setText(dateText);
        // Any other status leaves the background and status icon visibility as the view last had
        // them.
        switch (ride.getOnlineStatus()) {
            case ONLINE:
                view.setBackgroundResource(R.drawable.item_track_background);
                // The status icon only shows for pending rides.
                holder.statusIcon.setVisibility(View.GONE);
                break;
            case PENDING:
                view.setBackgroundResource(R.drawable.item_track_pending_background);
                holder.statusIcon.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * The given list is stored by reference and not copied, so later changes to it show up in the
     * adapter.
     */
    public void setRides(List<TrackDrivenSimpleDetails> rides) {
        this.rides = rides;
        if (this.rides == null) {
            this.rides = new ArrayList<>();
        }
    }
}
