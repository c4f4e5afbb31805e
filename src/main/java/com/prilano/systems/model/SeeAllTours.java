/*
 * Holds the Gson classes for both answer shapes; GlobalSearchActivity parses with
 * SearchToursListResp first and falls back to SearchToursListDataResp, so either shape ends as a
 * list of ToursListResponse.Datum.
 */
package com.prilano.systems.model;

import com.prilano.systems.model.ToursListResponse.Datum;

import java.util.List;

/**
 * Gson models of the free-text tour search, which answers either {"data":[{"data":tour}]} or
 * {"data":[tour]}.
 */
public class SeeAllTours {

    public static class SearchToursListResp {
        private List<SearchToursDatum> data;

        public List<SearchToursDatum> getData() {
            return data;
        }
    }

    public static class SearchToursDatum {
        /**
         * Stays null when the answer has the bare shape, which is how the first item tells the two
         * shapes apart.
         */
        private Datum data;

        public Datum getData() {
            return data;
        }
    }

    public static class SearchToursListDataResp {
        private List<Datum> data;

        public List<Datum> getData() {
            return data;
        }
    }
}
