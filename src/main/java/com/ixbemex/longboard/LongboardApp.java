/*
 * Runs once per process before any activity and gives the application context to the app, user,
 * track-store and messaging singletons, so that screens calling their getInstance find them
 * already set up.
 */
package com.ixbemex.longboard;

import android.app.Application;
import android.support.v7.DbManager;
import android.support.v7.UserManager;

/**
 * Sets going what the screens expect before the first one opens: analytics, the stores of the
 * signed-in user and of the tracks, and messaging.
 */
public class LongboardApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppManager.getInstance().init(this);
        UserManager.getInstance().setContext(this);
        DbManager.getInstance().setContext(this);
        MessagingManager.getInstance().init(this);
    }
}
