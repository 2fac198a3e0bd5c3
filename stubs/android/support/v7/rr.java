// Stand-in for the deep-link kit's link request (called by its short name rr), because the kit can't be
// had here: a route, the values of its ":parameters", query parameters and metadata.
package android.support.v7;

import java.util.Map;

import org.json.JSONObject;

public class rr {
    final String route;
    final Map<String, String> routeParameters;
    final Map<String, String> queryParameters;
    final JSONObject metadata;

    private rr(String route, Map<String, String> routeParameters, Map<String, String> queryParameters,
               JSONObject metadata) {
        this.route = route;
        this.routeParameters = routeParameters;
        this.queryParameters = queryParameters;
        this.metadata = metadata;
    }

    public static rr a(String route, Map<String, String> routeParameters, Map<String, String> queryParameters,
                       JSONObject metadata) {
        return new rr(route, routeParameters, queryParameters, metadata);
    }
}
