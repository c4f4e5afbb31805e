/*
 * Shows a two-column grid of tours for the current city or destination, with a category filter, a
 * sort choice and a free-text search. On create it reads the saved flags and currency, then
 * loadCategories fetches the categories and calls loadToursList, which posts the location,
 * category, currency and sort order and puts the result in the grid. A keyboard search calls
 * searchToursList instead, which posts to a search endpoint and turns either of two response
 * shapes into the same tour list. Both popups use ListAdapter as a single-choice list, and each
 * pick updates shared fields (categoryId, categorySelectedId, sortOrder, selected positions) that
 * later reloads read. One ProgressDialog field is shared by all requests and is dismissed by their
 * callbacks.
 */
package com.prilano.systems.views.Home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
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
import com.prilano.systems.model.ChoiceListItem;
import com.prilano.systems.model.SeeAllTours.SearchToursListDataResp;
import com.prilano.systems.model.SeeAllTours.SearchToursListResp;
import com.prilano.systems.model.ToursListResponse.Datum;
import com.prilano.systems.model.ToursListResponse.ToursListResp;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.BaseActivity;
import com.prilano.systems.views.Home.adapter.ToursListAdapter;
import com.prilano.systems.views.Tours.Categories;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field below belongs to this activity. Volley delivers responses on the main thread, so
 * callbacks and click handlers read and write these fields without locking.
 */
public class SeeAllToursActivity extends BaseActivity {
    private ImageView mIvBack;
    private NestedScrollView mNestedScrollView;
    private FrameLayout mFrameDimLayout;
    private LinearLayout mLinCategoryType, mLinSort;
    private TextView mTxtCategoryType,mToolbar_title , mTxtSortType;
    private EditText search_city_edit_text;
    private ImageView search_cancel;
    private TextView mTxtNoSearchFound;
    /**
     * Row index ticked when the sort popup opens. 0 is the first row, which maps to TOP_SELLERS,
     * the starting sortOrder.
     */
    private int selectedItemPositionSort = 0;

    /**
     * Row index in the category popup list, not an index into categoriesList. When an "All types"
     * row is put first, this is one more than the category's index.
     */
    private int selectedItemPositionCategory = 0;
    private RecyclerView mRvToursList;
    ProgressDialog dialog;
    List<Datum> toursList = new ArrayList<>();
    /**
     * Filled from the categories response in loadCategories and cleared after a city pick. The
     * category popup builds its rows from it.
     */
    ArrayList<Categories.Data> categoriesList = new ArrayList<>();

    /**
     * Sent as ETIPS_PREFIX and used in the categories URL. When empty, loadToursList switches to
     * destination mode and uses dest_id.
     */
    private String cityName = "";
    /**
     * Set only from a search-city result. loadToursList reads it only while cityName is empty.
     */
    private String dest_id = "";


    /**
     * onActivityResult handles only results that come back with this request code.
     */
    private static final int REQUEST_CODE_SEARCH_CITY = 845;
    /**
     * catId value posted to the tours endpoint. An empty string leaves catId out of the body.
     */
    private String categoryId = "";
    /**
     * Numeric id of the current category, or -1 for none. It is also passed to every
     * ToursListAdapter as a string.
     */
    private int categorySelectedId = -1;
    private String categoryTitle = "";
    String selectedCurrencyCode = "USD";
    /**
     * Server sort key. It is set from the sort popup position and sent by both loadToursList and
     * searchToursList.
     */
    private String sortOrder = "TOP_SELLERS";
    /**
     * When true, ApiEtipsVersion decides whether the version 3 endpoints are used. When false,
     * Constants.VIATORV3 decides instead.
     */
    private boolean UserRemoteConfig = false;
    private int ApiEtipsVersion = 2;
    private int selectedApiVersion = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_all_tours);


        // These values pick the endpoints. Remote config on with ApiEtipsVersion 3, or remote
        // config off with VIATORV3 set, switches every request to the version 3 base URL.
        UserRemoteConfig = Utils.retrivePreferencesBooleanValues(this, "UseRemoteConfigAndroid", false);
        ApiEtipsVersion = Utils.retrivePreferencesIntValues(this, "ApiEtipsVersion");
        // Kept so that onResume can tell whether the saved currency changed while the activity was
        // in the background.
        selectedCurrencyCode = Utils.retrivePreferencesStringValues(SeeAllToursActivity.this, Constants.SELECTED_CURRENCY_CODE, Constants.DEFAULT_CURRENCY_CODE);

        mLinCategoryType = findViewById(R.id.linCategoryType);
        mLinSort = findViewById(R.id.linSort);
        mTxtCategoryType = findViewById(R.id.txtCategoryType);
        mToolbar_title = findViewById(R.id.toolbar_title);
        mTxtSortType = findViewById(R.id.txtSortType);
        mIvBack = findViewById(R.id.ivBack);
        search_city_edit_text = findViewById(R.id.search_city_edit_text);
        mNestedScrollView = findViewById(R.id.nestedScrollView);
        mFrameDimLayout = findViewById(R.id.frameDimLayout);
         search_cancel = findViewById(R.id.search_cancel);
        mTxtNoSearchFound = findViewById(R.id.txtNoSearchFound);
        mRvToursList = findViewById(R.id.rvToursList);
        // The grid sits inside a NestedScrollView. Turning off its own nested scrolling lets the
        // outer view scroll the grid together with the rest of the page.
        mRvToursList.setNestedScrollingEnabled(false);

        // Default category id used when the intent has no extras. loadCategories then requests
        // tours with this id as catId.
        categorySelectedId = 9;
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        mRvToursList.setLayoutManager(new GridLayoutManager(this, 2));
        // The initial location comes from the app-wide prefix. It is replaced only by a city pick
        // in onActivityResult.
        cityName = Constants.prefix_name;
        mToolbar_title.setText(Constants.alias_name);
        // When extras exist but carry no "categoryId", getIntExtra returns -1, which means no
        // category is selected.
        if(getIntent().getExtras()!=null) {
            categorySelectedId = getIntent().getIntExtra("categoryId",-1);
            mTxtCategoryType.setText(getIntent().getStringExtra("categoryName"));
            categoryTitle = getIntent().getStringExtra("categoryName");
        }

        mLinCategoryType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryPopupDialog();
            }
        });

        mLinSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSortPopupDialog();
            }
        });

        // Created here too, so that a search or pick made offline, before any load, has a dialog.
        dialog = new ProgressDialog(SeeAllToursActivity.this);
        dialog.setMessage("please wait...");
        // Starts the load chain. Tours are requested only from the categories response, so the
        // grid stays empty until categories arrive.
        loadCategories(cityName);

        search_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when there is text. Clearing it and reloading categories brings back
                // the category listing in place of the search results.
                if (!Utils.isStringNull(search_city_edit_text.getText().toString())) {
                    search_city_edit_text.setText("");
                    loadCategories(cityName);
                    Utils.hideKeyboard(SeeAllToursActivity.this);
                }
            }
        });

        // Any touch on the scroll area hides the keyboard. Returning false leaves the event
        // unconsumed, so scrolling still works.
        mNestedScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hideKeyboard(SeeAllToursActivity.this);
                return false;
            }
        });

        search_city_edit_text.setOnEditorActionListener((v, actionId, event) -> {
            // Accepts the keyboard's search or done action, or a hardware Enter key-down. For IME
            // actions event may be null, so it is checked before use. Because && binds tighter
            // than ||, the null check guards only the key-event test.
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                    actionId == EditorInfo.IME_ACTION_DONE ||
                    event != null &&
                            event.getAction() == KeyEvent.ACTION_DOWN &&
                            event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                searchToursList(search_city_edit_text.getText().toString());
                Utils.hideKeyboard(SeeAllToursActivity.this);
                // Returning true consumes the action, so the editor's default handling of it does
                // not run.
                return true;
            }

            return false;
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns another result code and leaves every field as it was.
        if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_CODE_SEARCH_CITY) {
                // Clearing cityName switches loadToursList to the destId body using dest_id.
                // loadCategories, given an empty city, builds its URL from Constants.dest_id
                // rather than this field.
                cityName = "";
                dest_id = data.getStringExtra("dest_id");
                mToolbar_title.setText(data.getStringExtra("title"));
                // The title stays in the search box only until the tours load, because
                // loadToursList clears the box.
                search_city_edit_text.setText(data.getStringExtra("title"));

                /*Reset sort and categories*/
                categorySelectedId = -1;
                // With categorySelectedId at -1, the next categories response selects its first
                // category on the version 3 endpoints. Otherwise no catId is sent.
                categoriesList.clear();
                categoryId = "";

                selectedItemPositionSort = 0;
                selectedItemPositionCategory = 0;

                mTxtCategoryType.setText("All Types");
                mTxtSortType.setText("Most Popular");

                loadCategories(cityName);
                // Swaps the grid's adapter at once, so the previous city's tours are not shown
                // while the new categories and tours load.
                mRvToursList.setAdapter(new ToursListAdapter(SeeAllToursActivity.this, toursList, String.valueOf(categorySelectedId),""));
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The local selectedCurrencyCode shadows the field. The field still holds the code read in
        // onCreate. For example, created with USD and then changed to EUR elsewhere, the codes
        // differ and the activity restarts with the same intent, so every price reloads in EUR.
        try {
            String selectedCurrencyCode = Utils.retrivePreferencesStringValues(SeeAllToursActivity.this, Constants.SELECTED_CURRENCY_CODE, Constants.DEFAULT_CURRENCY_CODE);
            if (!Utils.isStringNull
                    (this.selectedCurrencyCode) && !this.selectedCurrencyCode.equals(selectedCurrencyCode)) {
                finish();
                startActivity(getIntent());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts one listing request and shows the response in the grid. It clears the search box so
     * that a later sort pick goes through this method rather than searchToursList.
     */
    private void loadToursList(String cityName, String categoryId, String sortOrder) {
        mTxtNoSearchFound.setVisibility(View.GONE);
        final JSONObject jsonBody = new JSONObject();
        search_city_edit_text.setText("");
        try {
            // Destination mode applies only when cityName is empty and dest_id is set. In every
            // other case ETIPS_PREFIX is sent, even if empty.
            if (Utils.isStringNull(cityName) && !Utils.isStringNull(dest_id)) {
                jsonBody.put("destId", dest_id);
            } else {
                jsonBody.put("ETIPS_PREFIX", cityName);
            }
            if (!Utils.isStringNull(categoryId)) {
                jsonBody.put("catId", categoryId);
            }
            jsonBody.put("currencyCode", selectedCurrencyCode);
            jsonBody.put("sortOrder", sortOrder);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The preferred language code, "en" by default, becomes a path segment of the URL.
        String language = getSharedPreferences(getString(R.string.config_repository_name), Context.MODE_PRIVATE).getString("config_preferred_language", "en");


        // Starts with the version 2 listing URL and switches to the version 3 /products URL by the
        // same rule as the other requests. For example, remote config on with ApiEtipsVersion 2
        // keeps the version 2 URL.
        String URL = Constants.getBaseUrl(2) + language + "/" + Constants.SEE_ALL_TOURS;
        if (UserRemoteConfig) {
            if (ApiEtipsVersion != -1) {
                if (ApiEtipsVersion == 3) {
                    URL = Constants.getBaseUrl(3) + language + "/products";
                }
            }
        } else {
            if (Constants.VIATORV3) {
                URL = Constants.getBaseUrl(3) + language + "/products";
            }
        }

        Log.d("tours", URL);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The grid is updated at once, but the progress dialog closes 200 ms
                            // later. The no-argument Handler posts to the main looper, because
                            // Volley calls back on the main thread.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // This method will be executed once the timer is over
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            }, 200);
                            ToursListResp toursResp = new GsonBuilder().serializeNulls().create().fromJson(response.toString(), ToursListResp.class);

                            // A parse failure is caught and logged below, and it leaves the grid
                            // showing what it had before.
                            mRvToursList.setAdapter(new ToursListAdapter(SeeAllToursActivity.this, toursResp.getData(), String.valueOf(categorySelectedId),categoryTitle));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // On a network or server error only the dialog is closed. The grid keeps its
                    // previous content and no message is shown.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The headers mark the body as JSON and name the client OS and app package.
                // searchToursList sends the same set.
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("X-OS", "android");
                params.put("X-APPID", "" + SeeAllToursActivity.this.getApplicationContext().getPackageName());
                return params;
            }
        };

        // Each call queues a new request on the app-wide queue without cancelling earlier ones.
        App.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Posts a free-text search and shows the hits in the grid. Unlike loadToursList, it ignores
     * cityName, dest_id and the chosen category, and it always uses the app-wide location from
     * Constants.
     */
    private void searchToursList(String searchTxt) {
        mTxtNoSearchFound.setVisibility(View.GONE);
        final JSONObject jsonBody = new JSONObject();
        try {
            JSONArray searchTypesArray = new JSONArray();
            // The search is limited to the single type PRODUCT.
            searchTypesArray.put("PRODUCT");


            // The location key follows the endpoint version. The version 3 rule sends the app
            // prefix as ETIPS_PREFIX, and in every other case Constants.APP_VIATOR_DESTID is sent
            // as destId.
            if (UserRemoteConfig) {
                if ((ApiEtipsVersion != -1) && (ApiEtipsVersion == 3)) {
                    jsonBody.put("ETIPS_PREFIX", Constants.prefix_name);
                } else {
                    jsonBody.put("destId", Constants.APP_VIATOR_DESTID);
                }
            } else {
                if (!Constants.VIATORV3) {
                    jsonBody.put("destId", Constants.APP_VIATOR_DESTID);
                } else {
                    jsonBody.put("ETIPS_PREFIX", Constants.prefix_name);
                }
            }
            jsonBody.put("text", searchTxt);
            jsonBody.put("sortOrder", sortOrder);
            jsonBody.put("searchTypes", searchTypesArray);
            jsonBody.put("currencyCode", selectedCurrencyCode);
            jsonBody.put("topX", "0-24");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // dialog is created in onCreate, and again by loadCategories or by the sort popup.
        dialog.show();
        String language = getSharedPreferences(getString(R.string.config_repository_name), Context.MODE_PRIVATE).getString("config_preferred_language", "en");

        // Same version rule as the body above. Version 3 uses the /freetext path, and version 2
        // uses Constants.SEE_ALL_SEARCH_TOURS.
        String url = Constants.getBaseUrl(2) + language + "/" + Constants.SEE_ALL_SEARCH_TOURS;
        if (UserRemoteConfig) {
            if (ApiEtipsVersion != -1) {
                if (ApiEtipsVersion == 3) {
                    url = Constants.getBaseUrl(3) + language + "/freetext";
                }
            }
        } else {
            if (Constants.VIATORV3) {
                url = Constants.getBaseUrl(3) + language + "/freetext";
            }
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Closed at once here, unlike the 200 ms delay in loadToursList.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            SearchToursListResp searchListResp;
                            SearchToursListDataResp searchListDataResp;
                            Gson gson = new GsonBuilder().serializeNulls().create();
                            searchListResp = gson.fromJson(response.toString(), SearchToursListResp.class);
                            List<Datum> searched_data = new ArrayList<>();
                            // Two response shapes are handled. In the first, data is a list of
                            // wrappers that each hold one tour, and every wrapper's tour is
                            // collected. That shape is chosen when the first wrapper holds a
                            // non-null tour. In any other case the same JSON is parsed again as a
                            // flat list of tours.
                            if (searchListResp != null && searchListResp.getData() != null && searchListResp.getData().size() != 0 && searchListResp.getData().get(0).getData() != null) {
                                for (int i = 0; i < searchListResp.getData().size(); i++) {
                                    searched_data.add(searchListResp.getData().get(i).getData());
                                }
                            } else {
                                searchListDataResp = gson.fromJson(response.toString(), SearchToursListDataResp.class);
                                if (searchListDataResp != null && searchListDataResp.getData() != null)
                                    searched_data.addAll(searchListDataResp.getData());
                            }
                            // An empty result shows the no-results label, and the grid is still
                            // reset to an empty adapter below, so old tours disappear.
                            if (searched_data.size() == 0) {
                                mTxtNoSearchFound.setVisibility(View.VISIBLE);
                            }
                            mRvToursList.setAdapter(new ToursListAdapter(SeeAllToursActivity.this, searched_data, String.valueOf(categorySelectedId),categoryTitle));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("X-OS", "android");
                params.put("X-APPID", "" + SeeAllToursActivity.this.getApplicationContext().getPackageName());
                return params;
            }
        };

        App.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Builds a single-choice list from categoriesList, ticks the current category and shows it in
     * a popup under the category selector while the dim overlay is visible. A pick stores the
     * category and reloads the tours.
     */
    private void showCategoryPopupDialog() {
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_sort_tours, (ViewGroup) findViewById(R.id.linItems));
        final PopupWindow changeSortPopUp = new PopupWindow(this);
        changeSortPopUp.setContentView(view);
        changeSortPopUp.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        changeSortPopUp.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take the back key. The background drawable set below is what
        // older platform versions need before an outside tap dismisses a PopupWindow.
        changeSortPopUp.setFocusable(true);
        // The overlay dims the screen behind the popup. The dismiss listener hides it again.
        mFrameDimLayout.setVisibility(View.VISIBLE);

        ((TextView) view.findViewById(R.id.tvTitle)).setText(getString(R.string.categories));

        RecyclerView rvList = view.findViewById(R.id.rvList);
        rvList.setLayoutManager(new LinearLayoutManager(this));

        final ArrayList<ChoiceListItem> list = new ArrayList<>();

        // On the version 3 endpoints with categories present, no "All types" row is added, so row
        // i is category i. Otherwise row 0 is "All types" and category i is row i + 1.
        boolean isCustomEtipsType = false;
        if ((categoriesList != null) && (categoriesList.size() != 0)) {
            categoriesList.get(0).getETIPS_TYPE();

            if ((UserRemoteConfig && (ApiEtipsVersion != -1) && (ApiEtipsVersion == 3))
                    || (!UserRemoteConfig && Constants.VIATORV3)) {
                isCustomEtipsType = true;
            } else {
                list.add(new ChoiceListItem(getString(R.string.all_types)));
            }
        } else {
            list.add(new ChoiceListItem(getString(R.string.all_types)));
        }

        // Runs once for each category. The id used is getCategoryId() read as a Double and cast to
        // int when its string form is not empty, and getId() otherwise. For example, a categoryId
        // of 12.0 gives 12.
        for (int i = 0; i < categoriesList.size(); i++) {
            if (categorySelectedId != -1) {
                int mainCategoryId = categoriesList.get(i).getId();
                if (!Utils.isStringNull(String.valueOf(categoriesList.get(i).getCategoryId()))) {
                    mainCategoryId = (int) ((Double) categoriesList.get(i).getCategoryId()).doubleValue();
                }
                // A match moves the tick to this category and takes its group name as the title.
                // For example, on version 2 a match at index 2 ticks row 3, one below "All types".
                if (mainCategoryId == categorySelectedId) {
                    if (isCustomEtipsType) {
                        selectedItemPositionCategory = i;
                    } else {
                        selectedItemPositionCategory = i + 1;
                    }
                    categoryTitle = categoriesList.get(i).getGroupName();
                }
            }
            // The row id uses the same rule as the match above, so the ticked row and the catId
            // later sent agree.
            int id = categoriesList.get(i).getId();
            if (!Utils.isStringNull(String.valueOf(categoriesList.get(i).getCategoryId()))) {
                id = (int) ((Double) categoriesList.get(i).getCategoryId()).doubleValue();
            }
            list.add(new ChoiceListItem(id,
                    categoriesList.get(i).getGroupName()));
        }
        final boolean finalIsCustomEtipsType = isCustomEtipsType;
        ListAdapter listAdapter = new ListAdapter(list, new ListAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelect(int position) {
                // Stores the pick so that the sort popup and later reloads use the same category
                // and title.
                categorySelectedId = (list.get(position).getId());
                selectedItemPositionCategory = position;
                mTxtCategoryType.setText(list.get(position).getTitle());
                categoryTitle = list.get(position).getTitle();
                // Rows other than 0 are always real categories. Row 0 is a real category only when
                // there is no "All types" row. Otherwise it clears categoryId, and the listing
                // loads with no catId.
                if (position != 0) {
                    categoryId = String.valueOf(list.get(position).getId());
                    loadToursList(cityName, String.valueOf(list.get(position).getId()), sortOrder);
                } else {
                    if (finalIsCustomEtipsType && list.size() != 0) {
                        categoryId = String.valueOf(list.get(position).getId());
                        loadToursList(cityName, String.valueOf(list.get(position).getId()), sortOrder);
                    } else {
                        categoryId = "";
                        loadToursList(cityName, categoryId, sortOrder);
                    }
                }
                // The dialog is shown after the request is queued, and the request's callbacks
                // close it. Dismissing the popup also hides the dim overlay through its listener.
                dialog.show();
                changeSortPopUp.dismiss();
            }
        });
        // Ticks the row worked out in the loop above, or the one from the last pick.
        listAdapter.setSelectedItemPosition(selectedItemPositionCategory);
        rvList.setAdapter(listAdapter);

        changeSortPopUp.setBackgroundDrawable(new BitmapDrawable());
        changeSortPopUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mFrameDimLayout.setVisibility(View.GONE);
            }
        });
        // Places the popup at the selector's screen position, 20 px to the left and 95 px below.
        int[] location = new int[2];
        mLinCategoryType.getLocationOnScreen(location);
        // NO_GRAVITY places the popup at absolute screen coordinates. The offsets are raw pixels,
        // not dp, so spacing changes with screen density.
        changeSortPopUp.showAtLocation(view, Gravity.NO_GRAVITY, location[0] - 20, location[1] + 95);
    }

    /**
     * Shows five fixed sort rows in a popup under the sort selector. A pick stores the matching
     * server sort key and reloads either the search results or the listing.
     */
    private void showSortPopupDialog() {
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_sort_tours, (ViewGroup) findViewById(R.id.linItems));
        final PopupWindow changeSortPopUp = new PopupWindow(this);
        changeSortPopUp.setContentView(view);
        changeSortPopUp.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        changeSortPopUp.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        changeSortPopUp.setFocusable(true);
        ((TextView) view.findViewById(R.id.tvTitle)).setText("Sort By");
        mFrameDimLayout.setVisibility(View.VISIBLE);

        RecyclerView rvList = view.findViewById(R.id.rvList);

        rvList.setLayoutManager(new LinearLayoutManager(this));

        final ArrayList<ChoiceListItem> list = new ArrayList<>();
        list.add(new ChoiceListItem(getString(R.string.most_popular)));
        list.add(new ChoiceListItem(getString(R.string.price_low_high)));
        list.add(new ChoiceListItem(getString(R.string.price_high_low)));
        list.add(new ChoiceListItem(getString(R.string.rating_high_low)));
        list.add(new ChoiceListItem(getString(R.string.rating_low_high)));

        ListAdapter listAdapter = new ListAdapter(list, new ListAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelect(int position) {
                selectedItemPositionSort = position;
                mTxtSortType.setText(list.get(position).getTitle());

                // Positions follow the row order above. For example, position 3, the fourth row,
                // gives REVIEW_AVG_RATING_D, and position 1 gives PRICE_FROM_A.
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

                // If the dialog is already showing, show() changes nothing. Otherwise a new dialog
                // replaces the field, so the request callbacks close this one.
                if (dialog != null && dialog.isShowing()) {
                    dialog.show();
                } else {
                    if (SeeAllToursActivity.this != null) {
                        dialog = new ProgressDialog(SeeAllToursActivity.this);
                        dialog.setMessage("please wait...");
                        dialog.show();
                    }
                }
                // Text in the search box means the last load was a search, so the search runs
                // again with the new order. Otherwise the listing reloads with the current
                // category.
                if (!Utils.isStringNull(search_city_edit_text.getText().toString())) {
                    searchToursList(search_city_edit_text.getText().toString());
                } else {
                    loadToursList(cityName, categoryId, sortOrder);
                }
                changeSortPopUp.dismiss();

            }
        });
        // Ticks the current sort so that the popup opens on the last choice.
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
        changeSortPopUp.showAtLocation(view, Gravity.NO_GRAVITY, location[0] - 20, location[1] + 95);
    }

    /**
     * Single-choice list for both popups. lastCheckedPosition marks one row bold with a tick, and
     * a click reports its position to the listener.
     */
    public static class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {

        private final ArrayList<ChoiceListItem> list;
        private OnItemSelectListener onItemSelectListener;
        /**
         * Starts at row 0. Both popups set it before attaching the adapter.
         */
        private int lastCheckedPosition = 0;

        public interface OnItemSelectListener {
            void onItemSelect(int position);

        }

        public ListAdapter(ArrayList<ChoiceListItem> list, OnItemSelectListener onItemSelectListener) {
            this.list = list;
            this.onItemSelectListener = onItemSelectListener;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated without a parent, so the row root's layout_width and layout_height from XML
            // are not applied. RecyclerView gives the row default layout params.
            View convertView = View.inflate(parent.getContext(), R.layout.row_list_item, null);
            return new ViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.tvItem.setText(list.get(position).getTitle());
            // Both branches set the typeface and the tick, because a recycled holder would
            // otherwise keep the state of the row it showed before.
            if (lastCheckedPosition == position) {
                holder.tvItem.setTypeface(null, Typeface.BOLD);
                holder.imgTick.setVisibility(View.VISIBLE);
            } else {
                holder.tvItem.setTypeface(null, Typeface.NORMAL);
                holder.imgTick.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured when the row is bound. That holds here because the
                    // list does not change while the popup is open.
                    setSelectedItemPosition(position);
                    onItemSelectListener.onItemSelect(position);
                }
            });
        }

        /**
         * Only stores the index. Callers set it before setAdapter, so the first bind already shows
         * the tick.
         */
        public void setSelectedItemPosition(int pos) {
            lastCheckedPosition = pos;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView tvItem;
            ImageView imgTick;

            public ViewHolder(View view) {
                super(view);

                tvItem = view.findViewById(R.id.TvItem);
                imgTick = view.findViewById(R.id.imgTick);

            }
        }

    }

    /**
     * Fetches the categories for a city prefix or a destination, stores them, settles which
     * category is selected and then calls loadToursList. With no connection it only closes a
     * showing dialog, and nothing is loaded.
     */
    public void loadCategories(final String city) {
        if (Utils.isInternetAvailable(SeeAllToursActivity.this)) {
            // Keeps a dialog that is already showing instead of opening a second one. Otherwise it
            // opens a new one.
            if (dialog == null || !dialog.isShowing()) {
                dialog = new ProgressDialog(SeeAllToursActivity.this);
                dialog.setMessage("please wait...");
                dialog.show();
            }

            String language = SeeAllToursActivity.this.getSharedPreferences(getString(R.string.config_repository_name), Context.MODE_PRIVATE).getString("config_preferred_language", "en");

            // The prefix URL is built first on the version 2 base and switched to version 3 by the
            // same rule as the other requests.
            String URL = Constants.getBaseUrl(2) + language + "/categories?prefix=" + city;


            if (UserRemoteConfig) {
                if (ApiEtipsVersion != -1) {
                    if (ApiEtipsVersion == 3) {
                        URL = Constants.getBaseUrl(3) + language + "/categories?prefix=" + city;
                    }
                }
            } else {
                if (Constants.VIATORV3) {
                    URL = Constants.getBaseUrl(3) + language + "/categories?prefix=" + city;
                }
            }


            // An empty city with Constants.dest_id set replaces the prefix query with a destId
            // query. After a city pick, cityName is empty, so this branch is used whenever
            // Constants.dest_id is not empty.
            if (Utils.isStringNull(city) && !Utils.isStringNull(Constants.dest_id)) {
                URL = Constants.getBaseUrl(2) + language + "/categories?destId=" + Constants.dest_id;

                if (UserRemoteConfig) {
                    if (ApiEtipsVersion != -1) {
                        if (ApiEtipsVersion == 3) {
                            URL = Constants.getBaseUrl(3) + language + "/categories?destId=" + Constants.dest_id;
                        }
                    }
                } else {
                    if (Constants.VIATORV3) {
                        URL = Constants.getBaseUrl(3) + language + "/categories?destId=" + Constants.dest_id;
                    }
                }

            }

            Log.v("Tours URL", "Tours URL: " + URL);

            // A GET with no body. The location is carried only in the query string.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URL, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Nothing is done for a null or empty response.
                            if (response != null && !response.toString().isEmpty()) {
                                try {
                                    Categories categoriesResp = new GsonBuilder().serializeNulls().create().fromJson(response.toString(), Categories.class);
                                    // Tours are requested only when at least one category came
                                    // back. An empty category list leaves the grid as it was and
                                    // closes the progress.
                                    if (categoriesResp.getData() != null && categoriesResp.getData().size() > 0) {
                                        SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy, HH:mm");
                                        String currentDateandTime = sdf.format(Calendar.getInstance().getTime());

                                        categoriesResp.setDateTime(currentDateandTime);
                                        // Replaces the stored categories with those from this
                                        // response, which the category popup reads next.
                                        categoriesList = categoriesResp.getData();


                                        if ((categoriesList != null) && (categoriesList.size() != 0)) {
                                            categoriesList.get(0).getETIPS_TYPE();

                                            // Version 3 endpoints with no category chosen select
                                            // the first returned category. The grid then opens
                                            // filtered to it, and the popup ticks row 0. This
                                            // happens, for example, after a city pick resets the
                                            // id to -1.
                                            if ((UserRemoteConfig && (ApiEtipsVersion != -1) && (ApiEtipsVersion == 3))
                                                    || (!UserRemoteConfig && Constants.VIATORV3)) {
                                                if (categorySelectedId == -1) {
                                                    // select first in adapter
                                                    if (categoriesList.size() != 0) {
                                                        categorySelectedId = (categoriesList.get(0).getId());
                                                        selectedItemPositionCategory = 0;
                                                        mTxtCategoryType.setText(categoriesList.get(0).getGroupName());
                                                        categoryTitle = categoriesList.get(0).getGroupName();
                                                        categoryId = String.valueOf(categoriesList.get(0).getId());
                                                    }
                                                }
                                            }
                                        }

                                        // -1 sends no catId, so the full listing for the city or
                                        // destination is loaded.
                                        // categoryId keeps the category for a later re-sort.
                                        if (categorySelectedId != -1) {
                                            categoryId = String.valueOf(categorySelectedId);
                                            loadToursList(city, categoryId, sortOrder);
                                        } else {
                                            loadToursList(city, "", sortOrder);
                                        }
                                    } else if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.toString();
                    // A failed categories request closes the dialog. No tours request follows, so
                    // the grid keeps whatever it showed.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            App.getInstance().addToRequestQueue(request);
        } else {
            // Offline, the only step is to close a showing dialog. Categories and tours stay as
            // they were.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
