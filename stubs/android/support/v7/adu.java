// Stand-in for the social kit's answer callback (called by its short name adu), because the kit's
// service can't be had here: a() whether an answer is still wanted, then the error or the answer.
package android.support.v7;

public interface adu<T> {
    boolean a();

    void a(adv error);

    void a(T data, boolean fromCache);
}
