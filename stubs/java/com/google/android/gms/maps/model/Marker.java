// Stand-in for Google Maps (not served here): a marker added to the map, with a tag for the caller.
package com.google.android.gms.maps.model;

public class Marker {
    private final String title;
    private final String snippet;
    private final LatLng position;
    private Object tag;

    /** Made by the stand-in GoogleMap.addMarker, which also overrides showInfoWindow. */
    public Marker(MarkerOptions options) {
        title = options.getTitle();
        snippet = options.getSnippet();
        position = options.getPosition();
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** The map highlights the marker's row. */
    public void showInfoWindow() {
    }
}
