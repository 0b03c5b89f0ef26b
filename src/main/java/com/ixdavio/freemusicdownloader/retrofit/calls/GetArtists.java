/*
 * Fetches one page of artists through Api.Reply and hands on the list with the answer's next-page
 * URL, which a caller can pass back to get for the following page.
 */
package com.ixdavio.freemusicdownloader.retrofit.calls;

import android.text.TextUtils;

import com.ixdavio.freemusicdownloader.models.ARTIST;
import com.ixdavio.freemusicdownloader.retrofit.Api;

import java.util.ArrayList;

public class GetArtists {

    /**
     * An empty URL means there is no further page, and nothing is asked.
     */
    public static void get(String url, final OnArtistListener listener) {
        // TextUtils.isEmpty also treats null as empty; either way the listener is never called.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Api.service.getArtists(url).enqueue(new Api.Reply<ARTIST>() {
            @Override
            public void onResults(ArrayList<ARTIST> artists, String next) {
                listener.onArtistsSuccess(artists, next);
            }

            @Override
            public void onError(String message) {
                listener.onError(message);
            }
        });
    }

    public interface OnArtistListener {
        void onArtistsSuccess(ArrayList<ARTIST> artists, String next);

        void onError(String message);
    }
}
