/*
 * Lists the reviews in a JSONArray, reusing row views as the list scrolls. The reviewer name and
 * date share one line, the rating fills a RatingBar and the text fills its own line.
 */
package com.prilano.systems.views.Tours.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.prilano.systems.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows of the all-reviews list, one per review object of the tour details.
 */
public class ReviewsListAdapter extends BaseAdapter {
    private JSONArray reviews;
    private Context context;

    public ReviewsListAdapter(JSONArray reviews, Context context) {
        this.reviews = reviews;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The array must not be null, because its length is the row count.
        return reviews.length();
    }

    @Override
    public Object getItem(int position) {
        // optJSONObject returns null for an entry that is not a JSON object.
        return reviews.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is inflated only when there is no recycled view, and every field is set
            // again below so no old values remain.
            convertView = LayoutInflater.from(context).inflate(R.layout.row_review, parent, false);
        }
        // The opt readers give "" for missing text fields and 0 for a missing rating, so a review
        // without those fields shows blanks and no stars.
        JSONObject review = reviews.optJSONObject(position);
        ((TextView) convertView.findViewById(R.id.tvReviewer)).setText(review.optString("ownerName") + "  " + review.optString("publishedDate"));
        ((RatingBar) convertView.findViewById(R.id.ratingBar)).setRating((float) review.optDouble("rating", 0));
        ((TextView) convertView.findViewById(R.id.tvReview)).setText(review.optString("review"));
        return convertView;
    }
}
