/*
 * Drives the app through MainActivity after Start.launch has run the splash against a server
 * started fresh for each test. Each test then checks lists, titles, toasts, download requests,
 * started intents and saved counters. Helpers tap tabs, menu items and rows as a user would, by
 * clicking views rather than calling fragments. listIn and row wait on the main looper through
 * Start.waitFor, so assertions run only after the server's answers have filled a list.
 */
package com.ixdavio.freemusicdownloader.activities;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.ixdavio.freemusicdownloader.R;
import com.ixdavio.freemusicdownloader.Start;
import com.ixdavio.freemusicdownloader.adhelper.AdHelper;
import com.ixdavio.freemusicdownloader.fragments.DiscoverFragment;
import com.ixdavio.freemusicdownloader.fragments.SearchFragment;
import com.ixdavio.freemusicdownloader.fragments.SingleAlbumFragment;
import com.ixdavio.freemusicdownloader.fragments.SingleArtistFragment;
import com.ixdavio.freemusicdownloader.fragments.SingleDiscoverFragment;
import com.ixdavio.freemusicdownloader.fragments.tabs.AlbumsFragment;
import com.ixdavio.freemusicdownloader.fragments.tabs.ArtistsFragment;
import com.ixdavio.freemusicdownloader.fragments.tabs.HomeFragments;
import com.ixdavio.freemusicdownloader.helpers.Constant;
import com.ixdavio.freemusicdownloader.player.ListType;
import com.ixdavio.freemusicdownloader.player.MusicPref;
import com.ixdavio.freemusicdownloader.sessions.SessionManager;
import com.ixdavio.freemusicdownloader.utils.DownloadUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The browsing jobs, run from MainActivity as the splash opens it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StandInServer server;
    private MainActivity main;

    @Before
    public void launch() throws Exception {
        // The server starts first so that pointAt has its URL, and pointAt runs before launch so
        // the launch's requests reach this server.
        server = StandInServer.start();
        Start.pointAt(server);
        main = Start.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    @After
    public void stop() {
        // JUnit runs this even when a test fails, so the server is always stopped.
        server.stop();
    }

    @Test
    public void topDownloadsComeInDownloadOrderAndATapPlaysFromThere() throws Exception {
        // listIn waits for exactly 30 items; rows 0 and 1 check that the server's order is kept.
        RecyclerView top = listIn(R.id.base_home_container, HomeFragments.class, 30);
        assertEquals("Copper Ember", text(top.getChildAt(0), R.id.tv_track_title));
        assertEquals("Static Tide", text(top.getChildAt(1), R.id.tv_track_title));
        // Tapping row 2 stores position 2, the track list type and that row's song, so the saved
        // position matches the adapter index.
        top.getChildAt(2).performClick();
        assertEquals(2, MusicPref.getLastSongPos());
        assertEquals(ListType.TYPE_LIST_TRACK.name(), MusicPref.getLastSongListType());
        assertEquals("Morning Drift", MusicPref.getLastSong().getName());
    }

    @Test
    public void aDiscoverTagOpensItsTracksAndScrollingLoadsTheNextPage() throws Exception {
        RecyclerView tags = listIn(R.id.discover_container, DiscoverFragment.class, 6);
        assertEquals("chill", text(tags.getChildAt(0), R.id.tv_tag));
        tags.getChildAt(0).performClick();
        RecyclerView tracks = listIn(R.id.base_home_container, SingleDiscoverFragment.class, 30);
        assertEquals("chill", title());
        // Scrolling to item 29, the last of the first 30, makes the fragment ask for the next
        // page; the total reaches 32, so that page adds 2.
        tracks.scrollToPosition(29);
        listIn(R.id.base_home_container, SingleDiscoverFragment.class, 32);
        // The count label follows the loaded total, not the size of the first page.
        assertEquals("32 Songs", text(fragmentIn(R.id.base_home_container).getView(), R.id.tv_album_track_counts));
    }

    @Test
    public void albumsPageOpenAnAlbumAndQueueItsZip() throws Exception {
        tab(1);
        RecyclerView grid = listIn(R.id.base_Album_container, AlbumsFragment.class, 16);
        View first = row(grid, 0);
        first.findViewById(R.id.iv_download_album).performClick();
        DownloadManager manager = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // One tap on the download icon queues exactly one request.
        assertEquals(1, shadowOf(manager).getRequestCount());
        // The zip is named after the album, a hyphen and 2002, inside DownloadUtils.getFolder;
        // both sides go through a File path so they take the same form.
        assertEquals(new File(DownloadUtils.getFolder(), "River Static-2002.zip").toURI().getPath(),
                shadowOf(shadowOf(manager).getRequest(0)).getDestination().getPath());
        assertEquals(main.getString(R.string.downloading), ShadowToast.getTextOfLatestToast());

        // The same row, clicked on its body rather than its icon, opens the album in the albums
        // tab's container.
        first.performClick();
        listIn(R.id.base_Album_container, SingleAlbumFragment.class, 4);
        assertEquals("River Static", title());
        assertEquals("4 Songs", text(fragmentIn(R.id.base_Album_container).getView(), R.id.tv_album_track_counts));
    }

    @Test
    public void artistsPageAndOpenAnArtist() throws Exception {
        tab(2);
        RecyclerView grid = listIn(R.id.base_artist_container, ArtistsFragment.class, 12);
        row(grid, 0).performClick();
        listIn(R.id.base_artist_container, SingleArtistFragment.class, 4);
        assertEquals("Oskar Reed", title());
        assertEquals("4 Songs", text(fragmentIn(R.id.base_artist_container).getView(), R.id.tv_album_track_counts));
    }

    @Test
    public void searchOpensInTheCurrentTabPagesAndRequeries() throws Exception {
        tab(1);
        listIn(R.id.base_Album_container, AlbumsFragment.class, 16);
        // The search opens inside the current tab's container, here the albums tab, not a page of
        // its own.
        search("energetic");
        RecyclerView results = listIn(R.id.base_Album_container, SearchFragment.class, 30);
        Fragment search = fragmentIn(R.id.base_Album_container);
        assertEquals("energetic", title());
        results.scrollToPosition(29);
        listIn(R.id.base_Album_container, SearchFragment.class, 32);

        search("rock");
        listIn(R.id.base_Album_container, SearchFragment.class, 16);
        // A second search reuses the same SearchFragment and only changes its query, list and
        // title.
        assertSame(search, fragmentIn(R.id.base_Album_container));
        assertEquals("rock", title());
        search("rock & roll");
        // The single expected match for a query with a space and an ampersand checks more than a
        // plain word.
        RecyclerView tagged = listIn(R.id.base_Album_container, SearchFragment.class, 1);
        assertEquals("Ember Tide", text(tagged.getChildAt(0), R.id.tv_track_title));
    }

    @Test
    public void anAlbumAlreadyDownloadedIsNotQueuedAgain() throws Exception {
        tab(1);
        RecyclerView grid = listIn(R.id.base_Album_container, AlbumsFragment.class, 16);
        File zip = new File(DownloadUtils.getFolder(), "River Static-2002.zip");
        // mkdirs comes first because the folder may not exist in a fresh test; an empty file with
        // the expected name is enough here.
        zip.getParentFile().mkdirs();
        zip.createNewFile();
        row(grid, 0).findViewById(R.id.iv_download_album).performClick();
        DownloadManager manager = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // No request is queued, and the toast says the album is already there.
        assertEquals(0, shadowOf(manager).getRequestCount());
        assertEquals(main.getString(R.string.already), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOptionsMenuMailsSharesRatesAndOpensTheEqualizer() throws Exception {
        // Feedback builds a mailto URI that lists several addresses separated by commas.
        assertEquals("mailto:support@example.com,feedback@example.com,help@example.com",
                option(R.id.m_feedback).getData().toString());
        Intent share = option(R.id.m_share_app);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Constant.shareText, share.getStringExtra(Intent.EXTRA_TEXT));
        // Without activity checking, the first intent tried, the market URI, counts as started.
        assertEquals("market://details?id=com.ixdavio.freemusicdownloader", option(R.id.m_rate_us).getData().toString());
        assertEquals(EqualizerActivity.class.getName(), option(R.id.m_equalizer).getComponent().getClassName());
    }

    @Test
    public void withNoStoreAppRateUsOpensTheWebPageAndWithNoMailAppFeedbackDoesNothing() throws Exception {
        // With checking on, startActivity fails for any intent that no registered activity
        // handles; only a browser for https is added, so the market URI fails and rate-us falls
        // back to the web page.
        shadowOf(main.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("browser", "browser.Main");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(browser, web);
        assertEquals("https://play.google.com/store/apps/details?id=com.ixdavio.freemusicdownloader",
                option(R.id.m_rate_us).getData().toString());
        // Clearing leftover intents means a null result shows feedback started nothing, since no
        // activity handles mailto.
        shadowOf(main).clearNextStartedActivities();
        assertNull(option(R.id.m_feedback));
    }

    @Test
    public void backPopsToTheTabRootThenGoesHomeWhereTheFirstSessionsCountAndExit() throws Exception {
        tab(1);
        row(listIn(R.id.base_Album_container, AlbumsFragment.class, 16), 0).performClick();
        listIn(R.id.base_Album_container, SingleAlbumFragment.class, 4);
        assertEquals("River Static", title());
        assertTrue(upArrow());
        // Home in the toolbar pops the album, restoring AlbumsFragment and the app title and
        // hiding the up arrow.
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertTrue(fragmentIn(R.id.base_Album_container) instanceof AlbumsFragment);
        assertEquals(main.getString(R.string.app_name), title());
        assertFalse(upArrow());

        // The first back on a non-first tab returns to tab 0 without finishing; the second back,
        // on tab 0, counts one session and finishes.
        main.onBackPressed();
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertEquals(1, SessionManager.getSessions());
        assertTrue(main.isFinishing());
    }

    @Test
    public void afterTheFirstSessionsTheRatingDialogAsksUntilRated() throws Exception {
        // With the count set to RATTING_SESSIONS, back shows the dialog tagged "ratting" before
        // the activity finishes.
        SessionManager.setSession(Constant.RATTING_SESSIONS);
        main.onBackPressed();
        // Negative finishes without marking the app rated, so the dialog is shown again on the
        // next back.
        ratingAnswer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
        assertFalse(SessionManager.isRated());

        main.onBackPressed();
        // Positive marks the app rated and opens the market page.
        ratingAnswer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(SessionManager.isRated());
        assertEquals("market://details?id=com.ixdavio.freemusicdownloader",
                shadowOf(main).getNextStartedActivity().getData().toString());
        // Once rated, back shows no dialog and leaves the session count at RATTING_SESSIONS.
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("ratting"));
        assertEquals(Constant.RATTING_SESSIONS, SessionManager.getSessions());
    }

    @Test
    public void aSelectedTabIsTintedAndShowsTheTitleOfItsFragment() throws Exception {
        tab(1);
        row(listIn(R.id.base_Album_container, AlbumsFragment.class, 16), 0).performClick();
        listIn(R.id.base_Album_container, SingleAlbumFragment.class, 4);
        tab(0);
        assertEquals(main.getString(R.string.app_name), title());
        // The selected tab's icon is tinted white and the others white with alpha 0x80.
        assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN), tint(0));
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#80ffffff"), PorterDuff.Mode.SRC_IN), tint(1));
        tab(1);
        // Back on tab 1 the album title and up arrow return, so each tab keeps its own fragment
        // and title.
        assertEquals("River Static", title());
        assertTrue(upArrow());
        assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN), tint(1));
    }

    @Test
    public void adCountersRisePerKeyUpToTheirRatiosAndTheBannerIsPlaced() throws Exception {
        SharedPreferences counters = main.getSharedPreferences("musicDown555", Context.MODE_PRIVATE);
        for (int swipes = 1; swipes <= 5; swipes++) {
            // swipes % 3 + 1 gives tabs 2, 3, 1, 2, 3, each different from the last, so every
            // click is a swipe; SWIPE rises by one each time until it stops at SWIPE_RATIO.
            tab(swipes % 3 + 1);
            assertEquals(Math.min(swipes, Constant.SWIPE_RATIO), counters.getInt("SWIPE", 0));
        }
        // No track was tapped, so the audio counter stays 0, while the launch itself counts one
        // resume.
        assertEquals(0, counters.getInt("AUDIO_CLICK", 0));
        assertEquals(1, counters.getInt("RESUME", 0));
        assertTrue(((ViewGroup) main.findViewById(R.id.banner_ad)).getChildAt(0) instanceof AdView);

        // With IS_BANNER false, calling showBanner again still leaves exactly one child in the
        // banner container.
        Constant.IS_BANNER = false;
        AdHelper.showBanner(main);
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.banner_ad)).getChildCount());
    }

    /**
     * Runs the menu action, then returns the intent it started, or null if none.
     */
    private Intent option(int id) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    private void ratingAnswer(int button) {
        // Idling before the lookup lets the dialog fragment attach; idling after the click lets
        // its result run.
        shadowOf(getMainLooper()).idle();
        DialogFragment rating = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ratting");
        ((AlertDialog) rating.getDialog()).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private boolean upArrow() {
        return (main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    private ColorFilter tint(int position) {
        return ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(position).getIcon().getColorFilter();
    }

    private void tab(int position) {
        // Clicks the tab's view inside the TabLayout's inner strip at child 0, as a user tap
        // would, rather than selecting the tab in code.
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
    }

    private void search(String query) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.opt_search, 0);
        // The search box is child 0 of the search view; the search action then submits the text
        // and closes the box.
        EditText box = (EditText) ((ViewGroup) main.findViewById(R.id.search_view)).getChildAt(0);
        box.setText(query);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static View row(RecyclerView list, int position) throws Exception {
        // The view holder exists only once the row is laid out, so the scroll is followed by a
        // wait.
        list.scrollToPosition(position);
        Start.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String title() {
        return String.valueOf(main.getSupportActionBar().getTitle());
    }

    private Fragment fragmentIn(int container) {
        return main.getSupportFragmentManager().findFragmentById(container);
    }

    /**
     * Waits until the container shows a fragment of the type whose list holds the given number of
     * items and has laid some out.
     */
    private RecyclerView listIn(int container, Class<?> type, int items) throws Exception {
        // A one-element array lets the lambda hand the found list back out.
        RecyclerView[] list = new RecyclerView[1];
        Start.waitFor(() -> {
            Fragment fragment = fragmentIn(container);
            List<View> lists = new ArrayList<>();
            if (type.isInstance(fragment) && fragment.getView() != null) {
                Start.find(fragment.getView(), RecyclerView.class, lists, false);
            }
            // Home's own list comes after the rows of the fragments it holds.
            list[0] = lists.isEmpty() ? null : (RecyclerView) lists.get(lists.size() - 1);
            // Waiting for at least the count ends the wait as soon as enough items arrive; the
            // assertEquals after it rejects a list that grew past the count.
            return list[0] != null && list[0].getAdapter().getItemCount() >= items && list[0].getChildCount() > 0;
        });
        // If the wait timed out, list[0] may still be null and this line throws instead of
        // returning.
        assertEquals(items, list[0].getAdapter().getItemCount());
        return list[0];
    }

    static String text(View view, int id) {
        // The view must contain a TextView with that id, or the cast or the call fails.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
