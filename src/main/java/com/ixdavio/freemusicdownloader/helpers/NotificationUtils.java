/*
 * Builds and updates one media-player notification, id 1, from the last song stored in MusicPref.
 * show posts it at once with the launcher icon as art, then an AsyncTask fetches the real cover (a
 * local file for downloaded lists, HTTP otherwise) and rebuilds it on success. The two RemoteViews
 * are shared static state: setNotification fills them, and playPause later edits and reposts them,
 * so playPause has effect only after show has run once. cancelNotification removes the same id.
 */
package com.ixdavio.freemusicdownloader.helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.ixdavio.freemusicdownloader.R;
import com.ixdavio.freemusicdownloader.activities.MainActivity;
import com.ixdavio.freemusicdownloader.appcontroller.AppController;
import com.ixdavio.freemusicdownloader.player.ListType;
import com.ixdavio.freemusicdownloader.player.MusicPref;
import com.ixdavio.freemusicdownloader.utils.PathUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

public class NotificationUtils {
    /**
     * Set by setNotification and used by setNotify, so setNotify must not run before
     * setNotification.
     */
    static NotificationManager mNotificationManager;
    private static RemoteViews contentViewBig, contentViewSmall;
    /**
     * Actions for the three notification buttons; they share request code 0 but differ by action,
     * so each yields a distinct PendingIntent.
     */
    static Intent playPauseIntent = new Intent("com.ixdavio.freemusicdownloader.play_pause");
    static Intent previousIntent = new Intent("com.ixdavio.freemusicdownloader.previous_intent");
    static Intent nextIntent = new Intent("com.ixdavio.freemusicdownloader.next_intent");
    /**
     * The builder and the channel created on API 26 and up both use this id.
     */
    static String CHANNEL_ID = "1002";

    public static void show() {
        // Posts right away with the launcher icon, so nothing waits on the image load; the task
        // then replaces it.
        setNotification(BitmapFactory.decodeResource(AppController.getInstance().getResources(), R.mipmap.ic_launcher));
        new getImage().execute();
    }

    /**
     * Rebuilds both layouts from scratch with the given art, song name and artist name, wires the
     * same four click targets into each, then posts through setNotify(true), so every call leaves
     * the notification ongoing.
     */
    private static void setNotification(Bitmap bitmap) {
        Intent notificationIntent = new Intent(AppController.getInstance(), MainActivity.class);
        // NEW_TASK is required to start an activity from a non-activity context; combined with
        // CLEAR_TASK it clears any existing task before MainActivity opens.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pauseIntent = PendingIntent.getBroadcast(AppController.getInstance(), 0, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent previousPendingIntent = PendingIntent.getBroadcast(AppController.getInstance(), 0, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(AppController.getInstance(), 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntent = PendingIntent.getActivity(AppController.getInstance(), 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mNotificationManager = (NotificationManager) AppController.getInstance().
                getSystemService(Context.NOTIFICATION_SERVICE);
        contentViewBig = new RemoteViews(AppController.getInstance().getPackageName(), R.layout.big_notification);
        contentViewSmall = new RemoteViews(AppController.getInstance().getPackageName(), R.layout.custom_notification);
        contentViewBig.setImageViewBitmap(R.id.imageViewAlbumArt, bitmap);
        contentViewSmall.setImageViewBitmap(R.id.imageViewAlbumArt, bitmap);
        contentViewBig.setTextViewText(R.id.textSongName, MusicPref.getLastSong().getName());
        contentViewSmall.setTextViewText(R.id.textSongName, MusicPref.getLastSong().getName());
        contentViewBig.setTextViewText(R.id.textAlbumName, MusicPref.getLastSong().getArtist_name());
        contentViewSmall.setTextViewText(R.id.textAlbumName, MusicPref.getLastSong().getArtist_name());
        contentViewSmall.setOnClickPendingIntent(R.id.btnPause, pauseIntent);
        contentViewSmall.setOnClickPendingIntent(R.id.btnNext, nextPendingIntent);
        contentViewSmall.setOnClickPendingIntent(R.id.btnPrevious, previousPendingIntent);
        contentViewSmall.setOnClickPendingIntent(R.id.ln_notification, pendingIntent);
        contentViewBig.setOnClickPendingIntent(R.id.btnPause, pauseIntent);
        contentViewBig.setOnClickPendingIntent(R.id.btnNext, nextPendingIntent);
        contentViewBig.setOnClickPendingIntent(R.id.btnPrevious, previousPendingIntent);
        contentViewBig.setOnClickPendingIntent(R.id.ln_notification, pendingIntent);
        setNotify(true);
    }

    /**
     * Posts the current shared RemoteViews under id 1; showPlaying sets whether the notification
     * is ongoing, so false (paused) lets the user swipe it away.
     */
    private static void setNotify(boolean showPlaying) {

        Intent notificationIntent = new Intent(AppController.getInstance(), MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(AppController.getInstance(), 0,
                notificationIntent, 0);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(AppController.getInstance())
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setCustomContentView(contentViewSmall)
                .setContentTitle("Free Music - Play & Download")
                .setAutoCancel(false)
                .setOngoing(showPlaying)
                .setChannelId(CHANNEL_ID);
        if (currentVersionSupportBigNotification()) {
            mBuilder.setCustomBigContentView(contentViewBig);
        }
        // Channels exist only from API 26; the channel is registered again on every post, and
        // registering an existing id again does not change its importance.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "NAME", NotificationManager.IMPORTANCE_LOW);
            channel.enableVibration(false);
            channel.enableLights(true);
            mNotificationManager.createNotificationChannel(channel);
        }
        // The fixed id 1 makes each post replace the previous notification instead of adding
        // another; cancelNotification relies on the same id.
        mNotificationManager.notify(1, mBuilder.build());
    }

    /**
     * Swaps the pause button icon in both layouts (pause while playing, play arrow otherwise) and
     * reposts; if show has never run, the views are null and it only logs.
     */
    public static void playPause(boolean isPlaying) {
        if (contentViewBig != null && contentViewSmall != null) {
            if (isPlaying) {
                contentViewBig.setImageViewResource(R.id.btnPause, R.drawable.ic_pause);
                contentViewSmall.setImageViewResource(R.id.btnPause, R.drawable.ic_pause);
            } else {
                contentViewBig.setImageViewResource(R.id.btnPause, R.drawable.ic_play_arrow);
                contentViewSmall.setImageViewResource(R.id.btnPause, R.drawable.ic_play_arrow);

            }
            setNotify(isPlaying);
        } else {
            Log.e("NOTIFICATION::", "NULLL");
        }
    }

    /**
     * JELLY_BEAN is API 16; the big content view is attached only from there up.
     */
    public static boolean currentVersionSupportBigNotification() {
        int sdkVersion = Build.VERSION.SDK_INT;
        return sdkVersion >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) AppController.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
    }

    /**
     * Loads the cover art off the main thread; a null result, from a decode failure or a caught
     * exception, leaves the launcher-icon notification as it was posted.
     */
    private static class getImage extends AsyncTask<Void, Void, Bitmap> {


        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            System.out.println("BITMAP:::" + bitmap);
            // Only a decoded bitmap triggers a rebuild; onPostExecute runs on the main thread.
            if (bitmap != null)
                setNotification(bitmap);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                // For downloaded lists the image field is parsed as a Uri and resolved to a file
                // path by PathUtil; every other list type treats it as a web URL.
                if (MusicPref.getLastSongListType().equals(ListType.TYPE_LIST_DOWNLOADED.name())) {
                    return BitmapFactory.decodeFile(PathUtil.getPath(AppController.getInstance(),
                            Uri.parse(MusicPref.getLastSong().getImage())));
                } else {
                    URL imgUrl = new URL(MusicPref.getLastSong().getImage());
                    HttpURLConnection connection = (HttpURLConnection) imgUrl.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    // try-with-resources closes the stream before the finally block disconnects
                    // the connection.
                    try (InputStream in = connection.getInputStream()) {
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        connection.disconnect();
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return null;
        }


    }
}
