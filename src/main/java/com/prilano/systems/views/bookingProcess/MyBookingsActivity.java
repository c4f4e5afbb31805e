/*
 * Reads the booking list saved in shared preferences under Constants.MyBookingList, expected as a
 * JSON object with a "data" array. It converts that array to MyBooking objects with Gson and shows
 * them in a vertical RecyclerView through MyBookingAdapter. If the stored text is not valid JSON
 * or has no "data" array, the JSONException is printed and no adapter is set, so the list stays
 * empty. The back layout calls onBackPressed.
 */
package com.prilano.systems.views.bookingProcess;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilano.systems.R;
import com.prilano.systems.model.MyBooking;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.BaseActivity;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBookingsActivity extends BaseActivity {
    RecyclerView mRvBookingList;
    RelativeLayout back_arrow;
    ArrayList<MyBooking> myBookings;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bookings);

        mRvBookingList = findViewById(R.id.rvBookingList);
        back_arrow = findViewById(R.id.backlayout);
        mRvBookingList.setLayoutManager(new LinearLayoutManager(this));
        String mybookingJson = Utils.retrivePreferencesValues(this, Constants.MyBookingList);
        JSONObject mybookingObject;
        try {
             mybookingObject = new JSONObject(mybookingJson);
             // A TypeToken is needed so Gson knows the element type of the generic list; the
             // parsed list is the same one the adapter later updates and saves back.
             myBookings = new GsonBuilder().serializeNulls().create().fromJson(mybookingObject.getJSONArray("data").toString(), new TypeToken<List<MyBooking>>() {
            }.getType());
            mRvBookingList.setAdapter(new MyBookingAdapter(this, myBookings));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        back_arrow.setOnClickListener(view -> onBackPressed());
    }
}
