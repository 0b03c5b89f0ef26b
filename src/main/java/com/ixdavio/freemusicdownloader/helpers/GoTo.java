/*
 * Provides static shortcuts for starting an activity from a given Activity. The Bundle variants
 * store the Bundle under Constant.EXTRA_BUNDLE, and getIntent reads it back from the intent that
 * started the activity, returning null when it is absent. The Finish variants close the calling
 * activity right after the start call.
 */
package com.ixdavio.freemusicdownloader.helpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class GoTo {

    public static void start(Activity activity, Class c) {
        activity.startActivity(new Intent(activity, c));
    }

    public static void startWithFinish(Activity activity, Class c) {
        activity.startActivity(new Intent(activity, c));
        activity.finish();
    }

    public static void startWithExtra(Activity activity, Class c, Bundle b) {
        Intent i = new Intent(activity, c);
        i.putExtra(Constant.EXTRA_BUNDLE, b);
        activity.startActivity(i);
    }

    public static void startWithExtraFinish(Activity activity, Class c, Bundle b) {
        Intent i = new Intent(activity, c);
        i.putExtra(Constant.EXTRA_BUNDLE, b);
        activity.startActivity(i);
        activity.finish();
    }

    public static void startWithExtraTop(Activity activity, Class c, Bundle b) {
        Intent i = new Intent(activity, c);
        i.putExtra(Constant.EXTRA_BUNDLE, b);
        // setFlags replaces any other flags. CLEAR_TASK combined with NEW_TASK makes the target
        // the root of a fresh task and removes the activities already in it.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
    }

    public static void startWithTop(Activity activity, Class c) {
        Intent i = new Intent(activity, c);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
    }

    public static Bundle getIntent(Activity activity) {
        return activity.getIntent().getBundleExtra(Constant.EXTRA_BUNDLE);
    }

}
