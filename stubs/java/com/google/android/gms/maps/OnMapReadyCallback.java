// Stand-in for Google Maps (not served here): told when the map of a MapView can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
