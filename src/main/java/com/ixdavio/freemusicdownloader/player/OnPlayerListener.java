/*
 * Callbacks through which PlayerService reports track changes, progress and duration in
 * milliseconds, play or pause state, and buffering to the UI.
 */
package com.ixdavio.freemusicdownloader.player;

import com.ixdavio.freemusicdownloader.models.TRACK;

public interface OnPlayerListener {
    void onTrackChange(TRACK track);

    void onPlayerProgress(long progress, long duration);

    void onPlayPause(boolean isPlay);

    void onPlayerBuffer(boolean isBuffering);
}
