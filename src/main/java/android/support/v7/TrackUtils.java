/*
 * Stateless static helpers shared across the app. Formatters turn raw metres, milliseconds,
 * speeds, counts, dates and coordinates into display strings. Lookups map track type names and
 * 0-based rating codes to string and drawable resources. Sizing methods turn dp and screen height
 * into pixels. Two schedulers hand sync and delete work to GcmNetworkManager, or leave preference
 * flags when Play services is too old or missing. Nothing is cached between calls: the only shared
 * state is the constant tables and maxCountLength, and unit choices are read from
 * UnitConstants.Units on every call, so changing them there switches the output at once.
 */
package android.support.v7;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;

import com.ixbemex.longboard.R;
import com.ixbemex.longboard.rest.DeleteTracksSyncService;
import com.ixbemex.longboard.rest.TrackSyncService;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class TrackUtils {
    /**
     * 36 symbols: digits then lowercase letters, indexed by digit value 0 to 35.
     */
    private static final String[] base36Digits = new String[]{
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c",
            "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p",
            "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};

    /**
     * One suffix per power of a thousand. The index is exponent / 3, so exponent 3 gives "K" and
     * 12 gives "T".
     */
    private static String[] suffixes = { "", "K", "M", "B", "T" };
    /**
     * The maximum length formatCount(double) trims its result down to.
     */
    private static int maxCountLength = 4;

    /**
     * The whole string must match the pattern, so an address with leading or trailing spaces is
     * rejected.
     */
    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The only rule is a minimum of 7 characters. A null password throws.
     */
    public static boolean isValidPassword(String password) {
        return password.length() >= 7;
    }

    /**
     * Collects device account names that match the email pattern. The set drops duplicates, so the
     * list has no fixed order and is empty when nothing matches.
     */
    public static ArrayList<String> getAccountEmails(Context context) {
        Set<String> emailSet = new HashSet<String>();
        // Every account returned is checked, whatever its type. A name that is not an address,
        // such as a plain username, is skipped.
        Account[] accounts = AccountManager.get(context).getAccounts();
        if (accounts != null && accounts.length > 0) {
            for (Account account : accounts) {
                if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                    emailSet.add(account.name);
                }
            }
        }
        ArrayList<String> emailList = new ArrayList<String>(emailSet.size() + 1);
        for (String email : emailSet) {
            emailList.add(email);
        }
        return emailList;
    }

    /**
     * Double.MAX_VALUE is the "no distance" marker and renders as "-". In the branch where distanceKmUnit
     * equals kmUnit, values above 1000 are divided by 1000 and rounded to decimalPlaces places. Exactly
     * 1000 stays in the truncated integer branch.
     */
    public static String formatDistance(double meters) {
        String formattedDistance = "";
        // Compared with ==, so only the exact marker gives the dash. NaN goes on to the unit
        // branches and shows as 0, and infinity reaches round and throws there.
        if (meters == Double.MAX_VALUE) {
            formattedDistance = "-";
        } else {
            // The metric branch runs only when the two unit strings are equal. Any other setting
            // uses the feet and miles branch, which still labels its output with distanceKmUnit
            // and distanceMUnit, so those fields carry the label of whichever unit is active.
            if (UnitConstants.Units.distanceKmUnit.equals(UnitConstants.Units.kmUnit)) {
                if (meters > 1000) {
                    // For example, 2500 m becomes round(2.5, decimalPlaces). The double is
                    // concatenated with Java's default formatting, so a whole number keeps a
                    // trailing .0, as in 3.0.
                    formattedDistance = round(meters / 1000, UnitConstants.Units.decimalPlaces) + UnitConstants.Units.distanceKmUnit;
                } else {
                    // The cast truncates, so 999.9 m shows 999 and 0.4 m shows 0.
                    formattedDistance = (int) meters + UnitConstants.Units.distanceMUnit;
                }
            } else {
                // 3.28084 is feet per metre, so "miles" holds feet until it is divided by 5280.
                // For example, 2000 m gives 6561.68 ft, which is 1.24 after rounding to two
                // places.
                double miles = meters * 3.28084;
                // The threshold compares feet with one mile, so anything up to 5280 ft, about 1609
                // m, stays in feet.
                if (miles > 5280) {
                    formattedDistance = round(miles / 5280, UnitConstants.Units.decimalPlaces) + UnitConstants.Units.distanceKmUnit;
                } else {
                    // Truncated to whole feet, so 1000 m gives 3280.84 ft and shows 3280.
                    formattedDistance = (int) miles + UnitConstants.Units.distanceMUnit;
                }
            }
        }
        return formattedDistance;
    }

    /**
     * Scales dp by the screen density, so 90 dp at density 3 is 270 px. The result keeps its
     * fraction, and getProgressTopMargin holds it until its own final cast.
     */
    public static float dpToPx(DisplayMetrics displayMetrics, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    public static int getHeaderHeight(DisplayMetrics displayMetrics) {
        // The header takes 1/2.75 of the screen height, so 1920 px gives 698. Keep this ratio in
        // step with getHeaderHeight(int) and getProgressTopMargin(DisplayMetrics).
        return (int) (displayMetrics.heightPixels / 2.75);
    }

    /**
     * Applies the same ratio to a size the caller supplies, so 1100 gives 400. The cast truncates
     * toward zero.
     */
    public static int getHeaderHeight(int originalsize) {
        return (int) (originalsize / 2.75);
    }

    /**
     * Returns the middle of the area below the header, raised by half of 90dp. For example, 1920
     * px at density 3 gives 698.18 + 610.91 - 135 = 1174.
     */
    public static int getProgressTopMargin(DisplayMetrics displayMetrics) {
        double headerHeight = displayMetrics.heightPixels / 2.75;
        double belowHeader = displayMetrics.heightPixels - headerHeight;
        // Half the 90 dp block is subtracted so that the block's centre, not its top edge, lands
        // in the middle of the free area.
        float halfProgress = dpToPx(displayMetrics, 90) / 2F;
        return (int) (headerHeight + (belowHeader / 2) - halfProgress);
    }

    public static int getMapPadding(DisplayMetrics displayMetrics) {
        // 80 dp converted to pixels and truncated: 210 px at density 2.625, 120 px at density 1.5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, displayMetrics);
    }

    /**
     * HALF_UP is applied to the exact binary value of the double, so 2.675 (stored slightly below)
     * rounds to 2.67. Negative places throw, and NaN or infinity make the BigDecimal constructor
     * throw.
     */
    public static double round(double value, int decimalPlaces) {
        if (decimalPlaces < 0) throw new IllegalArgumentException();
        BigDecimal bd = new BigDecimal(value);
        // For example, 1.2468 with two places becomes 1.25 and 1.2438 becomes 1.24. With zero
        // places, 2.5 becomes 3.
        bd = bd.setScale(decimalPlaces, RoundingMode.HALF_UP);
        // The rounded decimal goes back to the nearest double, so 1.24 is again stored only
        // approximately, though string concatenation still prints it as 1.24.
        return bd.doubleValue();
    }

    /**
     * Puts the route_created_label string and a space before the same day/month/year text that
     * formatDate(long) builds from epoch milliseconds.
     */
    public static String formatCreatedDate(Context context, long date) {
        // A new formatter per call avoids sharing a SimpleDateFormat across threads. It uses the
        // default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        String formatted = format.format(new Date(date));
        return context.getString(R.string.route_created_label) + " " + formatted;
    }

    /**
     * Day and month are zero-padded to two digits and the year to at least four. The default time
     * zone is used, so the same instant can show different days on devices in different zones.
     */
    public static String formatDate(long date) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        return format.format(new Date(date));
    }

    /**
     * -1 is the "no time" marker and renders as "-:-". For example, 90500 ms gives "1m:30s" and
     * 120000 ms gives "2m". Exactly 60000 ms is not above a minute, so it shows "60s". Other
     * negative values come out as negative seconds.
     */
    public static String formatTime(long millis) {
        if (millis != -1L) {
            if (millis > 60000) { //more than a minute
                // The test is on milliseconds, not whole seconds, so 120500 ms is not a whole
                // minute. It takes the first branch and prints 2m:0s.
                if (millis % 60000 != 0) {
                    // Seconds are total seconds minus the whole minutes in seconds, with the
                    // sub-second part dropped: 90500 ms gives 90 - 60 = 30.
                    return String.format("%dm:%ds",
                            TimeUnit.MILLISECONDS.toMinutes(millis),
                            TimeUnit.MILLISECONDS.toSeconds(millis) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
                    );
                } else {
                    return String.format("%dm",
                            TimeUnit.MILLISECONDS.toMinutes(millis)
                    );
                }
            } else {
                // toSeconds truncates, so 999 ms shows 0s and 59999 ms shows 59s.
                return String.format("%ds",
                        TimeUnit.MILLISECONDS.toSeconds(millis)
                );
            }
        } else {
            return "-:-";
        }
    }

    /**
     * Produces latitude and longitude in degrees as "lat,lng", with no spaces and no rounding.
     */
    public static String formatLatLng(Location location) {
        StringBuilder builder = new StringBuilder();
        // Double.toString is not locale-aware, so the decimal separator is always a dot and the
        // comma stays unambiguous.
        builder.append(location.getLatitude()).append(",").append(location.getLongitude());
        return builder.toString();
    }

    /**
     * Values outside 0 to 2 fall back to the medium label rather than failing.
     */
    public static String getDifficultyLabel(Context context, int difficulity) {
        String difficultyLabel;
        switch (difficulity) {
            case 0:
                difficultyLabel = context.getString(R.string.track_difficulity_easy);
                break;
            case 1:
                difficultyLabel = context.getString(R.string.track_difficulity_medium);
                break;
            case 2:
                difficultyLabel = context.getString(R.string.track_difficulity_hard);
                break;
            default:
                difficultyLabel = context.getString(R.string.track_difficulity_medium);
                break;
        }
        return difficultyLabel;
    }

    /**
     * Codes run from 0 for excellent to 3 for poor. Any other value falls back to the medium
     * label, the same text as code 2.
     */
    public static String getRoadQualityLabel(Context context, int quality) {
        String roadQualityLabel;
        switch (quality) {
            case 0:
                roadQualityLabel = context.getString(R.string.track_road_quality_excellent);
                break;
            case 1:
                roadQualityLabel = context.getString(R.string.track_road_quality_good);
                break;
            case 2:
                roadQualityLabel = context.getString(R.string.track_road_quality_medium);
                break;
            case 3:
                roadQualityLabel = context.getString(R.string.track_road_quality_poor);
                break;
            default:
                roadQualityLabel = context.getString(R.string.track_road_quality_medium);
                break;
        }
        return roadQualityLabel;
    }

    /**
     * The Integer is unboxed by the switch, so null throws. Unknown values fall back to
     * "periodic".
     */
    public static String getTrafficLabel(Context context, Integer traffic) {
        String trafficLabel;
        switch (traffic) {
            case 0:
                trafficLabel = context.getString(R.string.track_road_traffic_none);
                break;
            case 1:
                trafficLabel = context.getString(R.string.track_road_traffic_rare);
                break;
            case 2:
                trafficLabel = context.getString(R.string.track_road_traffic_periodic);
                break;
            case 3:
                trafficLabel = context.getString(R.string.track_road_traffic_frequent);
                break;
            default:
                trafficLabel = context.getString(R.string.track_road_traffic_periodic);
                break;
        }

        return trafficLabel;
    }

    /**
     * The factors convert metres per second: 10 m/s is 36 in the first branch and 22.37 in the
     * second.
     */
    public static double convertSpeed(double speed) {
        // The comparison runs on each call, so whatever speedUnit holds at call time decides the
        // factor. Anything other than kmPerHour gets the miles-per-hour factor.
        if (UnitConstants.Units.speedUnit.equals(UnitConstants.Units.kmPerHour)) {
            return speed * 3.6;
        } else {
            return speed * 2.23694;
        }
    }

    /**
     * Types are matched against localized string resources, so the stored type must be in the
     * current locale's wording. Unmatched types keep the default icon.
     */
    public static int getRidingTypeIcon(Context context, TrackDetails trackDetails) {
        int imageRes = R.drawable.ic_cruise_medium; //default
        // getTrackTypeName() is dereferenced before any match, so a null type name throws.
        if (trackDetails.getTrackTypeName().equals(context.getString(R.string.track_type_downhill))) {
            imageRes = R.drawable.track_race;
        } else if (trackDetails.getTrackTypeName().equals(context.getString(R.string.track_type_cruise))) {
            imageRes = R.drawable.track_cruise;
        } else if (trackDetails.getTrackTypeName().equals(context.getString(R.string.track_type_freeride))) {
            imageRes = R.drawable.track_slide;
        } else if (trackDetails.getTrackTypeName().equals(context.getString(R.string.track_type_freestyle))) {
            imageRes = R.drawable.track_dance;
        }
        return imageRes;
    }


    /**
     * Out-of-range values keep the easy icon. A null argument throws on unboxing. getRoadQualityIcon(Integer) and
     * getTrafficIcon(Integer) follow the same pattern with their own defaults.
     */
    public static int getDifficultyLevelIcon(Integer difficulity) {
        int imageRes = R.drawable.track_difficulty_easy; //default
        switch (difficulity) {
            case 0:
                imageRes = R.drawable.track_difficulty_easy;
                break;
            case 1:
                imageRes = R.drawable.track_difficulty_medium;
                break;
            case 2:
                imageRes = R.drawable.track_difficulty_hard;
                break;
        }
        return imageRes;
    }

    public static int getRoadQualityIcon(Integer qualiity) {
        // Out-of-range codes return the good-road icon, the same one as code 1.
        int imageRes = R.drawable.ic_road_good; //default
        switch (qualiity) {
            case 0:
                imageRes = R.drawable.ic_road_great;
                break;
            case 1:
                imageRes = R.drawable.ic_road_good;
                break;
            case 2:
                imageRes = R.drawable.ic_road_medium;
                break;
            case 3:
                imageRes = R.drawable.ic_road_poor;
                break;
        }
        return imageRes;
    }

    public static int getTrafficIcon(Integer traffic) {
        // Out-of-range codes return the rare-traffic icon, the same one as code 1.
        int imageRes = R.drawable.ic_traffic_rare;
        switch (traffic) {
            case 0:
                imageRes = R.drawable.ic_traffic_none;
                break;
            case 1:
                imageRes = R.drawable.ic_traffic_rare;
                break;
            case 2:
                imageRes = R.drawable.ic_traffic_periodic;
                break;
            case 3:
                imageRes = R.drawable.ic_traffic_frequent;
                break;
        }
        return imageRes;
    }

    /**
     * A known type with a difficulty outside 0 to 2 keeps the generic cruise default, not an icon
     * of its own type.
     */
    public static int getTrackTypeIcon(Context context, TrackDetails trackDetails) {
        int imageRes = R.drawable.ic_cruise_medium; //default
        // A type name that matches none of the four localized strings also keeps the default. The
        // match is exact and case-sensitive.
        if (trackDetails.getTrackTypeName().equals(context.getString(R.string.track_type_downhill))) {
            switch (trackDetails.getDifficulty()) {
                case 0:
                    imageRes = R.drawable.ic_race_easy_big;
                    break;
                case 1:
                    imageRes = R.drawable.ic_race_medium_big;
                    break;
                case 2:
                    imageRes = R.drawable.ic_race_hard_big;
                    break;
                default:
                    break;
            }
        } else if (trackDetails.getTrackTypeName().equals(context.getString(R.string.track_type_cruise))) {
            switch (trackDetails.getDifficulty()) {
                case 0:
                    imageRes = R.drawable.ic_cruise_easy_big;
                    break;
                case 1:
                    imageRes = R.drawable.ic_cruise_medium_big;
                    break;
                case 2:
                    imageRes = R.drawable.ic_cruise_hard_big;
                    break;
                default:
                    break;
            }
        } else if (trackDetails.getTrackTypeName().equals(context.getString(R.string.track_type_freeride))) {
            switch (trackDetails.getDifficulty()) {
                case 0:
                    imageRes = R.drawable.ic_slide_easy_big;
                    break;
                case 1:
                    imageRes = R.drawable.ic_slide_medium_big;
                    break;
                case 2:
                    imageRes = R.drawable.ic_slide_hard_big;
                    break;
                default:
                    break;
            }
        } else if (trackDetails.getTrackTypeName().equals(context.getString(R.string.track_type_freestyle))) {
            switch (trackDetails.getDifficulty()) {
                case 0:
                    imageRes = R.drawable.ic_dance_easy_big;
                    break;
                case 1:
                    imageRes = R.drawable.ic_dance_medium_big;
                    break;
                case 2:
                    imageRes = R.drawable.ic_dance_hard_big;
                    break;
                default:
                    break;
            }
        }
        return imageRes;
    }


    /**
     * Unlike the other lookups, this compares literal English type names rather than string
     * resources. When isShouldBeExplored() is true, the explore pin wins over difficulty. An unmatched type keeps
     * the easy race pin.
     */
    public static int getPinIcon(TrackSimpleDetails trackSimpleDetails) {
        int imageRes = R.drawable.pin_race_easy; //default
        // getTrackType() is dereferenced first, so a null type throws. The literals are
        // case-sensitive, so "downhill" falls to the default.
        if (trackSimpleDetails.getTrackType().equals("Downhill")) {
            if (trackSimpleDetails.isShouldBeExplored()) {
                imageRes = R.drawable.pin_race_explore;
            } else {
                // In this switch and the three below, a difficulty outside 0 to 2 leaves the race
                // easy default, so a Cruise track with difficulty 3 shows the easy race pin.
                switch (trackSimpleDetails.getDifficulty()) {
                    case 0:
                        imageRes = R.drawable.pin_race_easy;
                        break;
                    case 1:
                        imageRes = R.drawable.pin_race_medium;
                        break;
                    case 2:
                        imageRes = R.drawable.pin_race_hard;
                        break;
                }
            }
        } else if (trackSimpleDetails.getTrackType().equals("Cruise")) {
            if (trackSimpleDetails.isShouldBeExplored()) {
                imageRes = R.drawable.pin_cruise_explore;
            } else {
                switch (trackSimpleDetails.getDifficulty()) {
                    case 0:
                        imageRes = R.drawable.pin_cruise_easy;
                        break;
                    case 1:
                        imageRes = R.drawable.pin_cruise_medium;
                        break;
                    case 2:
                        imageRes = R.drawable.pin_cruise_hard;
                        break;
                }
            }
        } else if (trackSimpleDetails.getTrackType().equals("Freeride")) {
            if (trackSimpleDetails.isShouldBeExplored()) {
                imageRes = R.drawable.pin_slide_explore;
            } else {
                switch (trackSimpleDetails.getDifficulty()) {
                    case 0:
                        imageRes = R.drawable.pin_slide_easy;
                        break;
                    case 1:
                        imageRes = R.drawable.pin_slide_medium;
                        break;
                    case 2:
                        imageRes = R.drawable.pin_slide_hard;
                        break;
                }
            }
        } else if (trackSimpleDetails.getTrackType().equals("Freestyle")) {
            if (trackSimpleDetails.isShouldBeExplored()) {
                imageRes = R.drawable.pin_dance_explore;
            } else {
                switch (trackSimpleDetails.getDifficulty()) {
                    case 0:
                        imageRes = R.drawable.pin_dance_easy;
                        break;
                    case 1:
                        imageRes = R.drawable.pin_dance_medium;
                        break;
                    case 2:
                        imageRes = R.drawable.pin_dance_hard;
                        break;
                }
            }
        }
        return imageRes;
    }

    /**
     * Small-size counterpart of getTrackTypeIcon: the type is matched against localized strings
     * and the difficulty picks easy, medium or hard. An unmatched type, or an out-of-range
     * difficulty for any type, ends on the cruise medium icon.
     */
    public static int getDifficultyIcon(Context context, String trackType, int difficulty) {
        int imageRes = R.drawable.ic_cruise_medium; //default
        if (trackType.equals(context.getString(R.string.track_type_downhill))) {
            switch (difficulty) {
                case 0:
                    imageRes = R.drawable.ic_race_easy;
                    break;
                case 1:
                    imageRes = R.drawable.ic_race_medium;
                    break;
                case 2:
                    imageRes = R.drawable.ic_race_hard;
                    break;
                default:
                    break;
            }
        } else if (trackType.equals(context.getString(R.string.track_type_cruise))) {
            switch (difficulty) {
                case 0:
                    imageRes = R.drawable.ic_cruise_easy;
                    break;
                // The default label sits before case 1, so out-of-range cruise difficulties fall
                // through to the medium icon.
                default:
                case 1:
                    imageRes = R.drawable.ic_cruise_medium;
                    break;
                case 2:
                    imageRes = R.drawable.ic_cruise_hard;
                    break;
            }
        } else if (trackType.equals(context.getString(R.string.track_type_freeride))) {
            switch (difficulty) {
                case 0:
                    imageRes = R.drawable.ic_slide_easy;
                    break;
                case 1:
                    imageRes = R.drawable.ic_slide_medium;
                    break;
                case 2:
                    imageRes = R.drawable.ic_slide_hard;
                    break;
                default:
                    break;
            }
        } else if (trackType.equals(context.getString(R.string.track_type_freestyle))) {
            switch (difficulty) {
                case 0:
                    imageRes = R.drawable.ic_dance_easy;
                    break;
                case 1:
                    imageRes = R.drawable.ic_dance_medium;
                    break;
                case 2:
                    imageRes = R.drawable.ic_dance_hard;
                    break;
                default:
                    break;
            }
        }
        return imageRes;
    }


    public static int getSmallMapIcon(Context context, String trackType) {
        // An unmatched type name returns the downhill thumbnail, the same as a real downhill
        // track, so the two cannot be told apart by the result.
        int imageRes = R.drawable.map_thumb_downhill; //default
        if (trackType.equals(context.getString(R.string.track_type_downhill))) {
            imageRes = R.drawable.map_thumb_downhill;
        } else if (trackType.equals(context.getString(R.string.track_type_cruise))) {
            imageRes = R.drawable.map_thumb_cruise;
        } else if (trackType.equals(context.getString(R.string.track_type_freeride))) {
            imageRes = R.drawable.map_thumb_freeride;
        } else if (trackType.equals(context.getString(R.string.track_type_freestyle))) {
            imageRes = R.drawable.map_thumb_freestyle;
        }
        return imageRes;
    }

    public static int getRouteLineWidth(DisplayMetrics displayMetrics) {
        // 4 dp in pixels, truncated: 12 px at density 3 and 6 px at density 1.5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, displayMetrics);
    }

    /**
     * When the required Play services version is present, a one-off task is scheduled. Otherwise a
     * preference flag defers the sync. With a null context, isPlayServicesAvailable(context) is false and nothing is
     * stored either.
     */
    public static void scheduleRoutesSync(Context context) {
        Log.d("Util", "scheduleSyncRoutesTask called");
        if (isPlayServicesAvailable(context)) {
            // The task runs TrackSyncService under the tag createdTracksSync. The window arguments
            // are in seconds, so it asks for a start between 0 and 1 second after scheduling.
            OneoffTask task = new OneoffTask.Builder()
                    .setService(TrackSyncService.class)
                    .b(true)
                    .setRequiredNetwork(0)
                    .a(false)
                    .setTag("createdTracksSync")
                    .c(true)
                    .setExecutionWindow(0, 1) //window
                    .build();
            // A null context never gets here, because isPlayServicesAvailable returns false for
            // it.
            GcmNetworkManager.getInstance(context).schedule(task);
        } else {
            if (context != null) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sp.edit();
                // The flag records that a sync is owed. This method never clears it.
                editor.putBoolean("shouldSyncRoutesOnStart", true);
                // apply() commits to memory at once and writes to disk in the background, so the
                // call returns without waiting.
                editor.apply();
            }
        }
    }

    /**
     * In the deferred path, only the latest joinedIds string is kept. A second call before the
     * deferred delete runs replaces the earlier ids.
     */
    public static void scheduleDeleteTracks(Context context, String joinedIds) {
        if (isPlayServicesAvailable(context)) {
            Bundle deleteTracksData = new Bundle();
            // The ids reach DeleteTracksSyncService unchanged, in the task's extras under this
            // key, so the key and the side that reads it must stay in step.
            deleteTracksData.putString("paramTrackIdsToDelete", joinedIds);
            OneoffTask task = new OneoffTask.Builder()
                    .setService(DeleteTracksSyncService.class)
                    .b(true)
                    .setRequiredNetwork(0)
                    .a(false)
                    .setTag("deletedTracksSync")
                    .c(true)
                    .setExecutionWindow(0, 1) //window
                    .setExtras(deleteTracksData)
                    .build();
            GcmNetworkManager.getInstance(context).schedule(task);
        } else {
            if (context != null) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sp.edit();
                // Flag and ids go through one editor, so a single apply() stores them together.
                editor.putBoolean("shouldDeleteRoutesOnStart", true);
                editor.putString("routesToDeleteTrackIds", joinedIds);
                editor.apply();
            }
        }
    }

    /**
     * True only when the Play services package exists with version code 7800000 or higher. A
     * missing package or null context gives false.
     */
    public static boolean isPlayServicesAvailable(Context context) {
        boolean isAvailable = false;
        if (context != null) {
            try {
                // Flag 0 asks for no extra package details; only versionCode is read.
                PackageInfo pInfo = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
                isAvailable = pInfo.versionCode >= 7800000;
            } catch (PackageManager.NameNotFoundException e) {
                // The exception is only logged. isAvailable keeps its false start value and
                // nothing is rethrown.
                e.printStackTrace();
            }
        }
        return isAvailable;
    }

    /**
     * The digits after the E are read as the exponent, and exponent / 3 selects the suffix from
     * suffixes: "E6" gives "M" and "E12" gives "T". The loop then removes the second-to-last
     * character until the length is at most maxCountLength.
     */
    public static String formatCount(double count) {
        // The pattern sets a maximum of three integer digits above a minimum of two, which makes
        // DecimalFormat emit exponents in multiples of three, matching the thousand-steps of
        // suffixes.
        String s = new DecimalFormat("#00E0").format(count);
        // The inner replace strips everything up to the E and an optional minus to get the
        // exponent, and the outer replace swaps the E part for the suffix. An exponent of 15 or
        // more indexes past the five suffixes and throws.
        s = s.replaceAll("E[0-9]+", suffixes[Integer.parseInt(s.replaceAll(".*E-?", "")) / 3]);
        // Each pass drops the character before the last, keeping the suffix. The second test also
        // removes a dot left just before it: "12.3K" becomes "12.K" and then "12K".
        while(s.length() > maxCountLength || s.matches("[0-9]+\\.[A-Z]")){
            s = s.substring(0, s.length()-2) + s.substring(s.length() - 1);
        }
        return s;
    }
}
