/*
 * ViewPager adapter that shows tours as cards, each page taking 48% of the pager width.
 * instantiateItem inflates a card, fills it from the tour at that position, adds it to the
 * container and returns the view itself as the page key, which isViewFromObject and destroyItem
 * both rely on. A tap uses the same three-way choice between web view and detail screen as the
 * list rows, but here the category extras are always sent. Thumbnails come from a cached file in
 * app storage when one exists, and otherwise through Utils.getPicture, with a direct Picasso load
 * as the fallback.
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

public class ToursPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<Datum> list;
    private String categoryId, categoryTitle;

    /**
     * Takes the category title before the id, the opposite order to ToursListAdapter's
     * constructor.
     */
    public ToursPagerAdapter(Context context, List<Datum> listTopTours, String categoryTitle, String categoryId) {
        mContext = context;
        list = listTopTours;
        this.categoryTitle = categoryTitle;
        this.categoryId = categoryId;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public float getPageWidth(int position) {
        // At 0.48 two pages fill 96% of the width, so two cards show at once with part of a third
        // visible.
        return 0.48f;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key is the inflated view itself, and the cast needs the layout's root to be a
        // CardView.
        return view == (CardView) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.attraction_item_tours_row, container, false);
        // If anything here throws, the view is added in the catch as far as it was filled.
        try{
        ImageView attractionImg = view.findViewById(R.id.attraction_img);
        TextView attractionName = view.findViewById(R.id.attraction_name);
        TextView mTvPrice = view.findViewById(R.id.tvPrice);
        TextView mTvDetails = (TextView) view.findViewById(R.id.tvDetails);
        TextView mTvToursCurrency = (TextView) view.findViewById(R.id.txtToursCurrency);
        RatingBar mRatingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        FrameLayout frameRatings = (FrameLayout) view.findViewById(R.id.frameRatings);

        // A zero rating hides the rating frame, and for now also hides the reviews text, which the
        // review-count check below sets again.
        if (!(list.get(position).getRating() == 0)) {
            frameRatings.setVisibility(View.VISIBLE);
            mTvDetails.setVisibility(View.VISIBLE);
        } else {
            frameRatings.setVisibility(View.INVISIBLE);
            mTvDetails.setVisibility(View.INVISIBLE);
        }
        attractionName.setText(Html.fromHtml(list.get(position).getTitle()));
        mTvDetails.setText((list.get(position).getReviewCount() + " " + mContext.getString(R.string.reviews)));
        // The price symbol always uses the currency saved in preferences, even when the tour gives
        // its own currency code below.
        String currencyCode = Utils.retrivePreferencesStringValues(mContext, Constants.SELECTED_CURRENCY_CODE, Constants.DEFAULT_CURRENCY_CODE);
        mTvPrice.setText(Utils.getCurrencySymbol(currencyCode) + list.get(position).getPrice());
        if (list.get(position).getReviewCount() > 0)
            mTvDetails.setVisibility(View.VISIBLE);
        else
            mTvDetails.setVisibility(View.INVISIBLE);
        // The "from" label uses the tour's own currency code in upper case, and uses the saved
        // preference only when the tour has none.
        if (!Utils.isStringNull(list.get(position).getCurrencyCode())) {
            mTvToursCurrency.setText(mContext.getString(R.string.from) + " " + list.get(position).getCurrencyCode().toUpperCase());
        } else {
            currencyCode = Utils.retrivePreferencesStringValues(mContext, Constants.SELECTED_CURRENCY_CODE, Constants.DEFAULT_CURRENCY_CODE);
            mTvToursCurrency.setText(mContext.getString(R.string.from) + " " + currencyCode.toUpperCase());
        }
        mRatingBar.setRating(Float.parseFloat(String.valueOf(list.get(position).getRating())));

        // Each page has its own view and listener, so the captured position always refers to the
        // card that was tapped.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isNativeBookingEnabled = Utils.retrivePreferencesBooleanValues(mContext, "isdisplayingnativebookingviator", false);
                if (!Utils.isStringNull(list.get(position).getETIPS_TYPE())
                        && list.get(position).getETIPS_TYPE().toLowerCase().equals("gyg")) {
                    Intent i_tours_web_view = new Intent(mContext, ToursWebViewActivity.class);
                    i_tours_web_view.putExtra("url", list.get(position).getUrl());
                    i_tours_web_view.putExtra("title", list.get(position).getShortTitle());
                    mContext.startActivity(i_tours_web_view);
                } else if (!isNativeBookingEnabled && !Utils.isStringNull(list.get(position).getWebURL())) {
                    Intent i_tours_web_view = new Intent(mContext, ToursWebViewActivity.class);
                    i_tours_web_view.putExtra("url", list.get(position).getWebURL());
                    i_tours_web_view.putExtra("title", list.get(position).getShortTitle());
                    mContext.startActivity(i_tours_web_view);
                } else {
                    // Unlike the list rows, the category id and title go into the intent every
                    // time, even when they are null.
                    Intent i_detailActivity = new Intent(mContext, AttractionDetailsActivity.class);
                    i_detailActivity.putExtra("id", list.get(position).getCode());
                    i_detailActivity.putExtra("categoryId", categoryId);
                    i_detailActivity.putExtra("categoryTitle", categoryTitle);
                    i_detailActivity.putExtra("ETIPS_PREFIX", list.get(position).getETIPS_TYPE());
                    ((Activity) mContext).startActivity(i_detailActivity);
                }
            }
        });

       try{
            attractionImg.setImageBitmap(null);
            String fileName = list.get(position).getThumbnailHiResURL().replace("/", "_");
            String path = mContext.getFilesDir() + "/" + fileName;
            File file = new File(path);
            if (file.exists()) {
                Picasso.get().load(file).fit().centerCrop().into(attractionImg);
            } else
                Utils.getPicture(mContext, fileName, list.get(position).getThumbnailHiResURL(), attractionImg, true, null);
        } catch (Exception e) {
            e.printStackTrace();
            // This fallback loads straight from the URL but still fits and centre-crops, unlike
            // the list rows' fallback.
            Picasso.get().load(list.get(position).getThumbnailHiResURL()).fit().centerCrop().into(attractionImg);
        }
        // The view is added here when every step succeeds, or in the outer catch when an earlier
        // step throws, so the card is added even if it was only partly filled.
        container.addView(view);
        } catch (Exception e){
            e.printStackTrace();
            container.addView(view);
        }
        // Returning the view itself makes it the key object that the pager hands back to
        // isViewFromObject and destroyItem.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem returned as the key.
        container.removeView((CardView) object);
    }
}
