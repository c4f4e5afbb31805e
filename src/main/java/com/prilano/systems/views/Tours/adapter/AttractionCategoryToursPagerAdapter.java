/*
 * Supplies the pages of a horizontal tour carousel. Each page is an inflated card showing one
 * tour's title, price, currency label, rating and review count from the list given to the
 * constructor. The pager calls instantiateItem to build and add a page and destroyItem to remove
 * it. isViewFromObject and destroyItem cast the page object to CardView, so the item layout's root
 * must be a CardView. Each page takes 0.68 of the pager's width, so part of the next card shows. A
 * tap opens a web page or a native details screen, chosen from the tour's type and a stored
 * preference.
 */
package com.prilano.systems.views.Tours.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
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

public class AttractionCategoryToursPagerAdapter extends PagerAdapter {

    // Context object
    private Context mContext;
    private List<Datum> list;
    private String categoryTitle;

    /**
     * The list reference is held as given, so getCount follows its size. categoryTitle and
     * categoryId are only forwarded to the details screen.
     */
    public AttractionCategoryToursPagerAdapter(Context context, List<Datum> list, String categoryTitle, String categoryId) {
        mContext = context;
        this.list = list;
        this.categoryTitle = categoryTitle;
        this.categoryId = categoryId;
    }

    private String categoryId;

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((CardView) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.attraction_item_tours_category, container, false);

        try {
            ImageView imageView = itemView.findViewById(R.id.attraction_img);
            TextView attractionName = itemView.findViewById(R.id.attraction_name);
            TextView tvPrice = itemView.findViewById(R.id.tvPrice);
            TextView tvDetails = itemView.findViewById(R.id.tvDetails);
            TextView tvToursCurrency = itemView.findViewById(R.id.txtToursCurrency);
            RatingBar ratingBar = itemView.findViewById(R.id.ratingBar);
            // Titles may carry HTML markup, so they are rendered through Html.fromHtml.
            attractionName.setText(Html.fromHtml(list.get(position).getTitle()));
            tvDetails.setText(list.get(position).getReviewCount() + " " + mContext.getString(R.string.reviews));
            // The price always uses the symbol of the user's selected currency, or the default
            // when none is stored. The label below prefers the tour's own code.
            String currencyCode = Utils.retrivePreferencesStringValues(mContext, Constants.SELECTED_CURRENCY_CODE, Constants.DEFAULT_CURRENCY_CODE);
            tvPrice.setText(Utils.getCurrencySymbol(currencyCode) + list.get(position).getPrice());


            // Example: a tour with code "eur" shows the from string followed by "EUR". A tour with
            // no code falls back to the selected currency code, upper-cased.
            if (!Utils.isStringNull(list.get(position).getCurrencyCode())) {
                tvToursCurrency.setText(mContext.getString(R.string.from) + " " + list.get(position).getCurrencyCode().toUpperCase());
            } else {
                String defaultCurrencyCode = Utils.retrivePreferencesStringValues(mContext, Constants.SELECTED_CURRENCY_CODE, Constants.DEFAULT_CURRENCY_CODE);
                tvToursCurrency.setText(mContext.getString(R.string.from) + " " + defaultCurrencyCode.toUpperCase());
            }

            // The rating goes through its string form. A value that does not parse as a float
            // throws into the outer catch, which leaves the rest of the page unfilled.
            float rating = Float.parseFloat(String.valueOf(list.get(position).getRating()));
            ratingBar.setRating(rating);
            // A zero rating hides both the bar and the review text. The review-count check below
            // then sets tvDetails on its own, so a tour with reviews but a zero rating still shows
            // its review text.
            if (rating != 0) {
                ratingBar.setVisibility(View.VISIBLE);
                tvDetails.setVisibility(View.VISIBLE);
            } else {
                ratingBar.setVisibility(View.INVISIBLE);
                tvDetails.setVisibility(View.INVISIBLE);
            }
            if (list.get(position).getReviewCount() > 0) {
                tvDetails.setVisibility(View.VISIBLE);
            } else {
                tvDetails.setVisibility(View.INVISIBLE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Routing order: a tour whose type is "gyg" in any case opens getUrl in
                    // ToursWebViewActivity. Otherwise, when the preference is false and a web URL
                    // exists, that URL opens. Every other tour goes to AttractionDetailsActivity
                    // by code, with the category extras attached.
                    boolean isdisplayingnativebookingviator = Utils.retrivePreferencesBooleanValues(mContext, "isdisplayingnativebookingviator", false);
                    if(!Utils.isStringNull(list.get(position).getETIPS_TYPE()) && list.get(position).getETIPS_TYPE().toLowerCase().equals("gyg")) {
                        Intent intent = new Intent(mContext, ToursWebViewActivity.class);
                        intent.putExtra("url", list.get(position).getUrl());
                        intent.putExtra("title", list.get(position).getShortTitle());
                        mContext.startActivity(intent);
                    } else if (!isdisplayingnativebookingviator && !Utils.isStringNull(list.get(position).getWebURL())) {
                        Intent intent = new Intent(mContext, ToursWebViewActivity.class);
                        intent.putExtra("url", list.get(position).getWebURL());
                        intent.putExtra("title", list.get(position).getShortTitle());
                        mContext.startActivity(intent);
                    }else{
                        // This branch casts the context to Activity, so the adapter must be built
                        // with an Activity context.
                        Intent intent = new Intent(mContext, AttractionDetailsActivity.class);
                        intent.putExtra("id", list.get(position).getCode());
                        intent.putExtra("categoryId", categoryId);
                        intent.putExtra("categoryTitle", categoryTitle);
                        intent.putExtra("ETIPS_PREFIX", list.get(position).getETIPS_TYPE());
                        ((Activity) mContext).startActivity(intent);
                    }
                }
            });
            try {
                // Clearing first keeps a reused ImageView from showing the previous image while
                // loading.
                imageView.setImageBitmap(null);
                // The cache file name is the thumbnail URL with every slash replaced by an
                // underscore, so "a/b.jpg" becomes "a_b.jpg", looked up in the app's files dir. A
                // present file loads from disk; otherwise Utils.getPicture receives the same name
                // and URL.
                String imageName = list.get(position).getThumbnailHiResURL().replace("/", "_");
                File file = new File(mContext.getFilesDir() + "/" + imageName);
                if (file.exists()) {
                    Picasso.get().load(file).fit().centerCrop().into(imageView);
                } else {
                    Utils.getPicture(mContext, imageName, list.get(position).getThumbnailHiResURL(), imageView, true, null);

                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // If the lookup throws, Picasso loads straight from the thumbnail URL.
                Picasso.get().load(list.get(position).getThumbnailHiResURL()).fit().centerCrop().into(imageView);
            }

            container.addView(itemView);
        } catch (Exception e) {
            // The page was not added above; it is shown as far as it was filled.
            e.printStackTrace();
            container.addView(itemView);
        }
        return itemView;
    }

    @  Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((CardView) object);
    }

    @Override
    public float getPageWidth(int position) {
        return 0.68f;
    }
}
