package com.prilano.systems.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.toolbox.ImageRequest;
import com.prilano.systems.app.App;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Static helpers. All preference values of the app live in one file; only the login state
 * ("personaldata") and the language ("config" repository) are kept apart by their callers.
 */
public class Utils {
    private static final String PREFERENCES_NAME = "appPreferences";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static boolean retrivePreferencesBooleanValues(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    /**
     * A missing key reads as -1, the "unset" value of every caller.
     */
    public static int retrivePreferencesIntValues(Context context, String key) {
        return preferences(context).getInt(key, -1);
    }

    public static String retrivePreferencesStringValues(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static String retrivePreferencesStringValues(Context context, String key) {
        return retrivePreferencesStringValues(context, key, "");
    }

    /**
     * Returns "" for a missing key, never null.
     */
    public static String retrivePreferencesValues(Context context, String key) {
        return retrivePreferencesStringValues(context, key, "");
    }

    public static void setSharedPreferences(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static void setSharedPreferences(Context context, String key, String value) {
        setSharedPreferencesStringValue(context, key, value);
    }

    public static void setSharedPreferencesIntValue(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static void setSharedPreferencesStringValue(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    /**
     * True for null, "" and the literal "null" (what String.valueOf gives for a null value).
     */
    public static boolean isStringNull(String value) {
        return value == null || value.isEmpty() || value.equals("null");
    }

    /**
     * The symbol shown before a price; an unknown code is shown as the code itself.
     */
    public static String getCurrencySymbol(String currencyCode) {
        if (currencyCode == null) {
            return "";
        }
        switch (currencyCode.toUpperCase()) {
            case "USD":
                return "$";
            case "GBP":
                return "£";
            case "EUR":
                return "€";
            case "AUD":
                return "A$";
            case "CAD":
                return "C$";
            case "NZD":
                return "NZ$";
            default:
                return currencyCode + " ";
        }
    }

    /**
     * Downloads url through the app's request queue, shows it in target, keeps a copy in the files
     * dir under fileName (where the callers look first next time) and hides the progress bar.
     */
    public static void getPicture(final Context context, final String fileName, String url, final ImageView target, boolean isSmall, final ProgressBar progressBar) {
        int maxSize = isSmall ? 400 : 1200;
        ImageRequest request = new ImageRequest(url, bitmap -> {
            target.setImageBitmap(bitmap);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, maxSize, maxSize, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, error -> {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        });
        App.getInstance().addToRequestQueue(request);
    }

    /**
     * Converts dp to pixels for this screen's density.
     */
    public static int dpToPixels(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isInternetConnected(Context context) {
        return isInternetAvailable(context);
    }

    /**
     * Logged in means a non-empty user_id in "personaldata", as ParentActivity stores it.
     */
    public static boolean isLoggedIn(Context context) {
        String uid = context.getSharedPreferences("personaldata", Context.MODE_PRIVATE).getString("user_id", "");
        return !isStringNull(uid);
    }

    public static String getTomorrowDate() {
        return dateFromToday(1);
    }

    public static String getDayAfterTomorrowDate() {
        return dateFromToday(2);
    }

    private static String dateFromToday(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    /**
     * The language codes the app supports, as the settings screen offers them.
     */
    public static List<String> getLanguages(Context context) {
        return Arrays.asList("en", "es", "fr", "de", "it", "pt", "zh-Hans", "ru", "ja", "ko", "tr", "nl", "ar", "he");
    }

    public static void deleteCache(Context context) {
        deleteDir(context.getCacheDir());
    }

    private static void deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDir(file);
                }
                file.delete();
            }
        }
    }

    /**
     * Parses the "d MMM yyyy, HH:mm" stamps the app writes; null when the text does not parse.
     */
    public static Date stringToDate(String date) {
        try {
            return new SimpleDateFormat("d MMM yyyy, HH:mm").parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void trackEvent(Context context, String eventName) {
        FirebaseAnalytics.getInstance(context).logEvent(eventName, new Bundle());
    }
}
