// Stand-in for the social kit's people-search answer (called by its short name adr), because the kit's
// service can't be had here: g() the users found.
package android.support.v7;

import java.util.List;

public class adr {
    private final List<adq> users;

    adr(List<adq> users) {
        this.users = users;
    }

    public List<adq> g() {
        return users;
    }
}
