/*
 * On each broadcast it receives, looks up the active network and passes one connected flag to the
 * static listener, doing nothing when none is set.
 */
package com.ixdavio.freemusicdownloader.retrofit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the listener set through AppController whether the active network is connected.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    /**
     * Shared by every instance; each call to AppController.setConnectivityListener replaces the
     * previous listener.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        if (connectivityReceiverListener != null) {
            // No active network counts as not connected.
            connectivityReceiverListener.onNetworkConnectionChanged(network != null && network.isConnected());
        }
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
