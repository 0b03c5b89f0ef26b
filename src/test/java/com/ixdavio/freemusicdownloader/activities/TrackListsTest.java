/*
 * Exercises the recently played list, the track options popup and My Music under Robolectric with
 * a local test server. launch() registers Media, an in-memory audio table, under MediaStore's
 * authority and fills it with three rows before MainActivity starts. The tests press rows and
 * option icons, then drive the popup through popup(), at() and choose(), which find menu items by
 * id. shownList() and rows() read whichever fragment fills Home's container. Results are read back
 * from MusicPref, DatabaseHelper, the shadow DownloadManager, started intents, toasts and the
 * fragment shown.
 */
package com.ixdavio.freemusicdownloader.activities;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixdavio.freemusicdownloader.R;
import com.ixdavio.freemusicdownloader.Start;
import com.ixdavio.freemusicdownloader.database.DatabaseHelper;
import com.ixdavio.freemusicdownloader.fragments.SingleAlbumFragment;
import com.ixdavio.freemusicdownloader.fragments.SingleArtistFragment;
import com.ixdavio.freemusicdownloader.fragments.tabs.HomeFragments;
import com.ixdavio.freemusicdownloader.helpers.Constant;
import com.ixdavio.freemusicdownloader.models.TRACK;
import com.ixdavio.freemusicdownloader.player.ListType;
import com.ixdavio.freemusicdownloader.player.MusicPref;
import com.ixdavio.freemusicdownloader.player.PlaybackTest;
import com.ixdavio.freemusicdownloader.utils.DownloadUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static com.ixdavio.freemusicdownloader.player.PlaybackTest.playing;
import static com.ixdavio.freemusicdownloader.player.PlaybackTest.topDownloads;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recently played, the track options and My Music, from Home's top downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackListsTest {

    private StandInServer server;
    private MainActivity main;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's folder followed by name-id.mp3. A file at this path counts as that track already
     * being downloaded.
     */
    private final String copy = DownloadUtils.getFolder() + "/Morning Drift-100037.mp3";

    @Before
    public void launch() throws Exception {
        server = StandInServer.start();
        Start.pointAt(server);
        // The provider must be registered before any row is inserted and before MainActivity
        // launches, since both go through the content resolver.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        audio(copy, 131000);
        // This row lies outside the app's folder, unlike the other two.
        audio("/storage/emulated/0/Music/Elsewhere-1.mp3", 131000);
        // A download still being written has no duration yet.
        audio(DownloadUtils.getFolder() + "/Static Tide-100038.mp3", null);
        main = PlaybackTest.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aTrackClickFillsRecentWhichARestartReadsBackAndWhoseRowsPlayAndOpenOptions() throws Exception {
        // Playing from row 2 stores all 30 top downloads as recently played.
        topDownloads(main).getChildAt(2).performClick();
        assertEquals(30, list(main, R.id.recent_container).getAdapter().getItemCount());
        Start.waitFor(() -> new DatabaseHelper(app).getLastSongs() != null);
        // Removing the task ends the service, so the relaunch below starts without the running
        // player.
        PlaybackTest.service().onTaskRemoved(null);

        MainActivity again = PlaybackTest.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        RecyclerView recent = list(again, R.id.recent_container);
        Start.waitFor(() -> recent.getChildCount() > 1);
        assertEquals(30, recent.getAdapter().getItemCount());
        // Row 0 is the first saved track. Clicking row 1 plays from the recent list at position 1,
        // with the plain track list type.
        assertEquals("Copper Ember", MainActivityTest.text(recent.getChildAt(0), R.id.tv_name));
        recent.getChildAt(1).performClick();
        assertEquals(1, MusicPref.getLastSongPos());
        assertEquals("Static Tide", MusicPref.getLastSong().getName());
        assertEquals(ListType.TYPE_LIST_TRACK.name(), MusicPref.getLastSongListType());

        Start.waitFor(() -> recent.getChildCount() > 0);
        // A long press opens the options without changing what plays, so the position stays 1. The
        // artist option then opens SingleArtistFragment with the artist's name.
        longPress(recent.getChildAt(0));
        assertEquals(1, MusicPref.getLastSongPos());
        choose(R.id.m_track_artist);
        assertEquals("Yuki Marlow", opened(again, SingleArtistFragment.class).getArguments().getString("name"));
    }

    @Test
    public void eachTrackOptionDoesItsPart() throws Exception {
        // Play starts row 2 from its stream on the test server. Play next then moves on to the
        // following position, 3.
        option(2, R.id.m_track_play);
        assertEquals("Morning Drift", MusicPref.getLastSong().getName());
        assertEquals(server.url() + "audio/100037.wav", playing());
        option(2, R.id.m_track_play_next);
        assertEquals(3, MusicPref.getLastSongPos());

        // Share and licence each start one intent, popped in order.
        option(2, R.id.m_track_share);
        assertEquals("https://www.jamendo.com/track/100037" + Constant.shareText,
                shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        option(2, R.id.m_track_licence);
        assertEquals("https://creativecommons.org/licenses/by-nc/3.0/", shadowOf(app).getNextStartedActivity().getDataString());
        // Download queues one request whose destination is the copy path, normalized through
        // File.toURI, and shows the downloading toast.
        option(2, R.id.m_track_download);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(new File(copy).toURI().getPath(), shadowOf(shadowOf(manager).getRequest(0)).getDestination().getPath());
        assertEquals(main.getString(R.string.downloading), ShadowToast.getTextOfLatestToast());
        option(2, R.id.m_track_favourite);
        // The favourite is written in the background, so it is awaited before the check.
        Start.waitFor(() -> new DatabaseHelper(app).checkExist("100037"));
        assertTrue(new DatabaseHelper(app).checkExist("100037"));

        option(2, R.id.m_track_album);
        assertEquals("Glass Paper", opened(main, SingleAlbumFragment.class).getArguments().getString("name"));
        // An album that is no longer there answers with no tracks.
        ArrayList<TRACK> tracks = new ArrayList<>();
        tracks.add(new TRACK());
        tracks.get(0).setAlbum_id("2999");
        // A hand-made track carrying only an album id goes through the same option path as a row.
        // The album fragment receives that id. Once its progress bar hides, the list shows no
        // rows.
        main.onTrackOption(tracks, 0, main.findViewById(R.id.viewPager), R.menu.track_menu, 0, ListType.TYPE_LIST_TRACK);
        choose(R.id.m_track_album);
        Fragment gone = opened(main, SingleAlbumFragment.class);
        assertEquals("2999", gone.getArguments().getString("id"));
        Start.waitFor(() -> gone.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(0, rows());
    }

    @Test
    public void favouriteSaysAddOrRemoveAndTogglesDownloadSaysAlreadyAndDownloadsGetNoOptions() throws Exception {
        RecyclerView favourites = list(main, R.id.fav_container);
        // The first pass adds the track and the second removes it. Each pass checks the menu
        // title, the table and the favourites count, which is 1 and then 0.
        for (String title : new String[]{"Add to favourite", "Remove from favourite"}) {
            topDownloads(main).getChildAt(2).findViewById(R.id.iv_track_more).performClick();
            assertEquals(title, item(R.id.m_track_favourite).getTitle().toString());
            choose(R.id.m_track_favourite);
            boolean added = title.startsWith("Add");
            Start.waitFor(() -> favourites.getAdapter().getItemCount() == (added ? 1 : 0));
            assertEquals(added, new DatabaseHelper(app).checkExist("100037"));
            assertEquals(added ? 1 : 0, favourites.getAdapter().getItemCount());
        }

        // Once a file exists at the copy path, download queues nothing and reports that the track
        // is already there.
        new File(copy).getParentFile().mkdirs();
        new File(copy).createNewFile();
        option(2, R.id.m_track_download);
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        assertEquals(main.getString(R.string.already), ShadowToast.getTextOfLatestToast());

        // Options on a row of the downloaded list open no popup, so the latest popup is still the
        // one from before.
        PopupWindow before = shadowOf(app).getLatestPopupWindow();
        RecyclerView downloaded = list(main, R.id.down_container);
        ArrayList<TRACK> tracks = new ArrayList<>();
        tracks.add(new TRACK());
        main.onTrackOption(tracks, 0, downloaded, R.menu.track_menu, 3, ListType.TYPE_LIST_DOWNLOADED);
        assertEquals(before, shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void myMusicListsFavouritesAndTheAppsDownloadsAndATapPlaysThem() throws Exception {
        option(2, R.id.m_track_favourite);
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(3);
        RecyclerView favourites = list(main, R.id.fav_container);
        RecyclerView downloaded = list(main, R.id.down_container);
        // One favourite is listed, along with two of the three audio rows inserted in launch().
        Start.waitFor(() -> favourites.getChildCount() == 1 && downloaded.getChildCount() == 2);
        assertEquals("Morning Drift", MainActivityTest.text(favourites.getChildAt(0), R.id.tv_name));
        assertEquals(2, downloaded.getAdapter().getItemCount());

        // Tapping download row 0 plays the local file under the downloaded list type. A long press
        // on the favourite shows the remove title and changes nothing. Only the tap switches to
        // the favourite list and its stream.
        downloaded.getChildAt(0).performClick();
        assertEquals(ListType.TYPE_LIST_DOWNLOADED.name(), MusicPref.getLastSongListType());
        assertEquals(copy, playing());
        longPress(favourites.getChildAt(0));
        assertEquals("Remove from favourite", item(R.id.m_track_favourite).getTitle().toString());
        assertEquals(ListType.TYPE_LIST_DOWNLOADED.name(), MusicPref.getLastSongListType());
        favourites.getChildAt(0).performClick();
        assertEquals(ListType.TYPE_LIST_FAVOURITE.name(), MusicPref.getLastSongListType());
        assertEquals(server.url() + "audio/100037.wav", playing());
    }

    @Test
    public void aListPoppedBackToShowsEachTrackOnce() throws Exception {
        // Starting from the first discover tag, the test follows the album, artist and album
        // options of each shown list's first row, so four views sit above Home.
        RecyclerView tags = list(main, R.id.discover_container);
        Start.waitFor(() -> tags.getChildCount() > 0);
        tags.getChildAt(0).performClick();
        Start.waitFor(() -> rows() == 30);
        shownRowOption(R.id.m_track_album);
        Start.waitFor(() -> rows() > 0);
        int album = rows();
        shownRowOption(R.id.m_track_artist);
        Start.waitFor(() -> rows() > 0);
        int artist = rows();
        shownRowOption(R.id.m_track_album);
        Start.waitFor(() -> rows() > 0);
        // Back to the artist, the album, the tag and Home in turn. Each view asks for its first
        // page again; a repeat would show once that answer is in.
        for (int count : new int[]{artist, album, 30, 30}) {
            main.onBackPressed();
            // The first wait lets the count reach its expected size. The second gives a repeated
            // first page up to 1500 ms to add rows, and the check then finds none were added.
            Start.waitFor(() -> rows() >= count);
            Start.waitFor(() -> rows() > count, 1500);
            assertEquals(count, rows());
        }
        // After four backs, Home is shown again.
        opened(main, HomeFragments.class);
    }

    /**
     * Presses the row past the long-press timeout and lifts the finger, as a user does.
     */
    private static void longPress(View row) {
        // Both events share one down time, so they form a single gesture. The point (1, 1) falls
        // inside the row.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The press shows after the tap timeout, and the long press is checked from then on.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout()));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(getMainLooper()).idle();
    }

    private void option(int row, int id) throws Exception {
        // The row must already be laid out in the top downloads list.
        topDownloads(main).getChildAt(row).findViewById(R.id.iv_track_more).performClick();
        choose(id);
    }

    private void shownRowOption(int id) throws Exception {
        // Waits for the first row, because a fragment that has just opened may not have bound any
        // rows yet.
        RecyclerView shown = shownList();
        Start.waitFor(() -> shown.getChildCount() > 0);
        shown.getChildAt(0).findViewById(R.id.iv_track_more).performClick();
        choose(id);
    }

    /**
     * The last list in the fragment that Home's page shows: its own tracks, after any lists that
     * it holds.
     */
    private RecyclerView shownList() {
        List<View> lists = new ArrayList<>();
        View shown = main.getSupportFragmentManager().findFragmentById(R.id.base_home_container).getView();
        if (shown != null) {
            Start.find(shown, RecyclerView.class, lists, false);
        }
        return lists.isEmpty() ? null : (RecyclerView) lists.get(lists.size() - 1);
    }

    private int rows() {
        // Returns 0 while the container has no view or no list, so waits can poll it while a
        // fragment loads.
        return shownList() == null ? 0 : shownList().getAdapter().getItemCount();
    }

    private ListView popup() {
        List<View> lists = new ArrayList<>();
        // The menu is the first ListView inside the latest popup's content.
        Start.find(shadowOf(app).getLatestPopupWindow().getContentView(), ListView.class, lists, false);
        return (ListView) lists.get(0);
    }

    private int at(int id) {
        int position = 0;
        // Walks the popup's items until one has the id, so the id must be in the menu.
        while (((MenuItem) popup().getItemAtPosition(position)).getItemId() != id) {
            position++;
        }
        return position;
    }

    private MenuItem item(int id) {
        return (MenuItem) popup().getItemAtPosition(at(id));
    }

    private void choose(int id) {
        // The position comes from at(), and the id is passed as the clicked item's id.
        popup().performItemClick(null, at(id), id);
        // The menu acts once its popup has closed.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static Fragment opened(MainActivity main, Class<?> type) throws Exception {
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.base_home_container);
        // Fails the test if another fragment fills Home's container.
        assertEquals(type, home.getClass());
        return home;
    }

    private static RecyclerView list(MainActivity main, int container) {
        // Each list lives in the fragment held by its container, under R.id.recyclerView.
        return main.getSupportFragmentManager().findFragmentById(container).getView().findViewById(R.id.recyclerView);
    }

    private void audio(String path, Integer duration) {
        // The title is the file's name and every row gets album id 1. A null duration is stored as
        // null.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.TITLE, new File(path).getName());
        row.put(MediaStore.Audio.Media.DURATION, duration);
        row.put(MediaStore.Audio.Media.DATA, path);
        row.put(MediaStore.Audio.Media.ALBUM_ID, 1);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
    }

    /**
     * The host's media provider, which Robolectric lacks: MediaStore's audio table, in memory.
     */
    public static class Media extends ContentProvider {
        /**
         * Created in onCreate and used by every call that follows.
         */
        private SQLiteDatabase audio;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, which disappears with the provider.
            audio = SQLiteDatabase.create(null);
            // The columns have no types, so SQLite keeps each value, null included, as it is
            // given.
            audio.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title, artist, album, duration, _data, album_id)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored, so every query reads the single audio table.
            return audio.query("audio", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the uri with the new row's id appended.
            return ContentUris.withAppendedId(uri, audio.insert("audio", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes and updates change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
