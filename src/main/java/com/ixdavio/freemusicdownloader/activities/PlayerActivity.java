/*
 * Runs the full-screen player: a ViewPager shows one PlayerFragment per track in the shared list,
 * and MediaController plays that same list. onCreate loads the last saved queue from the database
 * in the background. Only once it arrives are the pager, MediaController and the control listeners
 * set up, so until then only the close button responds. While the activity is resumed it is
 * MediaController's listener, and those callbacks update the buttons, times, seek bar and
 * buffering spinner. Swiping near the end of the list fetches more tracks through GetTracks,
 * appends them and re-saves the whole queue.
 */
package com.ixdavio.freemusicdownloader.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixdavio.freemusicdownloader.R;
import com.ixdavio.freemusicdownloader.adhelper.AdHelper;
import com.ixdavio.freemusicdownloader.adhelper.AdKey;
import com.ixdavio.freemusicdownloader.database.DatabaseHelper;
import com.ixdavio.freemusicdownloader.fragments.PlayerFragment;
import com.ixdavio.freemusicdownloader.helpers.AsyncTask;
import com.ixdavio.freemusicdownloader.helpers.Constant;
import com.ixdavio.freemusicdownloader.helpers.GoTo;
import com.ixdavio.freemusicdownloader.helpers.ViewPagerListener;
import com.ixdavio.freemusicdownloader.models.TRACK;
import com.ixdavio.freemusicdownloader.player.ListType;
import com.ixdavio.freemusicdownloader.player.MediaController;
import com.ixdavio.freemusicdownloader.player.MusicPref;
import com.ixdavio.freemusicdownloader.player.OnPlayerListener;
import com.ixdavio.freemusicdownloader.retrofit.calls.GetTracks;

import java.util.ArrayList;
import java.util.Collection;

public class PlayerActivity extends AppCompatActivity implements ViewPagerListener.OnViewPagerListener, OnPlayerListener, View.OnClickListener, GetTracks.OnTrackListener, SeekBar.OnSeekBarChangeListener {
    private DatabaseHelper databaseHelper;
    private PlayerAdapter playerAdapter;
    /**
     * Shared queue: it drives the adapter's page count, is handed whole to MediaController and
     * only grows, in onPostTask and onTracksSuccess.
     */
    private ArrayList<TRACK> list = new ArrayList<>();
    private ViewPager viewPager;

    private ProgressBar iv_control_progress;
    private ImageView iv_track_prev, iv_track_next, iv_full_play_pause, iv_close, iv_shuffle, iv_repeat, iv_equilizer, iv_option, iv_like, iv_share;
    private SeekBar full_seekBar;
    private TextView tv_track_duration_min, tv_track_position_min;
    private TextView tv_Control_name;
    private AudioManager audioManager;
    /**
     * Pages returned by the adapter are cast to this type in onPage and onTrackChange, so a page
     * fragment that does not implement it fails there with ClassCastException.
     */
    public interface OnSongSwipeListener {
        void onSwipe(TRACK track);
    }


    /**
     * Each page gets only its index under "pos"; the track itself reaches the fragment later
     * through onSwipe.
     */
    public class PlayerAdapter extends FragmentPagerAdapter {

        public PlayerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            bundle.putInt("pos", position);
            PlayerFragment fragment = new PlayerFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // The count follows list.size(), so every change to list must be followed by
            // notifyDataSetChanged for the pager to see it.
            return list.size();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        databaseHelper = new DatabaseHelper(this);

        initUI();
        // The close button is wired at once; every other control waits for setListener after the
        // queue loads.
        iv_close.setOnClickListener(this);
        AdHelper.showBanner(this);
        // getLastSongs runs in onBackground and its result is handed to onPostTask; a null result
        // leaves the pager empty and the controls unwired.
        AsyncTask.getAsyncTask(new AsyncTask.OnAsyncTaskListener() {
            @Override
            public void onPreTask() {

            }

            @Override
            public Object onBackground() {
                return databaseHelper.getLastSongs();
            }

            @Override
            public void onPostTask(Object object) {
                if (object != null) {
                    list.addAll((Collection<TRACK>) object);
                    playerAdapter.notifyDataSetChanged();
                    // The saved position is restored before MediaController gets the list, so the
                    // pager opens on the song that was last playing.
                    viewPager.setCurrentItem(MusicPref.getLastSongPos());
                    MediaController.addList(list);
                    setListener();
                    // The like icon is filled only when the last song's id already exists in the
                    // database.
                    if (databaseHelper.checkExist(MusicPref.getLastSong().getId())) {
                        iv_like.setImageResource(R.drawable.ic_like_fill);
                    } else {
                        iv_like.setImageResource(R.drawable.ic_like);
                    }
                    tv_Control_name.setText(MusicPref.getLastSong().getName());

                    // Shuffle wins when both flags are set; if neither is set, both icons keep
                    // their layout colour.
                    if (MusicPref.isShuffle()) {
                        iv_shuffle.setColorFilter(Color.parseColor("#32be9f"));
                        iv_repeat.setColorFilter(Color.parseColor("#ffffff"));
                    } else if (MusicPref.isRepeat()) {
                        iv_shuffle.setColorFilter(Color.parseColor("#ffffff"));
                        iv_repeat.setColorFilter(Color.parseColor("#32be9f"));
                    }
                }
            }
        });
    }

    private void setListener() {
        iv_full_play_pause.setOnClickListener(this);
        iv_track_next.setOnClickListener(this);
        iv_track_prev.setOnClickListener(this);
        iv_shuffle.setOnClickListener(this);
        iv_repeat.setOnClickListener(this);
        iv_equilizer.setOnClickListener(this);
        iv_option.setOnClickListener(this);
        iv_like.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        ViewPagerListener.set(viewPager, this);
        full_seekBar.setOnSeekBarChangeListener(this);
    }

    private void initUI() {
        playerAdapter = new PlayerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(playerAdapter);
        // The offscreen limit equals the saved position; ViewPager raises values below 1 to 1.
        // With position 5, up to five pages on each side of the current one stay alive.
        viewPager.setOffscreenPageLimit(MusicPref.getLastSongPos());
        iv_control_progress = findViewById(R.id.iv_control_progress);
        iv_track_prev = findViewById(R.id.iv_track_prev);
        iv_equilizer = findViewById(R.id.iv_equilizer);
        iv_track_next = findViewById(R.id.iv_track_next);
        iv_shuffle = findViewById(R.id.iv_shuffle);
        iv_repeat = findViewById(R.id.iv_repeat);
        iv_full_play_pause = findViewById(R.id.iv_full_play_pause);
        iv_close = findViewById(R.id.iv_close);
        iv_like = findViewById(R.id.iv_like);
        iv_share = findViewById(R.id.iv_share);

        iv_option = findViewById(R.id.iv_option);
        tv_track_duration_min = findViewById(R.id.tv_track_duration_min);
        tv_track_position_min = findViewById(R.id.tv_track_position_min);
        tv_Control_name = findViewById(R.id.tv_Control_name);
        full_seekBar = findViewById(R.id.full_seekBar);
        // A fixed maximum of 100 makes the bar a percentage, matching getDurationInPer and the
        // value that onProgressChanged passes to seekTo.
        full_seekBar.setMax(100);
    }

    /**
     * Percent of total, e.g. pos 45000 of total 180000 gives 25. A total of zero or less gives 0;
     * pos * 100 is long arithmetic, so long recordings do not wrap.
     */
    public int getDurationInPer(int pos, int total) {
        if (total > 0) {
            return (int) ((pos * 100L) / total);
        }
        return 0;
    }

    @Override
    public void onError(String message) {

    }

    @Override
    public void onPage(int pos) {
        // instantiateItem returns the fragment already attached for that page if there is one, so
        // the visible page receives its track through onSwipe.
        AdHelper.show(AdKey.SWIPE, Constant.SWIPE_RATIO);
        ((OnSongSwipeListener) playerAdapter.instantiateItem(viewPager, pos)).onSwipe(list.get(pos));
        // This prefetches when the user reaches the fourth page from the end. With 20 tracks that
        // is index 16, and that track's url is requested as the next batch. Other pages, and
        // tracks with a null url, fetch nothing.
        if ((list.size()-4==pos) && list.get(pos).getUrl()!=null) {
            Log.e("NEXT GETTIG:::",list.get(pos).getUrl());
            GetTracks.getTracks(list.get(pos).getUrl(),this);
        }
    }

    @Override
    public void onTrackChange(TRACK track) {
        // Saving first keeps MusicPref's last song in step before the panel resets. The fragment
        // refreshed is the pager's current page with its own list entry, which need not be the
        // track passed in.
        MusicPref.saveLastSong(track);
        setControlPanel(track, true);
        ((OnSongSwipeListener) playerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).onSwipe(list.get(viewPager.getCurrentItem()));
        tv_Control_name.setText(track.getName());
    }

    private void setControlPanel(TRACK track, boolean isPlayed) {
        onPlayPause(isPlayed);
        tv_track_position_min.setText(getResources().getString(R.string._00_00));
        // The track duration is a string of whole seconds, converted to milliseconds for
        // getDuration: "215" gives 215000, shown as "03:35". A non-numeric value makes parseInt
        // throw.
        tv_track_duration_min.setText(getDuration(Integer.parseInt(track.getDuration()) * 1000));
    }

    @Override
    public void onPlayPause(boolean isPlayed) {
        // Icon updates are skipped once the activity is finishing, since callbacks can still
        // arrive then.
        if (!isFinishing()) {
            if (isPlayed) {
                iv_full_play_pause.setImageResource(R.drawable.ic_pause);
            } else {
                iv_full_play_pause.setImageResource(R.drawable.ic_play_arrow);
            }
        }
        }

        @Override
        public void onPlayerProgress ( long progress, long duration){

            // Every progress tick forces the pause icon, which treats playback as running.
            onPlayPause(true);
            tv_track_position_min.setText(getDuration((int) progress));
            tv_track_duration_min.setText(getDuration((int) duration));
            // 45000 ms of 180000 ms puts the bar at 25.
            full_seekBar.setProgress(getDurationInPer((int) progress, (int) duration));

        }

        @Override
        public void onPlayerBuffer ( boolean isBuffering){
            if (isBuffering) {
                iv_control_progress.setVisibility(View.VISIBLE);
            } else {
                iv_control_progress.setVisibility(View.GONE);
            }
        }

        @SuppressLint("DefaultLocale")
        public String getDuration ( int duration){
        int play_progress = duration / 1000;
        int hour = play_progress / 3600;
        int minutes = (play_progress % 3600) / 60;
        int seconds = play_progress % 60;
        if (hour > 0) {
            return String.format("%02d:%02d:%02d", hour, minutes, seconds);
        }
        return String.format("%02d:%02d", minutes, seconds);
    }

    @Override
    public void onClick(View v) {

            switch (v.getId()) {
                case R.id.iv_close:
                    onBackPressed();
                    break;
                case R.id.iv_track_prev:
                    // After skipping, the pager moves to whatever position MusicPref holds once
                    // the MediaController call returns.
                    MediaController.playPrev();
                    viewPager.setCurrentItem(MusicPref.getLastSongPos());
                    break;
                case R.id.iv_track_next:
                    MediaController.playNext();
                    viewPager.setCurrentItem(MusicPref.getLastSongPos());

                    break;
                case R.id.iv_full_play_pause:
                    MediaController.playPause();
                    break;
                case R.id.iv_shuffle:
                    // Shuffle and repeat exclude each other: turning one on clears the other,
                    // while turning one off leaves the other as it was.
                    MusicPref.setShuffle(!MusicPref.isShuffle());
                    if (MusicPref.isShuffle()) {
                        MusicPref.setRepeat(false);
                        iv_shuffle.setColorFilter(Color.parseColor("#32be9f"));
                        iv_repeat.setColorFilter(Color.parseColor("#ffffff"));

                    } else iv_shuffle.setColorFilter(Color.parseColor("#ffffff"));
                    break;

                case R.id.iv_share:
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/*");
                    // The shared text is the last song's share URL with Constant.shareText
                    // appended directly after it.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, MusicPref.getLastSong().getShareUrl()+ Constant.shareText);
                    startActivity(sendIntent);

                    break;
                case R.id.iv_repeat:
                    MusicPref.setRepeat(!MusicPref.isRepeat());
                    if (MusicPref.isRepeat()) {
                        MusicPref.setShuffle(false);
                        iv_repeat.setColorFilter(Color.parseColor("#32be9f"));
                        iv_shuffle.setColorFilter(Color.parseColor("#ffffff"));
                    } else {
                        iv_repeat.setColorFilter(Color.parseColor("#ffffff"));
                    }
                    break;
                case R.id.iv_equilizer:
                    // As the last case, this needs no break.
                    GoTo.start(PlayerActivity.this, EqualizerActivity.class);
            }

    }

    @Override
    public void onTracksSuccess(ArrayList<TRACK> tracks, String next) {
        // The new tracks are appended and the full list is handed to MediaController again. The
        // stored queue is then replaced with the whole list as JSON under MusicPref's list type;
        // the insert happens only if the delete reports success.
        list.addAll(tracks);
        playerAdapter.notifyDataSetChanged();
        MediaController.addList(list);
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        Gson gson = new Gson();

        if (databaseHelper.deleteLastSongs()) {
            databaseHelper.insertList(ListType.valueOf(MusicPref.getLastSongListType()), gson.toJson(list));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek; the setProgress calls from onPlayerProgress arrive with
        // fromUser false, so they do not loop back into seekTo.
        if (fromUser) {
            MediaController.seekTo(progress);
        }
    }

    @Override
    protected void onResume() {
        // Registering here and clearing in onPause limits player callbacks to the time the screen
        // is in the foreground.
        MediaController.setOnPlayerListener(this);
        AdHelper.show(AdKey.RESUME, Constant.RESUME_ADS_RATIO);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MediaController.setOnPlayerListener(null);
        super.onPause();

    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Every attached PlayerFragment gets a play listener that starts the pager's current item,
        // whichever page the fragment itself shows.
        if(fragment instanceof PlayerFragment){
            ((PlayerFragment) fragment).setOnPlayListener(new PlayerFragment.OnPlayListener() {
                @Override
                public void onPlay() {
                    MediaController.startAtPos(viewPager.getCurrentItem());
                }
            });
        }
        super.onAttachFragment(fragment);
    }
}
