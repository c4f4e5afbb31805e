/*
 * Holds one search-result entry as a mutable bean. It has a title with an optional parent title
 * and prefix, a position and ids, several independent boolean kind flags, and payload lists of map
 * entries, places, image models and tour data. The constructors fill only the title, prefix,
 * selection, section flag and image list. Every other field keeps its Java default (null, 0 or
 * false) until its setter is called. Nothing checks that the flags match which list is filled, so
 * several flags may be true at once.
 */
package com.prilano.systems.model;

import com.prilano.systems.model.ToursListResponse.Datum;

import java.util.ArrayList;
import java.util.List;

public class Global_Search_Model {
    private int cat_id;
    private String dest_id;
    private String Title,parentTitle,prefix;
    private int position;
    /**
     * Each flag defaults to false and changes only through its own setter, or through a
     * constructor in the case of isSectionB. No setter clears the other flags.
     */
    private boolean isSectionB=false,isTours=false,isTileMap=false,isPlaces=false,isMap=false;
    /**
     * Selection has no initializer, so it is false unless a constructor or setSelection sets it.
     */
    private boolean Selection;
    /**
     * Unlike the other fields this one is package-private, so classes in the same package can read
     * or replace it without the accessors.
     */
    ArrayList<MetroMapMore.Maps>mapsList;
    private ArrayList<PlacesList>placesLists;
    private List<com.prilano.systems.WorlContainer.DatabaseImageModel>databaseImageModelsList;
    /**
     * Null until setDatum is called, because no constructor fills it.
     */
    private List<Datum>datum;

    public Global_Search_Model() {
    }

    /**
     * This is the only constructor that sets parentTitle; with the other two it stays null until
     * setParentTitle is called.
     */
    public Global_Search_Model(String title, String parentTitle, String prefix, boolean selection, boolean isSectionB, List<com.prilano.systems.WorlContainer.DatabaseImageModel> databaseImageModelsList) {
        Title = title;
        Selection = selection;
        this.isSectionB = isSectionB;
        this.parentTitle = parentTitle;
        this.databaseImageModelsList = databaseImageModelsList;
        this.prefix = prefix;
    }
    public Global_Search_Model(String title, String prefix, boolean selection, List<com.prilano.systems.WorlContainer.DatabaseImageModel> databaseImageModelsList) {
        Title = title;
        Selection = selection;
        isSectionB = isSectionB;
        this.databaseImageModelsList = databaseImageModelsList;
        this.prefix = prefix;
    }
    /**
     * Takes the section flag from IsSectionB; parentTitle, position, ids and the other payload
     * lists stay at their defaults.
     */
    public Global_Search_Model(String title, String prefix, boolean selection, boolean IsSectionB,List<com.prilano.systems.WorlContainer.DatabaseImageModel> databaseImageModelsList) {
        Title = title;
        Selection = selection;
        isSectionB=IsSectionB;
        this.databaseImageModelsList = databaseImageModelsList;
        this.prefix = prefix;
    }

    public boolean isSelection() {
        return Selection;
    }

    public void setSelection(boolean selection) {
        Selection = selection;
    }


    public boolean isSectionB() {
        return isSectionB;
    }

    public void setSectionB(boolean sectionB) {
        isSectionB = sectionB;
    }

    public String getDest_id() {
        return dest_id;
    }

    public void setDest_id(String dest_id) {
        this.dest_id = dest_id;
    }

    public int getCat_id() {
        return cat_id;
    }

    public void setCat_id(int cat_id) {
        this.cat_id = cat_id;
    }

    public String getTitle() {
        return Title;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getParentTitle() {
        return parentTitle;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that modifies it changes this entry
     * too. It is null until setMapsList is called.
     */
    public ArrayList<MetroMapMore.Maps> getMapsList() {
        return mapsList;
    }

    public void setMapsList(ArrayList<MetroMapMore.Maps> mapsList) {
        this.mapsList = mapsList;
    }

    public boolean isTours() {
        return isTours;
    }

    public void setTours(boolean tours) {
        isTours = tours;
    }

    public boolean isTileMap() {
        return isTileMap;
    }

    public void setTileMap(boolean tileMap) {
        isTileMap = tileMap;
    }

    public boolean isMap() {
        return isMap;
    }

    public void setMap(boolean map) {
        isMap = map;
    }

    public List<Datum> getDatum() {
        return datum;
    }

    public void setDatum(List<Datum> datum) {
        this.datum = datum;
    }

    public boolean isPlaces() {
        return isPlaces;
    }

    public void setPlaces(boolean places) {
        isPlaces = places;
    }

    public ArrayList<PlacesList> getPlacesLists() {
        return placesLists;
    }

    public void setPlacesLists(ArrayList<PlacesList> placesLists) {
        this.placesLists = placesLists;
    }

    public void setParentTitle(String parentTitle) {
        this.parentTitle = parentTitle;
    }

    public List<com.prilano.systems.WorlContainer.DatabaseImageModel> getDatabaseImageModelsList() {
        return databaseImageModelsList;
    }

    public void setDatabaseImageModelsList(List<com.prilano.systems.WorlContainer.DatabaseImageModel> databaseImageModelsList) {
        this.databaseImageModelsList = databaseImageModelsList;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
}
