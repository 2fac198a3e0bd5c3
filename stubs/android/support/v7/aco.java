// Stand-in for the social kit's people search (called by its short name aco), because the kit's service
// can't be had here. It searches the users it holds (added with addUser) by name.
package android.support.v7;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class aco {
    private static final aco instance = new aco();
    private final List<adq> users = new ArrayList<>();

    public static aco a() {
        return instance;
    }

    public void addUser(adq user) {
        users.add(user);
    }

    /**
     * Answers with the users whose name contains the query, ignoring case, while the callback still
     * wants an answer (its a()); an empty query is an error.
     */
    public void a(String query, adu<adr> callback) {
        if (!callback.a()) {
            return;
        }
        if (query == null || query.trim().isEmpty()) {
            callback.a(new adv("Nothing to search for"));
            return;
        }
        String term = query.trim().toLowerCase(Locale.ROOT);
        List<adq> found = new ArrayList<>();
        for (adq user : users) {
            if (user.f() != null && user.f().toLowerCase(Locale.ROOT).contains(term)) {
                found.add(user);
            }
        }
        callback.a(new adr(found), false);
    }
}
