/*
 * Builds the main screen from the node the launching intent carries and from flags and values in
 * preferences. onCreate fills the rows list from the node's children before the adapter wraps that
 * same list, and then adds the optional sections. The tours load is asynchronous. On the old
 * layout its placeholder row is already in the list when the request goes out, so the callback
 * only fills it and notifies mainAdapter. On the new layout the callback fills a separate pager
 * instead. Tabs swap between the home layout and one fragment container. toursRequest is public
 * and static and needs only a Context.
 */
package com.prilano.systems.views.NodoAct;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilano.systems.R;
import com.prilano.systems.WorlContainer.DatabaseImageModel;
import com.prilano.systems.WorlContainer.Main_Container_Model;
import com.prilano.systems.app.App;
import com.prilano.systems.controller.ControllerApp;
import com.prilano.systems.model.BestExperienceModel;
import com.prilano.systems.model.DidYouKnow;
import com.prilano.systems.model.Nodo;
import com.prilano.systems.model.ToursListResponse.Datum;
import com.prilano.systems.model.ToursListResponse.ToursListResp;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.Currency.CurrencySelectActivity;
import com.prilano.systems.views.GMaps.GoogleMapsAct;
import com.prilano.systems.views.GlobalSearch.GlobalSearchActivity;
import com.prilano.systems.views.Home.ParentActivity;
import com.prilano.systems.views.Home.adapter.BestExperiencePagerAdapter;
import com.prilano.systems.views.Home.adapter.DidYouKnowPagerAdapter;
import com.prilano.systems.views.Home.adapter.Main_Adapter;
import com.prilano.systems.views.Home.adapter.NewToursPagerAdapter;
import com.prilano.systems.views.Settings.SettingsFragment;
import com.prilano.systems.views.Tours.ToursFragment;
import com.prilano.systems.views.Tours.ToursWebViewActivity;
import com.prilano.systems.views.bookingProcess.MyBookingsActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The main screen. The Guide tab shows one row per child of the node to show, with that child's
 * children as items, plus the extras the remote flags switch on: the city's tours, the "did you
 * know" cards, the best experiences and the hotels banner. The other tabs hold the tours and
 * settings fragments and open the search; the toolbar opens the map, the currency choice and the
 * bookings.
 */
public class NodoAct extends ParentActivity implements ToursFragment.OnFragmentInteractionListener {
    /**
     * Shared with Main_Adapter as its backing list, so rows added or filled after setAdapter show
     * only after notifyDataSetChanged.
     */
    private final List<Main_Container_Model> rows = new ArrayList<>();
    private Main_Adapter mainAdapter;
    private View homeLayout, fragmentContainer;
    private TextView tabHome, tabTours, tabSettings;
    /**
     * Each fragment is created on the first tap of its tab and then reused, so going back to a tab
     * keeps the same instance.
     */
    private Fragment toursFragment, settingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nodo);
        ((TextView) findViewById(R.id.tvToolbarTitle)).setText(Constants.alias_name);
        // The toolbar icons start their screens on top of this one without finishing it.
        findViewById(R.id.ivMap).setOnClickListener(v -> startActivity(new Intent(this, GoogleMapsAct.class)));
        findViewById(R.id.ivCurrency).setOnClickListener(v -> startActivity(new Intent(this, CurrencySelectActivity.class)));
        findViewById(R.id.ivBookings).setOnClickListener(v -> startActivity(new Intent(this, MyBookingsActivity.class)));
        homeLayout = findViewById(R.id.homeLayout);
        fragmentContainer = findViewById(R.id.fragmentContainer);
        tabHome = findViewById(R.id.tabHome);
        tabTours = findViewById(R.id.tabTours);
        tabSettings = findViewById(R.id.tabSettings);
        // Home passes a null fragment, which showTab reads as "show the guide list and hide the
        // container".
        tabHome.setOnClickListener(v -> showTab(tabHome, null));
        tabTours.setOnClickListener(v -> {
            if (toursFragment == null) {
                toursFragment = new ToursFragment();
            }
            showTab(tabTours, toursFragment);
        });
        tabSettings.setOnClickListener(v -> {
            if (settingsFragment == null) {
                settingsFragment = new SettingsFragment();
            }
            showTab(tabSettings, settingsFragment);
        });
        findViewById(R.id.tabSearch).setOnClickListener(v -> startActivity(new Intent(this, GlobalSearchActivity.class)));
        // Only the selection state is set here; no fragment is attached until the Tours or
        // Settings tab is tapped.
        tabHome.setSelected(true);

        RecyclerView rvHome = findViewById(R.id.rvHome);
        rvHome.setLayoutManager(new LinearLayoutManager(this));
        // Turning nested scrolling off lets the list scroll with the surrounding layout instead of
        // on its own.
        rvHome.setNestedScrollingEnabled(false);
        // The rows are added before the adapter is built, so the first layout already shows them
        // and no notify is needed.
        addGuideRows(ControllerApp.recibirNodoParaPopularVista(getIntent()));
        mainAdapter = new Main_Adapter(this, rows);
        rvHome.setAdapter(mainAdapter);
        // The home tours load when this preference has never been stored, because the default is
        // true.
        if (Utils.retrivePreferencesBooleanValues(this, "is_displaying_home_tours", true)) {
            loadHomeTours();
        }
        showDidYouKnow();
        showBestExperiences();
        showHotelsBanner();

        // The rating popup appears only when the launching intent asks for it.
        if (getIntent().getBooleanExtra("isShowRatingPopup", false)) {
            showLovePopupDialog();
        }
    }

    /**
     * One row per child of the node, its items being the child's children; max_node_father and
     * max_node_child cap rows and items when they are above 0. The first row uses the large
     * cards, the others the small ones.
     */
    private void addGuideRows(Nodo nodo) {
        // A limit of 0 or less is ignored. For example, with max_node_father 3 and a node with 5
        // children, only the first 3 children become rows.
        int maxRows = Utils.retrivePreferencesIntValues(this, "max_node_father");
        int maxItems = Utils.retrivePreferencesIntValues(this, "max_node_child");
        for (Nodo child : nodo.getChildrens()) {
            // rows.size() counts only guide rows at this point, because loadHomeTours inserts its
            // row after this method returns.
            if (maxRows > 0 && rows.size() >= maxRows) {
                break;
            }
            List<DatabaseImageModel> items = new ArrayList<>();
            for (Nodo item : child.getChildrens()) {
                if (maxItems > 0 && items.size() >= maxItems) {
                    break;
                }
                // An item with a null or empty image list gets "" as its image.
                String image = item.getImages() == null || item.getImages().isEmpty() ? "" : item.getImages().get(0);
                items.add(new DatabaseImageModel(item.getNameFixedAndLanguage(), item.getPath(), image, item.getName()));
            }
            rows.add(new Main_Container_Model(child.getNameFixedAndLanguage(), Constants.prefix_name, false, !rows.isEmpty(), items));
        }
    }

    /**
     * The city's most popular tours, at most max_tours_in_row when above 0: a strip of their own
     * on the new home screen, else a tours row after the first guide row.
     */
    private void loadHomeTours() {
        // The empty row is made before the request so that, on the old layout, it holds its place
        // in the list while the tours load.
        final Main_Container_Model toursRow = new Main_Container_Model();
        toursRow.setTitle(getString(R.string.top_tours));
        toursRow.setTours(true);
        toursRow.setCat_id(-1);
        final boolean newHomeScreen = Utils.retrivePreferencesBooleanValues(this, "is_new_home_screen_load", false);
        if (!newHomeScreen) {
            // Math.min(1, size) puts the row second when there is at least one guide row. With 4
            // guide rows it lands at index 1; with none it lands at index 0 as the only row.
            rows.add(Math.min(1, rows.size()), toursRow);
        }
        JSONObject body = new JSONObject();
        // JSONObject.put throws a checked exception; a failure is only logged, and the request
        // still goes out with whatever keys were put.
        try {
            body.put("ETIPS_PREFIX", Constants.prefix_name);
            // Falls back to Constants.DEFAULT_CURRENCY_CODE when the user has not picked a
            // currency.
            body.put("currencyCode", Utils.retrivePreferencesStringValues(this, Constants.SELECTED_CURRENCY_CODE, Constants.DEFAULT_CURRENCY_CODE));
            body.put("sortOrder", "TOP_SELLERS");
        } catch (Exception e) {
            e.printStackTrace();
        }
        toursRequest(this, "products", body, response -> {
            // The reply is parsed again from its string form into ToursListResp; missing data
            // gives null, which the check below turns into an empty list.
            List<Datum> tours = new Gson().fromJson(response.toString(), ToursListResp.class).getData();
            int max = Utils.retrivePreferencesIntValues(this, "max_tours_in_row");
            if (tours == null) {
                tours = new ArrayList<>();
            }
            // For example, a max of 10 with 25 tours keeps the first 10, while a max of 0 keeps
            // all 25.
            if (max > 0 && tours.size() > max) {
                tours = tours.subList(0, max);
            }
            if (newHomeScreen) {
                // On the new layout the row was never added, and the pager is hidden when no tours
                // came back.
                ViewPager vpNewTours = findViewById(R.id.vpNewTours);
                vpNewTours.setAdapter(new NewToursPagerAdapter(this, tours, getString(R.string.top_tours), "-1"));
                vpNewTours.setVisibility(tours.isEmpty() ? View.GONE : View.VISIBLE);
            } else {
                // The row is already in the list, so filling it and notifying refreshes it in
                // place.
                toursRow.setDatum(tours);
                mainAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sends a request to the tours API (v3 when the remote setting or Constants.VIATORV3 says so,
     * else v2) in the preferred language; errors leave the screen as it is.
     */
    public static void toursRequest(Context context, String path, JSONObject body, Response.Listener<JSONObject> listener) {
        boolean remoteConfig = Utils.retrivePreferencesBooleanValues(context, "UseRemoteConfigAndroid", false);
        // && binds tighter than ||. Remote on with ApiEtipsVersion 3 gives 3. Remote on with 2
        // gives 2, whatever VIATORV3 says. Remote off with VIATORV3 true gives 3. Anything else
        // gives 2.
        int version = remoteConfig && Utils.retrivePreferencesIntValues(context, "ApiEtipsVersion") == 3
                || !remoteConfig && Constants.VIATORV3 ? 3 : 2;
        // The language is read from the config preferences file and is "en" when none is stored.
        String language = context.getSharedPreferences(context.getString(R.string.config_repository_name), MODE_PRIVATE)
                .getString("config_preferred_language", "en");
        // The URL is the base for the version, then the language, "/" and the path; with "es" and
        // "products" it ends in "es/products".
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Constants.getBaseUrl(version) + language + "/" + path,
                body, listener, error -> error.printStackTrace()) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("X-OS", "android");
                // The package name is sent with each request to identify the calling app.
                headers.put("X-APPID", context.getPackageName());
                return headers;
            }
        };
        // Volley delivers the response on the main thread, so listeners may touch views directly.
        App.getInstance().addToRequestQueue(request);
    }

    private void showDidYouKnow() {
        String cards = Utils.retrivePreferencesStringValues(this, "descriptiondidyouknow", "");
        // Both the flag and a non-empty card text are needed; otherwise linDidYouKnow is left as
        // the layout defines it.
        if (!Utils.retrivePreferencesBooleanValues(this, "isdisplayingdidyouknow", false) || Utils.isStringNull(cards)) {
            return;
        }
        try {
            // The stored text must be a JSON array of cards. Bad JSON throws before linDidYouKnow
            // is made visible, and the exception is caught below.
            List<DidYouKnow> list = new Gson().fromJson(cards, new TypeToken<List<DidYouKnow>>() {
            }.getType());
            RecyclerView rvDidYouKnow = findViewById(R.id.rvDidYouKnow);
            rvDidYouKnow.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            rvDidYouKnow.setAdapter(new DidYouKnowPagerAdapter(this, list, getString(R.string.did_you_know), rvDidYouKnow));
            findViewById(R.id.linDidYouKnow).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showBestExperiences() {
        String block = Utils.retrivePreferencesStringValues(this, "bestExpHTMLAndroid", "");
        if (Utils.isStringNull(block)) {
            return;
        }
        try {
            // The stored value is parsed as JSON; a parse error or a missing field is caught
            // before the section is made visible.
            BestExperienceModel model = new Gson().fromJson(block, BestExperienceModel.class);
            ((TextView) findViewById(R.id.tvBestExperience)).setText(model.getTitle());
            ((ViewPager) findViewById(R.id.vpBestExperience)).setAdapter(new BestExperiencePagerAdapter(this, model.getCards(), model.getColor()));
            findViewById(R.id.linBestExperience).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The hotels banner, when SwitchHotelLinkAndroid is on and both the image and the hotel deals
     * link are known; it opens the deals page with tomorrow's dates when the link takes them.
     */
    private void showHotelsBanner() {
        String image = Utils.retrivePreferencesStringValues(this, "hotelsHomeImg", "");
        String link = Utils.retrivePreferencesStringValues(this, Constants.KEY_HOTELS_DEALS_LINK, "");
        if (!Utils.retrivePreferencesBooleanValues(this, Constants.SwitchHotelLinkAndroid, false)
                || Utils.isStringNull(image) || Utils.isStringNull(link)) {
            return;
        }
        ImageView ivHotels = findViewById(R.id.ivHotels);
        ivHotels.setVisibility(View.VISIBLE);
        // The cache file name is the image URL with each "/" replaced by "_", the same naming
        // ViewPagerAdapter uses.
        Utils.getPicture(this, image.replace("/", "_"), image, ivHotels, false, null);
        ivHotels.setOnClickListener(v -> {
            Intent intent = new Intent(this, ToursWebViewActivity.class);
            // The switch is read at tap time, so a change to it applies on the next tap without
            // rebuilding the screen.
            boolean withDates = Utils.retrivePreferencesBooleanValues(this, Constants.SwitchSwipeLinkParamsAndroid, false);
            intent.putExtra("url", withDates ? link + "&check_in=" + Utils.getTomorrowDate() + "&check_out=" + Utils.getDayAfterTomorrowDate() : link);
            intent.putExtra("title", getString(R.string.hotels));
            intent.putExtra("isHotel", true);
            startActivity(intent);
        });
    }

    private void showTab(TextView tab, Fragment fragment) {
        // Exactly one of the three tabs ends up selected; search opens its own activity and is not
        // one of them.
        tabHome.setSelected(tab == tabHome);
        tabTours.setSelected(tab == tabTours);
        tabSettings.setSelected(tab == tabSettings);
        homeLayout.setVisibility(fragment == null ? View.VISIBLE : View.GONE);
        fragmentContainer.setVisibility(fragment == null ? View.GONE : View.VISIBLE);
        if (fragment != null) {
            // replace removes the fragment that was in the container, so only one of the two
            // fragments is attached at a time.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
        }
    }

    @Override
    public void onToursPageLoad() {
        // Called back by ToursFragment; it marks Tours as selected without clearing the other
        // tabs.
        tabTours.setSelected(true);
    }
}
