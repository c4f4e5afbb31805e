/*
 * Shows the HTML content of one node in a WebView. It also offers tour and stay buttons that open
 * outside links, and a map button when the node has a location. If a folder path other than the
 * bundled asset path arrives in the intent, onCreate first reloads the NodeReader singleton from
 * the downloaded contents.json, so the node's HTML is then read from that data. onCreate resolves
 * tourLink and stayLink from Constants data. onClick later reads them and hands a browser intent
 * to checkConnection, which asks before opening when the device is offline.
 */
package com.prilano.systems.views.ThirdAct;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.prilano.systems.R;
import com.prilano.systems.controller.ControllerApp;
import com.prilano.systems.controller.MapsReader;
import com.prilano.systems.controller.NodeReader;
import com.prilano.systems.model.Nodo;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.views.BaseActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ContenidoAct extends BaseActivity implements View.OnClickListener{

    /**
     * Default base for bundled content; any other value passed as "folder_path" switches the node
     * source to the downloaded JSON.
     */
    private String folderPath = "file:///android_asset/world/";
    private MarkerOptions thisItemOnMap;
    private FloatingActionButton fabShowOnMap;
    private String tourLink,stayLink;
    private Nodo nodoEstoyMostando;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_view);
        if (getIntent().getStringExtra("folder_path") != null)
        {
            folderPath = getIntent().getStringExtra("folder_path");
        }
        // The JSON is always read from the fixed downloaded-world folder under internal files, not
        // from folderPath itself; folderPath only decides whether this reload happens and later
        // serves as the WebView base URL.
        if (!folderPath.equalsIgnoreCase("file:///android_asset/world/"))
        {
            NodeReader nodeReaderObject = NodeReader.getInstance();
            File jsonFile = new File(getFilesDir().getAbsolutePath() + "/" + Constants.worldDownloadFolderName + "/" + "contents.json");
            try (InputStream inputStream = new FileInputStream(jsonFile)) { //find the json file in internal memory
                // The buffer is sized from available() and filled in one read; the whole text is
                // parsed as one JSON object and handed to the shared NodeReader.
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                nodeReaderObject.readJson(new JSONObject(new String(buffer)));
            } catch (FileNotFoundException e) {
                Log.e("errror ", e + " input stream");
                e.printStackTrace();
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }

        }

        View rootView = findViewById(android.R.id.content);
        WebView thisWebView = findViewById(R.id.webView);
        thisWebView.setBackgroundColor(ContextCompat.getColor(this, R.color.lightGray));
        // Software rendering is used for this WebView; together with the cache mode below, cached
        // pages load before the network is tried.
        thisWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        thisWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        thisWebView.getSettings().setAppCacheEnabled(true);

        ImageView ivTour = (ImageView) findViewById(R.id.activity_content_view_tour_image);
        ivTour.setOnClickListener(this);
        ImageView ivStay = (ImageView) findViewById(R.id.activity_content_view_stay_image);
        ivStay.setOnClickListener(this);

        // The node to show is rebuilt from the intent extras and drives the link lookup, the map
        // marker and the HTML that is loaded.
        nodoEstoyMostando = ControllerApp.recibirNodoParaPopularVista(getIntent());
        String preferredLanguage = getSharedPreferences(getApplicationContext().getString(R.string.config_repository_name),
                Context.MODE_PRIVATE).getString("config_preferred_language", "");
        if(preferredLanguage.equals("")) {
            // Asigno por defecto el inglés si es que no está seteado
            preferredLanguage = "en";
        }

        Log.e("pathh = ", nodoEstoyMostando.getPath() + " -- ");


        JSONObject travelLinkData = null;

        tourLink = null;
        stayLink = null;


        // Without city data both link buttons are hidden and tourLink and stayLink stay null.
        if (Constants.cityData != null){
            // Both links start from the English default entry; the steps below only replace them
            // with non-empty values.
            JSONObject defaultTravelLink = Constants.defaultLink.optJSONObject("en");
            tourLink = defaultTravelLink.optString("viator");
            stayLink = defaultTravelLink.optString("tripping");

            // A per-node entry keyed by the node path wins, in the preferred language if present,
            // otherwise its "en" block; with no per-node entry, the default block for the
            // preferred language is used.
            if (Constants.data.optJSONObject(nodoEstoyMostando.getPath()) != null){
                travelLinkData = Constants.data.optJSONObject(nodoEstoyMostando.getPath());

                if (travelLinkData.optJSONObject(preferredLanguage) != null){   // Check if support preferred language
                    travelLinkData = travelLinkData.optJSONObject(preferredLanguage);
                }else {
                    travelLinkData = travelLinkData.optJSONObject("en");
                }

            }else{
                travelLinkData = Constants.defaultLink.optJSONObject(preferredLanguage);
            }


            if (travelLinkData != null) {
                // For each link an empty value falls back to the node's "en" block, and after that
                // to the default set above. Example: language "es" with an empty "viator" under
                // "es" but a filled one under the node's "en" gives tourLink from "en".
                if (!travelLinkData.optString("viator").equals("")) {
                    tourLink = travelLinkData.optString("viator");
                } else {
                    // Because travelLinkData is replaced here, the stay lookup below then reads
                    // from this "en" block rather than the preferred-language one.
                    travelLinkData = Constants.data.optJSONObject(nodoEstoyMostando.getPath());
                    // An empty JSONObject stands in when the node or its "en" block is absent, so
                    // optString returns "" and the default link is kept.
                    travelLinkData = travelLinkData != null && travelLinkData.optJSONObject("en") != null ? travelLinkData.optJSONObject("en") : new JSONObject();
                    if (!travelLinkData.optString("viator").equals("")) {
                        tourLink = travelLinkData.optString("viator");
                    }
                }
                if (!travelLinkData.optString("tripping").equals("")) {
                    stayLink = travelLinkData.optString("tripping");
                } else {
                    travelLinkData = Constants.data.optJSONObject(nodoEstoyMostando.getPath());
                    travelLinkData = travelLinkData != null && travelLinkData.optJSONObject("en") != null ? travelLinkData.optJSONObject("en") : new JSONObject();
                    if (!travelLinkData.optString("tripping").equals("")) {
                        stayLink = travelLinkData.optString("tripping");
                    }
                }
            }
        }else{
            ivTour.setVisibility(View.GONE);
            ivStay.setVisibility(View.GONE);
        }


        // Tomo la instancia del node reader, y con él puedo obtener el nodo con un id determinado.
        NodeReader nodeReader = NodeReader.getInstance();
        JSONObject currentNode = nodeReader.getNodeForPath(nodoEstoyMostando.getPath());

        // Evaluar si el nodo tiene ubicación para habilitar el ícono del botón del mapa
        if (nodoEstoyMostando.hasLocation()) {
            fabShowOnMap = findViewById(R.id.fabShowOnMap);
            try {
                // Index 0 of the location list is used as latitude and index 1 as longitude; any
                // exception while building the marker or wiring the button hides the button.
                thisItemOnMap = new MarkerOptions()
                        .title(nodoEstoyMostando.getNameFixedAndLanguage())
                        .snippet("")
                        .position(new LatLng(nodoEstoyMostando.getLocation().get(0),nodoEstoyMostando.getLocation().get(1)));
                fabShowOnMap.show();
                fabShowOnMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the screen was opened from the map, finishing returns to that map
                        // instead of stacking a new one.
                        if (getIntent().getBooleanExtra("comingFromMapActivity",false)) {
                            finish();
                        }
                        else {
                            MapsReader.getInstance().showOnMapIfAvailable(ContenidoAct.this, thisItemOnMap);
                        }
                    }
                });
            } catch (Exception e) {
                fabShowOnMap.hide();
            }
        }

        Log.e("folderPath ==  ", folderPath + " "+" --- " + nodoEstoyMostando.getPath());
        try {
            // The base URL is folderPath plus the node path, so relative resources in the node's
            // HTML resolve inside that node's folder.
            thisWebView.loadDataWithBaseURL(folderPath + nodoEstoyMostando.getPath(), nodeReader.getNodeHTML(currentNode), "text/html", "UTF-8", null);
            // A snackbar tells the user when the node lacks the preferred language and the HTML
            // came from a fallback.
            if (!nodeReader.nodeHasPreferredLanguage(currentNode)) {
                Snackbar.make(rootView, getApplicationContext().getString(R.string.usingFallbackLanguage), Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        Intent browserIntent;
        switch (v.getId()){
            case R.id.activity_content_view_tour_image:
                if (!tourLink.startsWith("http://") && !tourLink.startsWith("https://"))
                    tourLink = "http://" + tourLink;

                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tourLink));
                checkConnection(browserIntent);

                break;
            case R.id.activity_content_view_stay_image:

                if (!stayLink.startsWith("http://") && !stayLink.startsWith("https://"))
                    stayLink = "http://" + stayLink;

                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(stayLink));
                checkConnection(browserIntent);
                break;
        }
    }

    private void checkConnection(final Intent browserIntent){
        // When online the link opens at once; otherwise a dialog asks, "yes" opens the same
        // intent, and "No" only closes the dialog.
        if(Constants.isInternetAvailable(this))
            startActivity(browserIntent);

        else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Internet connection is not available , are you want to proceed?");
            builder.setPositiveButton("yes",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(browserIntent);
                }
            });

            builder.setNegativeButton("No",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
