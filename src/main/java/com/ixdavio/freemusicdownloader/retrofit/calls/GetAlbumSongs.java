/*
 * Fetches an album-with-tracks answer, for example Api.GET_ALBUM followed by an album id, and
 * hands the ATRACK list on; the URL is not checked for emptiness and the next-page link is
 * dropped.
 */
package com.ixdavio.freemusicdownloader.retrofit.calls;

import com.ixdavio.freemusicdownloader.models.ATRACK;
import com.ixdavio.freemusicdownloader.retrofit.Api;

import java.util.ArrayList;

public class GetAlbumSongs {

    public static void get(String url, final OnAlbumSongsListener listener) {
        Api.service.getAlbumSongs(url).enqueue(new Api.Reply<ATRACK>() {
            @Override
            public void onResults(ArrayList<ATRACK> albums, String next) {
                listener.onTrackSuccess(albums);
            }

            @Override
            public void onError(String message) {
                listener.onError(message);
            }
        });
    }

    public interface OnAlbumSongsListener {
        void onTrackSuccess(ArrayList<ATRACK> albums);

        void onError(String message);
    }
}
