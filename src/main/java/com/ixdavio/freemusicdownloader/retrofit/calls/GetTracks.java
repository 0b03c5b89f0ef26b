package com.ixdavio.freemusicdownloader.retrofit.calls;

import android.text.TextUtils;

import com.ixdavio.freemusicdownloader.models.TRACK;
import com.ixdavio.freemusicdownloader.retrofit.Api;

import java.util.ArrayList;

public class GetTracks {

    /**
     * Every track carries the answer's next-page URL in url. An empty URL means there is no
     * further page, and nothing is asked.
     */
    public static void getTracks(String url, final OnTrackListener listener) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Api.service.getTracks(url).enqueue(new Api.Reply<TRACK>() {
            @Override
            public void onResults(ArrayList<TRACK> tracks, String next) {
                for (TRACK track : tracks) {
                    track.setUrl(next);
                }
                listener.onTracksSuccess(tracks, next);
            }

            @Override
            public void onError(String message) {
                listener.onError(message);
            }
        });
    }

    public interface OnTrackListener {
        void onTracksSuccess(ArrayList<TRACK> tracks, String next);

        void onError(String message);
    }
}
