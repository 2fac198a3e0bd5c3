// Stand-in for the deep-link kit (called by its short name rf), because the kit and its link service
// can't be had here. It makes links itself: the site address the app's own fallback links use, the
// route with its ":parameters" filled, the query parameters, and the metadata as JSON in "metadata".
// inject (a(Activity)) reads such a link from the activity's intent data.
package android.support.v7;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class rf {
    private static final rf instance = new rf();
    private static final String SITE = "http://trailshare.example/app";

    public static rf a() {
        return instance;
    }

    /** Makes the link; a route parameter without a value is an error. */
    public void a(rr link, rn listener) {
        Uri.Builder uri = Uri.parse(SITE).buildUpon();
        for (String segment : link.route.split("/")) {
            String value = segment.startsWith(":") ? link.routeParameters.get(segment.substring(1)) : segment;
            if (value == null || value.isEmpty()) {
                listener.a(new IllegalArgumentException("No value for " + segment + " in " + link.route));
                return;
            }
            uri.appendPath(value);
        }
        for (Map.Entry<String, String> parameter : link.queryParameters.entrySet()) {
            uri.appendQueryParameter(parameter.getKey(), parameter.getValue());
        }
        if (link.metadata != null) {
            uri.appendQueryParameter("metadata", link.metadata.toString());
        }
        listener.a(uri.build().toString());
    }

    /**
     * True when the activity was started from a link of its route (its rl annotation; an rg activity
     * takes any link). Then its rm fields get the link's route parameters and its ri fields the
     * link's metadata (null when the link has none).
     */
    public boolean a(Activity activity) {
        Intent intent = activity.getIntent();
        Uri link = intent == null ? null : intent.getData();
        if (link == null) {
            return false;
        }
        Class<?> type = activity.getClass();
        rl route = type.getAnnotation(rl.class);
        if (route == null) {
            return type.isAnnotationPresent(rg.class);
        }
        Map<String, String> values = match(route.a().split("/"), link.getPathSegments());
        if (values == null) {
            return false;
        }
        JSONObject metadata = null;
        try {
            String json = link.getQueryParameter("metadata");
            metadata = json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            // A link whose metadata is not JSON carries none.
        }
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                rm parameter = field.getAnnotation(rm.class);
                if (parameter != null) {
                    set(activity, field, values.get(parameter.a()));
                } else if (field.isAnnotationPresent(ri.class)) {
                    set(activity, field, metadata);
                }
            }
        }
        return true;
    }

    /** The route's parameter values when it matches the end of the link's path, else null. */
    private static Map<String, String> match(String[] route, List<String> path) {
        int offset = path.size() - route.length;
        if (offset < 0) {
            return null;
        }
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < route.length; i++) {
            String segment = path.get(offset + i);
            if (route[i].startsWith(":")) {
                values.put(route[i].substring(1), segment);
            } else if (!route[i].equals(segment)) {
                return null;
            }
        }
        return values;
    }

    private static void set(Activity activity, Field field, Object value) {
        try {
            field.setAccessible(true);
            field.set(activity, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
