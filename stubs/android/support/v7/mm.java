// Stand-in for the analytics kit's event recorder (called by its short name mm), because the kit and
// its service can't be had here. It records each event it is given as an info line in the Android
// log (tag "Analytics"), through aep's logger.
package android.support.v7;

import android.util.Log;

public class mm {
    /** The recorder of the started ml kit; before aep has started one there is none. */
    public static mm c() {
        ml kit = aep.a(ml.class);
        if (kit == null) {
            throw new IllegalStateException("The analytics kit is not started");
        }
        return kit.recorder;
    }

    public void a(mw event) {
        aep.h().log(Log.INFO, event.toString());
    }

    public void a(nb event) {
        aep.h().log(Log.INFO, event.toString());
    }

    public void a(np event) {
        aep.h().log(Log.INFO, event.toString());
    }

    public void a(no event) {
        aep.h().log(Log.INFO, event.toString());
    }
}
