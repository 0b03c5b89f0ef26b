/*
 * Drives PlayerActivity and EqualizerActivity under Robolectric against a local test server. Each
 * test starts from the state play() leaves: MainActivity is launched, the third top-download row
 * (index 2) is playing, the thirty-track list is saved in the database, and playback is paused.
 * open() reaches the full player the way a user does, by clicking the mini player and then
 * building the activity from the intent that click recorded. It also waits until the pager holds
 * its 30 pages and the current page's fragment exists. Assertions read playback through
 * PlaybackTest's helpers and MusicPref, and read the saved list through DatabaseHelper.
 */
package com.ixdavio.freemusicdownloader.activities;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.ixdavio.freemusicdownloader.R;
import com.ixdavio.freemusicdownloader.Start;
import com.ixdavio.freemusicdownloader.database.DatabaseHelper;
import com.ixdavio.freemusicdownloader.equalizer.EQ;
import com.ixdavio.freemusicdownloader.helpers.Constant;
import com.ixdavio.freemusicdownloader.player.MediaController;
import com.ixdavio.freemusicdownloader.player.MusicPref;
import com.ixdavio.freemusicdownloader.player.PlaybackTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The full player and the equalizer, opened as the mini player and the menus open them while a
 * track from Home's top downloads plays.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private StandInServer server;
    private MainActivity main;
    /**
     * The Robolectric application. Its shadow records started activities, which open(), the share
     * check and the equalizer checks pop in order.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void play() throws Exception {
        // The app is pointed at the server before launch, because the launch already loads Home's
        // lists.
        server = StandInServer.start();
        Start.pointAt(server);
        main = PlaybackTest.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Row 2 is the third top download. Later tests rely on it being position 2 and the track
        // named Morning Drift.
        PlaybackTest.topDownloads(main).getChildAt(2).performClick();
        PlaybackTest.waitUntilPlaying();
        // The saved list is written in the background, so the test waits for it. open() and the
        // page checks compare against that list.
        Start.waitFor(() -> new DatabaseHelper(app).getLastSongs() != null);
        // A track that changes while the full player loads its list finds no page.
        MediaController.pause();
    }

    @After
    public void stop() {
        server.stop();
    }

    private PlayerActivity open() throws Exception {
        main.findViewById(R.id.bottom_player).performClick();
        // getNextStartedActivity pops the intent the click recorded. Robolectric does not run that
        // start itself, so the activity is built and set up here from that intent.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ViewPager pager = player.findViewById(R.id.viewPager);
        // 30 is one page of the saved list. The current item's fragment appears after the adapter
        // is filled, so both are awaited before any page is read.
        Start.waitFor(() -> pager.getAdapter().getCount() == 30 && page(player, pager.getCurrentItem()) != null);
        return player;
    }

    private static View page(PlayerActivity player, int position) {
        // FragmentPagerAdapter tags each page's fragment android:switcher:<pager id>:<position>. A
        // page not yet created gives null, which callers poll for.
        android.support.v4.app.Fragment page = player.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
        return page == null ? null : page.getView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void thePagerOpensOnTheSongAndAPagePlaysItsTrack() throws Exception {
        PlayerActivity player = open();
        ViewPager pager = player.findViewById(R.id.viewPager);
        // The pager opens on the saved position, 2. That page hides its play button because its
        // track is the current one.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Morning Drift", text(page(player, 2), R.id.tv_name));
        assertEquals(View.GONE, page(player, 2).findViewById(R.id.iv_play).getVisibility());

        // Page 3 shows the saved list's name at 3 and a visible play button. Clicking it makes 3
        // the saved position. Once playing, that button hides and the control bar shows the same
        // name.
        pager.setCurrentItem(3);
        Start.waitFor(() -> page(player, 3) != null);
        String third = new DatabaseHelper(app).getLastSongs().get(3).getName();
        assertEquals(third, text(page(player, 3), R.id.tv_name));
        assertEquals(View.VISIBLE, page(player, 3).findViewById(R.id.iv_play).getVisibility());
        page(player, 3).findViewById(R.id.iv_play).performClick();
        assertEquals(3, MusicPref.getLastSongPos());
        Start.waitFor(() -> page(player, 3).findViewById(R.id.iv_play).getVisibility() == View.GONE);
        assertEquals(third, text(player.getWindow().getDecorView(), R.id.tv_Control_name));
    }

    @Test
    public void controlsActAndShuffleAndRepeatExcludeEachOther() throws Exception {
        PlayerActivity player = open();
        ViewPager pager = player.findViewById(R.id.viewPager);
        // Next and previous move the saved position and the pager together: from 2 to 3, then back
        // to 2.
        player.findViewById(R.id.iv_track_next).performClick();
        assertEquals(3, MusicPref.getLastSongPos());
        assertEquals(3, pager.getCurrentItem());
        player.findViewById(R.id.iv_track_prev).performClick();
        assertEquals(2, MusicPref.getLastSongPos());
        assertEquals(2, pager.getCurrentItem());
        // After the toggle the player is paused and the button shows the play icon.
        player.findViewById(R.id.iv_full_play_pause).performClick();
        assertFalse(PlaybackTest.exo().getPlayWhenReady());
        assertEquals(R.drawable.ic_play_arrow, shadowOf(((ImageView) player.findViewById(R.id.iv_full_play_pause)).getDrawable()).getCreatedFromResId());

        ImageView shuffle = player.findViewById(R.id.iv_shuffle);
        ImageView repeat = player.findViewById(R.id.iv_repeat);
        // A button on is tinted #32be9f and a button off is white. Turning repeat on turns shuffle
        // off, so at most one of them is on at each step below.
        shuffle.performClick();
        assertTrue(MusicPref.isShuffle());
        assertEquals(tint("#32be9f"), shuffle.getColorFilter());
        assertEquals(tint("#ffffff"), repeat.getColorFilter());
        repeat.performClick();
        assertTrue(MusicPref.isRepeat());
        assertFalse(MusicPref.isShuffle());
        assertEquals(tint("#ffffff"), shuffle.getColorFilter());
        assertEquals(tint("#32be9f"), repeat.getColorFilter());
        repeat.performClick();
        assertFalse(MusicPref.isRepeat());
        assertEquals(tint("#ffffff"), repeat.getColorFilter());

        // A new screen shows the saved choice.
        shuffle.performClick();
        // Waits for the player to settle after shuffle is set, so the second screen is built once
        // playback is ready.
        Start.waitFor(() -> PlaybackTest.exo().getPlaybackState() == Player.STATE_READY);
        PlayerActivity again = open();
        assertEquals(tint("#32be9f"), ((ImageView) again.findViewById(R.id.iv_shuffle)).getColorFilter());
    }

    private static PorterDuffColorFilter tint(String color) {
        // Builds a filter the same way the screen does, so assertEquals can compare it with the
        // view's getColorFilter().
        return new PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
    }

    @Test
    public void seekTimesShareAndLike() throws Exception {
        PlayerActivity player = open();
        // Progress is a percentage of the track: 50 of a 131000 ms track seeks to 65500 ms.
        player.onProgressChanged(player.findViewById(R.id.full_seekBar), 50, true);
        assertEquals(131000 / 2, PlaybackTest.exo().getCurrentPosition());
        Start.waitFor(() -> text(player.getWindow().getDecorView(), R.id.tv_track_duration_min).equals("00:01"));
        assertTrue(text(player.getWindow().getDecorView(), R.id.tv_track_position_min).matches("00:0[01]"));
        // getDuration turns milliseconds into text. 215000 ms is 3 min 35 s, so 03:35. From an
        // hour up it adds hours: 3723000 ms is 1 h 2 min 3 s, so 01:02:03.
        assertEquals("03:35", player.getDuration(215000));
        assertEquals("01:02:03", player.getDuration(3723000));
        // Seven hours into an eight-hour recording.
        player.onPlayerProgress(25200000, 28800000);
        // 7/8 is 87.5 percent and the seek bar gets 87, so the fraction is cut, not rounded.
        assertEquals(87, ((SeekBar) player.findViewById(R.id.full_seekBar)).getProgress());

        // Share starts an ACTION_SEND whose text is the song's share URL followed by
        // Constant.shareText.
        player.findViewById(R.id.iv_share).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(MusicPref.getLastSong().getShareUrl() + Constant.shareText, share.getStringExtra(Intent.EXTRA_TEXT));

        ImageView like = player.findViewById(R.id.iv_like);
        // The like icon stays empty until the song is in the favourites table. After a direct
        // insert, a new screen shows the filled icon, so the check happens when the screen opens.
        assertEquals(R.drawable.ic_like, shadowOf(like.getDrawable()).getCreatedFromResId());
        new DatabaseHelper(app).insert(MusicPref.getLastSong());
        PlayerActivity again = open();
        like = again.findViewById(R.id.iv_like);
        assertEquals(R.drawable.ic_like_fill, shadowOf(like.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theFourthPageFromTheEndFetchesAndSavesTheNextPage() throws Exception {
        PlayerActivity player = open();
        ViewPager pager = player.findViewById(R.id.viewPager);
        // With 30 pages, 26 is the fourth from the end (26, 27, 28, 29). Moving to 25 fetches
        // nothing. Moving to 26 loads the next 30, which are appended both to the pager and to the
        // saved list in the database.
        pager.setCurrentItem(25);
        assertEquals(30, pager.getAdapter().getCount());
        pager.setCurrentItem(26);
        Start.waitFor(() -> pager.getAdapter().getCount() > 30);
        assertEquals(60, pager.getAdapter().getCount());
        assertEquals(60, new DatabaseHelper(app).getLastSongs().size());
    }

    @Test
    public void theEqualizerOpensFromTheMenuAndThePlayerAndSetsTheSession() throws Exception {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.m_equalizer, 0);
        // The equalizer opens from the main toolbar's menu item and from the full player's button,
        // and both intents name EqualizerActivity.
        Intent fromMenu = shadowOf(app).getNextStartedActivity();
        assertEquals(EqualizerActivity.class.getName(), fromMenu.getComponent().getClassName());
        open().findViewById(R.id.iv_equilizer).performClick();
        assertEquals(EqualizerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        EqualizerActivity equalizer = Robolectric.buildActivity(EqualizerActivity.class, fromMenu).setup().get();
        // The activity is built from the menu's intent. The session id saved in MusicPref must
        // match the running player's.
        assertEquals(PlaybackTest.exo().getAudioSessionId(), MusicPref.getAudioSessionId());
        ((Switch) equalizer.findViewById(R.id.sw_equalizer)).setChecked(true);
        // Switching on sets the saved flag and enables all three effects.
        assertTrue(MusicPref.isEQ());
        assertTrue(EQ.getmEqualizer().getEnabled());
        assertTrue(EQ.getBassBoost().getEnabled());
        assertTrue(EQ.getPresetReverb().getEnabled());

        // Band progress counts up from the lowest level the equalizer allows. If the range started
        // at -1500, progress 700 would give a band level of -800.
        short[] range = EQ.getmEqualizer().getBandLevelRange();
        ((SeekBar) ((LinearLayout) equalizer.findViewById(R.id.ln_bands)).getChildAt(1)).setProgress(700);
        assertEquals(700, MusicPref.getSeekBarProgress((short) 1));
        assertEquals(700 + range[0], EQ.getmEqualizer().getBandLevel((short) 1));
        ((SeekBar) equalizer.findViewById(R.id.sb_bass)).setProgress(19);
        // Bass progress 19 is saved unchanged and expected to give a rounded strength of 1000.
        // Surround progress 10 is saved and expected to select preset 3.
        assertEquals(19, MusicPref.getBass());
        assertEquals(1000, EQ.getBassBoost().getRoundedStrength());
        ((SeekBar) equalizer.findViewById(R.id.sb_surround)).setProgress(10);
        assertEquals(10, MusicPref.getSurround());
        assertEquals(3, EQ.getPresetReverb().getPreset());

        // The next track's effects are made with the saved settings.
        MediaController.playNext();
        assertEquals(700 + range[0], EQ.getmEqualizer().getBandLevel((short) 1));
        assertEquals(1000, EQ.getBassBoost().getRoundedStrength());
        assertEquals(3, EQ.getPresetReverb().getPreset());
        assertTrue(EQ.getmEqualizer().getEnabled());
    }
}
