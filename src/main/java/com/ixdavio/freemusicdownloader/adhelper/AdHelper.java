/*
 * Shows interstitial and banner ads and limits how often interstitials appear by keeping one call
 * counter per AdKey in SharedPreferences. The constructor saves the preferences in static fields
 * and loads the first interstitial, so it must run before any static method is called. Every
 * interstitial made here shares one listener, which builds and loads a fresh interstitial after
 * each close or failed load and stores it in tempInters. show() displays that pending ad. The
 * splash ad is loaded by initializeSPLASH() and displayed later by showSplash().
 */
package com.ixdavio.freemusicdownloader.adhelper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ixdavio.freemusicdownloader.R;
import com.ixdavio.freemusicdownloader.appcontroller.AppController;
import com.ixdavio.freemusicdownloader.helpers.Constant;

import java.util.Random;

public class AdHelper {

    /**
     * The interstitial that show() displays; the listener replaces it after each close or failed
     * load, so it always points at the newest ad.
     */
    private static InterstitialAd tempInters;
    private static InterstitialAd intersAdSplash;

    /**
     * Static, but assigned only in the constructor; show() and initializeSPLASH() throw a
     * NullPointerException until an AdHelper has been constructed.
     */
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;

    private final Context context;

    private AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            final InterstitialAd interstitialAd = new InterstitialAd(context);
            // A random unit id is chosen for each new ad; Random.nextInt throws if intersIDs is
            // empty.
            int rnd = new Random().nextInt(Constant.intersIDs.size());
            interstitialAd.setAdUnitId(Constant.intersIDs.get(rnd));
            // When IS_INTERS is false no request is sent, so the ad never loads and show() never
            // displays it.
            if (Constant.IS_INTERS) {
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("6E3306229BE609FB6939BBCB2F9E58DE")
                        .build();
                interstitialAd.loadAd(adRequest);
            }
            interstitialAd.setAdListener(adListener);
            tempInters = interstitialAd;
            super.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            final InterstitialAd interstitialAd = new InterstitialAd(context);
            int rnd = new Random().nextInt(Constant.intersIDs.size());
            interstitialAd.setAdUnitId(Constant.intersIDs.get(rnd));
            if (Constant.IS_INTERS) {
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("6E3306229BE609FB6939BBCB2F9E58DE")
                        .build();
                interstitialAd.loadAd(adRequest);
            }
            interstitialAd.setAdListener(adListener);
            tempInters = interstitialAd;
            super.onAdFailedToLoad(errorCode);
        }

        @Override
        public void onAdClicked() {
            // Logs the unit id of the current pending interstitial along with the click event.
            if (tempInters != null) {
                Bundle bundle = new Bundle();
                bundle.putString("Id", tempInters.getAdUnitId());
                AppController.getmFirebaseAnalytics().logEvent("Inters_Click", bundle);
            }
            super.onAdClicked();
        }
    };

    public AdHelper(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("musicDown555", Context.MODE_PRIVATE);
        editor = preferences.edit();

        initAds(context);
    }

    private void initAds(Context context) {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        int rnd = new Random().nextInt(Constant.intersIDs.size());
        interstitialAd.setAdUnitId(Constant.intersIDs.get(rnd));
        if (Constant.IS_INTERS) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("6E3306229BE609FB6939BBCB2F9E58DE")
                    .build();
            interstitialAd.loadAd(adRequest);
        }
        interstitialAd.setAdListener(adListener);
        tempInters = interstitialAd;
    }

    /**
     * Increments the key's counter until it reaches count, and on the next call shows the ad. With
     * count 3, calls one to three raise it 0→1→2→3, and the fourth shows the ad and resets it to
     * 0; if no ad is loaded, the counter stays at 3 and the next call tries again.
     */
    public static void show(AdKey key, int count) {
        if (preferences.getInt(key.name(), 0) >= count) {
            if (tempInters != null && tempInters.isLoaded()) {
                tempInters.show();
                editor.putInt(key.name(), 0);
                editor.apply();
            }
        } else {
            editor.putInt(key.name(), (preferences.getInt(key.name(), 0) + 1));
            editor.apply();
        }
    }

    /**
     * Works like show(), but once the counter is reached it only starts loading the splash ad, and
     * only if isOpen is true; when isOpen is false the counter keeps growing.
     */
    public static void initializeSPLASH(Context context, AdKey key, boolean isOpen, int count) {

        if (preferences.getInt(key.name(), 0) >= count && isOpen) {
            editor.putInt(key.name(), 0);
            editor.apply();

            intersAdSplash = new InterstitialAd(context);
            intersAdSplash.setAdUnitId(Constant.SPLASH_ID);
            if (!intersAdSplash.isLoaded()) {
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("6E3306229BE609FB6939BBCB2F9E58DE")
                        .build();
                intersAdSplash.loadAd(adRequest);
            }
        } else {
            editor.putInt(key.name(), (preferences.getInt(key.name(), 0) + 1));
            editor.apply();
        }
    }

    /**
     * Does nothing if initializeSPLASH() never created an ad or the ad has not finished loading
     * yet.
     */
    public static void showSplash() {
        if (intersAdSplash != null && intersAdSplash.isLoaded()) {
            intersAdSplash.show();
        }
    }

    /**
     * The activity's layout must contain a LinearLayout with id banner_ad; a new banner with a
     * random unit id is added to it on each call.
     */
    public static void showBanner(Activity activity) {
        if (Constant.IS_BANNER) {
            int rnd = new Random().nextInt(Constant.bannerIDs.size());
            LinearLayout adContainer = activity.findViewById(R.id.banner_ad);
            AdView adView = new AdView(activity);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(Constant.bannerIDs.get(rnd));
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("6E3306229BE609FB6939BBCB2F9E58DE")
                    .build();
            adView.loadAd(adRequest);
            adContainer.addView(adView);
        }
    }
}
