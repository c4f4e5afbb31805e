/*
 * Holds the data for one section of a container screen. It stores a title, an optional parent
 * title, a prefix, a list of DatabaseImageModel items, and optional lists of tour Datum entries
 * and best-experience cards. Five booleans (tours, did-you-know, map, best experience, hotels) and
 * isSectionB mark what kind of section it is. These flags are independent fields, so nothing here
 * stops several of them from being true at once. The constructors fill the title, prefix,
 * selection and image list, and every other field is set only through its setter.
 */
package com.prilano.systems.WorlContainer;

import com.prilano.systems.model.BestExperienceModel;
import com.prilano.systems.model.ToursListResponse.Datum;

import java.util.List;

public class Main_Container_Model {

    private String Title;
    private boolean Selection;
    /**
     * Starts false; the constructors that take sectionB overwrite it, and the four-argument one
     * leaves it false.
     */
    private boolean isSectionB=false;
    private String parentTitle;
    private List<DatabaseImageModel> databaseImageModelsList;
    private String prefix;
    /**
     * Kept as a String, unlike cat_id, which is an int and reads 0 until setCat_id is called.
     */
    private String dest_id;
    private int cat_id;
    private String color;
    /**
     * Null until setBestExperienceList is called, because no constructor fills it.
     */
    private List<BestExperienceModel.Card> bestExperienceList;
    private int position;
    private boolean isTours=false;
    private boolean isDidyouKnow=false;
    private boolean isMap=false;
    /**
     * Tour entries from a tours list response; null until setDatum is called, whichever
     * constructor was used.
     */
    private List<Datum> datum;
    private boolean isBestExperience=false;
    private boolean isHotels=false;

    public Main_Container_Model() {
    }

    /**
     * The list is stored by reference, not copied, so later changes by the caller show here.
     */
    public Main_Container_Model(String title, String parentTitle, String prefijoGlobalLocal, boolean selection, boolean sectionB, List<DatabaseImageModel> databaseImageModelsList) {
        this.Title = title;
        this.Selection = selection;
        this.isSectionB = sectionB;
        this.parentTitle = parentTitle;
        this.databaseImageModelsList = databaseImageModelsList;
        this.prefix = prefijoGlobalLocal;
    }

    /**
     * Fills only the title, selection, image list and prefix. parentTitle stays null and
     * isSectionB keeps its initial false, so isSectionB() returns false for objects built here.
     */
    public Main_Container_Model(String rootTitle, String rootPrefix, boolean rootSelectionSub, List<DatabaseImageModel> databaseImageModelsList) {
        this.Title = rootTitle;
        this.Selection = rootSelectionSub;
        this.isSectionB = isSectionB;
        this.databaseImageModelsList = databaseImageModelsList;
        this.prefix = rootPrefix;
    }

    /**
     * Same as the six-argument constructor but without parentTitle, which stays null until
     * setParentTitle is called.
     */
    public Main_Container_Model(String title, String prefijoGlobalLocal, boolean selection, boolean sectionB, List<DatabaseImageModel> databaseImageModelsList) {
        this.Title = title;
        this.Selection = selection;
        this.isSectionB = sectionB;
        this.databaseImageModelsList = databaseImageModelsList;
        this.prefix = prefijoGlobalLocal;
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
    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Returns the stored list itself, or null if it was never set, so changes made through it
     * affect this object.
     */
    public List<BestExperienceModel.Card> getBestExperienceList() {
        return bestExperienceList;
    }

    public void setBestExperienceList(List<BestExperienceModel.Card> bestExperienceList) {
        this.bestExperienceList = bestExperienceList;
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
        this.Title = title;
    }

    public String getParentTitle() {
        return parentTitle;
    }

    public boolean isTours() {
        return isTours;
    }

    public void setTours(boolean tours) {
        isTours = tours;
    }

    public boolean isDidyouKnow() {
        return isDidyouKnow;
    }

    public void setDidyouKnow(boolean didyouKnow) {
        isDidyouKnow = didyouKnow;
    }

    public boolean isMap() {
        return isMap;
    }

    public void setMap(boolean map) {
        isMap = map;
    }

    public boolean isBestExperience() {
        return isBestExperience;
    }

    public void setBestExperience(boolean bestExperience) {
        isBestExperience = bestExperience;
    }

    public List<Datum> getDatum() {
        return datum;
    }

    public void setDatum(List<Datum> datum) {
        this.datum = datum;
    }

    public void setParentTitle(String parentTitle) {
        this.parentTitle = parentTitle;
    }

    /**
     * Returns the same list object that was passed in, so the caller and this model share it.
     */
    public List<DatabaseImageModel> getDatabaseImageModelsList() {
        return databaseImageModelsList;
    }

    public void setDatabaseImageModelsList(List<DatabaseImageModel> databaseImageModelsList) {
        this.databaseImageModelsList = databaseImageModelsList;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public boolean isHotels() {
        return isHotels;
    }

    public void setHotels(boolean hotels) {
        isHotels = hotels;
    }
}
