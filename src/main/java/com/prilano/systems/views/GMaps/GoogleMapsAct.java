/*
 * onCreate inflates the layout, passes the saved state to the MapView and asks for the map; all
 * marker and camera work then runs in onMapReady. Markers from pois.json carry their path as the
 * marker tag, and onInfoWindowClick reads that tag back to open the page. MapsReader is the shared
 * source of the POIs, the bounds and the waiting marker.
 */
package com.prilano.systems.views.GMaps;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.prilano.systems.R;
import com.prilano.systems.controller.MapsReader;
import com.prilano.systems.views.BaseActivity;
import com.prilano.systems.views.ThirdAct.ContenidoAct;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The city map: a marker for every POI of MapsReader (each type of pois.json and the guide's
 * places with a location), the camera on the map bounds, and the marker MapsReader holds when
 * started with markerToShow. A tap on the info window of a guide place opens its page.
 */
public class GoogleMapsAct extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener {
    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_maps);
        findViewById(R.id.backlayout).setOnClickListener(v -> finish());
        mapView = findViewById(R.id.mapView);
        // The MapView must receive the activity's onCreate, with its saved state, before the map
        // is requested.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        MapsReader mapsReader = MapsReader.getInstance();
        if (mapsReader.hasMaps() && mapsReader.getAllPois() != null) {
            JSONObject types = mapsReader.getAllPois();
            for (Iterator<String> keys = types.keys(); keys.hasNext(); ) {
                JSONArray pois = types.optJSONArray(keys.next());
                // The pois != null test in the loop condition skips a type whose value is not an
                // array instead of failing on it.
                for (int i = 0; pois != null && i < pois.length(); i++) {
                    JSONObject poi = pois.optJSONObject(i);
                    JSONArray point = poi.optJSONArray("point");
                    Marker marker = map.addMarker(new MarkerOptions()
                            .title(poi.optString("name"))
                            .snippet("")
                            .position(new LatLng(point.optDouble(0), point.optDouble(1))));
                    // With no path key the tag is null, so tapping that marker's info window does
                    // nothing.
                    marker.setTag(poi.optString("path", null));
                }
            }
        }
        // Frames the whole bounds first; the waiting marker below, when shown, replaces this with
        // a close zoom.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(mapsReader.getMapBounds(), 0));
        MarkerOptions waiting = mapsReader.getMarkerToShowOnMap();
        // The extra defaults to false, so a plain start ignores any marker MapsReader is still
        // holding.
        if (getIntent().getBooleanExtra("markerToShow", false) && waiting != null) {
            map.addMarker(waiting).showInfoWindow();
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(waiting.getPosition(), 16));
        }
        map.setOnInfoWindowClickListener(this);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        if (marker.getTag() != null) {
            Intent intent = new Intent(this, ContenidoAct.class);
            // Tags are only set from optString above, so the cast to String holds.
            intent.putExtra("rutaNodoAMostrar", (String) marker.getTag());
            intent.putExtra("comingFromMapActivity", true);
            startActivity(intent);
        }
    }
}
