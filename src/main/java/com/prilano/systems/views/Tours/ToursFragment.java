/*
 * Shows tours for the current city in a two-column grid, with popups to pick a category and a sort
 * order and a text field for free-text search. onCreateView reads the language, currency and
 * API-version settings, picks the city prefix and starts checkFor24HoursForCategories. That method
 * takes categories from a SharedPreferences cache or a GET, then hands off through
 * loadAttractionDetailsScreen to checkFor24Hours for the tour list. categorySelectedId, sortOrder,
 * selectedCurrencyCode and selectedApiVersion shape both the product request and its cache key, so
 * each popup choice ends in checkFor24Hours with the new values. Search skips the cache and swaps
 * in a different adapter.
 */
package com.prilano.systems.views.Tours;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prilano.systems.R;
import com.prilano.systems.app.App;
import com.prilano.systems.model.AttractionsListResponse;
import com.prilano.systems.model.ChoiceListItem;
import com.prilano.systems.model.SeeAllTours.SearchToursListDataResp;
import com.prilano.systems.model.SeeAllTours.SearchToursListResp;
import com.prilano.systems.model.ToursListResponse.Datum;
import com.prilano.systems.model.ToursListResponse.ToursListResp;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.Home.SeeAllToursActivity;
import com.prilano.systems.views.Home.adapter.ToursListAdapter;
import com.prilano.systems.views.Tours.adapter.AttractionListAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToursFragment extends Fragment {

    private TextView mTxtCategoryType, mTxtSortType;
    private LinearLayout mLinCategoryType, mLinSort;
    private RecyclerView recyclerView;
    int totalPages;
    AttractionsListResponse attractionListResp;
    private AttractionListAdapter tourListAdapater;
    private GridLayoutManager layoutManager;
    public interface Item {
        public boolean isSection();

        public String getTitle();
    }
    ArrayList<Item> mp_details;
    /**
     * Guards the end-of-list step in the scroll listener. It starts true and is set to false only
     * inside that listener, so the step runs at most once per fragment instance.
     */
    private boolean loading = true;
    private int pastVisiblesItems, visibleItemsCount, totalItemCount;
    private ProgressBar progressBar;
    private FrameLayout mFrameDimLayout;
    private EditText mEtSearchTours;
    ArrayList<Categories.Data> categoriesList = new ArrayList<Categories.Data>();
    private String categoryId = "";
    /**
     * A value of -1 means no category filter: loadAttractionsList then leaves catId out of the
     * body. The value still goes into the cache key, as in X_USD_-1_REVIEW_AVG_RATING_D_2.
     */
    private int categorySelectedId = -1;
    private String categoryTitle = "";
    /**
     * These are the rows highlighted when each popup opens. Sort position 3 is the fourth sort
     * row, whose value REVIEW_AVG_RATING_D matches the sortOrder default below, so the first sort
     * popup marks the order actually in use.
     */
    private int selectedItemPositionSort = 3, selectedItemPositionCategory = 0;
    private String sortOrder = "REVIEW_AVG_RATING_D";
    private int offset = 0;
    private OnFragmentInteractionListener mListener;
    int startPage = 1;
    int endPage = 100;
    /**
     * Set once in onCreateView and reused by every reload. It is the first part of both the
     * category and the product cache keys.
     */
    String cityPrefix = "";
    String selectedCurrencyCode = "USD";
    private String language="en";
    /**
     * Created in onCreateView without being shown. Popup choices and searches show it, and
     * setDataToList or the request handlers dismiss it.
     */
    private ProgressDialog dialog;
    private ImageView search_cancel;
    private RelativeLayout mRlSearch;

    /**
     * Referred to below as the version 3 condition. When this flag is true, only a stored
     * ApiEtipsVersion of exactly 3 selects the version 3 endpoints; when it is false,
     * Constants.VIATORV3 decides. Whenever the condition holds, selectedApiVersion is copied from
     * ApiEtipsVersion before it goes into a cache key.
     */
    private boolean UserRemoteConfig=false;
    private int ApiEtipsVersion=2; //user remote config version
    private  int selectedApiVersion=2; //default version
    /**
     * Both parameters are ignored; the fragment gets an empty argument Bundle.
     */
    public static ToursFragment newInstance(String param1, String param2) {
        ToursFragment fragment = new ToursFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public ToursFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tours, container, false);
        // These reads must come before any loader runs, since the version 3 condition and every
        // cache key depend on them.
        UserRemoteConfig = Utils.retrivePreferencesBooleanValues(getActivity(), "UseRemoteConfigAndroid",false);
        ApiEtipsVersion = Utils.retrivePreferencesIntValues(getActivity(), "ApiEtipsVersion");
        // The listener is checked for null because onDetach clears it.
        if(mListener!=null){
            mListener.onToursPageLoad();
        }
        // The language code becomes a path segment of the product and search URLs, as in base + en
        // + /products.
        SharedPreferences sharedPrefs = getActivity().getSharedPreferences(getString(R.string.config_repository_name), Context.MODE_PRIVATE);
        language = sharedPrefs.getString("config_preferred_language", "en");
        // The currency is sent in every product and search body and is part of the product cache
        // key, so a different currency reads a separate cache entry.
        selectedCurrencyCode = Utils.retrivePreferencesStringValues(getActivity(), Constants.SELECTED_CURRENCY_CODE, Constants.DEFAULT_CURRENCY_CODE);
        /******************View references*******************/
        try {
            mp_details = new ArrayList<>();
            attractionListResp = new AttractionsListResponse();
            progressBar = view.findViewById(R.id.progressBar);
            recyclerView = view.findViewById(R.id.frag_attractions_list);
            mFrameDimLayout = view.findViewById(R.id.frameDimLayout);
            mTxtCategoryType = view.findViewById(R.id.txtCategoryType);
            mTxtSortType = view.findViewById(R.id.txtSortType);
            mRlSearch = view.findViewById(R.id.rlSearch);
            mEtSearchTours = view.findViewById(R.id.etSearchTours);
            search_cancel = view.findViewById(R.id.search_cancel);
            mLinCategoryType = view.findViewById(R.id.linCategoryType);
            mLinSort = view.findViewById(R.id.linSort);
            layoutManager = new GridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(layoutManager);
            // Detects when a downward scroll reaches the end of the grid. For example, 6 children
            // shown, first visible position 14 and 20 items in total give 6 + 14 = 20 ≥ 20, so the
            // end is reached. With no adapter yet, or once the adapter reports a footer, loading
            // is cleared and offset grows by 10.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (dy > 0) { //check for scroll down
                        visibleItemsCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                        if (loading) {
                            if ((visibleItemsCount + pastVisiblesItems) >= (totalItemCount)) {
                                if (tourListAdapater == null || tourListAdapater.isFooterAdded()) {
                                    loading = false;
                                    offset = offset + 10;
                                }
                            }
                        }
                    }
                }
            });
            // Both popups get the fragment's root view, which is used to look up the container
            // passed to the inflater.
            mLinCategoryType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCategoryPopupDialog(view);
                }
            });
            mLinSort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSortPopupDialog(view);
                }
            });
            // Clearing the adapter field makes setDataToList start from a new
            // AttractionListAdapter. The progress bar stays visible until setDataToList or the
            // product request's error handler hides it.
            offset = 0;
            tourListAdapater = null;
            progressBar.setVisibility(View.VISIBLE);
            // A destination id, when present, wins over the prefix name: with dest_id set,
            // cityPrefix takes dest_id even if prefix_name is also set.
            if (!Utils.isStringNull(Constants.dest_id)) {
                cityPrefix = Constants.dest_id;
            } else {
                cityPrefix = Constants.prefix_name;
            }
            // Starts the load chain: categories first, then the tour list, reached through
            // loadAttractionDetailsScreen.
            checkFor24HoursForCategories(cityPrefix);
            // Only a fresh dialog is made here; it is shown later by popup choices and searches.
            if(dialog==null || !dialog.isShowing()){
                dialog = new ProgressDialog(getActivity());
                dialog.setMessage("please wait...");
            }

            // The search bar stays visible unless the preference is explicitly false, since a
            // missing key counts as true.
            if (!Utils.retrivePreferencesBooleanValues(getActivity(),"is_searchbar_display_tourscreen",true)){
                mRlSearch.setVisibility(View.GONE);
            }

            // Acts only when the field has text. Clearing it brings back the category and sort
            // list through the cache path, replacing the search results.
            search_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!Utils.isStringNull(mEtSearchTours.getText().toString())) {
                        mEtSearchTours.setText("");
                        checkFor24Hours(cityPrefix);
                        Utils.hideKeyboard(getActivity());
                    }
                }
            });
            // Runs a search when the text is submitted. Returning true consumes the action so the
            // editor does not handle it further.
            mEtSearchTours.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // The && binds tighter than ||, so a key-down Enter counts as a third trigger
                    // next to the Search and Done actions. Other IME actions come with no event.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                            actionId == EditorInfo.IME_ACTION_DONE ||
                            keyEvent != null &&
                            keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                                    keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        searchToursList(mEtSearchTours.getText().toString());
                        Utils.hideKeyboard(getActivity());
                        return true;
                    }
                    return false;
                }
            });
        }catch (Exception e){
            // A failure part-way through leaves the later listeners unset, but the view is still
            // returned so the fragment can show.
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Fetches the city's categories with a GET, caches them with a time stamp and then loads the
     * tour list. Without a connection nothing is queued, so neither categories nor tours load on
     * this path.
     */
    public void loadCategories(String finalCity){
        if (Utils.isInternetAvailable(getActivity())) {
            final String lang = getActivity().getSharedPreferences(getString(R.string.config_repository_name), Context.MODE_PRIVATE).getString("config_preferred_language", "en");
            // The default is the version 2 categories URL keyed by city prefix. The version 3
            // condition swaps only the base, as in base(3) + en + /categories?prefix=X.
            String url=Constants.getBaseUrl(2)+lang+"/categories"+"?prefix="+finalCity;
             if((UserRemoteConfig && (ApiEtipsVersion != -1 && ApiEtipsVersion == 3))) {
                url=Constants.getBaseUrl(3)+lang+"/categories"+"?prefix="+finalCity;
                selectedApiVersion=ApiEtipsVersion;
            } else  if (!UserRemoteConfig && Constants.VIATORV3 ) {
                 url=Constants.getBaseUrl(3)+lang+"/categories"+"?prefix="+finalCity;
                 selectedApiVersion=ApiEtipsVersion;
             }

            // An empty city with a known destination id queries by destId instead, with the same
            // version choice.
            if(Utils.isStringNull(finalCity) && !Utils.isStringNull(Constants.dest_id) ) {
                url=Constants.getBaseUrl(2)+lang+"/categories"+"?destId="+Constants.dest_id;
                if((UserRemoteConfig && (ApiEtipsVersion != -1 && ApiEtipsVersion == 3))) {
                    url=Constants.getBaseUrl(3)+lang+"/categories"+"?destId="+Constants.dest_id;
                    selectedApiVersion=ApiEtipsVersion;
                } else  if (!UserRemoteConfig && Constants.VIATORV3 ) {
                    url=Constants.getBaseUrl(3)+lang+"/categories"+"?destId="+Constants.dest_id;
                    selectedApiVersion=ApiEtipsVersion;
                }
            }
            Log.v("Tours URL","Tours URL: "+url);
            // Captured now so the key written in the callback uses the version this request was
            // built with, which is the key checkFor24HoursForCategories reads.
            final int finalSelectedApiVersion = selectedApiVersion;
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response != null && !response.toString().isEmpty()) {
                                try {
                                    Gson gson = new GsonBuilder().serializeNulls().create();
                                    Categories categoriesResp = gson.fromJson(response.toString(), Categories.class);
                                    System.out.println("Data " + categoriesResp.getData().size());
                                    if (categoriesResp.getData() != null && categoriesResp.getData().size() > 0) {
                                        // The time stamp has minute precision, and the 24-hour
                                        // check later measures against it.
                                        SimpleDateFormat dateFormatter = new SimpleDateFormat("d MMM yyyy, HH:mm");
                                        String dateTime = dateFormatter.format(Calendar.getInstance().getTime());
                                        categoriesResp.setDateTime(dateTime);
                                        // The in-memory list is replaced only for a non-empty
                                        // answer. An empty answer keeps the earlier categories and
                                        // loads nothing further.
                                        categoriesList = categoriesResp.getData();
                                        try {
                                            String categoriesJson = gson.toJson(categoriesResp);
                                            // The key has the shape city_CATEGORIES_version, for
                                            // example X_CATEGORIES_3, and must stay in step with
                                            // the one built in checkFor24HoursForCategories.
                                            String key = finalCity + "_" + "CATEGORIES"+"_"+ finalSelectedApiVersion;
                                            Utils.setSharedPreferences(getActivity(), key, categoriesJson);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Runs even when storing the cache failed, since that
                                        // failure is caught separately above.
                                        loadAttractionDetailsScreen();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.toString();
                    // Without categories the list is still loaded, as for an empty cache.
                    loadAttractionDetailsScreen();
                }
            });
            App.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Passes from categories to the tour list. Under the version 3 condition the first category is
     * preselected: its id becomes the filter, its group name the label and position 0 the
     * highlighted row, and any search text is cleared. Otherwise the current filter stays as it
     * is, -1 at start, so the list loads unfiltered.
     */
    private void loadAttractionDetailsScreen() {
        if (categoriesList != null && categoriesList.size() != 0) {
            categoriesList.get(0).getETIPS_TYPE();
            if (((UserRemoteConfig && (ApiEtipsVersion != -1 && ApiEtipsVersion == 3)) || (!UserRemoteConfig && Constants.VIATORV3))
                    && categoriesList.size() != 0) {
                mEtSearchTours.setText("");
                categorySelectedId = categoriesList.get(0).getId();
                categoryTitle = categoriesList.get(0).getGroupName();
                selectedItemPositionCategory = 0;
                mTxtCategoryType.setText(categoriesList.get(0).getGroupName());
            }
        }
        // Reached with or without categories, so the tour list still loads when the category list
        // is empty.
        checkFor24Hours(cityPrefix);
    }

    /**
     * Opens the category list under the category button and dims the screen behind it until the
     * popup is dismissed.
     */
    private void showCategoryPopupDialog(View view) {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_sort_tours, (ViewGroup) view.findViewById(R.id.linItems));
        final PopupWindow changeSortPopUp = new PopupWindow(getActivity());
        changeSortPopUp.setContentView(popupView);
        changeSortPopUp.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        changeSortPopUp.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        changeSortPopUp.setFocusable(true);
        mFrameDimLayout.setVisibility(View.VISIBLE);
        TextView tvTitle = (TextView) popupView.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.categories));
        RecyclerView rvList = (RecyclerView) popupView.findViewById(R.id.rvList);
        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        final ArrayList<ChoiceListItem> list = new ArrayList<>();
        // With categories loaded and the version 3 condition true, the list has no All types row,
        // so adapter position equals category index. Otherwise All types sits at position 0 and
        // every category moves down by one.
        boolean isCustomEtipsType = false;
        if (categoriesList != null && categoriesList.size() != 0) {
            categoriesList.get(0).getETIPS_TYPE();
            if ((UserRemoteConfig && (ApiEtipsVersion != -1 && ApiEtipsVersion == 3)) || (!UserRemoteConfig && Constants.VIATORV3)) {
                isCustomEtipsType = true;
            } else {
                list.add(new ChoiceListItem(getString(R.string.all_types)));
            }
        } else {
            list.add(new ChoiceListItem(getString(R.string.all_types)));
        }

        // Each pass first checks whether the row holds the current selection, then adds the row.
        // For example, without the version 3 layout, a selected id matching index 2 highlights
        // position 3. With no selection (-1) the previous highlighted position is kept.
        for (int i = 0; i < categoriesList.size(); i++) {
            if (categorySelectedId != -1) {
                int categoryId = categoriesList.get(i).getId();
                // A categoryId that passes the null check overrides getId: it is cast to Double
                // and truncated to int, so 12.0 becomes 12. The same rule gives the id used for
                // the row added below.
                if (!Utils.isStringNull(String.valueOf(categoriesList.get(i).getCategoryId()))) {
                    categoryId = (int) ((Double) categoriesList.get(i).getCategoryId()).doubleValue();
                }
                if (categoryId == (categorySelectedId)) {
                    if (isCustomEtipsType) {
                        selectedItemPositionCategory = i;
                    } else {
                        selectedItemPositionCategory = i + 1;
                    }
                    categoryTitle = categoriesList.get(i).getGroupName();
                }
            }
            int categoryId = categoriesList.get(i).getId();
            if (!Utils.isStringNull(String.valueOf(categoriesList.get(i).getCategoryId()))) {
                categoryId = (int) ((Double) categoriesList.get(i).getCategoryId()).doubleValue();
            }
            list.add(new ChoiceListItem(categoryId, categoriesList.get(i).getGroupName()));
        }
        boolean finalIsCustomEtipsType = isCustomEtipsType;
        SeeAllToursActivity.ListAdapter listAdapter = new SeeAllToursActivity.ListAdapter(list, new SeeAllToursActivity.ListAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelect(int position) {
                // Choosing a category clears the search text, so the reload below shows the
                // filtered list and not search results.
                mEtSearchTours.setText("");
                categorySelectedId = (list.get(position).getId());
                // The All types row clears the title. Under the version 3 layout, position 0 is a
                // real category and keeps its title.
                if (position == 0 || list.size() == 0) {//check for custom different category view of eTips
                    if (!finalIsCustomEtipsType || list.size() == 0) {
                        categoryTitle = null;
                    } else {
                        categoryTitle = list.get(position).getTitle();
                    }
                } else {
                    categoryTitle = list.get(position).getTitle();
                }
                selectedItemPositionCategory = position;
                mTxtCategoryType.setText(list.get(position).getTitle());
                if (dialog != null) {
                    dialog.show();
                }
                // The new id changes the product cache key, so this either reuses a cached list
                // for that category or requests it.
                checkFor24Hours(cityPrefix);
                changeSortPopUp.dismiss();
            }
        });
        listAdapter.setSelectedItemPosition(selectedItemPositionCategory);
        rvList.setAdapter(listAdapter);
        changeSortPopUp.setBackgroundDrawable(new BitmapDrawable());
        changeSortPopUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mFrameDimLayout.setVisibility(View.GONE);
            }
        });
        // The popup opens at the button's screen position, shifted 20 pixels left and 95 pixels
        // down.
        int[] location = new int[2];
        mLinCategoryType.getLocationOnScreen(location);
        changeSortPopUp.showAtLocation(popupView, Gravity.NO_GRAVITY, location[0] - 20, location[1] + 95);
    }

    /**
     * Opens the five sort choices under the sort button. Each position maps, in list order, to the
     * sortOrder value sent to the server.
     */
    private void showSortPopupDialog(View view) {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_sort_tours, (ViewGroup) view.findViewById(R.id.linItems));
        final PopupWindow changeSortPopUp = new PopupWindow(getActivity());
        changeSortPopUp.setContentView(popupView);
        changeSortPopUp.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        changeSortPopUp.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        changeSortPopUp.setFocusable(true);
        TextView tvTitle = (TextView) popupView.findViewById(R.id.tvTitle);
        tvTitle.setText("Sort By");
        mFrameDimLayout.setVisibility(View.VISIBLE);
        RecyclerView rvList = (RecyclerView) popupView.findViewById(R.id.rvList);
        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        final ArrayList<ChoiceListItem> list = new ArrayList<>();
        list.add(new ChoiceListItem(getString(R.string.most_popular)));
        list.add(new ChoiceListItem(getString(R.string.price_low_high)));
        list.add(new ChoiceListItem(getString(R.string.price_high_low)));
        list.add(new ChoiceListItem(getString(R.string.rating_high_low)));
        list.add(new ChoiceListItem(getString(R.string.rating_low_high)));
        SeeAllToursActivity.ListAdapter listAdapter = new SeeAllToursActivity.ListAdapter(list, new SeeAllToursActivity.ListAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelect(int position) {
                selectedItemPositionSort = position;
                mTxtSortType.setText(list.get(position).getTitle());
                if (position == 0) {
                    sortOrder = "TOP_SELLERS";
                } else if (position == 1) {
                    sortOrder = "PRICE_FROM_A";
                } else if (position == 2) {
                    sortOrder = "PRICE_FROM_D";
                } else if (position == 3) {
                    sortOrder = "REVIEW_AVG_RATING_D";
                } else if (position == 4) {
                    sortOrder = "REVIEW_AVG_RATING_A";
                }
                if (dialog != null) {
                    dialog.show();
                }
                // With search text present, the search is rerun with the new order. Otherwise the
                // list reloads through the cache, whose key includes sortOrder.
                if (!Utils.isStringNull(mEtSearchTours.getText().toString())) {
                    searchToursList(mEtSearchTours.getText().toString());
                } else {
                    checkFor24Hours(cityPrefix);
                }
                changeSortPopUp.dismiss();
            }
        });
        listAdapter.setSelectedItemPosition(selectedItemPositionSort);
        rvList.setAdapter(listAdapter);
        changeSortPopUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mFrameDimLayout.setVisibility(View.GONE);
            }
        });
        changeSortPopUp.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        mLinSort.getLocationOnScreen(location);
        changeSortPopUp.showAtLocation(popupView, Gravity.NO_GRAVITY, location[0] - 20, location[1] + 95);
    }

    /**
     * Uses cached categories while they are at most 24 whole hours old and loads them from the
     * server otherwise. Expiry example: stamped at 10:00 and checked at 11:30 the next day gives
     * 25 hours after truncation, which is over 24, so the entry is cleared and fetched again. 24
     * hours 59 minutes truncates to 24 and still counts as fresh.
     */
    public void checkFor24HoursForCategories(String prfix) {
        try {
            if((UserRemoteConfig && (ApiEtipsVersion != -1 && ApiEtipsVersion == 3)) ||(!UserRemoteConfig && Constants.VIATORV3)) {
                selectedApiVersion=ApiEtipsVersion;
            }
            String key = prfix + "_" + "CATEGORIES"+"_"+ selectedApiVersion;
            String cachedCategoriesJson = Utils.retrivePreferencesValues(getActivity(), key);
            if (cachedCategoriesJson != null && !cachedCategoriesJson.isEmpty()) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                Categories categories = gson.fromJson(cachedCategoriesJson, Categories.class);
                String ud_time = categories.getDateTime();
                SimpleDateFormat dateFormatter = new SimpleDateFormat("d MMM yyyy, HH:mm");
                String dateTime = dateFormatter.format(Calendar.getInstance().getTime());
                Date currentD = Utils.stringToDate(dateTime);
                Date uD = Utils.stringToDate(ud_time);
                int difftH = (int) ((currentD.getTime() - uD.getTime()) / 3600000L);
                // When offline, a stale entry is kept and used rather than cleared.
                if (difftH > 24 && Utils.isInternetConnected(getActivity())) {
                    // Blanked before the reload, so a failed request leaves no old entry and the
                    // next check goes straight to the server.
                    Utils.setSharedPreferences(getActivity(), key, "");
                    loadCategories(prfix);
                } else {
                    // A fresh entry with no categories triggers nothing further on this path.
                    if (categories.getData() != null && categories.getData().size() > 0) {
                        categoriesList =  categories.getData();
                        loadAttractionDetailsScreen();
                    }
                }
            } else {
                loadCategories(prfix);
            }
        } catch (Exception e) {
            // Any exception while reading the cache, such as unreadable JSON or a time stamp that
            // fails to parse, falls back to a network load.
            e.printStackTrace();
            loadCategories(prfix);
        }
    }

    /**
     * POSTs the current filter to the products endpoint and, on success, caches and shows the
     * result. Without a connection nothing is queued.
     */
    public void loadAttractionsList(String finalCity) {
        if (Utils.isInternetAvailable(getActivity())) {
            String url=Constants.getBaseUrl(2)+language+"/products?fix=true";
            Log.v("Tours URL","Tours URL: "+url);
            // Version 3 uses base(3) + language + /products. The version 2 URL keeps its fix=true
            // query.
            if ((UserRemoteConfig && (ApiEtipsVersion != -1 && ApiEtipsVersion == 3))|| (!UserRemoteConfig && Constants.VIATORV3)) {
                url=Constants.getBaseUrl(3)+language+"/products";
                selectedApiVersion=ApiEtipsVersion;
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ETIPS_PREFIX", finalCity);
                // catId is sent only when a category is chosen, so -1 asks for every category.
                if (categorySelectedId != -1) {
                    jsonObject.put("catId", categorySelectedId);
                }
                jsonObject.put("currencyCode", selectedCurrencyCode);
                jsonObject.put("sortOrder", sortOrder);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The version is captured with the other request values so the key written in the
            // callback matches the key checkFor24Hours builds for these settings.
            final int finalSelectedApiVersion = selectedApiVersion;
            final int finalCategorySelectedId = categorySelectedId;
            final String finalSortOrder = sortOrder;
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Gson gson = new GsonBuilder().serializeNulls().create();
                                ToursListResp toursResp = gson.fromJson(response.toString(), ToursListResp.class);
                                // Only a non-empty list is stamped with the current time, cached
                                // and shown. An empty answer shows an empty list and ends the
                                // progress.
                                if (toursResp.getData() != null && toursResp.getData().size() > 0) {
                                    SimpleDateFormat dateFormatter = new SimpleDateFormat("d MMM yyyy, HH:mm");
                                    String dateTime = dateFormatter.format(Calendar.getInstance().getTime());
                                    toursResp.setDateTime(dateTime);
                                    String toursJson = gson.toJson(toursResp);
                                    // This key must stay in the same shape as the one read in
                                    // checkFor24Hours. The category id and sort order are the
                                    // ones the request was sent with.
                                    String key = finalCity+"_" +selectedCurrencyCode+"_"+ finalCategorySelectedId + "_" + finalSortOrder +"_"+finalSelectedApiVersion;
                                    Utils.setSharedPreferences(getActivity(), key, toursJson);
                                    setDataToList(toursResp);
                                } else if (toursResp.getData() != null) {
                                    setDataToList(toursResp);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request hides the progress indicators and leaves whatever list is
                    // already on screen.
                    progressBar.setVisibility(View.GONE);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }) {
                // Each request carries a JSON content type, the platform name and the app's
                // package name as its id.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json");
                    headers.put("X-OS", "android");
                    headers.put("X-APPID", "" + getActivity().getApplicationContext().getPackageName());
                    return headers;
                }
            };
            App.getInstance().addToRequestQueue(jsonObjectRequest);
        }
    }

    /**
     * Shows the tour list for the current city, currency, category, sort order and version from
     * the cache while it is at most 24 whole hours old, and requests it otherwise. Example key
     * with no category and the default sort: X_USD_-1_REVIEW_AVG_RATING_D_2.
     */
    public void checkFor24Hours(String prfix) {
        try {
            if ( (UserRemoteConfig && (ApiEtipsVersion != -1 && ApiEtipsVersion == 3))  || (!UserRemoteConfig && Constants.VIATORV3)) {
                selectedApiVersion=ApiEtipsVersion;
            }
            String key = prfix + "_" +selectedCurrencyCode+"_"+ categorySelectedId + "_" + sortOrder +"_"+ selectedApiVersion;
            String cachedToursJson = Utils.retrivePreferencesValues(getActivity(), key);
            if (cachedToursJson != null && !cachedToursJson.isEmpty()) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                ToursListResp toursResp = gson.fromJson(cachedToursJson, ToursListResp.class);
                String ud_time = toursResp.getDateTime();
                SimpleDateFormat dateFormatter = new SimpleDateFormat("d MMM yyyy, HH:mm");
                String dateTime = dateFormatter.format(Calendar.getInstance().getTime());
                Date currentD = Utils.stringToDate(dateTime);
                Date uD = Utils.stringToDate(ud_time);
                int difftH = (int) ((currentD.getTime() - uD.getTime()) / 3600000L);
                // The same whole-hour rule as for categories applies here. When offline, a stale
                // list is still shown.
                if (difftH > 24 && Utils.isInternetConnected(getActivity())) {
                    Utils.setSharedPreferences(getActivity(), key, "");
                    loadAttractionsList(prfix);
                } else {
                    // A cache hit ends the dialog and progress bar through setDataToList without
                    // any request.
                    setDataToList(toursResp);
                }
            } else {
                loadAttractionsList(prfix);
            }
        } catch (Exception e) {
            // Any exception while reading the cache falls back to a request.
            e.printStackTrace();
            loadAttractionsList(prfix);
        }
    }

    /**
     * Ends any progress display and shows the given tours in a new AttractionListAdapter,
     * replacing whatever adapter the grid had, search results included.
     */
    public void setDataToList(final ToursListResp toursResp) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        progressBar.setVisibility(View.GONE);
        List<Datum> datumList = toursResp.getData();
        if (tourListAdapater == null) {
            tourListAdapater = new AttractionListAdapter(getActivity(), datumList);
            recyclerView.setAdapter(tourListAdapater);
        } else {
            tourListAdapater = new AttractionListAdapter(getActivity(), datumList);
            recyclerView.setAdapter(tourListAdapater);
        }
        startPage = startPage;
        endPage = endPage;
        totalPages = toursResp.getTotalCount();
    }
    /**
     * Runs a free-text product search with the current sort order and currency and shows the
     * results in a ToursListAdapter. Results are not cached, and no category filter is sent.
     */
    private void searchToursList(String searchTxt) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put("PRODUCT");
            // Version 3 searches by Constants.prefix_name and version 2 by
            // Constants.APP_VIATOR_DESTID; neither uses cityPrefix.
            if((UserRemoteConfig && (ApiEtipsVersion != -1 && ApiEtipsVersion == 3)) ||(!UserRemoteConfig && Constants.VIATORV3)) {
                jsonObject.put("ETIPS_PREFIX", Constants.prefix_name);
            } else {
                jsonObject.put("destId",  Constants.APP_VIATOR_DESTID);
            }
            jsonObject.put("text", searchTxt);
            jsonObject.put("sortOrder", sortOrder);
            jsonObject.put("searchTypes", jsonArray);
            jsonObject.put("currencyCode", selectedCurrencyCode);
            jsonObject.put("topX", "0-24");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // dialog is created in onCreateView, so a search needs the view to have been created
        // first.
        dialog.show();
        String url = Constants.getBaseUrl(2) + language+ "/" + Constants.SEE_ALL_SEARCH_TOURS;
        // Version 3 searches the freetext endpoint; version 2 uses the path in
        // Constants.SEE_ALL_SEARCH_TOURS.
        if ((UserRemoteConfig && (ApiEtipsVersion != -1 && ApiEtipsVersion == 3)) || (!UserRemoteConfig && Constants.VIATORV3)) {
            url = Constants.getBaseUrl(3) + language+ "/freetext";
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Gson gson = new GsonBuilder().serializeNulls().create();
                            SearchToursListResp searchListResp = gson.fromJson(response.toString(), SearchToursListResp.class);
                            List<Datum> tourListRespDatas = new ArrayList<>();
                            // Two response shapes are read. If the first element wraps a nested
                            // data object, each wrapper's object is collected. Otherwise, or when
                            // the top list is missing or empty, the whole response is parsed again
                            // as SearchToursListDataResp, whose data is the tour list itself.
                            if (searchListResp != null && searchListResp.getData() != null && searchListResp.getData().size() != 0) {
                                if (searchListResp.getData().get(0).getData() != null) {
                                    for (int i = 0; i < searchListResp.getData().size(); i++) {
                                        tourListRespDatas.add(searchListResp.getData().get(i).getData());
                                    }
                                } else {
                                    SearchToursListDataResp searchToursListDataResp = gson.fromJson(response.toString(), SearchToursListDataResp.class);
                                    if (searchToursListDataResp != null && searchToursListDataResp.getData() != null) {
                                        tourListRespDatas.addAll(searchToursListDataResp.getData());
                                    }
                                }
                            } else {
                                SearchToursListDataResp searchToursListDataResp = gson.fromJson(response.toString(), SearchToursListDataResp.class);
                                if (searchToursListDataResp != null && searchToursListDataResp.getData() != null) {
                                    tourListRespDatas.addAll(searchToursListDataResp.getData());
                                }
                            }
                            if (tourListRespDatas != null) {
                                tourListRespDatas.size();
                            }
                            // The search adapter gets the category id as text, "-1" when none is
                            // chosen, and the current title, which is null after All types.
                            recyclerView.setAdapter(new ToursListAdapter(getActivity(), tourListRespDatas, String.valueOf(categorySelectedId), categoryTitle));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Errors only close the dialog; the grid keeps what it showed before.
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("X-OS", "android");
                headers.put("X-APPID", "" + getActivity().getPackageName());
                return headers;
            }
        };
        App.getInstance().addToRequestQueue(jsonObjectRequest);
    }
    /**
     * The host must implement OnFragmentInteractionListener; any other context makes attaching
     * throw.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    @Override
    public void onDetach() {
        // Clearing the listener stops a later onCreateView from calling back into a host the
        // fragment has left.
        super.onDetach();
        mListener = null;
    }
    public interface OnFragmentInteractionListener {
        void onToursPageLoad();
    }
}
