/*
 * Gson fills these classes by field name, so each field must match its JSON key; a products answer
 * becomes a ToursListResp whose data list holds one Datum per tour.
 */
package com.prilano.systems.model;

import java.util.List;

/**
 * Gson models of the tours API's product lists.
 */
public class ToursListResponse {

    /**
     * One tour. rating is boxed because the adapters call doubleValue() on it.
     */
    public static class Datum {
        private String code;
        private String title;
        private String shortTitle;
        private String price;
        private String currencyCode;
        /**
         * A rating missing from the JSON keeps this 0.0, since Gson runs the no-argument
         * constructor and so the initializer; an explicit null in the JSON still overwrites it.
         */
        private Double rating = 0.0;
        /**
         * A primitive, so a missing count reads as 0.
         */
        private int reviewCount;
        private String thumbnailHiResURL;
        private String webURL;
        private String url;
        /**
         * Named exactly as its JSON key; there is no SerializedName, so renaming the field stops
         * Gson from filling it.
         */
        private String ETIPS_TYPE;

        public String getCode() {
            return code;
        }

        public String getTitle() {
            return title;
        }

        public String getShortTitle() {
            return shortTitle;
        }

        public String getPrice() {
            return price;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }

        public Double getRating() {
            return rating;
        }

        public int getReviewCount() {
            return reviewCount;
        }

        public String getThumbnailHiResURL() {
            return thumbnailHiResURL;
        }

        public String getWebURL() {
            return webURL;
        }

        public String getUrl() {
            return url;
        }

        public String getETIPS_TYPE() {
            return ETIPS_TYPE;
        }
    }

    /**
     * A products answer; dateTime is added by the app when it caches the list.
     */
    public static class ToursListResp {
        private List<Datum> data;
        private int totalCount;
        private String dateTime;

        public List<Datum> getData() {
            return data;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public String getDateTime() {
            return dateTime;
        }

        /**
         * The only setter in these classes; every other field is set by Gson alone.
         */
        public void setDateTime(String dateTime) {
            this.dateTime = dateTime;
        }
    }
}
