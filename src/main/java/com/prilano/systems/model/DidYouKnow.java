package com.prilano.systems.model;

/**
 * One "did you know" card, read with Gson from the remote setting; image is a URL.
 */
public class DidYouKnow {
    private String title;
    private String desc;
    private String image;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImage() {
        return image;
    }
}
