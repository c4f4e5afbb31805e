/*
 * Lists reviews passed as a JSON array string in the "reviews" extra, handing the whole array to
 * ReviewsListAdapter for the ListView. The back layout acts as the system back press.
 */
package com.prilano.systems.views.Tours;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.prilano.systems.R;
import com.prilano.systems.views.BaseActivity;
import com.prilano.systems.views.Tours.adapter.ReviewsListAdapter;

import org.json.JSONArray;
import org.json.JSONException;

public class AllReviewsActivity extends BaseActivity {
    ListView listView;
    RelativeLayout back_arrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_reviews);

        listView = findViewById(R.id.list_view);

        back_arrow = findViewById(R.id.view_all_guides_backlayout);

        back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Intent intent = getIntent();
        try {
            String reviewsList = intent.getStringExtra("reviews");

            // A missing extra or text that is not a JSON array throws here; the catch blocks below
            // leave the list with no adapter, so the screen stays empty.
            JSONArray array = new JSONArray(reviewsList);

            for (int i = 0; i<array.length(); i++) {

            }

            // The adapter receives the parsed array as is; each element becomes one list row.
            ReviewsListAdapter adapter = new ReviewsListAdapter(array,AllReviewsActivity.this);
            listView.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
