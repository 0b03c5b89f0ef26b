/*
 * Holds one track result as Gson fills it, each field under its JSON key except shareUrl and
 * licence, which SerializedName maps from shareurl and license_ccurl. The album and artist fields
 * and image may be overwritten after parsing by ATRACK.getList, and url is set by GetTracks. Every
 * value, duration included, stays a string, with no checking or conversion.
 */
package com.ixdavio.freemusicdownloader.models;

import com.google.gson.annotations.SerializedName;

/**
 * One Jamendo track. duration is in whole seconds; url is not Jamendo's but the next-page URL of
 * the answer the track came in.
 */
public class TRACK {
    private String id;
    private String name;
    private String duration;
    private String artist_id;
    private String artist_name;
    private String album_id;
    private String album_name;
    private String album_image;
    /**
     * For album tracks ATRACK.getList sets this to the album's image, the same value as
     * album_image.
     */
    private String image;
    private String audio;
    /**
     * shareUrl and licence have no setters, so they come only from parsing.
     */
    @SerializedName("shareurl")
    private String shareUrl;
    @SerializedName("license_ccurl")
    private String licence;
    /**
     * Left null by parsing unless the JSON has a url key; tracks from GetArtistSongs are not given
     * one.
     */
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getArtist_id() {
        return artist_id;
    }

    public void setArtist_id(String artist_id) {
        this.artist_id = artist_id;
    }

    public String getArtist_name() {
        return artist_name;
    }

    public void setArtist_name(String artist_name) {
        this.artist_name = artist_name;
    }

    public String getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(String album_id) {
        this.album_id = album_id;
    }

    public String getAlbum_name() {
        return album_name;
    }

    public void setAlbum_name(String album_name) {
        this.album_name = album_name;
    }

    public String getAlbum_image() {
        return album_image;
    }

    public void setAlbum_image(String album_image) {
        this.album_image = album_image;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getLicence() {
        return licence;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
