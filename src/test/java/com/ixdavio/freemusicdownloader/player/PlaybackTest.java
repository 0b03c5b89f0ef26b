/*
 * Covers playback from Home's top downloads through the player service, the mini player and the
 * notification. It also offers static helpers that the other tests reuse. launch() pauses the
 * choreographer and waits for the top downloads, and topDownloads() finds Home's last list.
 * service() recovers the running PlayerService from the last audio-focus request, and exo() and
 * playing() read its ExoPlayer. Tests act through views, broadcasts, MediaController calls and
 * service callbacks, then read MusicPref, the player, the database, the notification and the
 * shadow AudioManager.
 */
package com.ixdavio.freemusicdownloader.player;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.ixdavio.freemusicdownloader.R;
import com.ixdavio.freemusicdownloader.Start;
import com.ixdavio.freemusicdownloader.activities.MainActivity;
import com.ixdavio.freemusicdownloader.activities.PlayerActivity;
import com.ixdavio.freemusicdownloader.database.DatabaseHelper;
import com.ixdavio.freemusicdownloader.fragments.tabs.HomeFragments;
import com.ixdavio.freemusicdownloader.models.TRACK;
import com.ixdavio.freemusicdownloader.utils.DownloadUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playback, the mini player and the notification, from a tap on Home's top downloads, with
 * PlayerService bound as MainActivity binds it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private StandInServer server;
    private MainActivity main;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void launch() throws Exception {
        server = StandInServer.start();
        Start.pointAt(server);
        main = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * A display draws as time passes; Robolectric's default moves the clock to each frame at once,
     * and the playing progress's animation would then keep it moving. Waits for the top downloads.
     */
    public static MainActivity launch(Intent intent) throws Exception {
        ShadowChoreographer.setPaused(true);
        MainActivity main = Start.launch(intent);
        // More than two rows are needed because the tests tap row 2.
        Start.waitFor(() -> topDownloads(main) != null && topDownloads(main).getChildCount() > 2);
        return main;
    }

    public static RecyclerView topDownloads(MainActivity main) {
        // The cast requires Home to fill the container. The result is null until Home has a view
        // and a list, so launch() can poll it.
        HomeFragments home = (HomeFragments) main.getSupportFragmentManager().findFragmentById(R.id.base_home_container);
        List<View> lists = new ArrayList<>();
        if (home != null && home.getView() != null) {
            Start.find(home.getView(), RecyclerView.class, lists, false);
        }
        return lists.isEmpty() ? null : (RecyclerView) lists.get(lists.size() - 1);
    }

    /**
     * The service as the system knows it: the listener it asked audio focus for.
     */
    public static PlayerService service() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // A focus request must already have been made; before any playback there is none to read.
        return (PlayerService) shadowOf(audio).getLastAudioFocusRequest().listener;
    }

    public static SimpleExoPlayer exo() {
        // Reads the service's private player field by reflection. It is null once the service has
        // released the player.
        return ReflectionHelpers.getField(service(), "player");
    }

    public static String playing() {
        // A stream gives the server's URL, and a local copy gives its file path.
        return exo().getCurrentMediaItem().playbackProperties.uri.toString();
    }

    public static void waitUntilPlaying() throws Exception {
        // The player must be ready and set to play, not just loaded.
        Start.waitFor(() -> exo() != null && exo().getPlaybackState() == Player.STATE_READY && exo().getPlayWhenReady());
    }

    private String audioAt(int position) throws Exception {
        // The list is saved in the background, so it is awaited before reading a position.
        Start.waitFor(() -> new DatabaseHelper(app).getLastSongs() != null);
        return new DatabaseHelper(app).getLastSongs().get(position).getAudio();
    }

    @Test
    public void aTapPlaysTheListFromThereAndSavesIt() throws Exception {
        // Tapping row 2 plays position 2 of a track list, saves all 30 rows and requests full
        // audio focus.
        topDownloads(main).getChildAt(2).performClick();
        waitUntilPlaying();

        assertEquals(2, MusicPref.getLastSongPos());
        assertEquals(ListType.TYPE_LIST_TRACK.name(), MusicPref.getLastSongListType());
        assertEquals("Morning Drift", MusicPref.getLastSong().getName());
        assertEquals(server.url() + "audio/100037.wav", playing());
        Start.waitFor(() -> new DatabaseHelper(app).getLastSongs() != null);
        assertEquals(30, new DatabaseHelper(app).getLastSongs().size());
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().durationHint);
    }

    @Test
    public void theMiniPlayerShowsTheTrackTogglesAndOpensThePlayer() throws Exception {
        topDownloads(main).getChildAt(2).performClick();
        TextView name = main.findViewById(R.id.tv_control_header_name);
        ImageView playPause = main.findViewById(R.id.iv_control_header_play_pause);
        // Waits for the mini player's progress bar to move, which shows the track is playing.
        Start.waitFor(() -> ((android.widget.ProgressBar) main.findViewById(R.id.animate_progress_bar)).getProgress() > 0);

        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_player).getVisibility());
        assertEquals("Morning Drift", name.getText().toString());
        assertEquals(MusicPref.getLastSong().getArtist_name(),
                ((TextView) main.findViewById(R.id.tv_control_header_artist)).getText().toString());
        assertEquals(R.drawable.ic_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        // Each tap flips both the icon and playWhenReady.
        playPause.performClick();
        assertEquals(R.drawable.ic_play_arrow, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        assertEquals(false, exo().getPlayWhenReady());
        playPause.performClick();
        assertEquals(R.drawable.ic_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        assertEquals(true, exo().getPlayWhenReady());
        // With the player stopped, as a lost connection leaves it, play starts the saved list again.
        MediaController.stop();
        playPause.performClick();
        waitUntilPlaying();
        assertEquals(server.url() + "audio/100037.wav", playing());

        // Tapping the mini player starts PlayerActivity.
        main.findViewById(R.id.bottom_player).performClick();
        assertEquals(PlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterARestartTheMiniPlayerResumesTheSavedListWhereItWas() throws Exception {
        topDownloads(main).getChildAt(2).performClick();
        // Waits until more than 300 ms are saved, then pauses. The value saved at the pause is
        // where a restart resumes.
        Start.waitFor(() -> MusicPref.getLastSongDuration() > 300);
        main.findViewById(R.id.iv_control_header_play_pause).performClick();
        int at = MusicPref.getLastSongDuration();
        PlayerService before = service();
        // Removing the task ends this service, so the relaunch has only the saved preferences to
        // work from.
        before.onTaskRemoved(null);

        MainActivity again = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals("Morning Drift", ((TextView) again.findViewById(R.id.tv_control_header_name)).getText().toString());
        // The restored bar shows the saved time as a percentage of the 131000 ms track, computed
        // by the same getDurationInPer.
        assertEquals(again.getDurationInPer(at, 131000),
                ((android.widget.ProgressBar) again.findViewById(R.id.animate_progress_bar)).getProgress());

        again.findViewById(R.id.iv_control_header_play_pause).performClick();
        // Play starts a new service, which resumes the same stream at or after the saved time,
        // still at position 2.
        Start.waitFor(() -> service() != before);
        assertEquals(server.url() + "audio/100037.wav", playing());
        assertTrue(exo().getCurrentPosition() >= at);
        assertEquals(2, MusicPref.getLastSongPos());
    }

    @Test
    public void theNotificationShowsTheTrackItsButtonsActAndGoesWithTheTask() throws Exception {
        topDownloads(main).getChildAt(2).performClick();
        waitUntilPlaying();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification has id 1. Applying its RemoteViews to a parent renders it so its texts
        // can be read.
        Notification notification = shadowOf(manager).getNotification(1);
        View shown = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("Morning Drift", ((TextView) shown.findViewById(R.id.textSongName)).getText().toString());
        assertEquals(MusicPref.getLastSong().getArtist_name(), ((TextView) shown.findViewById(R.id.textAlbumName)).getText().toString());

        // Each notification button's action is sent as a broadcast: play/pause pauses, next moves
        // to 3, and previous returns to 2.
        app.sendBroadcast(new Intent("com.ixdavio.freemusicdownloader.play_pause"));
        Start.waitFor(() -> !exo().getPlayWhenReady());
        assertEquals(false, exo().getPlayWhenReady());
        app.sendBroadcast(new Intent("com.ixdavio.freemusicdownloader.next_intent"));
        Start.waitFor(() -> MusicPref.getLastSongPos() == 3);
        assertEquals(audioAt(3), playing());
        app.sendBroadcast(new Intent("com.ixdavio.freemusicdownloader.previous_intent"));
        Start.waitFor(() -> MusicPref.getLastSongPos() == 2);
        assertEquals(server.url() + "audio/100037.wav", playing());

        PlayerService service = service();
        // Removing the task cancels the notification, drops the player and abandons focus with the
        // service as listener.
        service.onTaskRemoved(null);
        assertNull(shadowOf(manager).getNotification(1));
        assertNull(ReflectionHelpers.getField(service, "player"));
        // Focus goes with the player, and the system's destroy that follows does not fail.
        assertEquals(service, shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAbandonedAudioFocusListener());
        service.onDestroy();
    }

    @Test
    public void nextWrapsToTheFirstAndPreviousStaysOnTheFirst() throws Exception {
        RecyclerView top = topDownloads(main);
        // Row 29 is the last of 30 and must be scrolled into view before its holder exists.
        top.scrollToPosition(29);
        Start.waitFor(() -> top.findViewHolderForAdapterPosition(29) != null);
        top.findViewHolderForAdapterPosition(29).itemView.performClick();
        waitUntilPlaying();
        String first = audioAt(0);

        // Next from the last track wraps to 0. Previous on 0 stays there but restarts the track,
        // so the playback position falls back to 0 after passing 300 ms.
        MediaController.playNext();
        assertEquals(0, MusicPref.getLastSongPos());
        assertEquals(first, playing());
        Start.waitFor(() -> exo().getCurrentPosition() > 300);
        MediaController.playPrev();
        assertEquals(0, MusicPref.getLastSongPos());
        assertEquals(first, playing());
        assertEquals(0, exo().getCurrentPosition());
    }

    @Test
    public void atTheEndRepeatReplaysShufflePicksAtRandomElseTheNextPlays() throws Exception {
        topDownloads(main).getChildAt(2).performClick();
        waitUntilPlaying();
        // Row 2's track is left to end on its own, which moves playback on to 3.
        Start.waitFor(() -> MusicPref.getLastSongPos() == 3);
        assertEquals(audioAt(3), playing());

        PlayerService service = service();
        MusicPref.setRepeat(true);
        Start.waitFor(() -> exo().getCurrentPosition() > 300);
        // Calls the service's end-of-track callback directly. With repeat on, the same position
        // plays again from the start.
        service.onPlayerStateChanged(true, Player.STATE_ENDED);
        assertEquals(3, MusicPref.getLastSongPos());
        assertTrue(exo().getCurrentPosition() < 300);

        MusicPref.setRepeat(false);
        MusicPref.setShuffle(true);
        Set<Integer> picked = new HashSet<>();
        // With shuffle on, ten ends must reach more than one position, and each must play the
        // saved track at the position picked.
        for (int i = 0; i < 10; i++) {
            service.onPlayerStateChanged(true, Player.STATE_ENDED);
            picked.add(MusicPref.getLastSongPos());
            assertEquals(audioAt(MusicPref.getLastSongPos()), playing());
        }
        assertTrue(picked.size() > 1);
    }

    @Test
    public void aDownloadedCopyPlaysInsteadOfTheStreamExceptInTheDownloadedList() throws Exception {
        // A file named name-id.mp3 in the app's folder counts as downloaded, so the tap plays that
        // file instead of the stream. An empty file is enough.
        File copy = new File(DownloadUtils.getFolder(), "Morning Drift-100037.mp3");
        copy.getParentFile().mkdirs();
        copy.createNewFile();
        topDownloads(main).getChildAt(2).performClick();
        assertEquals(copy.getAbsolutePath(), playing());

        Start.waitFor(() -> new DatabaseHelper(app).getLastSongs() != null);
        ArrayList<TRACK> list = new DatabaseHelper(app).getLastSongs();
        // Position 3 gets a copy as well, yet when started under the downloaded list type it plays
        // its audio value as given.
        new File(DownloadUtils.getFolder(), list.get(3).getName() + "-" + list.get(3).getId() + ".mp3").createNewFile();
        MediaController.startPlayer(3, list, ListType.TYPE_LIST_DOWNLOADED);
        assertEquals(list.get(3).getAudio(), playing());
    }

    @Test
    public void audioFocusLossStopsTransientLossPausesUntilGainAndDuckLowers() throws Exception {
        topDownloads(main).getChildAt(2).performClick();
        waitUntilPlaying();
        PlayerService service = service();
        ImageView playPause = main.findViewById(R.id.iv_control_header_play_pause);

        // Ducking drops the volume to 0.1, and a gain restores 1.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.1f, exo().getVolume(), 0);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, exo().getVolume(), 0);

        // A transient loss pauses and shows the play icon, and the gain that follows resumes
        // playback.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(false, exo().getPlayWhenReady());
        assertEquals(R.drawable.ic_play_arrow, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(true, exo().getPlayWhenReady());

        // A full loss stops the player and leaves it idle.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(Player.STATE_IDLE, exo().getPlaybackState());
        assertEquals(R.drawable.ic_play_arrow, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        // A user's pause is not undone by a gain.
        MediaController.pause();
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(false, exo().getPlayWhenReady());
        // When the system destroys the service, the player goes with it.
        service.onDestroy();
        assertNull(ReflectionHelpers.getField(service, "player"));
    }
}
