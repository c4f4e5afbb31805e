package com.prilano.systems.views.Tours;

import java.util.ArrayList;

/**
 * Gson model of a categories answer; dateTime is added by the app when it caches it.
 */
public class Categories {
    private ArrayList<Data> data;
    private String dateTime;

    public ArrayList<Data> getData() {
        return data;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * categoryId is left untyped: Gson reads a JSON number into it as a Double, which the callers
     * cast.
     */
    public static class Data {
        private int id;
        private String groupName;
        private Object categoryId;
        private String ETIPS_TYPE;

        public int getId() {
            return id;
        }

        public String getGroupName() {
            return groupName;
        }

        public Object getCategoryId() {
            return categoryId;
        }

        public String getETIPS_TYPE() {
            return ETIPS_TYPE;
        }
    }
}
