// Stand-in for the social kit's user (called by its short name adq), because the kit's service can't be
// had here: e() the id, f() the name.
package android.support.v7;

public class adq {
    private final long id;
    private final String name;

    public adq(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long e() {
        return id;
    }

    public String f() {
        return name;
    }
}
