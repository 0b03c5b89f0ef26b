/*
 * Android service that owns the ExoPlayer and plays a list of TRACK entries one at a time. The
 * list is set by startPlayer, addList or startLast. setPosition stops the player, picks a
 * downloaded file or the track URL, prepares it, requests audio focus and starts playback. The
 * current index lives in MusicPref, not in a field, so playNext, playPrev and onTracksChanged all
 * read it from there. Player events drive the rest: a track change starts a 100 ms progress loop,
 * the end of a track picks repeat, shuffle or next, and focus changes pause, duck or stop
 * playback. Notification buttons reach playPause, playNext and playPrev through three broadcast
 * receivers.
 */
package com.ixdavio.freemusicdownloader.player;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioListener;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.ixdavio.freemusicdownloader.appcontroller.AppController;
import com.ixdavio.freemusicdownloader.database.DatabaseHelper;
import com.ixdavio.freemusicdownloader.equalizer.EQ;
import com.ixdavio.freemusicdownloader.helpers.AsyncTask;
import com.ixdavio.freemusicdownloader.helpers.NotificationUtils;
import com.ixdavio.freemusicdownloader.models.TRACK;
import com.ixdavio.freemusicdownloader.utils.DownloadUtils;

import java.util.ArrayList;
import java.util.Random;

public class PlayerService extends Service implements Player.EventListener, AudioManager.OnAudioFocusChangeListener, AudioRendererEventListener {

    private SimpleExoPlayer player;
    private final IBinder binder = new MyBinder();
    /**
     * The current queue; the index into it is MusicPref's last position.
     */
    private ArrayList<TRACK> list;
    /**
     * At most one listener; it may be null, so every call site checks it first.
     */
    private OnPlayerListener listener;
    private AudioManager audioManager;
    private Handler handler = new Handler();
    private int audioFocusResult;
    /**
     * Set only when a transient focus loss paused a playing player, so regaining focus resumes
     * only in that case and not after a user pause.
     */
    private boolean isAudioLossTransient = false;
    /**
     * Lets onDestroy skip unregistering the receivers that onTaskRemoved already unregistered;
     * unregistering a receiver twice throws IllegalArgumentException.
     */
    private boolean isTaskRemoved = false;

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The loop reposts itself every 100 ms while playWhenReady is true and ends on the
            // first tick after a pause. Each tick saves the position so startLast can continue
            // from it.
            if (player != null && player.getPlayWhenReady()) {
                MusicPref.saveLastDuration((int) player.getCurrentPosition());
                if (listener != null)
                    listener.onPlayerProgress(player.getCurrentPosition(), player.getDuration());
                System.out.println("PROGRESS::" + player.getCurrentPosition());
                handler.postDelayed(runnable, 100);
            } else {
                handler.removeCallbacks(runnable);
            }
        }
    };

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    private BroadcastReceiver mPlayPauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            playPause();

        }
    };
    private BroadcastReceiver mNextReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            playNext();
        }
    };

    private BroadcastReceiver mPreviousReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            playPrev();
        }
    };

    /**
     * The notification action receivers are unregistered in onTaskRemoved, or in onDestroy when
     * the task was not removed.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // These action strings must match the intents the notification buttons broadcast.
        registerReceiver(mPlayPauseReceiver, new IntentFilter("com.ixdavio.freemusicdownloader.play_pause"));
        registerReceiver(mNextReceiver, new IntentFilter("com.ixdavio.freemusicdownloader.next_intent"));
        registerReceiver(mPreviousReceiver, new IntentFilter("com.ixdavio.freemusicdownloader.previous_intent"));


        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setOnPlayerListener(OnPlayerListener listener) {
        this.listener = listener;
    }

    public void initPlayer() {
        // Does nothing when a player exists, so startPlayer and resume can call it every time;
        // after stopPlayer has released the player, it builds a new one.
        if (player == null) {

            ExoTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory();
            TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            player = new SimpleExoPlayer.Builder(AppController.getInstance(), new DefaultRenderersFactory(AppController.getInstance()))
                    .setTrackSelector(trackSelector).build();
            // The service itself receives state, track and loading events, which drive the
            // progress loop and end-of-track handling below.
            player.addListener(this);
            // The audio session is fixed when the player is built; the listener hears of later
            // changes.
            onAudioSessionId(player.getAudioSessionId());
            player.addAudioListener(new AudioListener() {
                @Override
                public void onAudioSessionIdChanged(int audioSessionId) {
                    onAudioSessionId(audioSessionId);
                }
            });

        }
    }

    public void startLast() {
        AsyncTask.getAsyncTask(new AsyncTask.OnAsyncTaskListener() {
            @Override
            public void onPreTask() {

            }

            @Override
            public Object onBackground() {
                // The list field is assigned on the background thread; onPostTask then continues
                // only if the database returned a list.
                DatabaseHelper db = new DatabaseHelper(AppController.getInstance());
                list = db.getLastSongs();
                return null;
            }

            @Override
            public void onPostTask(Object result) {
                if (list != null) {
                    // Restores both the saved index and the saved millisecond position.
                    setPosition(MusicPref.getLastSongPos(), MusicPref.getLastSongDuration());
                }
            }
        });
    }

    /**
     * Unlike the public setPosition, this variant saves neither index nor last song, does nothing
     * but stop when the list is null, and seeks to a saved position before playing.
     */
    private void setPosition(int pos, int duration) {
        player.stop();
        if (list != null) {
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(
                    AppController.getInstance(), Util.getUserAgent(AppController.getInstance(), getPackageName()), bandwidthMeter);
            TRACK track = list.get(pos);
            Uri audioUri;

            // A downloaded file named "<name>-<id>.mp3" is used when it exists and the saved list
            // type is not the downloaded list; in every other case the track URL is used. A saved
            // list type is required here.
            if (DownloadUtils.isExist(track.getName() + "-" + track.getId() + ".mp3") && !MusicPref.getLastSongListType().equals(ListType.TYPE_LIST_DOWNLOADED.name())) {
                audioUri = Uri.parse(DownloadUtils.getAudio(track.getName() + "-" + track.getId() + ".mp3"));
            } else {
                audioUri = Uri.parse(track.getAudio());
            }

            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(audioUri));
            player.prepare(mediaSource);
            // The seek is given after prepare, so playback starts at the saved millisecond
            // position instead of at 0.
            player.seekTo(duration);
            audioFocusResult = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            player.setPlayWhenReady(true);
            EQ.initialize();
            NotificationUtils.show();



        }
    }

    /**
     * After release the field is null; resume or startPlayer builds a new player through
     * initPlayer, and the public setPosition needs that to have happened.
     */
    public void stopPlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            audioManager.abandonAudioFocus(this);
        }

    }

    public void startPlayer(int position, ListType listType, ArrayList<TRACK> list) {
        this.list = list;
        // When a player exists and a last song is saved, picking the track whose audio URL equals
        // the saved song's continues it through resume instead of restarting it.
        if (player != null && MusicPref.getLastSong() != null) {
            if (!list.get(position).getAudio().equals(MusicPref.getLastSong().getAudio())) {
                setPosition(position);
            } else {
                resume();
            }
        } else {
            // With no player or no saved song, the player is built first, because setPosition uses
            // it directly.
            initPlayer();
            setPosition(position);
        }
    }

    /**
     * Requires a built player, a set list and pos within its bounds. Saving the index and the
     * track here is what onTracksChanged and startPlayer read back later.
     */
    public void setPosition(int pos) {
        MusicPref.saveLastPos(pos);
        player.stop();
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(
                AppController.getInstance(), Util.getUserAgent(AppController.getInstance(), getPackageName()), bandwidthMeter);
        TRACK track = list.get(pos);
        String url;
        if (DownloadUtils.isExist(track.getName() + "-" + track.getId() + ".mp3") && !MusicPref.getLastSongListType().equals(ListType.TYPE_LIST_DOWNLOADED.name())) {
            url = DownloadUtils.getAudio(track.getName() + "-" + track.getId() + ".mp3");
        } else {
            url = track.getAudio();
        }
        MusicPref.saveLastSong(list.get(pos));
        Uri audioUri = Uri.parse(url);
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(audioUri));
        player.prepare(mediaSource);
        audioFocusResult = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        player.setPlayWhenReady(true);
        EQ.initialize();
        NotificationUtils.show();





    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        //Handle the task being removed
        unregisterReceiver(mPlayPauseReceiver);
        unregisterReceiver(mNextReceiver);
        unregisterReceiver(mPreviousReceiver);
        // Marks the receivers as gone so onDestroy does not unregister them a second time.
        isTaskRemoved = true;
        NotificationUtils.cancelNotification();

        stopPlayer();

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Log.e("TRACK:::", "CHANGED");
        if (listener != null) {
            // Reports the track at the saved index, which setPosition has already updated, and
            // starts the progress loop.
            listener.onTrackChange(list.get(MusicPref.getLastSongPos()));
        }
        handler.postDelayed(runnable, 100);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

        // ExoPlayer's loading flag is passed on as the buffering state.
        if (listener != null) listener.onPlayerBuffer(isLoading);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Only the end of a track is handled; repeat takes precedence over shuffle, and shuffle
        // over plain next.
        if (playbackState == Player.STATE_ENDED) {
            if (MusicPref.isRepeat()) {
                // Repeat replays the same prepared item from 0 without reloading it.
                player.seekTo(0);
                player.setPlayWhenReady(true);
            } else if (MusicPref.isShuffle()) {
                playShuffle();
            } else {
                playNext();
            }
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    public void playNext() {
        if (list != null) {
            // Wraps around: with 5 tracks, index 2 goes to 3, and index 4 fails 4 > 4 and goes
            // back to 0.
            int pos = MusicPref.getLastSongPos() + 1;
            if (list.size() - 1 > MusicPref.getLastSongPos()) {
                MusicPref.saveLastPos(pos);
                setPosition(pos);
            } else if (list.size() > 0) {
                MusicPref.saveLastPos(0);
                setPosition(0);
            }
        }
    }

    public void playShuffle() {
        // With one track nothing happens, so playback stays ended; the random index may equal the
        // current one.
        if (list != null && list.size() > 1) {
            int pos;
            Random random = new Random();
            pos = random.nextInt(list.size());
            Log.e("SHUFFLE SONG :::", String.valueOf(pos));
            MusicPref.saveLastPos(pos);
            setPosition(pos);
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    public void playPrev() {
        if (list != null) {
            int pos = MusicPref.getLastSongPos() - 1;
            // Index 3 goes to 2, while index 0 fails the first check and restarts track 0.
            if (MusicPref.getLastSongPos() > 0 && list.size() > pos) {
                MusicPref.saveLastPos(pos);
                setPosition(pos);
            } else if (list.size() > 0) {
                MusicPref.saveLastPos(0);
                setPosition(0);
            }
        }
    }

    public void pause() {
        // The media stays prepared, so resume can continue it; the progress loop stops by itself
        // on its next tick.
        player.setPlayWhenReady(false);

        if (listener != null) listener.onPlayPause(false);
        NotificationUtils.playPause(false);

    }

    public void resume() {
        // A player that stopPlayer released is built again. With nothing prepared the player is
        // idle, so the last list is reloaded from the database instead of unpausing.
        initPlayer();
        if (player.getPlaybackState() == Player.STATE_IDLE) {
            startLast();
        } else {
            player.setPlayWhenReady(true);
            // Pausing ended the progress loop, so it is started again here.
            handler.postDelayed(runnable, 100);
        }

        if (listener != null) listener.onPlayPause(true);
        NotificationUtils.playPause(true);

    }

    /**
     * Pauses only a playing player that has something prepared. Every other state goes to resume.
     */
    public void playPause() {
        if (player != null && player.getPlayWhenReady()) {
            if (player.getPlaybackState() == Player.STATE_IDLE) {
                resume();
            } else {
                pause();
            }
        } else {
            resume();
        }
    }

    /**
     * progress is a position in milliseconds, as computed by MediaController.seekTo.
     */
    public void seekTo(int progress) {
        if (player != null) player.seekTo(progress);
    }

    /**
     * Replaces the queue without changing the saved index or what is playing.
     */
    public void addList(ArrayList<TRACK> list) {
        this.list = list;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Restores full volume after ducking, and resumes only when a transient loss had
                // paused playback.
                player.setVolume(1.0f);    //Turn it up!
                if (isAudioLossTransient) {
                    isAudioLossTransient = false;
                    resume();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                // A permanent loss stops instead of pausing, leaving the player idle; a later
                // resume then sees STATE_IDLE and reloads the last list through startLast.
                player.stop();
                handler.removeCallbacks(runnable);
                if (listener != null) listener.onPlayPause(false);
                NotificationUtils.playPause(false);
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Marked only when playing, so focus returning does not start a track the user had
                // paused.
                if (player != null && player.getPlayWhenReady()) {
                    isAudioLossTransient = true;
                    pause();
                }

                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Ducking lowers the volume to 10 percent until AUDIOFOCUS_GAIN sets it back to
                // 1.0.
                player.setVolume(0.1f);
                break;


        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onAudioDisabled(DecoderCounters counters) {

    }

    @Override
    public void onAudioEnabled(DecoderCounters counters) {

    }

    /**
     * The session id is saved for the equalizer, which is then set up again on that session.
     */
    public void onAudioSessionId(int audioSessionId) {
        MusicPref.setAudioSessionID(audioSessionId);
        EQ.initialize();

    }

    @Override
    public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

    }

    @Override
    public void onAudioInputFormatChanged(Format format) {

    }

    @Override
    public void onAudioUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {

    }

    /**
     * Bound clients get the service instance itself and call its public methods directly.
     */
    public class MyBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

    @Override
    public void onDestroy() {
        if (!isTaskRemoved) {
            unregisterReceiver(mPreviousReceiver);
            unregisterReceiver(mPlayPauseReceiver);
            unregisterReceiver(mNextReceiver);
        }
        NotificationUtils.cancelNotification();
        // Releases the player and abandons audio focus if a player still exists.
        stopPlayer();

        super.onDestroy();

    }

}
