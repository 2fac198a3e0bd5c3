/*
 * Holds one lazily created AppManager, with no locking, that keeps the given context and starts a
 * bundled SDK in init. It passes each of four event types to the same mm.c().a call.
 */
package com.ixbemex.longboard;

import android.content.Context;
import android.support.v7.aep;
import android.support.v7.aev;
import android.support.v7.ml;
import android.support.v7.mm;
import android.support.v7.mw;
import android.support.v7.nb;
import android.support.v7.no;
import android.support.v7.np;

public class AppManager {
    private static AppManager instance;
    private Context context;

    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;

        // Start the bundled SDK with its kit, then configure its logger
        aep.a(new aep.a(context).a(new aev[]{new ml()}).a(true).a());
        aep.h().a(3);
    }

    /**
     * The four register overloads have identical bodies and differ only in the static type of the
     * event they pass on.
     */
    public void register(mw event) {
        mm.c().a(event);
    }

    public void register(nb event) {
        mm.c().a(event);
    }

    public void register(np event) {
        mm.c().a(event);
    }

    public void register(no event) {
        mm.c().a(event);
    }
}
