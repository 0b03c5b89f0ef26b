/*
 * Gates app entry behind network, settings, ads and permissions, in that order. Each time
 * onNetworkConnectionChanged reports a connection, the settings are requested. Success initialises
 * Mobile Ads and the splash ad, then schedules a delayed run through MyHandler. That run asks for
 * storage and phone-state permissions, and only when all are granted does MainActivity open,
 * carrying any link from a VIEW intent. Pausing unregisters the receiver and cancels a pending
 * run.
 */
package com.ixdavio.freemusicdownloader.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.ixdavio.freemusicdownloader.R;
import com.ixdavio.freemusicdownloader.adhelper.AdHelper;
import com.ixdavio.freemusicdownloader.adhelper.AdKey;
import com.ixdavio.freemusicdownloader.appcontroller.AppController;
import com.ixdavio.freemusicdownloader.helpers.Constant;
import com.ixdavio.freemusicdownloader.helpers.GoTo;
import com.ixdavio.freemusicdownloader.helpers.MyHandler;
import com.ixdavio.freemusicdownloader.retrofit.ConnectivityReceiver;
import com.ixdavio.freemusicdownloader.retrofit.calls.GetSetting;

import java.util.List;

public class SplashActivity extends AppCompatActivity implements MyHandler.OnHandlerListener, ConnectivityReceiver.ConnectivityReceiverListener, GetSetting.OnSettingListener {

    /**
     * Registered in onResume and unregistered in onPause, so the two calls always come in pairs.
     */
    private BroadcastReceiver receiver = new ConnectivityReceiver();
    private MyHandler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        handler = new MyHandler();
        Bundle bundle = new Bundle();
        // The open_app event carries the country code of the device locale.
        bundle.putString("Country", getResources().getConfiguration().locale.getCountry());
        AppController.getmFirebaseAnalytics().logEvent("open_app", bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
        // Cancelling the delayed run keeps the permission request and navigation from firing after
        // the splash has left the screen.
        handler.removeCallBack();
    }

    @Override
    public void onHandlerRun() {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE
                ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // If any permission is denied nothing happens, and the activity stays on the
                // splash screen.
                if (report.areAllPermissionsGranted()) {
                    Intent intent = getIntent();
                    String action = intent.getAction();
                    Uri data = intent.getData();
                    if (action.equals(Intent.ACTION_VIEW)) {
                        Bundle app_link = new Bundle();
                        // The link URI is passed as a string under "deepLink", wrapped in the
                        // extra Constant.EXTRA_BUNDLE that GoTo.getIntent reads.
                        app_link.putString("deepLink", String.valueOf(data));
                        Intent intent1 = new Intent(SplashActivity.this, MainActivity.class);
                        intent1.putExtra(Constant.EXTRA_BUNDLE, app_link);
                        // Clearing the task makes MainActivity the new root, so Back cannot return
                        // to the splash.
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent1);
                        finish();
                    } else
                        GoTo.startWithFinish(SplashActivity.this, MainActivity.class);
                    // The splash ad is requested after navigation has already been started.
                    AdHelper.showSplash();
                }
            }
            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // The request continues without showing any rationale to the user.
                token.continuePermissionRequest();
            }
        }).check();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (isConnected) {
            GetSetting.get(this);
        }
    }

    @Override
    public void onError(String message) {

    }

    @Override
    public void onSettingSuccess(String response) {
        // Ads are initialised only after settings succeed, and SPLASH_TIME later the handler calls
        // back into onHandlerRun.
        MobileAds.initialize(this, Constant.APP_ID);
        new AdHelper(AppController.getInstance());
        AdHelper.initializeSPLASH( this, AdKey.SPLASH, Constant.IS_SPLASH, Constant.SPLASH_RATIO);
        handler.get(Constant.SPLASH_TIME, this);
    }
}
