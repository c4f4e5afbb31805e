/*
 * Holds a titled, typed group of map entries as a mutable bean, where each entry carries its own
 * title, type, prefix and size. There is no constructor logic, so every field is null until its
 * setter is called.
 */
package com.prilano.systems.model;

import java.util.ArrayList;

public class MetroMapMore {
    String Title,Type;
    /**
     * This field shares its name with the inner Maps class. Java keeps field and type names apart,
     * so both resolve.
     */
    ArrayList<Maps>Maps;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public ArrayList<MetroMapMore.Maps> getMaps() {
        return Maps;
    }

    public void setMaps(ArrayList<MetroMapMore.Maps> maps) {
        Maps = maps;
    }

    /**
     * Maps is an inner class, not a static one, so creating an instance in code needs an enclosing
     * MetroMapMore, as in outer.new Maps().
     */
    public class Maps{
        /**
         * Width and Height are kept as text and never parsed here, so callers must convert them
         * before any arithmetic.
         */
        String Title,Type,Prefix,Width,Height;

        public String getTitle() {
            return Title;
        }

        public void setTitle(String title) {
            Title = title;
        }

        public String getType() {
            return Type;
        }

        public void setType(String type) {
            Type = type;
        }

        public String getPrefix() {
            return Prefix;
        }

        public void setPrefix(String prefix) {
            Prefix = prefix;
        }

        public String getWidth() {
            return Width;
        }

        public void setWidth(String width) {
            Width = width;
        }

        public String getHeight() {
            return Height;
        }

        public void setHeight(String height) {
            Height = height;
        }
    }
}
