/*
 * Static front end that UI code calls to drive one PlayerService. initialize must run first with
 * the service instance; until then startPlayer only logs an error, and the other methods need the
 * field set. Most user actions also ask AdHelper to show an audio-click ad at a fixed ratio.
 * startPlayer also records the start index and list type in MusicPref and writes the whole list as
 * JSON to the database on a background task, which is where PlayerService.startLast later reads it
 * back from.
 */
package com.ixdavio.freemusicdownloader.player;

import android.util.Log;

import com.google.gson.Gson;
import com.ixdavio.freemusicdownloader.adhelper.AdHelper;
import com.ixdavio.freemusicdownloader.adhelper.AdKey;
import com.ixdavio.freemusicdownloader.appcontroller.AppController;
import com.ixdavio.freemusicdownloader.database.DatabaseHelper;
import com.ixdavio.freemusicdownloader.helpers.AsyncTask;
import com.ixdavio.freemusicdownloader.helpers.Constant;
import com.ixdavio.freemusicdownloader.models.TRACK;

import java.util.ArrayList;

public class MediaController {

    /**
     * Set only by initialize; every later call goes to this one service.
     */
    private static PlayerService playerService;

    public static void initialize(PlayerService service) {
        playerService = service;
        playerService.initPlayer();
    }

    public static void setOnPlayerListener(OnPlayerListener listener) {
        if (playerService != null) playerService.setOnPlayerListener(listener);
    }

    public static void startPlayer(final int position, final ArrayList<TRACK> list, final ListType type) {

        AdHelper.show(AdKey.AUDIO_CLICK, Constant.AUDIO_CLICK_RATIO);

        // Index and type are saved before the service call because PlayerService.setPosition reads
        // the saved list type to choose between a downloaded file and the track URL.
        MusicPref.saveLastPos(position);
        MusicPref.saveLastSongListType(type.name());
        if (playerService == null) {
            Log.e("SERVICE:::", "NOT WORKING");
            return;
        }
        playerService.startPlayer(position, type, list);

        AsyncTask.getAsyncTask(new AsyncTask.OnAsyncTaskListener() {
            String str;
            @Override
            public void onPreTask() {

            }

            @Override
            public Object onBackground() {
                // The list is serialized off the main thread; the same JSON string is passed to
                // every insert attempt below.
                str = new Gson().toJson(list);
                DatabaseHelper db = new DatabaseHelper(AppController.getInstance());
                // Replaces the stored last list: with a previous list present it is deleted first,
                // and a failed delete or a failed first insert gets one more insert. With no
                // previous list it is a single insert.
                if (db.getLastSongs() != null) {
                    if (db.deleteLastSongs()) {
                        if (db.insertList(type, str)) {
                            System.out.println("TRUE INSERT");
                        } else {
                            db.insertList(type, str);
                        }
                    } else {
                        db.insertList(type, str);
                    }
                } else {
                    db.insertList(type, str);
                }
                return str;
            }

            @Override
            public void onPostTask(Object result) {
                DatabaseHelper db = new DatabaseHelper(AppController.getInstance());
                // Reads the stored list back and only prints it with the type name.
                System.out.println(type.name() + ":::" + db.getLastSongs());
            }
        });

    }

    public static void playNext(){
        playerService.playNext();
        AdHelper.show(AdKey.AUDIO_CLICK, Constant.AUDIO_CLICK_RATIO);
    }

    public static void playPrev(){
        playerService.playPrev();
        AdHelper.show(AdKey.AUDIO_CLICK, Constant.AUDIO_CLICK_RATIO);
    }

    public static void stop(){
        playerService.stopPlayer();
    }

    public static void pause(){
        playerService.pause();
    }

    public static void resume(){
        playerService.resume();
    }

    public static void playPause(){
        playerService.playPause();
        AdHelper.show(AdKey.AUDIO_CLICK, Constant.AUDIO_CLICK_RATIO);
    }

    public static void addList(ArrayList<TRACK> t){
        playerService.addList(t);
    }

    public static void startLast(){
        playerService.startLast();
    }

    public static void seekTo(int seekTo){
        // seekTo is a percentage and the saved track duration is a string of seconds. Example: 50
        // on a track with duration "200" gives 200000 ms, then 50 * 200000 / 100 = 100000 ms.
        int duration = Integer.parseInt(MusicPref.getLastSong().getDuration()) * 1000;
        playerService.seekTo(seekTo * duration / 100);
    }

    public static void startAtPos(int pos){
        AdHelper.show(AdKey.AUDIO_CLICK, Constant.AUDIO_CLICK_RATIO);
        // The service's setPosition saves the index and last song itself, so no MusicPref call is
        // needed here.
        playerService.setPosition(pos);
    }
}
