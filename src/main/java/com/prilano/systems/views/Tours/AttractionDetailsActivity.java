/*
 * Shows one tour's detail screen, filling it from a per-tour cache in shared preferences or from
 * the tours API, and offers booking and a strip of related tours. onCreate reads the language,
 * currency and API-version flags, binds the views and intent extras, and calls checkFor24Hours.
 * That method renders a fresh cached copy through setValues or calls getAttractionsDetailApi. The
 * request decodes HTML in every string, stamps the time, caches the JSON under a key of id,
 * language, currency, optional prefix and version, and then calls setValues. setValues fills the
 * views, wires the three book-now buttons, starts loadCategories or loadToursList for the related
 * tours, and calls getToken when Constants.GATE_BRAINTREE_ENABLED is set. onResume restarts the
 * screen when the chosen currency has changed since onCreate.
 */
package com.prilano.systems.views.Tours;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prilano.systems.R;
import com.prilano.systems.app.App;
import com.prilano.systems.model.ToursListResponse.ToursListResp;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.BaseActivity;
import com.prilano.systems.views.CustomTextView;
import com.prilano.systems.views.Home.SeeAllToursActivity;
import com.prilano.systems.views.Tours.adapter.AttractionCategoryToursPagerAdapter;
import com.prilano.systems.views.Tours.adapter.HorzintalImagesAdapter;
import com.prilano.systems.views.Tours.adapter.ViewPagerAdapter;
import com.prilano.systems.views.bookingProcess.BookingProcessActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own ViewPager page listener, so swiping the header pager moves the indicator dots,
 * and as the click listener for the back layout.
 */
public class AttractionDetailsActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPagerAdapter mAdapter;
    private LinearLayout pager_indicator;
    /**
     * Number of header pages and their indicator dots; both are set together in
     * setUiPageViewController and read by selectDot, so dots holds exactly dotsCount entries.
     */
    private int dotsCount;
    private ImageView[] dots;
    private ViewPager intro_images;
    CustomTextView tvDeparture, tvHighlights, tvLocationDuration, tvPricing, tv_return_details;
    CustomTextView Highlights, Pricing, LocationDuration, Departure, ImportantInfo;
    CustomTextView tv_inclusions, tv_exclusions, tv_itinerary, tv_voucher_info, tv_additional_info,tv_free_cancellation;
    /**
     * Hi-res thumbnail URL taken in setValues and handed to the native booking screen; it stays
     * empty until the details load.
     */
    String detailImage = "";
    private LinearLayout reviewListLayout;
    /**
     * Tour title from the loaded details, used for analytics and the booking screen; in setValues
     * a local TextView named title shadows it, hence this.title there.
     */
    private String title = "";
    /**
     * Tour id from the intent extras; it goes into the cache key, the request URL, the analytics
     * events and the booking extras.
     */
    private String id = "";
    /**
     * Filled with the scroll view's hit rectangle after the scroll listener is registered, then
     * overwritten by each getLocalVisibleRect call in that listener.
     */
    private Rect scrollBounds;
    private ScrollView scrollView;
    TextView attraction_detail_book_now_btn;
    ProgressDialog dialog;
    /**
     * Currency read in onCreate; it appears in the request URL and the cache key, and onResume
     * compares it with the stored preference to restart the screen when it changes.
     */
    String selectedCurrencyCode = "USD" ;
    private Button bookNowBtn, bookNowBtnUp;
    /**
     * Category of the related-tours strip, either from the intent or resolved by loadCategories;
     * loadToursList also writes categoryId.
     */
    String categoryTitle = "", categoryId = "";
    /**
     * Fixed sort order sent with every related-tours request.
     */
    private String sortOrder = "TOP_SELLERS";
    ProgressBar progressBar, progressBarTours;
    CustomTextView tvToursHeading, tvToursSeeAll;
    ViewPager viewpagerTours;
    /**
     * Preferred language from the config preferences; it selects the language block inside the
     * details JSON and is part of the URLs and cache keys.
     */
    private String language = "en";
    /**
     * Source prefix from the intent, given a default in onCreate when absent; it picks the
     * book-now analytics event, joins the v3 cache key and request URL, and is passed to the
     * booking screen.
     */
    private String ETIPS_PREFIX = null;
    /**
     * Set only after the token request returns a non-empty token; it is read when a book-now
     * button is clicked, so clicks before that answer pass false.
     */
    private boolean isTokenInBrainTreeStatusApi = false ;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * When true, the API version comes from the stored ApiEtipsVersion preference; when false,
     * from Constants.VIATORV3.
     */
    private boolean UserRemoteConfig= false;
    /**
     * Chooses between the native booking screen and a web view for every book-now button.
     */
    private boolean isDisplayingNativeBookingViator = false ;
    private int ApiEtipsVersion = 2;
    /**
     * Version number written into the cache key; it stays 2 unless the v3 condition holds, in
     * which case it takes the value of ApiEtipsVersion.
     */
    private int selectedApiVersion = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content transitions must be requested before setContentView; the entering transition is
        // postponed so the placeholder image can be set first, and it is resumed below once the
        // intent extras are handled.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        supportPostponeEnterTransition();
        setContentView(R.layout.activity_attraction_details);

        // These flags decide, in every loader below, whether the v3 endpoints and the v3 cache-key
        // form are used.
        UserRemoteConfig = Utils.retrivePreferencesBooleanValues(this, "UseRemoteConfigAndroid", false);
        isDisplayingNativeBookingViator = Utils.retrivePreferencesBooleanValues(this, "isdisplayingnativebookingviator", false);
        ApiEtipsVersion = Utils.retrivePreferencesIntValues(this, "ApiEtipsVersion");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        SharedPreferences preference = getSharedPreferences(getString(R.string.config_repository_name), Context.MODE_PRIVATE);
        language = preference.getString("config_preferred_language", "en");
        // Falls back to Constants.DEFAULT_CURRENCY_CODE when nothing is stored, replacing the
        // field's initial value.
        selectedCurrencyCode = Utils.retrivePreferencesStringValues(AttractionDetailsActivity.this, Constants.SELECTED_CURRENCY_CODE, Constants.DEFAULT_CURRENCY_CODE) ;

        progressBar = findViewById(R.id.progressBar);
        // The spinner stays up until setValues or the request error hides it.
        progressBar.setVisibility(View.VISIBLE);

        tvHighlights = (CustomTextView) findViewById(R.id.tv_highlights);
        tvDeparture = (CustomTextView) findViewById(R.id.tv_departure_return);
        tvLocationDuration = (CustomTextView) findViewById(R.id.tv_location_duration);
        tvPricing = (CustomTextView) findViewById(R.id.tv_pricing);
        ImportantInfo = (CustomTextView) findViewById(R.id.important_info);
        Highlights = (CustomTextView) findViewById(R.id.highlights);
        Departure = (CustomTextView) findViewById(R.id.departure_return);
        LocationDuration = (CustomTextView) findViewById(R.id.location_duration);
        Pricing = (CustomTextView) findViewById(R.id.pricing);
        tv_exclusions = (CustomTextView) findViewById(R.id.tv_exclusions);
        tv_return_details = (CustomTextView) findViewById(R.id.tv_return_details);
        tv_inclusions = (CustomTextView) findViewById(R.id.tv_inclusions);
        tv_itinerary = (CustomTextView) findViewById(R.id.tv_itinerary);
        tvToursHeading = (CustomTextView) findViewById(R.id.TvToursHeading);
        tvToursSeeAll = (CustomTextView) findViewById(R.id.TvToursSeeAll);

        ImageView ivPlaceHolderImage = (ImageView) findViewById(R.id.ivPlaceHolderImage);
        progressBarTours = findViewById(R.id.progressBarTours);
        viewpagerTours = (ViewPager) findViewById(R.id.viewpagerTours);
        tv_voucher_info = (CustomTextView) findViewById(R.id.tv_voucher_info);
        tv_additional_info = (CustomTextView) findViewById(R.id.tv_additional_info);
        tv_free_cancellation = (CustomTextView) findViewById(R.id.tv_free_cancellation);


        bookNowBtn = (Button) this.findViewById(R.id.attraction_detail_book_now);
        bookNowBtnUp = (Button) this.findViewById(R.id.attraction_detail_book_now_up);

        // Wires the four collapsible section headers to their toggle methods.
        setOnClickListener();

        // See All opens the full list for the current category; categoryId must then be numeric
        // because it goes through Integer.parseInt, and the extra is left out when it is empty.
        tvToursSeeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AttractionDetailsActivity.this, SeeAllToursActivity.class);
                if (!Utils.isStringNull(categoryId)) {
                    i.putExtra("categoryId", Integer.parseInt(categoryId));
                }
                i.putExtra("categoryName", categoryTitle);
                startActivity(i);
            }
        });
        scrollView = (ScrollView) this.findViewById(R.id.attraction_detail_scrollview);
        // Swaps the two book-now buttons as the page scrolls: while any part of the in-page button
        // is inside the visible area it fades in and the floating one fades out; otherwise the
        // floating one is made visible and faded in. Each fade takes 50 ms.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {


            @Override
            public void onScrollChanged() {
                if (bookNowBtn.getLocalVisibleRect(scrollBounds)) {
                    Log.e("YY", "yess");
                    bookNowBtn.animate().alpha(1.0f).setDuration(50);
                    bookNowBtnUp.animate().alpha(0.0f).setDuration(50);
                } else {
                    Log.e("YY", "No");
                    bookNowBtnUp.setVisibility(View.VISIBLE);
                    bookNowBtnUp.animate().alpha(1.0f).setDuration(50);
                    bookNowBtn.animate().alpha(0.0f).setDuration(50);
                }
            }
        });
        // Set after the listener is added but before any scroll can fire, so the listener never
        // receives a null rectangle.
        scrollBounds = new Rect();
        scrollView.getHitRect(scrollBounds);

        ((RelativeLayout) this.findViewById(R.id.layout_back)).setOnClickListener(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            id = extras.getString("id");

            // A category passed in by the caller lets setValues skip the category lookup and load
            // the tours directly.
            if (getIntent().hasExtra("categoryTitle")) {
                categoryTitle = getIntent().getStringExtra("categoryTitle");
                categoryId = getIntent().getStringExtra("categoryId");
                tvToursHeading.setText(categoryTitle);
            }
            
            if(getIntent().hasExtra("ETIPS_PREFIX"))
                ETIPS_PREFIX = getIntent().getStringExtra("ETIPS_PREFIX");
            
            // With no prefix supplied a fixed default is used, so ETIPS_PREFIX is non-null when
            // the v3 URL lowercases it.
            if(Utils.isStringNull(ETIPS_PREFIX))
                ETIPS_PREFIX = "Viator";

            try {
                // imageUrl is treated as a local file path; Picasso fills the placeholder from it
                // only if that file exists, and every other case, including a thrown exception,
                // hides the placeholder.
                if (getIntent().hasExtra("imageUrl")) {
                    String imageUrl = getIntent().getStringExtra("imageUrl");
                    if (!Utils.isStringNull(imageUrl)) {
                        File file = new File(imageUrl);
                        if (file.exists()) {
                            Picasso.get()
                                    .load(file)
                                    .placeholder(R.drawable.avatar_placeholder)
                                    .fit().centerCrop()
                                    .into(ivPlaceHolderImage);
                            ivPlaceHolderImage.setVisibility(View.VISIBLE);
                        } else {
                            ivPlaceHolderImage.setVisibility(View.GONE);
                        }
                    } else {
                        ivPlaceHolderImage.setVisibility(View.GONE);
                    }
                } else {
                    ivPlaceHolderImage.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ivPlaceHolderImage.setVisibility(View.GONE);
            }

            // Resumes the transition postponed above; this and the detail load run only when the
            // intent carries extras.
            supportStartPostponedEnterTransition();
            checkFor24Hours(id);
        }

        /**
         * Track view_item event for tours/experiences
         */
        Bundle tourViewBundle = new Bundle();
        // Logged even when there are no extras, in which case the id is the field's empty default.
        tourViewBundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        tourViewBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.label_tour_id));
        mFirebaseAnalytics.logEvent( FirebaseAnalytics.Event.VIEW_ITEM, tourViewBundle);

    }

    /**
     * Logs a book-now event whose name depends on the prefix: a case-insensitive match of the Gyg
     * value picks one event name, and any other value, null included, picks the other. Both carry
     * the tour id and title.
     */
    private void trackBookNowEvent(){

        if(!Utils.isStringNull(ETIPS_PREFIX) && ETIPS_PREFIX.equalsIgnoreCase("Gyg")){
            Bundle tourBookingBundle = new Bundle();
            tourBookingBundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
            tourBookingBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, title);
            mFirebaseAnalytics.logEvent(getString(R.string.book_now_anaylytics_gyg_tour_event_name), tourBookingBundle);
        }else{
            Bundle tourBookingBundle = new Bundle();
            tourBookingBundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
            tourBookingBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, title);
            mFirebaseAnalytics.logEvent(getString(R.string.book_now_anaylytics_viator_tour_event_name), tourBookingBundle);
        }

    }

    /*
     FOR CHECK LAST API CALL MADE BEFORE 24 HOURS OR NOT
     IF LAST API CALL MADE BEFORE 24 HOURS THEN REALOAD API DATA
    */
    public void checkFor24Hours(String tourId) {
        // Reads the details stored under the same key getAttractionsDetailApi writes and renders
        // them unless they are over 24 hours old while a connection exists. A missing entry, an
        // empty entry or any parse exception falls through to a fresh request.
        try {

            String prefixKeyPart = "";
            // The v3 condition, repeated in every loader: because && binds tighter than ||, it
            // holds when remote config is on and ApiEtipsVersion is 3, or when remote config is
            // off and Constants.VIATORV3 is set. Here it adds a space and the prefix to the key
            // and takes the stored version.
            if(UserRemoteConfig && ApiEtipsVersion !=-1 && ApiEtipsVersion == 3 || !UserRemoteConfig &&Constants.VIATORV3) {
                prefixKeyPart = " " + ETIPS_PREFIX;
                selectedApiVersion = ApiEtipsVersion;
            }
            
            // Key example: tour 123, language en and currency USD give 123_en_USD_2 on the default
            // path, and 123_en_USD P_3 with prefix P and version 3, so each language, currency,
            // prefix and version has its own cache entry.
            String cachedJson = Utils.retrivePreferencesValues(AttractionDetailsActivity.this, tourId+"_"+language+"_"+selectedCurrencyCode + prefixKeyPart+"_"+selectedApiVersion);
            if (cachedJson != null && !cachedJson.isEmpty()) {
                JSONObject jsonObject = new JSONObject(cachedJson);
                String lastTime = jsonObject.getString("dateTime");
                // Both times go through the same minute-precision pattern used when caching, so
                // they compare on equal terms.
                Date todayDate = Utils.stringToDate(new SimpleDateFormat("d MMM yyyy, HH:mm").format(Calendar.getInstance().getTime()));
                Date previousDate = Utils.stringToDate(lastTime);
                long difference = todayDate.getTime() - previousDate.getTime();
                // Whole hours, truncated: 24 h 59 min is 89,940,000 ms and gives 24, which still
                // counts as fresh, so an entry is refreshed only from 25 full hours on.
                int hours = (int) (difference / (1000 * 60 * 60));
                // Offline, stale data is shown rather than nothing.
                if (hours > 24 && Utils.isInternetConnected(this)) {
                    // The entry is emptied before refetching, so if the request fails the next
                    // visit fetches again instead of reusing the stale copy.
                    Utils.setSharedPreferences(AttractionDetailsActivity.this, tourId+"_"+language+"_"+selectedCurrencyCode + prefixKeyPart+"_"+selectedApiVersion, "");
                    getAttractionsDetailApi(tourId);
                } else {
                    setValues(jsonObject);
                }
            } else {
                getAttractionsDetailApi(tourId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            getAttractionsDetailApi(tourId);
        }
    }

    public void setValues(JSONObject response) {
        // Renders one details response: hides the spinner, picks the block for the preferred
        // language or falls back to en, starts the related-tours load, fills text, ratings and
        // photos, and wires the book-now buttons. A missing key throws JSONException, which skips
        // everything after it but not the token request at the end.
        try {
            progressBar.setVisibility(View.GONE);
            JSONObject object;
            if (response.has(language)) {
                object = response.getJSONObject(language);
            } else {
                object = response.getJSONObject("en");
            }

            // Load Tours Data
            try {
                // Related tours load only when the tour lists categories; a category from the
                // intent is used directly, otherwise the first listed id is resolved to a name by
                // loadCategories. A failure here is caught on its own so the details still render.
                JSONArray catArray = object.getJSONArray("catIds");
                if (catArray != null && catArray.length() != 0) {
                    if (!Utils.isStringNull(categoryTitle) && !Utils.isStringNull(categoryId)) {
                        loadToursList(Constants.prefix_name, categoryId, sortOrder);
                    } else {
                        loadCategories(Constants.prefix_name, String.valueOf(catArray.get(0)));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            TextView title = (TextView) findViewById(R.id.attraction_detail_name);
            title.setText("" + object.getString("title"));
            this.title = object.getString("title");

            TextView country = (TextView) findViewById(R.id.attraction_detail_country_name);
            country.setText("" + object.getString("city"));

            TextView price = (TextView) findViewById(R.id.attraction_detail_cost_value);
            price.setText(object.getString("priceFormatted"));

            TextView attraction_detail_textview = (TextView) findViewById(R.id.attraction_detail_textview);
            attraction_detail_textview.setText("" + object.getString("shortDescription"));

            TextView attraction_detail_rating_value = (TextView) findViewById(R.id.attraction_detail_rating_value);
            RelativeLayout rlRatings = (RelativeLayout) findViewById(R.id.rlRatings);
            RelativeLayout rlHeaderRating = (RelativeLayout) findViewById(R.id.rlHeaderRating);

            try {
                // A positive numeric rating is shown with one decimal (4.56 gives 4.6) and both
                // rating rows appear; zero or a negative value hides them, and text that does not
                // parse is shown as it is.
                double rating = Double.parseDouble(object.getString("rating"));
                if (rating > 0) {
                    attraction_detail_rating_value.setText("" + String.format("%.1f", rating));
                    rlRatings.setVisibility(View.VISIBLE);
                    rlHeaderRating.setVisibility(View.VISIBLE);
                } else {
                    rlRatings.setVisibility(View.GONE);
                    rlHeaderRating.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                attraction_detail_rating_value.setText("" + object.getString("rating"));
            }


            TextView attraction_detail_noofrating = (TextView) findViewById(R.id.attraction_detail_noofrating);
            attraction_detail_noofrating.setText("(" + object.getString("reviewCount") + " Ratings)");

            RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);
            // A null or non-numeric rating counts as 0, so the bar is hidden.
            float ratingValue = (float) object.optDouble("rating", 0);
            ratingBar.setRating(ratingValue);

            TextView tv_ratings = (TextView) findViewById(R.id.tv_ratings);
            if (ratingValue > 0) {
                ratingBar.setVisibility(View.VISIBLE);
                tv_ratings.setVisibility(View.VISIBLE);
            } else {
                ratingBar.setVisibility(View.INVISIBLE);
                tv_ratings.setVisibility(View.INVISIBLE);
            }
            tv_ratings.setText("(" + object.getString("reviewCount") + ")");

            ImageView attractionBestSellers = (ImageView) findViewById(R.id.attraction_detail_best_seller);

            CustomTextView tv_see_all = (CustomTextView) findViewById(R.id.tv_see_all);
            // Sends the reviews array as a string; the captured language block is read at click
            // time, so a missing reviews key only fails the click.
            tv_see_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JSONArray array = object.getJSONArray("reviews");
                        Intent i = new Intent(AttractionDetailsActivity.this, AllReviewsActivity.class);
                        i.putExtra("reviews", array.toString());
                        startActivity(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            intro_images = (ViewPager) this.findViewById(R.id.pager_introduction);
            pager_indicator = (LinearLayout) this.findViewById(R.id.viewPagerCountDots);


            // A one-element array lets the anonymous click listeners below rewrite the URL; all
            // three share it, so the scheme fix is applied once and sticks for later clicks.
            final String[] tourUrl = {"" + object.getString("url")};

            attraction_detail_book_now_btn = (TextView) this.findViewById(R.id.attraction_detail_book_now_btn);
            attraction_detail_book_now_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!tourUrl[0].startsWith("http://") && !tourUrl[0].startsWith("https://"))
                            tourUrl[0] = "http://" + tourUrl[0];

                        trackBookNowEvent();

                        if(isDisplayingNativeBookingViator){
                            Intent i = new Intent(AttractionDetailsActivity.this, BookingProcessActivity.class);
                            i.putExtra("url", tourUrl[0]);
                            i.putExtra("title", AttractionDetailsActivity.this.title);
                            i.putExtra("tourDetailsImage", detailImage);
                            i.putExtra("isTokenInBrainTreeStatusApi", isTokenInBrainTreeStatusApi);
                            i.putExtra("ETIPS_PREFIX", ETIPS_PREFIX);
                            i.putExtra("id", id);
                            startActivity(i);
                        } else {
                            Intent i = new Intent(AttractionDetailsActivity.this, WebViewActivity.class);
                            i.putExtra("url",tourUrl[0]);
                            startActivity(i);
                        }

                    } catch (Exception e) {
                    }
                }
            });
            // Same flow for the in-page button.
            bookNowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!tourUrl[0].startsWith("http://") && !tourUrl[0].startsWith("https://"))
                            tourUrl[0] = "http://" + tourUrl[0];

                        trackBookNowEvent();

                        if(isDisplayingNativeBookingViator){
                            Intent i = new Intent(AttractionDetailsActivity.this, BookingProcessActivity.class);
                            i.putExtra("url", tourUrl[0]);
                            i.putExtra("title", AttractionDetailsActivity.this.title);
                            i.putExtra("tourDetailsImage", detailImage);
                            i.putExtra("isTokenInBrainTreeStatusApi", isTokenInBrainTreeStatusApi);
                            i.putExtra("ETIPS_PREFIX", ETIPS_PREFIX);
                            i.putExtra("id", id);
                            startActivity(i);
                        } else {
                            Intent i = new Intent(AttractionDetailsActivity.this, WebViewActivity.class);
                            i.putExtra("url",tourUrl[0]);
                            startActivity(i);
                        }

                    } catch (Exception e) {
                    }
                }
            });

            // Same flow for the floating button shown while the in-page one is scrolled away.
            bookNowBtnUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!tourUrl[0].startsWith("http://") && !tourUrl[0].startsWith("https://"))
                            tourUrl[0] = "http://" + tourUrl[0];

                        trackBookNowEvent();

                        if(isDisplayingNativeBookingViator){
                            Intent i = new Intent(AttractionDetailsActivity.this, BookingProcessActivity.class);
                            i.putExtra("url", tourUrl[0]);
                            i.putExtra("title", AttractionDetailsActivity.this.title);
                            i.putExtra("tourDetailsImage", detailImage);
                            i.putExtra("isTokenInBrainTreeStatusApi", isTokenInBrainTreeStatusApi);
                            i.putExtra("ETIPS_PREFIX", ETIPS_PREFIX);
                            i.putExtra("id", id);
                            startActivity(i);
                        } else {
                            Intent i = new Intent(AttractionDetailsActivity.this, WebViewActivity.class);
                            i.putExtra("url",tourUrl[0]);
                            startActivity(i);
                        }

                    } catch (Exception e) {
                    }
                }
            });

            // The header pager holds only the hi-res thumbnail, so it has exactly one page and one
            // dot.
            ArrayList<String> images = new ArrayList<>();
            detailImage = object.getString("thumbnailHiResURL");
            images.add("" + object.getString("thumbnailHiResURL"));

            mAdapter = new ViewPagerAdapter(this, images);
            intro_images.setAdapter(mAdapter);
            intro_images.setCurrentItem(0);
            // setUiPageViewController has to run after the adapter is set, because it sizes the
            // dots from the adapter's count.
            intro_images.setOnPageChangeListener(this);
            setUiPageViewController();

            tvPricing.setText("" + object.getString("priceFormatted"));
            // Location and duration share one view, one per line; the departure view likewise
            // holds departure time and return details.
            tvLocationDuration.setText(object.getString("location") + "\n" + object.getString("duration"));
            tvDeparture.setText(object.getString("departureTime") + "\n" + object.getString("returnDetails"));

            tv_return_details.setText("" + object.getString("returnDetails"));
            // List fields are appended to the view's current text one item per line, so items A
            // and B on an empty view give A, a line break, B and a final line break.
            JSONArray exclusions = object.getJSONArray("exclusions");
            for (int i = 0; i < exclusions.length(); i++) {
                String item = exclusions.getString(i);
                tv_exclusions.setText(tv_exclusions.getText() + item + "\n");
            }

            JSONArray inclusions = object.getJSONArray("inclusions");
            for (int i = 0; i < inclusions.length(); i++) {
                String item = inclusions.getString(i);
                tv_inclusions.setText(tv_inclusions.getText() + item + "\n");
            }
            tv_itinerary.setText("" + object.getString("itinerary"));
            tv_voucher_info.setText("" + object.getString("voucherRequirements"));

            JSONArray additionalInfo = object.getJSONArray("additionalInfo");
            for (int i = 0; i < additionalInfo.length(); i++) {
                String item = additionalInfo.getString(i);
                tv_additional_info.setText(tv_additional_info.getText() + item + "\n");
            }
            tv_free_cancellation.setText("" + object.getString("termsAndConditions"));

            JSONArray salesPoints = object.getJSONArray("salesPoints");
            for (int i = 0; i < salesPoints.length(); i++) {
                String item = salesPoints.getString(i);
                tvHighlights.setText(tvHighlights.getText() + item + "\n");
            }


            // userPhotos may hold a non-array value, and only an array is used. Its loop starts at
            // index 1, so the first photo is left out: with three photos two medium-resolution
            // URLs fill the strip, and with one photo the strip is not set up.
            Object photosObj = object.get("userPhotos");
            if(photosObj instanceof JSONArray){
                JSONArray photoArray = object.getJSONArray("userPhotos");
                ArrayList<String> items = new ArrayList<>();
                for (int i = 1; i < photoArray.length(); i++) {
                    JSONObject photos = photoArray.getJSONObject(i);
                    items.add(photos.getString("photoMediumResURL"));
                }
                if (items.size() > 0) {
                    RecyclerView rvImages = (RecyclerView) findViewById(R.id.rvImages);
                    rvImages.setLayoutManager(new LinearLayoutManager(AttractionDetailsActivity.this, LinearLayoutManager.HORIZONTAL, false));
                    rvImages.setAdapter(new HorzintalImagesAdapter(AttractionDetailsActivity.this, items));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Outside the try, so the token request runs even when rendering stopped early.
        if(Constants.GATE_BRAINTREE_ENABLED){
            getToken();
        }
    }


    public void getToken() {

        // Requests a token from a fixed endpoint; without a connection nothing happens. A progress
        // dialog is shown unless one is already up, and both the success and error paths dismiss
        // it.
        if (Utils.isInternetAvailable(this)) {
            if (dialog == null || !dialog.isShowing()) {
                dialog = new ProgressDialog(this);
                dialog.setMessage("Please wait...");
                dialog.show();
            }
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(com.android.volley.Request.Method.GET, "https://test.tours-backend.example/braintree/token.php?currency=USD", null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response != null && !response.toString().isEmpty()) {
                        try {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // Only a present, non-empty token sets the flag, and it is never
                            // cleared here.
                            if (response.has("token") && !Utils.isStringNull(response.getString("token"))) {
                                isTokenInBrainTreeStatusApi = true ;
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
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            // Queued on the app-wide Volley queue, which delivers the callbacks on the main
            // thread.
            App.getInstance().addToRequestQueue(jsonObjReq);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the screen when the stored currency differs from the one loaded in onCreate, so
        // prices and the cache key follow the new currency; finish runs first, then the same
        // intent relaunches it. On the first resume after onCreate both values match.
        try {
            String selectedCurrencyCodeRecent = Utils.retrivePreferencesStringValues(AttractionDetailsActivity.this, Constants.SELECTED_CURRENCY_CODE, Constants.DEFAULT_CURRENCY_CODE);
            if (!Utils.isStringNull(selectedCurrencyCode) && !selectedCurrencyCode.equals(selectedCurrencyCodeRecent)) {
                finish();
                startActivity(getIntent());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void loadCategories(String city, String categoryId) {

        // city is the prefix sent as a query parameter; the base switches to the v3 one under the
        // v3 condition.
        String Url = Constants.getBaseUrl(2) + language + "/categories?prefix=" + city;
        if(UserRemoteConfig && ApiEtipsVersion !=-1 && ApiEtipsVersion == 3 || !UserRemoteConfig &&Constants.VIATORV3) {
            Url = Constants.getBaseUrl(3) + language + "/categories?prefix=" + city;
        }

        Log.v("Tours URL", "Tours URL: " + Url);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(com.android.volley.Request.Method.GET, Url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null && !response.toString().isEmpty()) {
                    try {
                        Gson gson = new GsonBuilder()
                                .serializeNulls()
                                .create();

                        // Non-empty results are cached with a minute-precision timestamp under
                        // language_CATEGORIES_city, for example en_CATEGORIES_P.
                        Categories categories = gson.fromJson(response.toString(), Categories.class);
                        if (categories.getData() != null && categories.getData().size() > 0) {
                            categories.setDateTime(new SimpleDateFormat("d MMM yyyy, HH:mm", Locale.ENGLISH).format(Calendar.getInstance().getTime()));
                            Utils.setSharedPreferences(AttractionDetailsActivity.this, language + "_CATEGORIES_" + city, gson.toJson(categories));
                        }

                        // Finds the entry matching categoryId, preferring getCategoryId over getId
                        // when its string form passes the check; that value is truncated to int
                        // (12.0 gives 12). The first match sets the heading and starts the tours
                        // load; with no match nothing further happens, and a non-numeric
                        // categoryId throws and is caught.
                        if (categories != null && categories.getData() != null && !Utils.isStringNull(categoryId)) {
                            for (int i = 0; i < categories.getData().size(); i++) {
                                int iCategory_id = categories.getData().get(i).getId();
                                if(!Utils.isStringNull(String.valueOf(categories.getData().get(i).getCategoryId())))
                                    iCategory_id =  (int)(double) categories.getData().get(i).getCategoryId();

                                if (iCategory_id == Integer.parseInt(categoryId)) {
                                    categoryTitle = categories.getData().get(i).getGroupName() ;
                                    tvToursHeading.setText(categoryTitle);
                                    loadToursList(city, categoryId, sortOrder);
                                    break;
                                }
                            }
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
            }
        });

        App.getInstance().addToRequestQueue(jsonObjReq);
    }

    private void loadToursList(String destinationName, String categoryId, String sortOrder) {
        // Stores categoryId in the field first so See All and the pager adapter use the same
        // category as this query.
        JSONObject postParam = new JSONObject();
        this.categoryId = categoryId;
        try {
            postParam.put("ETIPS_PREFIX", destinationName);
            // catId is omitted when empty, leaving the query to the prefix, currency and sort
            // order.
            if (!Utils.isStringNull(categoryId))
                postParam.put("catId", categoryId);
            postParam.put("currencyCode", selectedCurrencyCode);
            postParam.put("sortOrder", sortOrder);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SharedPreferences preference = getSharedPreferences(getString(R.string.config_repository_name), Context.MODE_PRIVATE);
        // Reads the language again into a local that shadows the field; both come from the same
        // preference.
        String language = preference.getString("config_preferred_language", "en");
        String bookingInfoUrl = Constants.getBaseUrl(2) + language + "/" + Constants.SEE_ALL_TOURS;
        if(UserRemoteConfig && ApiEtipsVersion !=-1 && ApiEtipsVersion == 3 || !UserRemoteConfig &&Constants.VIATORV3)
            bookingInfoUrl = Constants.getBaseUrl(3) + language + "/products";

        Log.v("Tours URL", "Tours URL: " + bookingInfoUrl);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, bookingInfoUrl,
                postParam, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    progressBarTours.setVisibility(View.GONE);
                    Gson gson = new GsonBuilder()
                            .serializeNulls()
                            .create();

                    ToursListResp toursListResp = gson.fromJson(response.toString(), ToursListResp.class);
                    // Turning off clipping to padding, with a 30 dp right padding and a 15 dp page
                    // margin, lets the next card peek in beside the current one.
                    viewpagerTours.setClipToPadding(false);
                    viewpagerTours.setOffscreenPageLimit(1);
                    viewpagerTours.setPageMargin(Utils.dpToPixels(AttractionDetailsActivity.this, 15));
                    viewpagerTours.setPadding(0, 0, Utils.dpToPixels(AttractionDetailsActivity.this, 30), 0);
                    // Passes the field categoryId, which this method set above.
                    AttractionCategoryToursPagerAdapter pagerAdapter = new AttractionCategoryToursPagerAdapter(AttractionDetailsActivity.this, toursListResp.getData(), categoryTitle, AttractionDetailsActivity.this.categoryId);
                    viewpagerTours.setAdapter(pagerAdapter);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the spinner is hidden, and the pager stays empty.
                progressBarTours.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers state JSON content, the OS and the app's package name.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("X-OS", "android");
                params.put("X-APPID", "" + getApplicationContext().getPackageName());
                return params;
            }
        };

        // Adding request to request queue
        App.getInstance().addToRequestQueue(jsonRequest);
    }

    private void setUiPageViewController() {
        // Builds one unselected dot per adapter page with 4 px side margins, then marks the first
        // as selected; it needs at least one page because dots[0] is read, and each call adds new
        // dots to the indicator layout.
        dotsCount = mAdapter.getCount();
        dots = new ImageView[dotsCount];
        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(4, 0, 4, 0);
            pager_indicator.addView(dots[i], params);
        }
        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
    }


    @Override
    public void onClick(View v) {
        // Only the back layout is registered with this listener in onCreate, and it returns
        // through onBackPressed.
        switch (v.getId()) {
            case R.id.attraction_detail_seefullmap:
                break;

            case R.id.layout_back:
                onBackPressed();
                break;

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the indicator in step with the header pager.
        selectDot(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void selectDot(int idx) {
        // Gives the selected drawable to the dot at idx and the unselected one to every other; an
        // idx outside 0 to dotsCount-1 leaves all dots unselected.
        Resources res = getResources();
        for (int i = 0; i < dotsCount; i++) {
            int drawableId = (i == idx) ? (R.drawable.selecteditem_dot) : (R.drawable.nonselecteditem_dot);
            Drawable drawable = res.getDrawable(drawableId);
            dots[i].setImageDrawable(drawable);
        }
    }


    /** Resolves the entities and markup of every string in a JSON value, in place. */
    private static Object fromHtml(Object value) throws JSONException {
        // Recurses through objects and arrays, replacing each value inside its container and
        // returning that same container; strings become their decoded text (&amp; becomes &), and
        // numbers, booleans and null pass through. Only existing keys are rewritten, which leaves
        // the key set being iterated unchanged.
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                object.put(key, fromHtml(object.get(key)));
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                array.put(i, fromHtml(array.get(i)));
            }
        } else if (value instanceof String) {
            return Html.fromHtml((String) value).toString();
        }
        return value;
    }

    public void getAttractionsDetailApi(final String id) {
        // Fetches, caches and renders one tour; without a connection no request is made.
        if (Utils.isInternetAvailable(this)) {
            progressBar.setVisibility(View.VISIBLE);
            // Default path: the v2 base with the tour id and currency; the v3 path adds the
            // lowercase prefix as ETIPS_TYPE and records the stored version.
            String url = Constants.getBaseUrl(2) + language + "/tours/" + id + "?currencyCode=" + selectedCurrencyCode;
            if(UserRemoteConfig && ApiEtipsVersion !=-1 && ApiEtipsVersion == 3 || !UserRemoteConfig &&Constants.VIATORV3) {
				url = Constants.getBaseUrl(3) + language+ String.format("/tours/%s?ETIPS_TYPE=", id) + ETIPS_PREFIX.toLowerCase() + "&currencyCode=" + selectedCurrencyCode;
                selectedApiVersion = ApiEtipsVersion;
            }
            
            // Captured now so the cache key written in the callback uses the same version
            // checkFor24Hours built its key with.
            final int finalSelectedApiVersion = selectedApiVersion;
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response != null && !response.toString().isEmpty()) {
                        try {
                            progressBar.setVisibility(View.GONE);

                            // Every string of the answer is passed through Html.fromHtml, so
                            // entities and markup are resolved in every field before it is cached
                            // and shown, and quotes or line breaks they give stay inside their
                            // strings.
                            response = (JSONObject) fromHtml(response);
                            SimpleDateFormat f = new SimpleDateFormat("d MMM yyyy, HH:mm");
                            // Stamped in the pattern checkFor24Hours parses; it overwrites any
                            // dateTime field the server sent.
                            response.put("dateTime", f.format(Calendar.getInstance().getTime()));

                            Gson gson = new Gson();
                            String json = gson.toJson(response);

                            String prefixKeyPart = "";
                            if(UserRemoteConfig && ApiEtipsVersion !=-1 && ApiEtipsVersion == 3 || !UserRemoteConfig &&Constants.VIATORV3) {
                                prefixKeyPart = " " + ETIPS_PREFIX;
                            }

                            // Written under the key form shown in checkFor24Hours; this decoded
                            // JSON text is what a later visit parses.
                            Utils.setSharedPreferences(AttractionDetailsActivity.this, id + "_" + language + "_" + selectedCurrencyCode+prefixKeyPart+"_"+finalSelectedApiVersion, response.toString());

                            setValues(response);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request closes the screen: the spinner is hidden, the tours pager
                    // is emptied and the activity finishes.
                    progressBar.setVisibility(View.GONE);
                    try {
                        if (viewpagerTours != null)
                            viewpagerTours.setAdapter(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();
                    error.toString();

                }
            });
            App.getInstance().addToRequestQueue(jsonObjReq);
        }
    }

    private void setOnClickListener() {

        // Each header toggles its own content view; see clickHighlights.
        Highlights.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickHighlights();
            }
        });

        Departure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickDepartureReturn();
            }
        });

        LocationDuration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickLocationDuration();
            }
        });

        Pricing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickPricing();
            }
        });

    }


    void clickHighlights() {
        // Toggles the highlights body: when visible it becomes gone with a down arrow, otherwise
        // it becomes visible with an up arrow, drawn at the header's right.
        if (tvHighlights.getVisibility() == View.VISIBLE) {
            tvHighlights.setVisibility(View.GONE);
            Highlights.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
        } else {
            tvHighlights.setVisibility(View.VISIBLE);
            Highlights.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);

        }
    }

    void clickDepartureReturn() {
        // Same toggle for departure and return.
        if (tvDeparture.getVisibility() == View.VISIBLE) {
            tvDeparture.setVisibility(View.GONE);
            Departure.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
        } else {
            tvDeparture.setVisibility(View.VISIBLE);
            Departure.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
        }
    }

    void clickLocationDuration() {
        // Same toggle for location and duration.
        if (tvLocationDuration.getVisibility() == View.VISIBLE) {
            tvLocationDuration.setVisibility(View.GONE);
            LocationDuration.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
        } else {
            tvLocationDuration.setVisibility(View.VISIBLE);
            LocationDuration.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
        }
    }

    void clickPricing() {
        // Same toggle for pricing.
        if (tvPricing.getVisibility() == View.VISIBLE) {
            tvPricing.setVisibility(View.GONE);
            Pricing.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
        } else {
            tvPricing.setVisibility(View.VISIBLE);
            Pricing.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
        }
    }
}
