/*
 * Shows artwork, name and artist for a track: first the one MusicPref.getLastSong returns when the
 * view is created, then whatever track PlayerActivity passes to onSwipe. The play button forwards
 * taps to an OnPlayListener set through setOnPlayListener, and onSwipe hides that button when the
 * swiped track is the current song.
 */
package com.ixdavio.freemusicdownloader.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdavio.freemusicdownloader.R;
import com.ixdavio.freemusicdownloader.activities.PlayerActivity;
import com.ixdavio.freemusicdownloader.models.TRACK;
import com.ixdavio.freemusicdownloader.player.MusicPref;
import com.ixdavio.freemusicdownloader.views.DynamicHeightImageView;

public class PlayerFragment extends Fragment implements PlayerActivity.OnSongSwipeListener {

    private LinearLayout ln_play;

    private ImageView iv_play;

    private TextView tv_name;

    private TextView tv_artist_name;

    private DynamicHeightImageView iv_full;

    private OnPlayListener listener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_player, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initUI(view);

        // MusicPref.getLastSong must return a track here, since its image, name and artist are
        // read at once.
        TRACK track = MusicPref.getLastSong();

        iv_full.setImageURI(track.getImage());
        tv_name.setText(track.getName());
        tv_artist_name.setText(track.getArtist_name());

        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that come before a listener is set are ignored.
                if (listener != null) {
                    listener.onPlay();
                }
            }
        });


        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Looks up the views the fragment uses; it must run before anything touches these fields.
     */
    private void initUI(View view) {
        iv_full = view.findViewById(R.id.iv_full);

        ln_play = view.findViewById(R.id.ln_play);
        iv_play = view.findViewById(R.id.iv_play);

        tv_name = view.findViewById(R.id.tv_name);
        tv_artist_name = view.findViewById(R.id.tv_artist_name);
    }

    @Override
    public void onSwipe(TRACK track) {
        iv_full.setImageURI(track.getImage());
        tv_name.setText(track.getName());
        tv_artist_name.setText(track.getArtist_name());

        // The play button is hidden for the song that is already the current one
        if (MusicPref.getLastSong().getAudio().equals(track.getAudio())) {
            iv_play.setVisibility(View.GONE);
        } else {
            iv_play.setVisibility(View.VISIBLE);
        }
    }

    public interface OnPlayListener {
        void onPlay();
    }

    /**
     * Only one listener is kept: a later call replaces it, and null turns taps off.
     */
    public void setOnPlayListener(OnPlayListener onPlayListener) {
        this.listener = onPlayListener;
    }
}
