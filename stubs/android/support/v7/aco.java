// Stand-in for the social kit's people search (called by its short name aco), because the kit's service
// can't be had here. It searches the riders that the local backend (stubs/localserver) holds, by name.
package android.support.v7;

import android.os.AsyncTask;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class aco {
    private static final String SEARCH_URL = "https://backend.example/_ah/api/user/v1/search?query=";
    private static final aco instance = new aco();

    public static aco a() {
        return instance;
    }

    /**
     * Answers, on the main thread, with the riders whose name contains the query, ignoring case, while
     * the callback still wants an answer (its a()); an empty query or a failed search is an error.
     */
    public void a(final String query, final adu<adr> callback) {
        if (!callback.a()) {
            return;
        }
        if (query == null || query.trim().isEmpty()) {
            callback.a(new adv("Nothing to search for"));
            return;
        }
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try (Reader in = new InputStreamReader(new URL(SEARCH_URL + URLEncoder.encode(query.trim(), "UTF-8")).openStream(), "UTF-8")) {
                    List<adq> found = new ArrayList<>();
                    for (JsonElement item : new JsonParser().parse(in).getAsJsonObject().getAsJsonArray("items")) {
                        JsonObject user = item.getAsJsonObject();
                        found.add(new adq(user.get("id").getAsLong(), user.get("name").getAsString()));
                    }
                    return new adr(found);
                } catch (Exception e) {
                    return new adv("Search failed: " + e.getMessage());
                }
            }

            @Override
            protected void onPostExecute(Object answer) {
                if (!callback.a()) {
                    return;
                }
                if (answer instanceof adr) {
                    callback.a((adr) answer, false);
                } else {
                    callback.a((adv) answer);
                }
            }
        }.execute();
    }
}
