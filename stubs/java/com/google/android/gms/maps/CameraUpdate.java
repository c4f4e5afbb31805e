// Stand-in for Google Maps (not served here): a camera move, either onto bounds or onto a point
// at a zoom level; it describes itself for the stand-in map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CameraUpdate {
    private final String description;

    private CameraUpdate(String description) {
        this.description = description;
    }

    static CameraUpdate onBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate("Camera: " + format(bounds.southwest) + " .. " + format(bounds.northeast));
    }

    static CameraUpdate onPoint(LatLng point, float zoom) {
        return new CameraUpdate("Camera: " + format(point) + " zoom " + number(zoom));
    }

    /** E.g. "Camera: 38.69,-9.23 .. 38.8,-9.09" or "Camera: 38.7,-9.1 zoom 15". */
    String describe() {
        return description;
    }

    private static String format(LatLng point) {
        return number(point.latitude) + "," + number(point.longitude);
    }

    private static String number(double value) {
        return new DecimalFormat("0.#####", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }
}
