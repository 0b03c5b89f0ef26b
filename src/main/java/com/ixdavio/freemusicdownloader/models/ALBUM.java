package com.ixdavio.freemusicdownloader.models;

/**
 * One Jamendo album; zip is the URL of the whole album's download.
 */
public class ALBUM {
    private String id;
    private String name;
    private String artist_name;
    private String image;
    private String zip;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getArtist_name() {
        return artist_name;
    }

    public String getImage() {
        return image;
    }

    public String getZip() {
        return zip;
    }
}
