package com.prilano.systems.interfaces;

/**
 * Tells the gallery host which image is on screen.
 */
public interface GalleryInterface {
    void imagePositon(String url);
}
