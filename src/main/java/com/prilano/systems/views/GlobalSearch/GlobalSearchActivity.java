/*
 * A search or done key runs search, which clears every result list, then fills three local
 * sections at once from the guide tree and MapsReader and shows them. It then sends the free-text
 * tours request; that answer arrives later and slots its section in only if no newer search has
 * replaced the text. The sections list is shared with the adapter and changed in place, while
 * foundMapPaths and foundPlaces keep the items in row order so the click listeners can look them
 * up by position.
 */
package com.prilano.systems.views.GlobalSearch;

import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.prilano.systems.R;
import com.prilano.systems.WorlContainer.DatabaseImageModel;
import com.prilano.systems.controller.ControllerApp;
import com.prilano.systems.controller.MapsReader;
import com.prilano.systems.model.Global_Search_Model;
import com.prilano.systems.model.MetroMapMore;
import com.prilano.systems.model.Nodo;
import com.prilano.systems.model.PlacesList;
import com.prilano.systems.model.SeeAllTours.SearchToursDatum;
import com.prilano.systems.model.SeeAllTours.SearchToursListDataResp;
import com.prilano.systems.model.SeeAllTours.SearchToursListResp;
import com.prilano.systems.model.ToursListResponse.Datum;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.BaseActivity;
import com.prilano.systems.views.GlobalSearch.adapter.GlobalSearchAdapter;
import com.prilano.systems.views.NodoAct.NodoAct;
import com.prilano.systems.views.Tours.ImageViewerActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the typed text in the guide's places, the city's tours, the plain maps and the places
 * on the map, one section each; a section with no match is left out.
 */
public class GlobalSearchActivity extends BaseActivity {
    /**
     * Handed to the adapter once in onCreate; search clears and refills this same list and calls
     * notifyDataSetChanged instead of passing a new one.
     */
    private final List<Global_Search_Model> sections = new ArrayList<>();
    /**
     * One path per matched map, in the same order as the maps section, so a tapped position
     * indexes it; the whole list goes to the viewer.
     */
    private final ArrayList<String> foundMapPaths = new ArrayList<>();
    private final ArrayList<PlacesList> foundPlaces = new ArrayList<>();
    private GlobalSearchAdapter adapter;
    /**
     * The last text searched; the tours answer compares with it to drop results of an older
     * search.
     */
    private String currentText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_search);
        findViewById(R.id.backlayout).setOnClickListener(v -> finish());
        RecyclerView rvSearch = findViewById(R.id.rvSearch);
        rvSearch.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GlobalSearchAdapter(this, sections);
        adapter.setTileMapItemClickListener(position -> {
            Intent intent = new Intent(this, ImageViewerActivity.class);
            intent.putExtra("images", foundMapPaths);
            intent.putExtra("pos", String.valueOf(position));
            startActivity(intent);
        });
        adapter.setPlacesItemClickListener(position -> {
            Nodo nodo = foundPlaces.get(position).getNodo();
            MapsReader.getInstance().showOnMapIfAvailable(this, new MarkerOptions()
                    .title(nodo.getNameFixedAndLanguage())
                    .snippet("")
                    .position(new LatLng(nodo.getLocation().get(0), nodo.getLocation().get(1))));
        });
        rvSearch.setAdapter(adapter);
        final EditText etSearch = findViewById(R.id.etSearch);
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                // Trimmed, so "  rome " searches "rome" and spaces alone count as empty.
                search(etSearch.getText().toString().trim());
                Utils.hideKeyboard(this);
                return true;
            }
            return false;
        });
    }

    private void search(String text) {
        currentText = text;
        sections.clear();
        foundMapPaths.clear();
        foundPlaces.clear();
        // Clearing and notifying before the empty check wipes old results even when the box has
        // been emptied.
        adapter.notifyDataSetChanged();
        if (text.isEmpty()) {
            // Returning here also skips the tours request, so an empty search makes no network
            // call.
            return;
        }
        // Both sides are lower-cased, so matching is a case-insensitive substring test: "rom"
        // finds "Roman Forum".
        String query = text.toLowerCase();

        List<DatabaseImageModel> places = new ArrayList<>();
        // Starts at the root's children, so the root itself is never a result.
        addMatchingNodes(ControllerApp.getNodoRoot().getChildrens(), query, places);
        if (!places.isEmpty()) {
            sections.add(new Global_Search_Model(getString(R.string.search_guide_places), Constants.prefix_name, false, places));
        }

        MapsReader mapsReader = MapsReader.getInstance();
        ArrayList<MetroMapMore.Maps> maps = new ArrayList<>();
        // Names, prefixes and paths are read at the same index i, so MapsReader's three plain-map
        // lists must line up.
        for (int i = 0; i < mapsReader.getPlainMapsNames().size(); i++) {
            if (mapsReader.getPlainMapsNames().get(i).toLowerCase().contains(query)) {
                // Maps is an inner class, so it needs an outer MetroMapMore instance to be
                // created.
                MetroMapMore.Maps map = new MetroMapMore().new Maps();
                map.setTitle(mapsReader.getPlainMapsNames().get(i));
                map.setPrefix(mapsReader.getPlainPrefixNames().get(i));
                maps.add(map);
                foundMapPaths.add(mapsReader.getPlainMapsPaths().get(i));
            }
        }
        if (!maps.isEmpty()) {
            Global_Search_Model section = new Global_Search_Model();
            section.setTitle(getString(R.string.search_maps));
            section.setTileMap(true);
            section.setMapsList(maps);
            sections.add(section);
        }

        // A node with a location can match here and in the guide places section too.
        for (Nodo nodo : ControllerApp.getNodesWithLocation()) {
            if (nodo.getNameFixedAndLanguage().toLowerCase().contains(query)) {
                foundPlaces.add(new PlacesList(nodo.getNameFixedAndLanguage(), nodo));
            }
        }
        if (!foundPlaces.isEmpty()) {
            Global_Search_Model section = new Global_Search_Model();
            section.setTitle(getString(R.string.search_places_on_map));
            section.setPlaces(true);
            section.setPlacesLists(foundPlaces);
            sections.add(section);
        }
        // Shows the local sections before the tours answer arrives.
        adapter.notifyDataSetChanged();
        searchTours(text);
    }

    private void addMatchingNodes(List<Nodo> nodes, String query, List<DatabaseImageModel> found) {
        for (Nodo nodo : nodes) {
            if (nodo.getNameFixedAndLanguage().toLowerCase().contains(query)) {
                String image = nodo.getImages() == null || nodo.getImages().isEmpty() ? "" : nodo.getImages().get(0);
                found.add(new DatabaseImageModel(nodo.getNameFixedAndLanguage(), nodo.getPath(), image, nodo.getName()));
            }
            // Recurses whether or not the node matched, so matches under non-matching parents are
            // found, each parent listed before its children.
            addMatchingNodes(nodo.getChildrens(), query, found);
        }
    }

    /**
     * The free-text tours search; its section is added when the answer holds tours, whichever of
     * its two shapes it has, and the text is still the one searched.
     */
    private void searchTours(final String text) {
        JSONObject body = new JSONObject();
        try {
            body.put("ETIPS_PREFIX", Constants.prefix_name);
            body.put("text", text);
            body.put("sortOrder", "TOP_SELLERS");
            body.put("searchTypes", new JSONArray().put("PRODUCT"));
            // Uses the saved currency code, falling back to USD.
            body.put("currencyCode", Utils.retrivePreferencesStringValues(this, Constants.SELECTED_CURRENCY_CODE, Constants.DEFAULT_CURRENCY_CODE));
            body.put("topX", "0-24");
        } catch (Exception e) {
            e.printStackTrace();
        }
        NodoAct.toursRequest(this, Constants.SEE_ALL_SEARCH_TOURS, body, response -> {
            List<Datum> tours = new ArrayList<>();
            List<SearchToursDatum> wrapped = new Gson().fromJson(response.toString(), SearchToursListResp.class).getData();
            // Only the first item decides the shape: in the bare shape a tour has no data key, so
            // its wrapper's data is null.
            if (wrapped != null && !wrapped.isEmpty() && wrapped.get(0).getData() != null) {
                for (SearchToursDatum datum : wrapped) {
                    tours.add(datum.getData());
                }
            } else if (wrapped != null && !wrapped.isEmpty()) {
                // Parses the same text again, now as a plain list of tours.
                tours.addAll(new Gson().fromJson(response.toString(), SearchToursListDataResp.class).getData());
            }
            // Drops stale answers: search "par" then "paris", and a late "par" answer fails this
            // test and is ignored.
            if (!tours.isEmpty() && text.equals(currentText)) {
                Global_Search_Model section = new Global_Search_Model();
                section.setTitle(getString(R.string.search_tours));
                section.setTours(true);
                section.setCat_id(-1);
                section.setDatum(tours);
                // Index min(1, size) puts tours second when any section exists and first
                // otherwise: [guide places, maps] becomes [guide places, tours, maps], [maps]
                // becomes [maps, tours], and an empty list becomes [tours].
                sections.add(Math.min(1, sections.size()), section);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
