// Stand-in for Google Maps (not served here): the map records markers and camera and shows them
// as plain rows in its MapView: the camera line first, then one clickable row per marker; a tap
// on a row is a tap on that marker's info window.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    private static final int TEXT_COLOR = 0xFF212121;
    private static final int HIGHLIGHT_COLOR = 0xFFFFF59D;

    private final LinearLayout list;
    private final TextView camera;
    private OnInfoWindowClickListener infoWindowClickListener;
    private TextView highlighted;

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    GoogleMap(LinearLayout list) {
        this.list = list;
        camera = new TextView(list.getContext());
        camera.setTextColor(TEXT_COLOR);
        camera.setText("Camera: not set");
        pad(camera);
        list.addView(camera);
    }

    public Marker addMarker(MarkerOptions options) {
        final TextView row = new TextView(list.getContext());
        final Marker marker = new Marker(options) {
            @Override
            public void showInfoWindow() {
                highlight(row);
            }
        };
        String text = options.getTitle() == null ? "" : options.getTitle();
        if (options.getSnippet() != null && !options.getSnippet().isEmpty()) {
            text += "\n" + options.getSnippet();
        }
        row.setText(text);
        row.setTextColor(TEXT_COLOR);
        row.setClickable(true);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the row both selects the marker and reports an info-window click. In
                // Google Maps, the marker is tapped first and the listener fires only on a tap of
                // the open info window.
                highlight(row);
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        pad(row);
        list.addView(row);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        // Nothing moves; the top text line is only rewritten.
        camera.setText(update.describe());
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    private void highlight(TextView row) {
        if (highlighted != null) {
            highlighted.setBackgroundColor(Color.TRANSPARENT);
        }
        row.setBackgroundColor(HIGHLIGHT_COLOR);
        highlighted = row;
    }

    private static void pad(TextView view) {
        int padding = (int) (12 * view.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
    }
}
