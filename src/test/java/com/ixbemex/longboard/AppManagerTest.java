/*
 * Starts the AppManager singleton under Robolectric, registers four events of different kinds, and
 * reads back the log lines written under the "Analytics" tag. The expected list requires one line
 * per event, in registration order, with each kind printed in its own format.
 */
package com.ixbemex.longboard;

import static org.junit.Assert.assertEquals;

import android.support.v7.mw;
import android.support.v7.nb;
import android.support.v7.no;
import android.support.v7.np;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    @Test
    public void startsTheKitAndHandsItEachKindOfEvent() {
        AppManager manager = AppManager.getInstance();
        // init has to run before register, since the events are only handed on once the
        // application context is set.
        manager.init(RuntimeEnvironment.getApplication());
        manager.register(new mw("Route Favourites").a("favourited", "true"));
        manager.register(new nb().a("AM").a(true));
        manager.register(new np().a("Facebook").a(false));
        manager.register(new no().a("Unknown").c("Hill").d("recorded track").b("7"));

        List<String> recorded = new ArrayList<>();
        // ShadowLog keeps every message logged under the tag, oldest first, so the list keeps the
        // order the events were registered in.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            recorded.add(item.msg);
        }
        assertEquals(Arrays.asList("custom Route Favourites {favourited=true}",
                "login method=AM success=true",
                "signup method=Facebook success=false",
                "share method=Unknown id=7 name=Hill type=recorded track"), recorded);
    }
}
