package com.prilano.systems.WorlContainer;

/**
 * One guide item on the home rows: alias is the name shown, node_id the node's path, file its
 * first image and name the node's name.
 */
public class DatabaseImageModel {
    private String alias;
    private String node_id;
    private String file;
    private String name;

    public DatabaseImageModel(String alias, String node_id, String file, String name) {
        this.alias = alias;
        this.node_id = node_id;
        this.file = file;
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public String getNode_id() {
        return node_id;
    }

    public String getFile() {
        return file;
    }

    public String getName() {
        return name;
    }
}
