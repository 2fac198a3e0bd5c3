// Stand-in for the social kit's error (called by its short name adv), because the kit's service can't
// be had here: a() its message.
package android.support.v7;

public class adv {
    private final String message;

    adv(String message) {
        this.message = message;
    }

    public String a() {
        return message;
    }
}
