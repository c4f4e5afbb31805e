/*
 * Gson maps the profile JSON onto these fields: snake_case keys go through SerializedName, the
 * rest match by field name, and the picture nests as picture.data.url through Picture and Data.
 */
package com.prilano.systems.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the Facebook profile the login screen asks for.
 */
public class UserFacebookResponse {
    private String id;
    private String email;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    private String gender;
    private String link;
    /**
     * Boxed, like timezone, so a value the profile leaves out stays null instead of reading as
     * false.
     */
    private Boolean verified;
    private String locale;
    @SerializedName("updated_time")
    private String updatedTime;
    private Double timezone;
    private Picture picture;

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getGender() {
        return gender;
    }

    public String getLink() {
        return link;
    }

    public Boolean getVerified() {
        return verified;
    }

    public String getLocale() {
        return locale;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public Double getTimezone() {
        return timezone;
    }

    public Picture getPicture() {
        return picture;
    }

    /**
     * Mirrors the nesting of the picture key; getPicture().getData().getUrl() reaches the image
     * URL, and each step is null when its key is absent.
     */
    public static class Picture {
        private Data data;

        public Data getData() {
            return data;
        }
    }

    public static class Data {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
