package com.prilano.systems.views.MetroMaps.adapter;

/**
 * The plain-map list; the search screen uses its click interface.
 */
public class MetroMapListAdapter {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
