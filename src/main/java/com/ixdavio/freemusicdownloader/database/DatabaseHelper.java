/*
 * SQLite storage for two things: the last played track list, kept as one JSON array per row with a
 * list-type label, and favourite tracks, kept as one JSON object per row under the track id. Gson
 * turns TRACK objects into JSON and back. Most readers open the database, run one query, close the
 * cursor and the database, and return the decoded result.
 */
package com.ixdavio.freemusicdownloader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavio.freemusicdownloader.models.TRACK;
import com.ixdavio.freemusicdownloader.player.ListType;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "player.db";
    /**
     * Raising this value runs onUpgrade, which drops both tables and all their saved data.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String KEY_ID = "ID";
    private static final String KEY_TRACK = "track";

    private static final String KEY_TRACK_ID = "track_id";
    private static final String TABLE = "lastSongs";
    private static final String KEY_SONG_LIST = "SONG_LIST";
    private static final String KEY_LAST_SONG_LIST_TYPE = "LAST_SONG_LIST_TYPE";

    private static final String TABLE_FAV = "MyFavTrack";

    /**
     * lastSongs has no primary key. Every insertList call adds a row with ID 1.
     */
    private static final String CREATE_TABLE = "CREATE TABLE " + TABLE + "("
            + KEY_ID + " TEXT,"
            + KEY_SONG_LIST + " TEXT,"
            + KEY_LAST_SONG_LIST_TYPE + " TEXT)";

    /**
     * track_id is the lookup key for checkExist and deleteTrack, and track holds the whole TRACK
     * as JSON; nothing in the schema stops one track id from appearing twice.
     */
    private static final String CREATE_TABLE_FAV = "CREATE TABLE " + TABLE_FAV + "("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_TRACK_ID + " TEXT,"
            + KEY_TRACK + " TEXT" + ")";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_TABLE);

        sqLiteDatabase.execSQL(CREATE_TABLE_FAV);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No data migration: both tables are dropped and then recreated empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAV);
        // Create tables again
        onCreate(db);
    }

    /**
     * songList must already be a JSON array of TRACK so that the readers can decode it. Returns
     * true when insert gives back a row id and false when it gives back -1.
     */
    public boolean insertList(ListType listType, String songList) {

        SQLiteDatabase db = this.getWritableDatabase();

        //Set Data
        ContentValues values = new ContentValues();
        // The fixed ID 1 is what deleteLastSongs matches on.
        values.put(KEY_ID, 1);
        values.put(KEY_SONG_LIST, songList);
        values.put(KEY_LAST_SONG_LIST_TYPE, listType.name());

        // Insert Row
        long result = db.insert(TABLE, null, values);
        db.close();
        return result != -1; // return true/false if result!= -1 true else false
    }

    /**
     * Does not check for duplicates; a caller wanting one row per track should call checkExist
     * first.
     */
    public boolean insert(TRACK track) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        Gson gson = new Gson();
        String json = gson.toJson(track);
        values.put(KEY_TRACK_ID, track.getId());
        values.put(KEY_TRACK, json);
        // Insert Row
        db.insert(TABLE_FAV, null, values);
        return true;
    }

    /**
     * Each row overwrites last_song, so the result is the list from the last row the cursor
     * yields, or null when the table is empty. Gson builds an ArrayList for a List type, which
     * makes the assignment work.
     */
    public ArrayList<TRACK> getLastSongs() {
        ArrayList<TRACK> last_song = null;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE, null);
        if (cursor.moveToFirst()) {
            do {
                String songList = cursor.getString(cursor.getColumnIndex(KEY_SONG_LIST));
                Gson gson = new Gson();
                last_song = gson.fromJson(songList, new TypeToken<List<TRACK>>() {
                }.getType());
            } while (cursor.moveToNext());
        }

        cursor.close();// Don't forget close the cursor!
        db.close();// Don't forget close the database!
        return last_song;
    }

    /**
     * Same decoding as getLastSongs, but only over rows whose type column equals the given text;
     * returns null when no row matches.
     */
    public ArrayList<TRACK> getListTypeLastSongs(ListType listType) {
        ArrayList<TRACK> last_song = null;
        SQLiteDatabase db = this.getWritableDatabase();
        // listType is concatenated into the SQL as its toString() value, while insertList stores
        // name().
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE + " Where LAST_SONG_LIST_TYPE='" + listType + "'", null);
        if (cursor.moveToFirst()) {
            do {
                String songList = cursor.getString(cursor.getColumnIndex(KEY_SONG_LIST));
                Gson gson = new Gson();
                last_song = gson.fromJson(songList, new TypeToken<List<TRACK>>() {
                }.getType());
            } while (cursor.moveToNext());
        }

        cursor.close();// Don't forget close the cursor!
        db.close();// Don't forget close the database!
        return last_song;
    }

    /**
     * Removes every row written by insertList, since all of them carry ID 1.
     */
    public boolean deleteLastSongs() {
        SQLiteDatabase db = this.getWritableDatabase();
        int result = db.delete(TABLE, KEY_ID + "=1", null);
        return result > 0;
    }

    /**
     * Unlike the last-songs readers, returns an empty list rather than null when there are no
     * favourites.
     */
    public ArrayList<TRACK> getFavourites() {
        ArrayList<TRACK> items = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_FAV, null);
        if (cursor.moveToFirst()) {
            do {
                String songList = cursor.getString(cursor.getColumnIndex(KEY_TRACK));
                TRACK track = new Gson().fromJson(songList, TRACK.class);
                items.add(track);
            } while (cursor.moveToNext());
        }

        cursor.close();// Don't forget close the cursor!
        db.close();// Don't forget close the database!
        return items;
    }

    /**
     * Uses a bound parameter and returns true when at least one favourite row has this id; a null
     * id is sent as the text "null".
     */
    public boolean checkExist(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        boolean exists = false;
        String searchQuery = "SELECT * FROM " + TABLE_FAV + " where " + KEY_TRACK_ID + "=?";
        Cursor cursor = db.rawQuery(searchQuery, new String[]{String.valueOf(id)});
        if (cursor.getCount() != 0) {
            exists = true;
        }
        cursor.close();
        db.close();
        return exists;
    }

    public boolean deleteTrack(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every favourite row with this id, duplicates included, and returns true if at
        // least one was removed.
        int result = db.delete(TABLE_FAV, KEY_TRACK_ID + "=?", new String[]{String.valueOf(id)});
        return result > 0;
    }
}
