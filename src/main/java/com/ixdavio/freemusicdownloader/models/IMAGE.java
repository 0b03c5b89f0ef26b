package com.ixdavio.freemusicdownloader.models;

/**
 * One entry of the discover image list: source is the tag whose tracks it opens.
 */
public class IMAGE {
    private String source;
    private String image;

    public String getSource() {
        return source;
    }

    public String getImage() {
        return image;
    }
}
