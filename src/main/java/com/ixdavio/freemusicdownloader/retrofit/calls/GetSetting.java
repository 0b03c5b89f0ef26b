/*
 * Requests get_setting next to Constant.API, parses the raw body with Gson into Setting, copies
 * every value into Constant, rebuilds the Jamendo URLs and then reports success with the raw JSON
 * text. A failed request, an error status or a failed read ends in onError before Constant is
 * touched. Each call overwrites the values of any earlier one.
 */
package com.ixdavio.freemusicdownloader.retrofit.calls;

import com.google.gson.Gson;
import com.ixdavio.freemusicdownloader.helpers.Constant;
import com.ixdavio.freemusicdownloader.retrofit.Api;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.HttpUrl;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The app's settings, from get_setting beside the image list on the app's own server. They fill
 * Constant, then the Jamendo URLs are built with the id they bring.
 */
public class GetSetting {

    public static void get(final OnSettingListener listener) {
        // resolve swaps the last path segment: a base path /app/images gives /app/get_setting,
        // while /app/images/ gives /app/images/get_setting.
        String url = HttpUrl.get(Constant.API).resolve("get_setting").toString();
        Api.service.getSetting(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() == null) {
                        // Retrofit leaves the body null on an error status; code and message are
                        // reported as Api.Reply reports them.
                        listener.onError(response.code() + " " + response.message());
                        return;
                    }
                    // string() consumes the body, so the text is read once and kept for both Gson
                    // and the listener.
                    String answer = response.body().string();
                    Setting setting = new Gson().fromJson(answer, Setting.class);
                    Constant.APP_ID = setting.APP_ID;
                    Constant.SPLASH_ID = setting.SPLASH_ID;
                    Constant.IS_BANNER = setting.IS_BANNER;
                    Constant.IS_INTERS = setting.IS_INTERS;
                    Constant.IS_SPLASH = setting.IS_SPLASH;
                    Constant.SWIPE_RATIO = setting.SWIPE_RATIO;
                    Constant.SPLASH_RATIO = setting.SPLASH_RATIO;
                    Constant.AUDIO_CLICK_RATIO = setting.AUDIO_CLICK_RATIO;
                    Constant.DOWNLOAD_RATIO = setting.DOWNLOAD_RATIO;
                    Constant.RESUME_ADS_RATIO = setting.RESUME_ADS_RATIO;
                    Constant.EMAIL_1 = setting.EMAIL_1;
                    Constant.EMAIL_2 = setting.EMAIL_2;
                    Constant.EMAIL_3 = setting.EMAIL_3;
                    Constant.shareText = setting.shareText;
                    Constant.JAMENDO_ID = setting.JAMENDO_ID;
                    // AdHelper picks a unit from each list, so an empty one gets the test unit.
                    if (setting.intersIDs.isEmpty()) {
                        setting.intersIDs.add(Constant.INTERS_TEST);
                    }
                    if (setting.bannerIDs.isEmpty()) {
                        setting.bannerIDs.add(Constant.BANNER_TEST);
                    }
                    // The parsed lists replace Constant's lists outright rather than being merged.
                    Constant.intersIDs = setting.intersIDs;
                    Constant.bannerIDs = setting.bannerIDs;
                    // Must follow the copy of JAMENDO_ID above, since setUrls reads it.
                    Api.setUrls();
                    listener.onSettingSuccess(answer);
                } catch (IOException e) {
                    listener.onError(e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // String.valueOf turns a null message into the text null.
                listener.onError(String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * The answer's keys are the names of the Constant fields they fill.
     */
    private static class Setting {
        /**
         * Keys absent from the JSON leave fields at their defaults: null, false or 0.
         */
        String APP_ID, SPLASH_ID, EMAIL_1, EMAIL_2, EMAIL_3, shareText, JAMENDO_ID;
        boolean IS_BANNER, IS_INTERS, IS_SPLASH;
        int SWIPE_RATIO, SPLASH_RATIO, AUDIO_CLICK_RATIO, DOWNLOAD_RATIO, RESUME_ADS_RATIO;
        /**
         * Initialized so an absent key gives an empty list rather than null, which the isEmpty
         * checks above need.
         */
        ArrayList<String> intersIDs = new ArrayList<>(), bannerIDs = new ArrayList<>();
    }

    public interface OnSettingListener {
        void onSettingSuccess(String response);

        void onError(String message);
    }
}
