/*
 * Collects gallery images in two static parallel lists. Index i of imagePaths is an image URI, and
 * index i of nodeGallery is the Nodo it came from, so both lists must grow together.
 * addNodeToGallery adds one pair per image, built as prefix + node path + image name. Nothing
 * removes entries or skips duplicates.
 */
package com.prilano.systems.controller;

import com.prilano.systems.model.Nodo;

import java.util.ArrayList;

public class GalleryResourcesController {
    private static ArrayList<String> imagePaths = new ArrayList<>();
    private static boolean isImageZoomed = false;
    private static ArrayList<Nodo> nodeGallery = new ArrayList<>();
    //Utils
    public static void addPairToGallery(String path, Nodo nodo,String prefijoGlobalLocationImg) {
        imagePaths.add(prefijoGlobalLocationImg+path);
        nodeGallery.add(nodo);
    }
    public static void addNodeToGallery(Nodo nodo,String prefijoGlobalLocationImg) {
        for (String image : nodo.getImages()) {
            addPairToGallery(nodo.getPath() + image, nodo,prefijoGlobalLocationImg);
        }
    }
    public static int getItemCount(){
        return imagePaths.size();
    }
    public static boolean hasImages() {
        return !imagePaths.isEmpty();
    }

    public static ArrayList<String> getImagePaths() {
        return imagePaths;
    }

    public static boolean isIsImageZoomed() {
        return isImageZoomed;
    }

    public static void setImageZoomed(boolean imageZoomed) {
        isImageZoomed = imageZoomed;
    }
    public static ArrayList<Nodo> getNodes(){
        return nodeGallery;
    }
}
