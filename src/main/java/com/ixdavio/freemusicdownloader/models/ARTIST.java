/*
 * Holds the id, name and image that Gson fills from an artist result; getters only, no setters.
 */
package com.ixdavio.freemusicdownloader.models;

/**
 * One Jamendo artist.
 */
public class ARTIST {
    private String id;
    private String name;
    private String image;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
