// Stand-in for Play services maps' UiSettings: Google Play services can't run here, and maps 17, the
// only version served, is built on androidx, not on the support library this code uses. Keeps the
// seven switches the code sets, under the names it sets them.
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * Only stored; nothing reads them, so no gesture or control changes.
     */
    private boolean a, b, c, d, e, f, g;

    public void a(boolean on) {
        a = on;
    }

    public void b(boolean on) {
        b = on;
    }

    public void c(boolean on) {
        c = on;
    }

    public void d(boolean on) {
        d = on;
    }

    public void e(boolean on) {
        e = on;
    }

    public void f(boolean on) {
        f = on;
    }

    public void g(boolean on) {
        g = on;
    }
}
