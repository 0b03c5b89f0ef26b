/*
 * Fetches the tracks at a URL such as Api.GET_ARTIST followed by an artist id and hands them on,
 * dropping the next-page link and, unlike GetTracks, leaving each track's url unset.
 */
package com.ixdavio.freemusicdownloader.retrofit.calls;

import com.ixdavio.freemusicdownloader.models.TRACK;
import com.ixdavio.freemusicdownloader.retrofit.Api;

import java.util.ArrayList;

public class GetArtistSongs {

    public static void get(String url, final OnArtistListener listener) {
        Api.service.getTracks(url).enqueue(new Api.Reply<TRACK>() {
            @Override
            public void onResults(ArrayList<TRACK> tracks, String next) {
                listener.onTrackSuccess(tracks);
            }

            @Override
            public void onError(String message) {
                listener.onError(message);
            }
        });
    }

    public interface OnArtistListener {
        void onTrackSuccess(ArrayList<TRACK> tracks);

        void onError(String message);
    }
}
