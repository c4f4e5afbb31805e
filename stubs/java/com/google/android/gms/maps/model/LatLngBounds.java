// Stand-in for Google Maps (not served here): a rectangle given by its south-west and north-east corners.
package com.google.android.gms.maps.model;

public class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /** The middle point; a box crossing the 180th meridian (west > east) is centred across it. */
    public LatLng getCenter() {
        double latitude = (southwest.latitude + northeast.latitude) / 2;
        double west = southwest.longitude;
        double east = northeast.longitude;
        if (west > east) {
            east += 360;
        }
        double longitude = (west + east) / 2;
        if (longitude >= 180) {
            longitude -= 360;
        }
        return new LatLng(latitude, longitude);
    }
}
