/*
 * Schedules a one-shot delayed listener callback on the calling thread's Looper and lets it be
 * cancelled.
 */
package com.ixdavio.freemusicdownloader.helpers;

import android.os.Handler;

public class MyHandler {
    private Handler handler;
    private Runnable runnable;

    public void get(long time, final OnHandlerListener listener) {
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                listener.onHandlerRun();
            }
        };
        handler.postDelayed(runnable, time);
    }

    /**
     * Cancels only the runnable from the most recent get call; before any get it does nothing.
     */
    public void removeCallBack() {
        if (handler != null)
            handler.removeCallbacks(runnable);
    }

    public interface OnHandlerListener {
        void onHandlerRun();
    }
}
