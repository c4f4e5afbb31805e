/*
 * Keeps app-wide state in static fields: the root of the Nodo tree and its top-level children, the
 * current, default and available language codes, the nodes that have a location, and one shared
 * Picasso instance. setNodoRoot must run before parseAllChildren(null, ...) or
 * recibirNodoParaPopularVista, because both start from nodoRoot. parseAllChildren walks the tree
 * depth first. It hands image-bearing nodes to GalleryResourcesController and collects located
 * nodes, which MapsReader later turns into map points.
 */
package com.prilano.systems.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.prilano.systems.R;
import com.prilano.systems.model.Nodo;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.views.SplashAct.SplashAct;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ControllerApp {
    private static final String prefijoGlobal = "world/";
    private static final String prefijoGlobalImgs = "file:///android_asset/world/";
    private static List<Nodo> arrayNodos;
    private static Nodo nodoRoot;
    private static String lenguajeActual;
    /**
     * Filled only by parseAllChildren and never cleared, so walking the same tree twice adds each
     * located node twice.
     */
    private static List<Nodo> nodesWithLocation = new ArrayList<>();
    private static List<String> arrLenguajesDisponibles = new ArrayList<>();
    private static String lenguajePorDefecto;
    private static final int maxSize = 500000;
    private static Picasso picasso;
    private static boolean hasRanBefore=false;

    public static void setHasRanBefore(){
        hasRanBefore=true;
    }
    public static boolean hasRanBefore(){
        return hasRanBefore;
    }
    /**
     * Must be called before dameInstanciaPicasso, which otherwise returns null; each call builds
     * and stores a new Picasso with its own LruCache.
     */
    public static void inicializarPicasso(Activity splashAct) {
        picasso = new Picasso.Builder(splashAct).memoryCache(new LruCache(maxSize)).build();
    }

    /**
     * Only the children of the starting node are visited, so the start node's own images and
     * location are never registered. Images come from the bundled asset folder. They come from the
     * app's files directory plus the download folder instead when accessFilesystem is true and
     * either the parent or the child has a download entry. Only the immediate parent's download
     * value is checked, not further ancestors.
     */
    public static void parseAllChildren(Nodo node, boolean accessFilesystem, SplashAct splashAct) {
        if (node == null){
            node = nodoRoot;
        }
        for (Nodo subnode : node.getChildrens()) {
            String imageRelativePath = "file:///android_asset/world/";
            if (accessFilesystem){
                if (node.getDownload() != null || subnode.getDownload()!= null){
                    imageRelativePath = "file://" + splashAct.getFilesDir().getAbsolutePath() + "/" + Constants.worldDownloadFolderName + "/";
                }
            }
            // Example: with accessFilesystem false, a parent download of null and a child download
            // that is set, this is false. The child's images are then left out of the gallery, but
            // its location and children below are still processed.
            if (subnode.getImages() != null && (accessFilesystem || (node.getDownload() == null && subnode.getDownload()== null))) {
                GalleryResourcesController.addNodeToGallery(subnode,imageRelativePath);
            }
            if (subnode.hasLocation()) {
                nodesWithLocation.add(subnode);
            }
            // Recursing after the child's own images are added gives pre-order, so a node's
            // gallery entries come before those of its descendants.
            if (subnode.hasChildren()) {
                parseAllChildren(subnode,accessFilesystem,splashAct);
            }
        }
    }

    public static Picasso dameInstanciaPicasso() {
        return picasso;
    }

//Getters & Setters
    public static List<Nodo> getArrayNodos() {
        return arrayNodos;
    }

    public static void setArrayNodos(List<Nodo> arrayNodos) {
        ControllerApp.arrayNodos = arrayNodos;
    }

    public static Nodo getNodoRoot() {
        return nodoRoot;
    }

    /**
     * Also replaces arrayNodos with the new root's children; a null root throws
     * NullPointerException here.
     */
    public static void setNodoRoot(Nodo nodoRoot) {
        ControllerApp.nodoRoot = nodoRoot;
        setArrayNodos(nodoRoot.getChildrens());
    }

    public static List<Nodo> getNodesWithLocation() {
        return nodesWithLocation;
    }
    /**
     * Returns the root in three cases: the intent has no rutaNodoAMostrar extra, the root has no
     * path, or the extra equals the root path ignoring case. Otherwise the node comes from
     * dameNodoSegunPath. A null intent makes getStringExtra throw inside the try; the exception is
     * caught and the root is returned.
     */
    public static Nodo recibirNodoParaPopularVista(Intent intent){
        Nodo returnNode = getNodoRoot();
        String rutaNodoAMostrar = null;
        try {
            rutaNodoAMostrar = intent.getStringExtra("rutaNodoAMostrar");
        }catch (Exception e){
            e.printStackTrace();
        }
        if (rutaNodoAMostrar != null && getNodoRoot().getPath() != null && !getNodoRoot().getPath().equalsIgnoreCase(rutaNodoAMostrar)){
            returnNode = getNodoRoot().dameNodoSegunPath(rutaNodoAMostrar);
        }
        return returnNode;
    }

    public static String getLenguajeActual() {
        return lenguajeActual;
    }

    public static void setLenguajeActual(String idiomaActual) {
        ControllerApp.lenguajeActual = idiomaActual;
    }

    public static List<String> getArrLenguajesDisponibles() {
        return arrLenguajesDisponibles;
    }

    public static void setArrLenguajesDisponibles(List<String> arrLenguajesDisponibles) {
        ControllerApp.arrLenguajesDisponibles = arrLenguajesDisponibles;
    }

    public static String getLenguajePorDefecto() {
        return lenguajePorDefecto;
    }

    public static void setLenguajePorDefecto(String idiomaPorDefecto) {
        ControllerApp.lenguajePorDefecto = idiomaPorDefecto;
    }


//Utils
    private static String translateLangEquivalence(boolean convertToUrl, String targetLang){
        Map<String, String> langEquivalences = getLangEquivalences(convertToUrl);
        if (langEquivalences.containsKey(targetLang)){
            targetLang = langEquivalences.get(targetLang);
        }
        return targetLang;
    }
    private static Map<String,String> getLangEquivalences(boolean convertToUrl){
        Map<String,String> updatedLangEquivalences = new HashMap<String,String>();
        updatedLangEquivalences.put("he", "iw");
        updatedLangEquivalences.put("jp", "ja");
        updatedLangEquivalences.put("ja", "jp");
        updatedLangEquivalences.put("zh-hans", "zh");
        // Inverting swaps keys and values. Since "jp" and "ja" map to each other, the inverted map
        // gets both keys back without collision: iw→he, ja→jp, jp→ja, zh→zh-hans.
        Map<String,String> updatedLangEquivalencesBidirectional = new HashMap<String,String>();
        if (convertToUrl) {
            for (String key : updatedLangEquivalences.keySet()) {
                updatedLangEquivalencesBidirectional.put(updatedLangEquivalences.get(key), key);
            }
            updatedLangEquivalences = updatedLangEquivalencesBidirectional;
        }
        return updatedLangEquivalences;
    }
    public static String getPreferredLanguageIfAvailable(Context context){
        String finalPreferredLang = "";
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.config_repository_name), Context.MODE_PRIVATE);
        String language = preferences.getString("config_preferred_language", null);
        // A saved preference is returned as it is. With none, the device language is mapped to the
        // app's code (device "iw" becomes "he"). It is kept only if listed in
        // arrLenguajesDisponibles, otherwise default_language is used.
        if (language == null){
            String targetLang = context.getResources().getConfiguration().locale.getLanguage();
            finalPreferredLang = translateLangEquivalence(true, targetLang);
            if (arrLenguajesDisponibles.contains(finalPreferredLang)){
            }else{
                finalPreferredLang = context.getString(R.string.default_language);
            }
        }else{
            finalPreferredLang = language;
        }
        return finalPreferredLang;
    }
    /**
     * Stores idioma exactly as given, then lowercases it only to build the Locale. Example: "he"
     * is stored as lenguajeActual and the locale becomes "iw". NodeReader uses the stored value as
     * a case-sensitive JSON key.
     */
    public static void cambiarIdiomaDeLaApp(String idioma, Activity activity){
        setLenguajeActual(idioma);
        Resources res = activity.getBaseContext().getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        Configuration configuration = res.getConfiguration();
        configuration.locale = new Locale(translateLangEquivalence(false, getLenguajeActual().toLowerCase()));
        res.updateConfiguration(configuration, metrics);
    }
    public static String getPrefijoGlobal(){
        return prefijoGlobal;
    }
    public static String getPrefijoGlobalImgs(){
        return prefijoGlobalImgs;
    }
}
