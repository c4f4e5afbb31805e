package com.prilano.systems.utils;

import android.content.Context;

import org.json.JSONObject;

/**
 * Preference keys, endpoints and the city data of the bundled guide. The city fields (prefix,
 * alias, destination ids) are filled from world/contents.json, and cityData, data and defaultLink
 * from the link data, both when SplashAct loads the guide.
 */
public class Constants {
    public static final String SELECTED_CURRENCY_CODE = "SELECTED_CURRENCY_CODE";
    public static final String DEFAULT_CURRENCY_CODE = "USD";

    public static final String KEY_IS_ALREADY_SHOW_APP_FEEDBACK_DIALOG = "isAlreadyShowAppFeedbackDialog";
    public static final String KEY_IS_SHOW_LOVE_POPUP = "isShowLovePopup";
    public static final String KEY_IS_CONTENT_LOAD_FROM_LOCAL = "isContentLoadFromLocal";
    public static final String KEY_IS_GET_RESPONSE_FROM_SWITCH_PROVIDER = "isGetResponseFromSwitchProvider";
    public static final String KEY_SWITCH_DYNAMIC_REFERRAL = "SwitchDynamicReferral";
    public static final String KEY_RESPONSE_SWITCH_PROVIDER = "responseSwitchProvider";
    public static final String KEY_SLIDE_POI_DATA = "slidePoiData";
    // Both keys name the entries of the link data as well as the preferences they are stored in.
    public static final String KEY_HOTELS_DEALS_LINK = "hotelsDealsLink";
    public static final String KEY_HOTEL_GENERIC_LINKS = "hotelGenericLinks";
    public static final String KEY_GYG_EVENT = "isGygEvent";
    public static final String KEY_GYG_EVENT_NAME = "gyg_tour_page";
    public static final String SwitchHotelLinkAndroid = "SwitchHotelLinkAndroid";
    public static final String SwitchSwipeLinkParamsAndroid = "SwitchSwipeLinkParamsAndroid";
    public static final String MyBookingList = "MyBookingList";

    public static final boolean VIATORV3 = true;
    public static final boolean GATE_BRAINTREE_ENABLED = true;

    public static final String SEE_ALL_TOURS = "products";
    public static final String SEE_ALL_SEARCH_TOURS = "freetext";
    public static final String SERVER_URL_LOGIN = "https://login.tours.example/v1/login";
    public static final String BOOKING_SUPPORT_CUSTOMERCARE = "https://api.tours.example/v1/customercare";
    public static final String SECRET_STRING_LOGIN_SAVE_ETIPS = "guide-login-7f3a";

    public static final String worldDownloadFolderName = "world";
    public static final String world_reduced_content_folder_name = "world_reduced/";

    public static String prefix_name = "";
    public static String alias_name = "";
    public static String dest_id = "";
    public static String APP_VIATOR_DESTID = "";

    public static JSONObject cityData;
    public static JSONObject data;
    public static JSONObject defaultLink;

    public static String getBaseUrl(int apiVersion) {
        return "https://api.tours.example/v" + apiVersion + "/";
    }

    public static boolean isInternetAvailable(Context context) {
        return Utils.isInternetAvailable(context);
    }
}
