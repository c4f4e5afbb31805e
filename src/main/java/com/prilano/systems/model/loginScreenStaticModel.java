/*
 * An immutable slide holding a title, the description text des and an int image, all fixed by the
 * constructor since the class has no setters.
 */
package com.prilano.systems.model;

/**
 * One onboarding slide of the login screen.
 */
public class loginScreenStaticModel {
    private String title;
    private String des;
    private int image;

    public loginScreenStaticModel(String title, String des, int image) {
        this.title = title;
        this.des = des;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getDes() {
        return des;
    }

    public int getImage() {
        return image;
    }
}
