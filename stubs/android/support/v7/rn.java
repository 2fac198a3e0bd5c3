// Stand-in for the deep-link kit's link-generation listener (called by its short name rn), because the
// kit can't be had here.
package android.support.v7;

public interface rn {
    void a(String smartlink);

    void a(Exception e);
}
