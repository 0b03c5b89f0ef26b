package com.ixdavio.freemusicdownloader.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.ixdavio.freemusicdownloader.helpers.Constant;
import com.ixdavio.freemusicdownloader.models.ALBUM;
import com.ixdavio.freemusicdownloader.models.ARTIST;
import com.ixdavio.freemusicdownloader.models.ATRACK;
import com.ixdavio.freemusicdownloader.models.IMAGE;
import com.ixdavio.freemusicdownloader.models.TRACK;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Jamendo v3.0 URLs that take an id or tag at their end, and the Retrofit service the calls use.
 */
public class Api {
    /**
     * An album with its tracks, by album id.
     */
    public static String GET_ALBUM;
    /**
     * An artist's tracks, by artist id.
     */
    public static String GET_ARTIST;
    /**
     * The tracks of a tag.
     */
    public static String GET_DISCOVER;
    /**
     * The most downloaded tracks.
     */
    public static String GET_TOP_DOWNLOAD;

    /**
     * The URLs carry Constant.JAMENDO_ID, which only arrives with the settings: GetSetting builds
     * them then, on Constant.JAMENDO_API as it stands.
     */
    public static void setUrls() {
        String tracks = Constant.JAMENDO_API + "tracks/?client_id=" + Constant.JAMENDO_ID
                + "&format=jsonpretty&include=licenses&imagesize=600&audioformat=mp32&audiodlformat=mp32";
        GET_ALBUM = Constant.JAMENDO_API + "albums/tracks/?client_id=" + Constant.JAMENDO_ID
                + "&format=jsonpretty&imagesize=600&audioformat=mp32&audiodlformat=mp32&id=";
        GET_ARTIST = tracks + "&limit=200&artist_id=";
        GET_DISCOVER = tracks + "&limit=30&fuzzytags=";
        GET_TOP_DOWNLOAD = tracks + "&limit=30&order=downloads_total";
    }

    public static final Service service = new Retrofit.Builder()
            .baseUrl(Constant.JAMENDO_API)
            .addConverterFactory(GsonConverterFactory.create())
            // Answers are handed on on the main thread, where the views are.
            .callbackExecutor(new Executor() {
                @Override
                public void execute(Runnable runnable) {
                    new Handler(Looper.getMainLooper()).post(runnable);
                }
            })
            .build()
            .create(Service.class);

    public interface Service {
        @GET
        Call<Answer<TRACK>> getTracks(@Url String url);

        @GET
        Call<Answer<ALBUM>> getAlbums(@Url String url);

        @GET
        Call<Answer<ARTIST>> getArtists(@Url String url);

        @GET
        Call<Answer<ATRACK>> getAlbumSongs(@Url String url);

        @GET
        Call<Answer<IMAGE>> getImages(@Url String url);

        @GET
        Call<ResponseBody> getSetting(@Url String url);
    }

    /**
     * Jamendo's answer: {"headers":{"status":…,"error_message":…,"next":…},"results":[…]}.
     */
    public static class Answer<T> {
        Headers headers;
        ArrayList<T> results;
    }

    static class Headers {
        String status;
        String error_message;
        String next;
    }

    /**
     * Hands on an answer's results with its next-page URL, or the reason it failed.
     */
    public abstract static class Reply<T> implements Callback<Answer<T>> {
        public abstract void onResults(ArrayList<T> results, String next);

        public abstract void onError(String message);

        @Override
        public void onResponse(Call<Answer<T>> call, Response<Answer<T>> response) {
            Answer<T> answer = response.body();
            if (answer == null) {
                onError(response.code() + " " + response.message());
            } else if ("failed".equals(answer.headers.status)) {
                onError(answer.headers.error_message);
            } else {
                onResults(answer.results, answer.headers.next);
            }
        }

        @Override
        public void onFailure(Call<Answer<T>> call, Throwable t) {
            onError(String.valueOf(t.getMessage()));
        }
    }
}
