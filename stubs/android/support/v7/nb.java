// Stand-in for the analytics kit's login event (called by its short name nb), because the kit can't be
// had here: how the user did it and whether it worked.
package android.support.v7;

public class nb {
    private String method;
    private Boolean success;

    public nb a(String method) {
        this.method = method;
        return this;
    }

    public nb a(boolean success) {
        this.success = success;
        return this;
    }

    @Override
    public String toString() {
        return "login method=" + method + " success=" + success;
    }
}
