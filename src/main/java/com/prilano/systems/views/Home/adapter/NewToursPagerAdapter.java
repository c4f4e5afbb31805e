/*
 * Builds pager pages for a list of tour Datum items, each card showing title, price with a
 * currency symbol, a currency label, stars, a review count and a hi-res thumbnail. The thumbnail
 * is read from the app's files directory under a name derived from its URL, or fetched through
 * Utils.getPicture when that file is absent. Tapping a card opens a web view for items typed gyg,
 * a web view of the item's web URL when native booking is off, and otherwise
 * AttractionDetailsActivity with a shared-element transition on the image. Each page takes 48% of
 * the pager width, so two cards fit side by side.
 */
package com.prilano.systems.views.Home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.prilano.systems.R;
import com.prilano.systems.model.ToursListResponse.Datum;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.Tours.AttractionDetailsActivity;
import com.prilano.systems.views.Tours.ToursWebViewActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class NewToursPagerAdapter extends PagerAdapter {

    private Context mContext;
    /**
     * Handed unchanged to AttractionDetailsActivity as extras.
     */
    private String categoryTitle, categoryId;
    private List<Datum> list;

    public NewToursPagerAdapter(Context mContext, List<Datum> list, String categoryTitle, String categoryId) {
        this.mContext = mContext;
        this.list = list;
        this.categoryTitle = categoryTitle;
        this.categoryId = categoryId;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page object is the inflated card itself, so an identity check pairs view and object;
        // the cast expects new_attraction_item_row to have a CardView root.
        return view == ((CardView) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.new_attraction_item_row, container, false);
        try {
            ImageView attraction_img = (ImageView) view.findViewById(R.id.attraction_img);
            TextView attraction_name = (TextView) view.findViewById(R.id.attraction_name);
            TextView tvPrice = (TextView) view.findViewById(R.id.tvPrice);
            TextView tvReviews = (TextView) view.findViewById(R.id.tvDetails);
            TextView txtToursCurrency = (TextView) view.findViewById(R.id.txtToursCurrency);
            RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
            FrameLayout frameRatings = (FrameLayout) view.findViewById(R.id.frameRatings);
            // A zero rating hides the stars frame and the reviews text; INVISIBLE rather than GONE
            // keeps the card the same size.
            if (list.get(position).getRating() != 0) {
                frameRatings.setVisibility(View.VISIBLE);
                tvReviews.setVisibility(View.VISIBLE);
            } else {
                frameRatings.setVisibility(View.INVISIBLE);
                tvReviews.setVisibility(View.INVISIBLE);
            }
            attraction_name.setText(Html.fromHtml(list.get(position).getTitle()));
            // Example: a review count of 12 gives 12, a space, then the localized reviews string.
            tvReviews.setText(list.get(position).getReviewCount() + " " + mContext.getString(R.string.reviews));
            String currencyString = Utils.retrivePreferencesStringValues(mContext, Constants.SELECTED_CURRENCY_CODE, Constants.DEFAULT_CURRENCY_CODE);
            tvPrice.setText(Utils.getCurrencySymbol(currencyString) + "" + list.get(position).getPrice());
            // The review count then decides the reviews text on its own, overriding the rating
            // check above: a rated item with zero reviews hides it, and an unrated one with
            // reviews shows it.
            if (list.get(position).getReviewCount() > 0) {
                tvReviews.setVisibility(View.VISIBLE);
            } else {
                tvReviews.setVisibility(View.INVISIBLE);
            }
            // The label prefers the item's own currency code, upper-cased; without one it falls
            // back to the stored selected currency, which also supplies the price symbol.
            if (!Utils.isStringNull(list.get(position).getCurrencyCode())) {
                txtToursCurrency.setText(mContext.getString(R.string.from) + " " + list.get(position).getCurrencyCode().toUpperCase());
            } else {
                String selectedCurrencyCode = Utils.retrivePreferencesStringValues(mContext, Constants.SELECTED_CURRENCY_CODE, Constants.DEFAULT_CURRENCY_CODE);
                txtToursCurrency.setText(mContext.getString(R.string.from) + " " + selectedCurrencyCode.toUpperCase());
            }
            // The rating goes through its string form to become the float the RatingBar takes.
            ratingBar.setRating(Float.parseFloat(String.valueOf(list.get(position).getRating())));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Read at click time, so a change to the preference applies without rebuilding
                    // the pager.
                    boolean isDisplayingNativeBookingViator = Utils.retrivePreferencesBooleanValues(mContext, "isdisplayingnativebookingviator", false);
                    // The gyg check ignores case and comes first, so those items open their url in
                    // the web view whatever the preference holds.
                    if (!Utils.isStringNull(list.get(position).getETIPS_TYPE()) && list.get(position).getETIPS_TYPE().toLowerCase().equals("gyg")) {
                        Intent intent = new Intent(mContext, ToursWebViewActivity.class);
                        intent.putExtra("url", list.get(position).getUrl());
                        intent.putExtra("title", list.get(position).getShortTitle());
                        mContext.startActivity(intent);
                    } else if (!isDisplayingNativeBookingViator && !Utils.isStringNull(list.get(position).getWebURL())) {
                        //WebView Booking
                        Intent intent = new Intent(mContext, ToursWebViewActivity.class);
                        intent.putExtra("url", list.get(position).getWebURL());
                        intent.putExtra("title", list.get(position).getShortTitle());
                        mContext.startActivity(intent);
                    } else {
                        //Native Booking
                        Intent mIntent = new Intent(mContext, AttractionDetailsActivity.class);
                        mIntent.putExtra("id", list.get(position).getCode());
                        mIntent.putExtra("categoryId", categoryId);
                        mIntent.putExtra("categoryTitle", categoryTitle);
                        // The same slash-to-underscore file name is used when the thumbnail is
                        // looked up below, so the details screen gets the path where this image is
                        // kept.
                        String fileName = list.get(position).getThumbnailHiResURL().replace("/", "_");
                        mIntent.putExtra("imageUrl", mContext.getFilesDir() + "/" + fileName);
                        mIntent.putExtra("ETIPS_PREFIX", list.get(position).getETIPS_TYPE());
                        Activity activity = (Activity) mContext;
                        // The name imgTours has to match the transition name of the image on the
                        // details screen for the shared-element animation to join the two; the
                        // cast needs an Activity context.
                        ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, attraction_img, "imgTours");
                        mContext.startActivity(mIntent, activityOptionsCompat.toBundle());
                    }
                }
            });

            try {
                // Clears the image view before the new thumbnail loads.
                attraction_img.setImageBitmap(null);
                // Only slashes are replaced, for example x/y/z.jpg becomes x_y_z.jpg, giving a
                // flat name inside getFilesDir().
                String fileName = list.get(position).getThumbnailHiResURL().replace("/", "_");
                File imageFile = new File(mContext.getFilesDir() + "/" + fileName);
                if (imageFile.exists()) {
                    Picasso.get()
                            .load(imageFile)
                            .fit()
                            .centerCrop()
                            .into(attraction_img);
                } else {
                    // No local file: isSmall true is passed, with no progress bar for this card.
                    Utils.getPicture(mContext, fileName, list.get(position).getThumbnailHiResURL(), attraction_img, true, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If the local lookup throws, Picasso loads the thumbnail directly from its URL
                // instead.
                Picasso.get()
                        .load(list.get(position).getThumbnailHiResURL())
                        .fit()
                        .centerCrop()
                        .into(attraction_img);

            }

            container.addView(view);
        } catch (Exception e) {
            e.printStackTrace();
            // The page was not added above; it is shown as far as it was filled.
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((CardView) object);
    }

    @Override
    public float getPageWidth(int position) {
        // Two pages take 96% of the pager width, so two cards show at once.
        return 0.48f;
    }

}
