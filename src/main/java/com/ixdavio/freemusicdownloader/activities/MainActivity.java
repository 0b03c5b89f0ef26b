/*
 * Hosts the app's tabbed main screen with a mini player bar, and routes clicks from the page
 * fragments to playback, navigation, downloads and favourites. On start it starts and binds the
 * player service. Once connected, it initializes the media controller, registers itself as player
 * listener and, when launched with a deep link, fetches that track and plays it. Detail screens
 * are fragments, not activities: a click builds one with url, id, image, name and page arguments
 * and hands it to a tab's fragment through an interface cast from the pager adapter. The
 * back-stack listener and back button read those tab containers to set the title or pop a screen.
 * Player callbacks and the saved last song keep the mini player's text, play icon and progress
 * percentage current, while track and album downloads go through the system download manager once
 * runtime permissions are granted.
 */
package com.ixdavio.freemusicdownloader.activities;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.ixdavio.freemusicdownloader.R;
import com.ixdavio.freemusicdownloader.adapters.viewpager.MainPagerAdapter;
import com.ixdavio.freemusicdownloader.adhelper.AdHelper;
import com.ixdavio.freemusicdownloader.adhelper.AdKey;
import com.ixdavio.freemusicdownloader.database.DatabaseHelper;
import com.ixdavio.freemusicdownloader.dialogs.RatingDialog;
import com.ixdavio.freemusicdownloader.fragments.SearchFragment;
import com.ixdavio.freemusicdownloader.fragments.SingleAlbumFragment;
import com.ixdavio.freemusicdownloader.fragments.SingleArtistFragment;
import com.ixdavio.freemusicdownloader.fragments.SingleDiscoverFragment;
import com.ixdavio.freemusicdownloader.fragments.tabs.AlbumsFragment;
import com.ixdavio.freemusicdownloader.fragments.tabs.ArtistsFragment;
import com.ixdavio.freemusicdownloader.fragments.tabs.HomeFragments;
import com.ixdavio.freemusicdownloader.fragments.tabs.MyMusicFragment;
import com.ixdavio.freemusicdownloader.helpers.AsyncTask;
import com.ixdavio.freemusicdownloader.helpers.Constant;
import com.ixdavio.freemusicdownloader.helpers.GoTo;
import com.ixdavio.freemusicdownloader.helpers.TabChangeListener;
import com.ixdavio.freemusicdownloader.helpers.ViewPagerListener;
import com.ixdavio.freemusicdownloader.interfaces.OnAlbumClickListener;
import com.ixdavio.freemusicdownloader.interfaces.OnArtistClickListener;
import com.ixdavio.freemusicdownloader.interfaces.OnDiscoverClickListener;
import com.ixdavio.freemusicdownloader.interfaces.OnFragmentLoadListener;
import com.ixdavio.freemusicdownloader.interfaces.OnFragmentVisibleListener;
import com.ixdavio.freemusicdownloader.interfaces.OnRattingDialogListener;
import com.ixdavio.freemusicdownloader.interfaces.OnSearchListener;
import com.ixdavio.freemusicdownloader.interfaces.OnTrackClickListener;
import com.ixdavio.freemusicdownloader.models.ALBUM;
import com.ixdavio.freemusicdownloader.models.ARTIST;
import com.ixdavio.freemusicdownloader.models.IMAGE;
import com.ixdavio.freemusicdownloader.models.TRACK;
import com.ixdavio.freemusicdownloader.player.ListType;
import com.ixdavio.freemusicdownloader.player.MediaController;
import com.ixdavio.freemusicdownloader.player.MusicPref;
import com.ixdavio.freemusicdownloader.player.OnPlayerListener;
import com.ixdavio.freemusicdownloader.player.PlayerService;
import com.ixdavio.freemusicdownloader.retrofit.Api;
import com.ixdavio.freemusicdownloader.retrofit.calls.GetTracks;
import com.ixdavio.freemusicdownloader.sessions.SessionManager;
import com.ixdavio.freemusicdownloader.utils.DownloadUtils;
import com.ixdavio.freemusicdownloader.views.AnimateHorizontalProgressBar;
import com.ixdavio.freemusicdownloader.views.DynamicHeightImageView;
import com.ixdavio.freemusicdownloader.views.MaterialSearchView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the one receiver for callbacks from the page fragments (track, album, artist and
 * discover clicks, title changes), the media controller (track change, play state, progress,
 * buffering), the rating dialog and the deep-link track fetch.
 */
public class MainActivity extends AppCompatActivity implements ViewPagerListener.OnViewPagerListener,
        OnTrackClickListener, OnAlbumClickListener, OnArtistClickListener, OnPlayerListener, View.OnClickListener,
        OnDiscoverClickListener, OnRattingDialogListener, GetTracks.OnTrackListener {
    private Toolbar toolBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MaterialSearchView searchView;
    /**
     * Tab icons by position: initUI gives tab i the icon tabIcons[i], so this array must hold at
     * least as many entries as the pager has pages.
     */
    private int[] tabIcons = {
            R.drawable.ic_home,
            R.drawable.ic_album,
            R.drawable.ic_artist,
            R.drawable.ic_music,
            R.drawable.ic_favorite
    };
    private MainPagerAdapter mainPagerAdapter;
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; onStart uses null
     * to decide whether to start and bind the service.
     */
    private PlayerService myService;
    /**
     * The same connection instance is passed to bindService in onStart and to unbindService, which
     * needs that exact object to release the binding.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the binder the service returns to be a PlayerService.MyBinder;
            // getService then gives the running service instance.
            PlayerService.MyBinder myBinder = (PlayerService.MyBinder) service;
            myService = myBinder.getService();
            // The controller gets its service before this activity is attached as listener.
            MediaController.initialize(myService);
            setListener();
            // A deep link's track is asked for only now, so that its answer finds the service.
            Bundle bundle = GoTo.getIntent(MainActivity.this);
            if (bundle != null) {
                // Keeps only the digits of the deep link, so a value such as "track/12345" yields
                // the id "12345".
                String link = bundle.getString("deepLink").replaceAll("[^0-9]", "");
                // The query asks for one track (limit=1) with that id; the answer arrives in
                // onTracksSuccess or onError on this activity.
                GetTracks.getTracks(Constant.JAMENDO_API + "tracks/?client_id=" + Constant.JAMENDO_ID +
                        "&format=jsonpretty&limit=1&speed=medium&id=" + link, MainActivity.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Stops playback and clears the service reference, so the next onStart starts and
            // binds the service again.
            MediaController.stop();
            unbindService(serviceConnection);
            myService = null;
        }

    };

    private Intent serviceIntent;
    private CardView bottom_player;
    private DynamicHeightImageView iv_control_header_thumb;
    private ImageView iv_control_header_play_pause;
    private TextView tv_control_header_name, tv_control_header_artist;
    private ProgressBar iv_control_header_progress;
    /**
     * Horizontal bar that shows playback progress as a percentage out of 100;
     * iv_control_header_progress is the separate buffering spinner.
     */
    private AnimateHorizontalProgressBar hori_control_header_progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Built once here and reused by onStart for both startService and bindService.
        serviceIntent = new Intent(this, PlayerService.class);

        // Both view lookups must run before the click listeners below, which need
        // iv_control_header_play_pause and bottom_player to be found already.
        initHeader();
        initUI();
        AdHelper.showBanner(this);
        iv_control_header_play_pause.setOnClickListener(this);
        bottom_player.setOnClickListener(this);
        // Registers this activity as the page listener, so page changes reach onPage.
        ViewPagerListener.set(viewPager, this);
        TabChangeListener.set(tabLayout);
        // Each push or pop of a detail fragment re-derives the toolbar title from the container of
        // the visible tab: a fragment whose arguments carry "name" gives that title and the Up
        // arrow, otherwise null is passed and onTitleChange shows the app name.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Log.e("STACK COUNT::--", String.valueOf(getSupportFragmentManager().getBackStackEntryCount()));
                // Only pages 0 to 3 have a container here; on any other page the title is left
                // unchanged.
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        Fragment homeFragments = getSupportFragmentManager()
                                .findFragmentById(R.id.base_home_container);
                        String title = null;
                        // A missing fragment, missing arguments or a missing "name" entry all
                        // leave the title null.
                        if (homeFragments != null && homeFragments.getArguments() != null) {
                            title = homeFragments.getArguments().getString("name");
                        }
                        onTitleChange(title);
                        break;
                    case 1:
                        Fragment albumsFragments = getSupportFragmentManager()
                                .findFragmentById(R.id.base_Album_container);
                        String titleAlbum = null;
                        if (albumsFragments != null && albumsFragments.getArguments() != null) {
                            titleAlbum = albumsFragments.getArguments().getString("name");
                        }
                        onTitleChange(titleAlbum);
                        break;
                    case 2:
                        Fragment artistsFragments = getSupportFragmentManager()
                                .findFragmentById(R.id.base_artist_container);
                        String titleArtist = null;
                        if (artistsFragments != null && artistsFragments.getArguments() != null) {
                            titleArtist = artistsFragments.getArguments().getString("name");
                        }
                        onTitleChange(titleArtist);
                        break;
                    case 3:
                        Fragment myMusicFragment = getSupportFragmentManager()
                                .findFragmentById(R.id.base_music_container);
                        String titleMyMusic = null;
                        if (myMusicFragment != null && myMusicFragment.getArguments() != null) {
                            titleMyMusic = myMusicFragment.getArguments().getString("name");
                        }
                        onTitleChange(titleMyMusic);
                        break;
                }
            }
        });
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query becomes the toolbar title, which also brings up the Up arrow.
                onTitleChange(query);
                // The current page's fragment must implement OnSearchListener, or this cast throws
                // ClassCastException.
                OnSearchListener listener = (OnSearchListener) mainPagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
                Fragment fragment = new SearchFragment();
                Bundle bundle = new Bundle();
                bundle.putString("name", query);
                // Records the tab the search was started from, as the album, artist and discover
                // bundles also do.
                bundle.putInt("page", viewPager.getCurrentItem());
                fragment.setArguments(bundle);
                listener.onSearchFragmentLoad(fragment);
                AdHelper.show(AdKey.AUDIO_CLICK, Constant.AUDIO_CLICK_RATIO);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

    }

    /**
     * Called both when the service connects and on every resume, so this activity is registered
     * with the controller again after returning from another screen.
     */
    private void setListener() {
        MediaController.setOnPlayerListener(this);
    }

    private void initUI() {
        toolBar = findViewById(R.id.toolbar);
        bottom_player = findViewById(R.id.bottom_player);
        setSupportActionBar(toolBar);
        // The adapter uses the support fragment manager, the same one the back-stack listener and
        // onBackPressed query for the tab containers.
        mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(mainPagerAdapter);
        // Keeps pages up to five positions away from the current one alive, so the fragments that
        // other methods fetch by index through instantiateItem stay created while the user swipes.
        viewPager.setOffscreenPageLimit(5);
        tabLayout = findViewById(R.id.tabLayout);
        // setupWithViewPager creates one tab per adapter page, so the loop below runs over exactly
        // the pager's pages.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setIcon(tabIcons[i]);
                // Only the first tab, the one shown at start, gets its icon tinted white here.
                if (i == 0)
                    if (tab.getIcon() != null)
                        tab.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            }
        }
        // Looked up after the toolbar is set; onCreateOptionsMenu later attaches the search menu
        // item to it.
        searchView = findViewById(R.id.search_view);
    }

    private void initHeader() {
        iv_control_header_thumb = findViewById(R.id.iv_control_header_thumb);
        iv_control_header_play_pause = findViewById(R.id.iv_control_header_play_pause);
        tv_control_header_name = findViewById(R.id.tv_control_header_name);
        tv_control_header_artist = findViewById(R.id.tv_control_header_artist);
        iv_control_header_progress = findViewById(R.id.iv_control_header_progress);
        hori_control_header_progress = findViewById(R.id.animate_progress_bar);
        // Progress is always set as a percentage, so the maximum is fixed at 100 to match
        // getDurationInPer.
        hori_control_header_progress.setMax(100);
    }

    /**
     * when is true for a newly started track and false when restoring the saved last song. True
     * shows the pause icon and resets progress to 0; false shows the play icon and restores
     * progress from the saved position. A null track hides the whole bar.
     */
    private void setHeader(TRACK track, boolean when) {
        onPlayPause(when);
        if (track != null) {
            bottom_player.setVisibility(View.VISIBLE);
            tv_control_header_name.setText(track.getName());
            tv_control_header_artist.setText(track.getArtist_name());
            iv_control_header_thumb.setImageURI(track.getImage());
            if (when) {
                // The duration string is parsed and multiplied by 1000, so "180" gives 180,000,
                // the scale of the positions passed to getDurationInPer; a non-numeric duration
                // throws NumberFormatException.
                int duration = Integer.parseInt(track.getDuration()) * 1000;
                hori_control_header_progress.setProgressWithAnim(getDurationInPer(0, duration));
            } else {
                // Example: a saved position of 45,000 on a track with duration "180" gives 45,000
                // of 180,000, which is 25 percent.
                hori_control_header_progress.setProgressWithAnim(getDurationInPer(MusicPref.getLastSongDuration(),
                        Integer.parseInt(track.getDuration()) * 1000));
            }
        } else {
            bottom_player.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a whole-number percentage that fits the progress bar's max of 100. For example,
     * 45,000 ms of 180,000 ms gives 25. A total of zero or less returns 0 instead of dividing by
     * zero. The product current * 100 is computed in long, so long recordings do not wrap.
     */
    public int getDurationInPer(int current, int total) {
        if (total > 0) {
            return (int) ((current * 100L) / total);
        } else {
            return 0;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Hands the toolbar's search item to the search view, which initUI has already looked up.
        MenuItem item = menu.findItem(R.id.opt_search);
        searchView.setMenuItem(item);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.m_feedback:
                // Joins the three constant addresses with commas into one mailto URI, so the mail
                // app receives all of them as recipients.
                String uriText =
                        "mailto:" + TextUtils.join(",", new String[]{
                                Constant.EMAIL_1, Constant.EMAIL_2, Constant.EMAIL_3
                        });

                // ACTION_SENDTO with a mailto URI resolves only to apps that handle that scheme;
                // when none exists the exception below is caught and nothing happens.
                Intent uriIntent = new Intent(Intent.ACTION_SENDTO);
                uriIntent.setData(Uri.parse(uriText));
                uriIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject here");
                uriIntent.putExtra(Intent.EXTRA_TEXT, "Describe here...");
                try {
                    startActivity(uriIntent);
                } catch (ActivityNotFoundException anfe) {
                    // no mail app available
                }
                break;
            case R.id.m_share_app:
                // The app share sends only the constant text; the per-track share in onTrackOption
                // puts the track's URL in front of it.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/*");
                share.putExtra(Intent.EXTRA_TEXT, Constant.shareText);
                startActivity(share);
                break;
            case R.id.m_rate_us:
                try {
                    // Tries the store app's market scheme first and, when no app handles it, falls
                    // back to the web page for the same package name.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +
                            getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                break;
            case R.id.m_equalizer:
                GoTo.start(this, EqualizerActivity.class);
                break;
            // The Up arrow shown by onTitleChange arrives here, so Up and the back button pop
            // screens in the same way.
            case android.R.id.home:
                onBackPressed();
                break;
        }

        // Every handled item still falls through to the superclass call, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * True when some activity can show the system audio effects panel for the intent that
     * createEffectsIntent builds.
     */
    public boolean hasEffectsPanel() {
        return (getPackageManager().resolveActivity(createEffectsIntent(), PackageManager.MATCH_DEFAULT_ONLY)
                != null);
    }

    public Intent createEffectsIntent() {
        // Carries the audio session id kept in MusicPref, this package name and the music content
        // type, so the panel addresses this app's playback session.
        Intent i = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        i.putExtra(AudioEffect.EXTRA_AUDIO_SESSION,
                MusicPref.getAudioSessionId());
        i.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
        i.putExtra(AudioEffect.EXTRA_CONTENT_TYPE,
                AudioEffect.CONTENT_TYPE_MUSIC);
        return i;
    }

    @Override
    public void onPage(int position) {
        // Tells the newly selected page it is visible; null means no new track list comes with it,
        // unlike onTrackClick, which passes the playing list to page 0. The page fragment must
        // implement OnFragmentVisibleListener.
        OnFragmentVisibleListener listener = (OnFragmentVisibleListener) mainPagerAdapter.instantiateItem(viewPager, position);
        listener.onVisible(null);

        // Same title rule as the back-stack listener in onCreate, applied to the page just swiped
        // to, so each tab shows the title of its own top fragment.
        switch (viewPager.getCurrentItem()) {
            case 0:
                Fragment homeFragments = getSupportFragmentManager()
                        .findFragmentById(R.id.base_home_container);
                String title = null;
                if (homeFragments != null && homeFragments.getArguments() != null) {
                    title = homeFragments.getArguments().getString("name");
                }
                onTitleChange(title);
                break;
            case 1:
                Fragment albumsFragments = getSupportFragmentManager()
                        .findFragmentById(R.id.base_Album_container);
                String titleAlbum = null;
                if (albumsFragments != null && albumsFragments.getArguments() != null) {
                    titleAlbum = albumsFragments.getArguments().getString("name");
                }
                onTitleChange(titleAlbum);
                break;
            case 2:
                Fragment artistsFragments = getSupportFragmentManager()
                        .findFragmentById(R.id.base_artist_container);
                String titleArtist = null;
                if (artistsFragments != null && artistsFragments.getArguments() != null) {
                    titleArtist = artistsFragments.getArguments().getString("name");
                }
                onTitleChange(titleArtist);
                break;
            case 3:
                Fragment myMusicFragment = getSupportFragmentManager()
                        .findFragmentById(R.id.base_music_container);
                String titleMyMusic = null;
                if (myMusicFragment != null && myMusicFragment.getArguments() != null) {
                    titleMyMusic = myMusicFragment.getArguments().getString("name");
                }
                onTitleChange(titleMyMusic);
                break;
        }
        AdHelper.show(AdKey.SWIPE, Constant.SWIPE_RATIO);
    }

    @Override
    public void onTrackClick(ArrayList<TRACK> list, int position, ListType listType) {
        // Starts playback first, then gives page 0 the list that is now playing.
        MediaController.startPlayer(position, list, listType);
        OnFragmentVisibleListener listener = (OnFragmentVisibleListener) mainPagerAdapter.instantiateItem(viewPager, 0);
        listener.onVisible(list);
    }

    @Override
    public void onTrackOption(final ArrayList<TRACK> tracks, final int position, View v, int resId, final int page,
                              final ListType listType) {
        // Tracks from the downloaded list get no popup at all; for every other list type a menu
        // inflated from resId is shown anchored to v.
        if (!listType.equals(ListType.TYPE_LIST_DOWNLOADED)) {
            final TRACK track = tracks.get(position);
            PopupMenu menu = new PopupMenu(this, v);
            menu.getMenuInflater().inflate(resId, menu.getMenu());
            MenuItem favouriteItem = menu.getMenu().findItem(R.id.m_track_favourite);
            // One helper instance serves both the label check below and the favourite toggle that
            // the click listener captures.
            final DatabaseHelper databaseHelper = new DatabaseHelper(this);
            // The favourite item's label reflects the database state when the menu opens.
            if (databaseHelper.checkExist(track.getId())) {
                favouriteItem.setTitle(getString(R.string.remove_from_favourite));
            } else {
                favouriteItem.setTitle(getString(R.string.add_to_favourite));
            }
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.m_track_play:
                            MediaController.startPlayer(position, tracks, listType);
                            OnFragmentVisibleListener listener = (OnFragmentVisibleListener) mainPagerAdapter
                                    .instantiateItem(viewPager, 0);
                            listener.onVisible(tracks);
                            break;
                        case R.id.m_track_play_next:
                            MediaController.playNext();
                            break;
                        case R.id.m_track_artist:
                            // The caller's page argument picks which tab hosts the artist screen,
                            // while the bundle records the tab currently shown.
                            OnFragmentLoadListener artistListener = (OnFragmentLoadListener) mainPagerAdapter.instantiateItem(viewPager, page);
                            Fragment fragment = new SingleArtistFragment();
                            Bundle bundle1 = new Bundle();
                            bundle1.putString("url", Api.GET_ARTIST + track.getArtist_id());
                            bundle1.putString("id", track.getArtist_id());
                            bundle1.putString("image", track.getImage());
                            bundle1.putString("name", track.getArtist_name());
                            bundle1.putInt("page", viewPager.getCurrentItem());
                            fragment.setArguments(bundle1);
                            artistListener.onFragmentLoad(fragment);
                            break;
                        case R.id.m_track_album:
                            OnFragmentLoadListener albumListener = (OnFragmentLoadListener) mainPagerAdapter.instantiateItem(viewPager, page);
                            Fragment fragmentAlbum = new SingleAlbumFragment();
                            Bundle bundleAlbum = new Bundle();
                            bundleAlbum.putString("url", Api.GET_ALBUM + track.getAlbum_id());
                            bundleAlbum.putString("id", track.getAlbum_id());
                            bundleAlbum.putString("image", track.getAlbum_image());
                            bundleAlbum.putString("name", track.getAlbum_name());
                            bundleAlbum.putInt("page", viewPager.getCurrentItem());
                            fragmentAlbum.setArguments(bundleAlbum);
                            albumListener.onFragmentLoad(fragmentAlbum);
                            break;
                        case R.id.m_track_download:
                            AdHelper.show(AdKey.DOWNLOAD, Constant.DOWNLOAD_RATIO);
                            // The existence check and the download destination use the same
                            // "name-id.mp3" file name, e.g. "Song-42.mp3", so a file already saved
                            // under that name is reported instead of downloaded again.
                            if (!DownloadUtils.isExist(track.getName() + "-" + track.getId() + ".mp3")) {
                                // Storage and phone-state permissions are requested at run time; a
                                // request is queued only when all three are granted, and otherwise
                                // nothing happens.
                                Dexter.withActivity(MainActivity.this).
                                        withPermissions(
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.READ_PHONE_STATE
                                        ).withListener(new MultiplePermissionsListener() {
                                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                                        if (report.areAllPermissionsGranted()) {
                                            Uri url = Uri.parse(track.getAudio());
                                            DownloadManager.Request request = new DownloadManager.Request(url);
                                            // Allowed over mobile data and Wi-Fi; the system shows
                                            // a notification during and after the download, and
                                            // the file goes to a public folder named after the
                                            // app.
                                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE |
                                                    DownloadManager.Request.NETWORK_WIFI);
                                            request.setNotificationVisibility(DownloadManager.Request
                                                    .VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                            request.setTitle("Downloading a " + track.getName() + ".mp3");
                                            request.allowScanningByMediaScanner();
                                            request.setMimeType("audio/mp3");
                                            request.setVisibleInDownloadsUi(true);
                                            request.setDestinationInExternalPublicDir
                                                    (getResources().getString(R.string.app_name),
                                                            track.getName() + "-" + track.getId() + ".mp3");
                                            DownloadManager manager = (DownloadManager) getSystemService
                                                    (Context.DOWNLOAD_SERVICE);
                                            // enqueue hands the request to the system download
                                            // service, which carries out the transfer outside this
                                            // activity.
                                            manager.enqueue(request);
                                            Toast.makeText(MainActivity.this, getResources().getString(
                                                    R.string.downloading), Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest>
                                                                                           permissions, PermissionToken token) {
                                        // Continues the permission request without showing any
                                        // rationale first.
                                        token.continuePermissionRequest();
                                    }
                                }).check();
                            } else {
                                Toast.makeText(MainActivity.this, getString(R.string.already), Toast.LENGTH_SHORT)
                                        .show();
                            }
                            break;
                        case R.id.m_track_share:
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("text/*");
                            // The shared text is the track's share URL directly followed by the
                            // constant share text, with no separator added here.
                            share.putExtra(Intent.EXTRA_TEXT, track.getShareUrl() + Constant.shareText);
                            startActivity(share);
                            break;
                        case R.id.m_track_favourite:
                            // The database toggle runs off the main thread; onBackground returns
                            // the whole favourites list after the change.
                            AsyncTask.getAsyncTask(new AsyncTask.OnAsyncTaskListener() {
                                @Override
                                public void onPreTask() {

                                }

                                @Override
                                public Object onBackground() {
                                    ArrayList<TRACK> trackList;
                                    // Existence is checked again at click time, so the toggle acts
                                    // on the current database state, not on the one used for the
                                    // label.
                                    if (databaseHelper.checkExist(track.getId())) {
                                        databaseHelper.deleteTrack(track.getId());
                                        trackList = databaseHelper.getFavourites();
                                    } else {
                                        databaseHelper.insert(track);
                                        trackList = databaseHelper.getFavourites();
                                    }
                                    return trackList;
                                }

                                @Override
                                public void onPostTask(Object object) {
                                    // The refreshed favourites list is pushed to page 3, My Music,
                                    // which hands it on to its favourites strip.
                                    OnFragmentVisibleListener listener = (OnFragmentVisibleListener) mainPagerAdapter.
                                            instantiateItem(viewPager, 3);
                                    listener.onVisible(object);
                                }
                            });
                            break;
                        case R.id.m_track_licence:
                            // Opens the track's licence string as a URI in whichever app handles
                            // it.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(track.getLicence())));
                            break;
                    }
                    return false;
                }
            });
            menu.show();
        }
    }

    @Override
    public void onAlbumClick(ALBUM album) {
        // Album screens always open inside page 1, whatever tab the click came from; the bundle
        // still records the current tab.
        OnFragmentLoadListener listener = (OnFragmentLoadListener) mainPagerAdapter.instantiateItem(viewPager, 1);
        Fragment fragment = new SingleAlbumFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", Api.GET_ALBUM + album.getId());
        bundle.putString("id", album.getId());
        bundle.putString("image", album.getImage());
        bundle.putString("name", album.getName());
        bundle.putInt("page", viewPager.getCurrentItem());
        fragment.setArguments(bundle);
        listener.onFragmentLoad(fragment);
        AdHelper.show(AdKey.AUDIO_CLICK, Constant.AUDIO_CLICK_RATIO);
    }

    @Override
    public void onAlbumDownload(final ALBUM album) {
        AdHelper.show(AdKey.AUDIO_CLICK, Constant.AUDIO_CLICK_RATIO);
        // Same naming rule as track downloads but with a .zip extension, e.g. "Best Of-7.zip",
        // used for both the existence check and the destination.
        if (!DownloadUtils.isExist(album.getName() + "-" + album.getId() + ".zip")) {
            Dexter.withActivity(MainActivity.this).
                    withPermissions(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE
                    ).withListener(new MultiplePermissionsListener() {
                public void onPermissionsChecked(MultiplePermissionsReport report) {
                    if (report.areAllPermissionsGranted()) {
                        // Downloads the album's zip URL with the same network and notification
                        // settings as a track download, but without setting a MIME type.
                        Uri url = Uri.parse(album.getZip());
                        DownloadManager.Request request = new DownloadManager.Request(url);
                        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE |
                                DownloadManager.Request.NETWORK_WIFI);
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        request.setTitle("Downloading a " + album.getName() + ".zip");
                        request.allowScanningByMediaScanner();
                        request.setVisibleInDownloadsUi(true);
                        request.setDestinationInExternalPublicDir(getResources().getString(R.string.app_name),
                                album.getName() + "-" + album.getId() + ".zip");
                        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                        manager.enqueue(request);
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.downloading),
                                Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                    token.continuePermissionRequest();
                }
            }).check();
        } else {
            Toast.makeText(MainActivity.this, getString(R.string.already), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onArtistClick(ARTIST artist) {
        // Artist screens always open inside page 2, whatever tab the click came from.
        OnFragmentLoadListener listener = (OnFragmentLoadListener) mainPagerAdapter.instantiateItem(viewPager, 2);
        Fragment fragment = new SingleArtistFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", Api.GET_ARTIST + artist.getId());
        bundle.putString("id", artist.getId());
        bundle.putString("image", artist.getImage());
        bundle.putString("name", artist.getName());
        bundle.putInt("page", viewPager.getCurrentItem());
        fragment.setArguments(bundle);
        listener.onFragmentLoad(fragment);
        AdHelper.show(AdKey.AUDIO_CLICK, Constant.AUDIO_CLICK_RATIO);
    }

    @Override
    protected void onStart() {
        // Starting the service as well as binding it keeps it running after the binding is
        // released; the null check skips both while a service is connected.
        if (myService == null) {
            startService(serviceIntent);
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Each resume registers this activity with the controller again and rebuilds the mini
        // player from the saved last song, showing the play icon and the saved position.
        setListener();
        setHeader(MusicPref.getLastSong(), false);
        AdHelper.show(AdKey.RESUME, Constant.RESUME_ADS_RATIO);
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Releases the binding made in onStart, using the same connection object.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    public void onTrackChange(TRACK track) {
        // Saving the track first lets a later onResume restore the mini player from it.
        MusicPref.saveLastSong(track);
        setHeader(track, true);
    }

    @Override
    public void onPlayPause(boolean pause) {
        // True means playing, so the button offers pause; false shows the play arrow.
        if (pause) {
            iv_control_header_play_pause.setImageResource(R.drawable.ic_pause);
        } else {
            iv_control_header_play_pause.setImageResource(R.drawable.ic_play_arrow);
        }
    }

    @Override
    public void onPlayerProgress(long current, long total) {
        // Each progress tick forces the pause icon, and both longs are narrowed to int before the
        // percentage is taken.
        onPlayPause(true);
        hori_control_header_progress.setProgressWithAnim(getDurationInPer((int) current, (int) total));
    }

    @Override
    public void onPlayerBuffer(boolean buffer) {
        // Shows the small spinner while the player buffers and hides it afterwards.
        if (buffer) {
            iv_control_header_progress.setVisibility(View.VISIBLE);
        } else {
            iv_control_header_progress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.bottom_player:
                // Opens the full player screen, then shows an ad with the resume key.
                GoTo.start(this, PlayerActivity.class);
                AdHelper.show(AdKey.RESUME, Constant.RESUME_ADS_RATIO);
                break;
            case R.id.iv_control_header_play_pause:
                // Toggles playback through the controller; the icon itself is not changed here.
                MediaController.playPause();
                break;
        }
    }

    @Override
    public void onDiscoverClick(IMAGE image) {
        // Discover screens open inside page 0 with an empty id; the image source serves both as
        // the URL suffix and as the title.
        OnFragmentLoadListener listener = (OnFragmentLoadListener) mainPagerAdapter.instantiateItem(viewPager, 0);
        Fragment fragment = new SingleDiscoverFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", Api.GET_DISCOVER + image.getSource());
        bundle.putString("id", "");
        bundle.putString("image", image.getImage());
        bundle.putString("name", image.getSource());
        bundle.putInt("page", viewPager.getCurrentItem());
        fragment.setArguments(bundle);
        listener.onFragmentLoad(fragment);
        AdHelper.show(AdKey.AUDIO_CLICK, Constant.AUDIO_CLICK_RATIO);
    }

    @Override
    public void onTitleChange(String title) {
        // Without an action bar nothing changes. A null title marks a tab root, shown with the app
        // name and no Up arrow; any other title, even an empty one, is shown with the Up arrow.
        if (getSupportActionBar() != null) {
            if (title == null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
            } else {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle(title);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // On pages 0 to 3 a back press either pops a detail fragment or, when the tab's root
        // fragment is showing, leaves that tab.
        switch (viewPager.getCurrentItem()) {
            case 0:
                Fragment homeFragments = getSupportFragmentManager()
                        .findFragmentById(R.id.base_home_container);
                // A detail fragment in the home container is popped by the default back handling.
                if (!(homeFragments instanceof HomeFragments))
                    super.onBackPressed();
                else {
                    // At the home root, each exit below the session limit counts one more session
                    // and closes the app. Once the limit is reached, the rating dialog is shown
                    // until the user has rated, and after that back just finishes. Counting from 0
                    // with a limit of 3, the first three exits close directly and the fourth shows
                    // the dialog.
                    if (SessionManager.getSessions() < Constant.RATTING_SESSIONS) {
                        SessionManager.setSession(SessionManager.getSessions() + 1);
                        finish();
                    } else if (!SessionManager.isRated()) {
                        RatingDialog ratingDialog = new RatingDialog();
                        ratingDialog.setOnRattingDialogListener(this);
                        // This activity is the dialog's listener, so onExitApp is what finishes
                        // it.
                        ratingDialog.show(getSupportFragmentManager(), "ratting");
                    } else {
                        finish();
                    }
                }
                break;
            case 1:
                Fragment albumsFragments = getSupportFragmentManager()
                        .findFragmentById(R.id.base_Album_container);
                // At the albums root, back switches to the home tab instead of leaving the app;
                // the artist and my-music tabs do the same.
                if (!(albumsFragments instanceof AlbumsFragment))
                    super.onBackPressed();
                else
                    viewPager.setCurrentItem(0);
                break;
            case 2:
                Fragment artistsFragments = getSupportFragmentManager()
                        .findFragmentById(R.id.base_artist_container);
                if (!(artistsFragments instanceof ArtistsFragment))
                    super.onBackPressed();
                else
                    viewPager.setCurrentItem(0);
                break;
            case 3:
                Fragment myMusicFragment = getSupportFragmentManager()
                        .findFragmentById(R.id.base_music_container);
                if (!(myMusicFragment instanceof MyMusicFragment))
                    super.onBackPressed();
                else
                    viewPager.setCurrentItem(0);
                break;
        }
    }

    @Override
    public void onExitApp() {
        // Closes the activity when the rating dialog asks to exit.
        finish();
    }

    @Override
    public void onTracksSuccess(ArrayList<TRACK> trackArr, String next) {
        // Plays the deep-linked result from its first entry, tagged as a deep-link list.
        MediaController.startPlayer(0, trackArr, ListType.TYPE_LIST_DEEP_LINK);
    }

    @Override
    public void onError(String error) {

    }
}
