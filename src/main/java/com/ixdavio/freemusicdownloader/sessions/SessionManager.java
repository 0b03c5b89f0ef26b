/*
 * Keeps two values in the private sessions SharedPreferences of the application object, fetched
 * anew on each call, so AppController.onCreate must already have run. Unset values read as 0 and
 * false.
 */
package com.ixdavio.freemusicdownloader.sessions;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdavio.freemusicdownloader.appcontroller.AppController;

/**
 * How many sessions ended at the home screen, and whether the user has rated the app.
 */
public class SessionManager {

    private static SharedPreferences preferences() {
        return AppController.getInstance().getSharedPreferences("sessions", Context.MODE_PRIVATE);
    }

    public static int getSessions() {
        return preferences().getInt("SESSIONS", 0);
    }

    public static void setSession(int sessions) {
        // apply saves in the background; later reads see the new value at once.
        preferences().edit().putInt("SESSIONS", sessions).apply();
    }

    public static boolean isRated() {
        return preferences().getBoolean("IS_RATED", false);
    }

    public static void setRated(boolean isRated) {
        preferences().edit().putBoolean("IS_RATED", isRated).apply();
    }
}
