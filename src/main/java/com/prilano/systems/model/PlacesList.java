package com.prilano.systems.model;

/**
 * A guide place that has a location, as the search lists it.
 */
public class PlacesList {
    private String title;
    private Nodo nodo;

    public PlacesList(String title, Nodo nodo) {
        this.title = title;
        this.nodo = nodo;
    }

    public String getTitle() {
        return title;
    }

    public Nodo getNodo() {
        return nodo;
    }
}
