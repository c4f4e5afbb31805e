/*
 * Loads map data: a map index from info.json and a POI collection from pois.json in the first
 * folder under the assets' maps directory, merged with the located nodes gathered by
 * ControllerApp. The parsed JSON is cached in SharedPreferences, so later launches of the same app
 * version reuse it instead of reading the assets. From the index it builds six static parallel
 * lists that describe plain tile-map images. init(context) must run first because it sets the
 * static asset manager, context and preferences that the other methods use.
 */
package com.prilano.systems.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import com.prilano.systems.R;
import com.prilano.systems.model.Nodo;
import com.prilano.systems.views.GMaps.GoogleMapsAct;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapsReader {
    private static MapsReader mInstance;
    private static AssetManager am;
    private static Context mContext;
    private JSONObject poiCollection;
    private JSONObject mapIndex;
    private MarkerOptions markerToShowOnMap;
    private static SharedPreferences settings;
    private static String dataPath;
    private static String basePrefix;
    //Plainmaps Images
    private static ArrayList<String> plainMapsPaths = new ArrayList<String>();
    private static ArrayList<String> plainMapsNames = new ArrayList<String>();
    private static ArrayList<String> plainPrefixNames = new ArrayList<String>();
    private static ArrayList<String> imgHeightArray = new ArrayList<String>();
    private static ArrayList<String> imgWidthArray = new ArrayList<String>();
    private static ArrayList<String> downloadStatusArray = new ArrayList<String>();

    public static MapsReader getInstance() {
        if (mInstance == null) {
            mInstance = new MapsReader();
        }
        return mInstance;
    }
    /**
     * Falls back to 0 when the package lookup fails.
     */
    private int getAppVersionCode(){
        int version = 0;
        try{
            version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        }catch(Exception ignored){
        }
        return version;
    }
    /**
     * The stored version defaults to -1, so a first launch always rebuilds. Only generateIndex's
     * success branch stores the version. When the maps folder is empty, the version key stays
     * unset and the index is rebuilt on every launch.
     */
    private boolean indexCreationRequired(){
        //The index is rebuilt whenever the app version changes
        if (settings.getInt("config_map_app_version", -1) != getAppVersionCode()){
            return true;
        }

        boolean indexedPreviously = settings.getBoolean(mContext.getString(R.string.config_map_index_done), false);
        if (indexedPreviously){
            return false;
        }else{
            return true;
        }
    }
    /**
     * Preferences must be loaded before indexCreationRequired, which reads them. Both branches end
     * in parseMapsIndex, which needs mapIndex from either generateIndex or the cached copy.
     */
    public void init(Context context) {
        //Instanciar AssetManager
        am = context.getAssets();
        mContext = context;
        settings = context.getSharedPreferences(context.getString(R.string.config_repository_name), Context.MODE_PRIVATE);
        dataPath = context.getFilesDir().getPath() + "/maps/";
        if (indexCreationRequired()) {
            generateIndex();
            parseMapsIndex();
        }else{
            loadSavedInfoFromSharedStorage();
            parseMapsIndex();
        }
    }
    /**
     * A missing JSON key comes back as "0", which leaves poiCollection or mapIndex untouched; a
     * missing prefix comes back as "". An empty prefix is replaced with the root node's name and
     * saved, so ControllerApp's root must already be set. A parse error is swallowed and leaves
     * the field as it was.
     */
    private void loadSavedInfoFromSharedStorage() {
        String jsonPOIArray =  settings.getString(mContext.getString(R.string.config_map_pois_array), "0");
        String jsonIndexArray =  settings.getString(mContext.getString(R.string.config_map_index_array), "0");
        basePrefix =  settings.getString(mContext.getString(R.string.config_global_base_prefix), "");
        if (basePrefix.equals("")){
            basePrefix = ControllerApp.getNodoRoot().getName();
            settings.edit().putString(mContext.getString(R.string.config_global_base_prefix), basePrefix).apply();
        }

        try {
            if (jsonPOIArray != "0"){
                poiCollection = new JSONObject(jsonPOIArray);
            }
            if (jsonIndexArray != "0"){
                mapIndex = new JSONObject(jsonIndexArray);
            }
        } catch (JSONException ignored) {
        }
    }
    /**
     * Uses only the first entry AssetManager lists under maps, and that folder name becomes
     * basePrefix. Example: a folder named city gives maps/city/info.json and maps/city/pois.json.
     * All five preference values are applied together by one editor. An exception before apply()
     * leaves them unwritten, so the done flag stays false and the next launch tries again.
     */
    private void generateIndex() {
        try {
            JSONObject pois;
            JSONObject index;
            String[] list = am.list("maps");
            if (list.length > 0){
                basePrefix = list[0];
                String jsondata = loadJSONFromAsset("maps/" + list[0]+ "/info.json");
                index = new JSONObject(jsondata);
                jsondata = loadJSONFromAsset("maps/" + list[0] + "/pois.json");
                pois = new JSONObject(jsondata);
                // poiCollection must be set before mergePOISWithLocationNodes, which writes into
                // it. Because pois is the same object, the cached POI string includes the merged
                // nodes.
                poiCollection = pois;
                mergePOISWithLocationNodes();
                mapIndex = index;
                SharedPreferences.Editor ed = settings.edit();
                ed.putString(mContext.getString(R.string.config_map_index_array), index.toString());
                ed.putString(mContext.getString(R.string.config_map_pois_array), pois.toString());
                ed.putString(mContext.getString(R.string.config_global_base_prefix), list[0]);
                ed.putBoolean(mContext.getString(R.string.config_map_index_done), true);
                ed.putInt(mContext.getString(R.string.config_map_app_version), getAppVersionCode());
                ed.apply();
            }else{
                SharedPreferences.Editor ed = settings.edit();
                ed.putBoolean(mContext.getString(R.string.config_map_index_done), true);
                ed.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads the whole asset in a single read of is.available() bytes and decodes it as UTF-8;
     * returns null when opening or reading fails.
     */
    private String loadJSONFromAsset(String path) {
        String json;
        try {
            InputStream is = am.open(path);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }
    private String loadJSONFromFile(File baseFolder, String path) {
        String json;
        try {
            StringBuilder text = new StringBuilder();
            BufferedReader br = new BufferedReader(new FileReader(new File(baseFolder,path)));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
            }
            br.close();
            json = text.toString();
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }
    /**
     * Takes the first entry whose type is mapbox and builds the corners from string fields:
     * south/west give the southwest corner and north/east the northeast. Example: south "40.1",
     * west "-3.8", north "40.6", east "-3.5" give (40.1, -3.8) to (40.6, -3.5). A missing field
     * throws JSONException, which falls through to the default bounds.
     */
    public LatLngBounds getMapBounds(){
        try {
            JSONArray mapsJSONArray = mapIndex.optJSONArray("maps");
            for (int i = 0; i < mapsJSONArray.length(); i++){
                JSONObject mapaJSONObject = mapsJSONArray.getJSONObject(i);
                if (mapaJSONObject.get("type").equals("mapbox")){
                    LatLng southwest = new LatLng(
                            Double.parseDouble(mapaJSONObject.getString("south")),
                            Double.parseDouble(mapaJSONObject.getString("west"))
                    );
                    LatLng northeast = new LatLng(
                            Double.parseDouble(mapaJSONObject.getString("north")),
                            Double.parseDouble(mapaJSONObject.getString("east"))
                    );
                    return new LatLngBounds(southwest, northeast);
                }
            }
        } catch (JSONException ignored) {
        }
        //Default bounds when no mapbox entry could be read
        return new LatLngBounds(new LatLng(-1, -1), new LatLng(1, 1));
    }
    private void parseMapsIndex() {
        String prefix = "file:///android_asset/maps/" + basePrefix + "/";
        if (mapIndex != null){
            try {
                JSONArray mapsJSONArray = mapIndex.optJSONArray("maps");
                for (int i = 0; i < mapsJSONArray.length(); i++){
                    JSONObject mapaJSONObject = mapsJSONArray.getJSONObject(i);
                    if (mapaJSONObject.get("type").equals("tilesmap")){
                        String fileLoc = prefix + mapaJSONObject.getString("prefix") + ".jpg";
                        if(!plainMapsPaths.contains(fileLoc)) {
                            plainMapsNames.add(mapaJSONObject.getString("title"));
                            plainMapsPaths.add(fileLoc);
                            plainPrefixNames.add(mapaJSONObject.getString("prefix"));
                            imgHeightArray.add(mapaJSONObject.getString("height"));
                            downloadStatusArray.add(mapaJSONObject.getString("download"));
                            imgWidthArray.add(mapaJSONObject.getString("width"));
                        }
                    }
                }
            } catch (JSONException ignored) {
            }
        }
    }
    private boolean isFileAvailable(String path){
        try {
            String trueFileLocInAsset = path.replace("file:///android_asset/", "");
            mContext.getAssets().open(trueFileLocInAsset);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
    /**
     * Turns each located node into a POI object holding its name, a point array with the first two
     * values of its location, and its path. The array is stored under types.nodesWithLocation,
     * replacing any earlier value, and a node whose put fails is left out. With no located nodes
     * nothing changes, so ControllerApp.parseAllChildren must run before the index is generated.
     */
    private void mergePOISWithLocationNodes(){
        JSONArray poisWithLocation = new JSONArray();
        List<Nodo> nodesWithLocation = ControllerApp.getNodesWithLocation();
        if (!nodesWithLocation.isEmpty()){
            for (Nodo nodo : nodesWithLocation) {
                try {
                    JSONObject pointJSONObj = new JSONObject();
                    pointJSONObj.put("name", nodo.getNameFixedAndLanguage());
                    JSONArray pointJSONArray = new JSONArray();
                    pointJSONArray.put(nodo.getLocation().get(0));
                    pointJSONArray.put(nodo.getLocation().get(1));
                    pointJSONObj.put("point", pointJSONArray);
                    pointJSONObj.put("path", nodo.getPath());
                    poisWithLocation.put(pointJSONObj);
                } catch (JSONException ignored) {
                }
            }
            Log.d("MapsReader", "Nodes with location parsed");
            try {
                poiCollection.getJSONObject("types").put("nodesWithLocation",poisWithLocation);
            } catch (JSONException ignored) {
            }
        }
    }
    /**
     * Returns the types object, which includes nodesWithLocation after a merge, or null if there
     * is none. Call it only when hasMaps is true, since poiCollection is dereferenced here.
     */
    public JSONObject getAllPois(){
        return poiCollection.optJSONObject("types");
    }
    public boolean hasMaps() {
        return poiCollection != null;
    }
    public boolean hasPlainmaps() {
        return !plainMapsPaths.isEmpty();
    }
    public ArrayList<String> getPlainMapsPaths() {return plainMapsPaths;}
    public ArrayList<String> getPlainMapsNames() {return plainMapsNames;}

    public ArrayList<String> getPlainPrefixNames() {
        return plainPrefixNames;
    }

    /**
     * Replaces the shared static list. The lists are read together by index, so a replacement has
     * to keep the same length and order as the others.
     */
    public void setPlainPrefixNames(ArrayList<String> plainPrefixNames) {
        MapsReader.plainPrefixNames = plainPrefixNames;
    }

    public ArrayList<String> getImgHeightArray() {
        return imgHeightArray;
    }

    public void setImgHeightArray(ArrayList<String> imgHeightArray) {
        MapsReader.imgHeightArray = imgHeightArray;
    }

    public ArrayList<String> getImgWidthArray() {
        return imgWidthArray;
    }

    public void setImgWidthArray(ArrayList<String> imgWidthArray) {
        MapsReader.imgWidthArray = imgWidthArray;
    }

    public ArrayList<String> getDownloadStatusArray() {
        return downloadStatusArray;
    }

    public void setDownloadStatusArray(ArrayList<String> downloadStatusArray) {
        MapsReader.downloadStatusArray = downloadStatusArray;
    }


    /**
     * Starts GoogleMapsAct on every call, without checking hasMaps. The intent carries only the
     * boolean markerToShow. The marker itself stays on this singleton for getMarkerToShowOnMap,
     * and the next call replaces it.
     */
    public void showOnMapIfAvailable(Activity activity, MarkerOptions markerOptions) {
        Intent mapsAct = new Intent(activity, GoogleMapsAct.class);
        markerToShowOnMap = markerOptions;
        mapsAct.putExtra("markerToShow", true);
        activity.startActivity(mapsAct);
    }

    public MarkerOptions getMarkerToShowOnMap() {
        return markerToShowOnMap;
    }
}
