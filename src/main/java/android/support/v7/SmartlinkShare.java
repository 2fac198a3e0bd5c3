/*
 * Both public methods follow one path: build a link description from a path template and matching
 * parameters, pass it to rf.a().a(...) with a callback, then record the share with AppManager.
 * Whichever override of the callback runs, its text becomes a plain-text share intent started on
 * the UI thread, with a fixed fallback text when the link fails. Nothing is returned and no state
 * is kept between calls.
 */
package android.support.v7;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ShareCompat;
import android.util.Log;

import com.ixbemex.longboard.AppManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the outgoing share links. Each path placeholder (":routeId", ":profileId") has the same
 * name as the key put into the parameters map below, so renaming one means renaming the other.
 */
public class SmartlinkShare {
    /**
     * Builds the route link description: parameters fill ":routeId", tags carries a referrer of
     * "app", and a fixed one-entry JSON object is passed as the last argument of rr.a.
     */
    private static rr createRouteLink(String routeId) {

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("routeId", routeId);
        HashMap<String, String> tags = new HashMap<String, String>();
        tags.put("referrer", "app");

        JSONObject obj = new JSONObject();
        // JSONException is checked, so it must be caught; on failure the stack trace is printed
        // and the link is still built with the object as it stands.
        try {
            obj.putOpt("jdoe","jdoe");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rr.a("route/:routeId", parameters, tags, obj);
    }

    /**
     * Same construction as createRouteLink, with "profileId" filling ":profileId".
     */
    private static rr createProfileLink(String profileId) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("profileId", profileId);
        HashMap<String, String> tags = new HashMap<String, String>();
        tags.put("referrer", "app");

        JSONObject obj = new JSONObject();
        try {
            obj.putOpt("jdoe","jdoe");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rr.a("profile/:profileId", parameters, tags, obj);
    }

    /**
     * Builds an ACTION_SEND intent through ShareCompat with url as its text and the given MIME
     * type; it is not started here, and callers check that it resolves first.
     */
    private static Intent createShareIntent(final Activity activity, String url, String type) {
        Log.d("Share","createShareIntent called, shareUrl: " + url);
        return ShareCompat.IntentBuilder.from(activity)
                .setType(type)
                .setText(url)
                .getIntent();
    }

    /**
     * Shares a route. The link request runs asynchronously and both outcomes end in a share sheet.
     * If link generation fails, a plain URL is built from routeId.
     */
    public static void shareRoute(final Activity activity, final String routeId, String routeName, String routeDescription) {
        rr link = createRouteLink(routeId);
        // The anonymous rn supplies both outcomes: its a(String) override shares the link text it
        // gets, and its a(Exception) override logs and shares the fallback address.
        rf.a().a(link, new rn() {
            @Override
            public void a(final String smartlink) {
                Log.d("Share", "smartlink: " + smartlink);

                // Starting the activity is hopped onto the activity's UI thread because this
                // callback does not control which thread it arrives on.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = createShareIntent(activity, smartlink, "text/plain");
                        // A null result means no installed app accepts the send intent. The share
                        // is then dropped silently, so startActivity never throws for a missing
                        // handler.
                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivity(intent);
                        }
                    }
                });
            }

            @Override
            public void a(Exception e) {
                Log.w("Share", "generateSmartlink exception: " + e);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fallback URL appends routeId as the route segment, mirroring the
                        // ":routeId" parameter filled with the same value.
                        Intent intent = createShareIntent(activity, "http://trailshare.example/app/route/" + routeId, "text/plain");
                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivity(intent);
                        }
                    }
                });
            }
        });
        // Runs as soon as the request is handed over, not from either callback, so it is recorded
        // whatever the link outcome.
        AppManager.getInstance().register(new no().a("Unknown").c(routeName).d(routeDescription).b(routeId));
    }

    /**
     * Shares a profile with the same flow as the route share.
     */
    public static void shareProfile(final Activity activity, String ownerId, String userName, String userDescription) {
        // ownerId is placed in the profile link's parameters and is also the id recorded with
        // AppManager below.
        rr link = createProfileLink(ownerId);
        rf.a().a(link, new rn() {
            @Override
            public void a(final String smartlink) {
                Log.d("Share", "smartlink: " + smartlink);



                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Same resolve-then-start guard as the route share, so a device with no
                        // share target drops the share silently.
                        Intent intent = createShareIntent(activity, smartlink, "text/plain");
                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivity(intent);
                        }
                    }
                });

            }

            @Override
            public void a(Exception e) {
                Log.w("Share", "generateSmartlink exception: " + e);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the route fallback, no id is appended here. The fallback shares
                        // only the bare site address.
                        Intent intent = createShareIntent(activity, "http://trailshare.example", "text/plain");
                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivity(intent);
                        }
                    }
                });

            }
        });
        // Recorded outside the callbacks, as in the route share, with the same fixed "Unknown"
        // first value followed by the user's name, description and owner id.
        AppManager.getInstance().register(new no().a("Unknown").c(userName).d(userDescription).b(ownerId));
    }
}
