package com.ixdavio.freemusicdownloader.models;

import java.util.ArrayList;

/**
 * One Jamendo album with its tracks, as albums/tracks answers it.
 */
public class ATRACK {
    private String id;
    private String name;
    private String artist_id;
    private String artist_name;
    private String image;
    private ArrayList<TRACK> tracks = new ArrayList<>();

    /**
     * Jamendo lists an album's tracks without their album and artist, so the album's are given to
     * each track.
     */
    public ArrayList<TRACK> getList() {
        for (TRACK track : tracks) {
            track.setAlbum_id(id);
            track.setAlbum_name(name);
            track.setAlbum_image(image);
            track.setArtist_id(artist_id);
            track.setArtist_name(artist_name);
            track.setImage(image);
        }
        return tracks;
    }
}
