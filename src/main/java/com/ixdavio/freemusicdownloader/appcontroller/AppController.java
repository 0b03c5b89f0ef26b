package com.ixdavio.freemusicdownloader.appcontroller;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdavio.freemusicdownloader.player.MusicPref;
import com.ixdavio.freemusicdownloader.retrofit.ConnectivityReceiver;

/**
 * The application. Sets up the preferences, images and analytics that the rest of the app uses
 * statically.
 */
public class AppController extends Application {
    private static AppController instance;
    private static FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MusicPref.initialize(this);
        Fresco.initialize(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    public static AppController getInstance() {
        return instance;
    }

    public static FirebaseAnalytics getmFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }

    /**
     * The listener that ConnectivityReceiver tells of each connectivity change.
     */
    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }
}
