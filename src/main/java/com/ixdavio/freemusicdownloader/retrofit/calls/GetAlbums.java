/*
 * Fetches one page of albums through Api.Reply and hands on the list with the answer's next-page
 * URL, which a caller can pass back to get for the following page.
 */
package com.ixdavio.freemusicdownloader.retrofit.calls;

import android.text.TextUtils;

import com.ixdavio.freemusicdownloader.models.ALBUM;
import com.ixdavio.freemusicdownloader.retrofit.Api;

import java.util.ArrayList;

public class GetAlbums {

    /**
     * An empty URL means there is no further page, and nothing is asked.
     */
    public static void get(String url, final OnAlbumListener listener) {
        // TextUtils.isEmpty also treats null as empty; either way the listener is never called.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Api.service.getAlbums(url).enqueue(new Api.Reply<ALBUM>() {
            @Override
            public void onResults(ArrayList<ALBUM> albums, String next) {
                listener.onAlbumSuccess(albums, next);
            }

            @Override
            public void onError(String message) {
                listener.onError(message);
            }
        });
    }

    public interface OnAlbumListener {
        void onAlbumSuccess(ArrayList<ALBUM> albums, String next);

        void onError(String message);
    }
}
