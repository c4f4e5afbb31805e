package com.prilano.systems.model;

import com.prilano.systems.controller.ControllerApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A node of the guide tree, read with Gson from world/contents.json. name holds the display name
 * per language code; path ends with "/" and is the node's key in the HTML collection and the link
 * data; location is [lat, lng] when the node is on the map.
 */
public class Nodo {
    private Map<String, String> name;
    private String path;
    private List<String> images;
    private List<Double> location;
    private String download;
    private List<Nodo> children;

    public List<Nodo> getChildrens() {
        return children == null ? new ArrayList<>() : children;
    }

    public boolean hasChildren() {
        return children != null && !children.isEmpty();
    }

    public String getDownload() {
        return download;
    }

    public List<String> getImages() {
        return images;
    }

    public boolean hasLocation() {
        return location != null && location.size() >= 2;
    }

    public List<Double> getLocation() {
        return location;
    }

    public String getPath() {
        return path;
    }

    /**
     * The name in the guide's default language, else the first one given.
     */
    public String getName() {
        if (name == null || name.isEmpty()) {
            return path;
        }
        String language = ControllerApp.getLenguajePorDefecto();
        return language != null && name.containsKey(language) ? name.get(language) : name.values().iterator().next();
    }

    /**
     * The name in the current language, else the default name.
     */
    public String getNameFixedAndLanguage() {
        String language = ControllerApp.getLenguajeActual();
        return name != null && language != null && name.containsKey(language) ? name.get(language) : getName();
    }

    /**
     * Depth-first search of this node and its descendants; null when no node has that path.
     */
    public Nodo dameNodoSegunPath(String path) {
        if (path == null) {
            return null;
        }
        if (path.equalsIgnoreCase(this.path)) {
            return this;
        }
        for (Nodo child : getChildrens()) {
            Nodo found = child.dameNodoSegunPath(path);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
