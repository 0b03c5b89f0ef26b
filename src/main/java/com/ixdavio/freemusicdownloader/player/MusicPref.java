/*
 * Static wrapper over one private SharedPreferences file holding playback state (last track as
 * JSON, its index in the list, play position in milliseconds, list type, repeat and shuffle flags)
 * and equalizer state (audio session id, preset, per-band levels, bass and surround). initialize
 * must be called before any getter or setter, since both the preferences and the shared editor
 * come from it. Every setter uses apply, so the value is readable at once while the disk write
 * happens in the background.
 */
package com.ixdavio.freemusicdownloader.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ixdavio.freemusicdownloader.equalizer.EQ;
import com.ixdavio.freemusicdownloader.models.TRACK;

import java.util.ArrayList;

public class MusicPref {
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    private static SharedPreferences preferences;
    /**
     * One editor, created in initialize, is reused for every write.
     */
    private static SharedPreferences.Editor editor;
    public static ArrayList<TRACK> playlist = new ArrayList<>();

    public static void initialize(Context c) {
        context = c;
        preferences = context.getSharedPreferences("musickkllxbv", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static TRACK getLastSong() {
        // Gson returns null when no song has been saved yet, and PlayerService.startPlayer checks
        // for that null.
        return new Gson().fromJson(preferences.getString("LAST_SONG", null), TRACK.class);
    }

    public static void saveLastSong(TRACK t) {
        String s = new Gson().toJson(t);
        editor.putString("LAST_SONG", s);
        editor.apply();
    }

    public static void saveLastPos(int pos) {
        editor.putInt("LAST_SONG_POS", pos);
        editor.apply();
    }

    /**
     * Despite the parameter name, PlayerService's progress loop stores the player position in
     * milliseconds here, and startLast seeks back to it.
     */
    public static void saveLastDuration(int pos) {
        editor.putInt("LAST_SONG_DURATION", pos);
        editor.apply();
    }

    public static void setRepeat(boolean isRepeat) {
        editor.putBoolean("IS_REPEAT", isRepeat);
        editor.apply();
    }

    public static boolean isRepeat() {
        return preferences.getBoolean("IS_REPEAT", false);
    }

    public static void setShuffle(boolean isShuffle) {
        editor.putBoolean("IS_SHUFFLE", isShuffle);
        editor.apply();
    }

    public static boolean isShuffle() {
        return preferences.getBoolean("IS_SHUFFLE", false);
    }

    /**
     * Defaults to index 0, so playNext, playPrev and onTracksChanged treat a fresh install as
     * being on the first track.
     */
    public static int getLastSongPos() {
        return preferences.getInt("LAST_SONG_POS", 0);
    }

    public static int getLastSongDuration() {
        return preferences.getInt("LAST_SONG_DURATION", 0);
    }

    public static void saveLastSongListType(String listType) {
        editor.putString("LAST_SONG_LIST_TYPE", listType);
        editor.apply();
    }

    public static String getLastSongListType() {
        // Null until MediaController.startPlayer has saved a type.
        return preferences.getString("LAST_SONG_LIST_TYPE", null);
    }

    public static int getAudioSessionId() {
        return preferences.getInt("SESSION_ID", 0);
    }

    public static void setAudioSessionID(int id) {
        editor.putInt("SESSION_ID", id);
        editor.apply();
    }

    public static int getAudioPreset() {
        // The key is spelled "EQ_PRESENT"; the setter below uses the same spelling, so both must
        // change together.
        return preferences.getInt("EQ_PRESENT", 0);
    }

    public static void setAudioPreset(int preset) {
        editor.putInt("EQ_PRESENT", preset);
        editor.apply();
    }

    public static void setEQ(boolean isEq) {
        editor.putBoolean("IS_EQ", isEq);
        editor.apply();
    }

    public static boolean isEQ() {
        return preferences.getBoolean("IS_EQ", false);
    }

    public static void setSeekBarProgress(short index, int progress) {
        // One key per band, e.g. index 3 is stored under "EQ_SEEK3".
        editor.putInt("EQ_SEEK" + index, progress);
        editor.apply();
    }

    public static int getSeekBarProgress(short index) {
        // The default is the band's current level from EQ's equalizer; Java evaluates that
        // argument even when a stored value exists, so the equalizer must already be set up.
        return preferences.getInt("EQ_SEEK" + index, EQ.getmEqualizer().getBandLevel(index));

    }

    public static void setBass(int progress) {
        editor.putInt("EQ_BASS", progress);
        editor.apply();
    }

    public static int getBass() {
        // Bass and surround both default to 1 when never set.
        return preferences.getInt("EQ_BASS", 1);
    }

    public static void setSurround(int progress) {
        editor.putInt("EQ_SURROUND", progress);
        editor.apply();
    }

    public static int getSurround() {
        return preferences.getInt("EQ_SURROUND", 1);
    }
}
