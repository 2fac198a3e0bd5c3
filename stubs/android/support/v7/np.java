// Stand-in for the analytics kit's signup event (called by its short name np), because the kit can't be
// had here: how the user did it and whether it worked.
package android.support.v7;

public class np {
    private String method;
    private Boolean success;

    public np a(String method) {
        this.method = method;
        return this;
    }

    public np a(boolean success) {
        this.success = success;
        return this;
    }

    @Override
    public String toString() {
        return "signup method=" + method + " success=" + success;
    }
}
