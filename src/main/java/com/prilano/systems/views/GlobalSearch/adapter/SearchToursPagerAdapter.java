/*
 * Shows tour search results as ViewPager pages, each a third of the pager width. instantiateItem
 * inflates attraction_search_item_row and binds it as a tour tile: category icon, HTML title,
 * rating and review visibility, price with the saved currency's symbol, currency label, click
 * routing and thumbnail. It then adds the view to the container and returns it as the page key.
 * isViewFromObject and destroyItem cast that key to CardView, so the layout root must be a
 * CardView. Each page looks up its own views, with no holder shared between positions.
 */
package com.prilano.systems.views.GlobalSearch.adapter;

import android.annotation.SuppressLint;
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

public class SearchToursPagerAdapter extends PagerAdapter {
    private Context mContext;
    private List<Datum> list;
    private String categoryTitle;
    private String categoryId;

    public SearchToursPagerAdapter(Context context, List<Datum> datumList, String categoryTitle, String categoryId) {
        this.mContext = context;
        this.list = datumList;
        this.categoryTitle = categoryTitle;
        this.categoryId = categoryId;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (CardView) object;
    }

    @Override
    public float getPageWidth(int position) {
        // 0.33 for every position, so about three tour tiles share the screen width.
        return 0.33F;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.attraction_search_item_row, container, false);
        // Any exception while binding, such as a null rating, is logged and the view is returned
        // without being added to the container.
        try {
            final ImageView attractionImg = (ImageView) view.findViewById(R.id.attraction_img);
            final TextView attractionName = (TextView) view.findViewById(R.id.attraction_name);
            final TextView mTvPrice = (TextView) view.findViewById(R.id.tvPrice);
            final TextView mTvDetails = (TextView) view.findViewById(R.id.tvDetails);
            final TextView mTvToursCurrency = (TextView) view.findViewById(R.id.txtToursCurrency);
            final RatingBar mRatingBar = (RatingBar) view.findViewById(R.id.ratingBar);
            final FrameLayout mFrameRatings = (FrameLayout) view.findViewById(R.id.frameRatings);
            final ImageView ivSearchCategory = (ImageView) view.findViewById(R.id.ivSearchCategory);
            Picasso.get().load(R.drawable.ic_search_tours).into(ivSearchCategory);
            // A zero rating hides the stars frame and the review text, keeping their space because
            // INVISIBLE is used.
            if (list.get(position).getRating().doubleValue() != 0) {
                mFrameRatings.setVisibility(View.VISIBLE);
                mTvDetails.setVisibility(View.VISIBLE);
            } else {
                mFrameRatings.setVisibility(View.INVISIBLE);
                mTvDetails.setVisibility(View.INVISIBLE);
            }
            attractionName.setText(Html.fromHtml(list.get(position).getTitle()));
            mTvDetails.setText(list.get(position).getReviewCount() + " " + mContext.getString(R.string.reviews));

            mTvPrice.setText(Utils.getCurrencySymbol(Utils.retrivePreferencesStringValues(mContext, Constants.SELECTED_CURRENCY_CODE, Constants.DEFAULT_CURRENCY_CODE)) + list.get(position).getPrice());

            // The review count has the last word on the review text: 0 reviews hide it even when
            // the rating check above showed it.
            if (list.get(position).getReviewCount() > 0) {
                mTvDetails.setVisibility(View.VISIBLE);
            } else {
                mTvDetails.setVisibility(View.INVISIBLE);
            }

            // Label currency is the item's code upper-cased when present, else the saved selected
            // currency, else the default code.
            if (!Utils.isStringNull(list.get(position).getCurrencyCode())) {
                mTvToursCurrency.setText(mContext.getString(R.string.from) + " " + list.get(position).getCurrencyCode().toUpperCase());
            } else {
                String defaultCurrency = Utils.retrivePreferencesStringValues(mContext, Constants.SELECTED_CURRENCY_CODE, Constants.DEFAULT_CURRENCY_CODE);
                mTvToursCurrency.setText(mContext.getString(R.string.from) + " " + defaultCurrency.toUpperCase());
            }

            // The rating goes through its string form, e.g. a rating of 4.5 gives 4.5f for the
            // RatingBar.
            float rating = Float.parseFloat(String.valueOf(list.get(position).getRating()));
            mRatingBar.setRating(rating);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean iSDisplayingNativeBookingViator =
                                    Utils.retrivePreferencesBooleanValues(mContext, "isdisplayingnativebookingviator", false);

                    // Same routing as the list rows: gyg in any case goes to the web view with
                    // getUrl, a present web URL goes there when the saved preference is false, and
                    // the rest open AttractionDetailsActivity, which needs mContext to be an
                    // Activity.
                    if (!Utils.isStringNull(list.get(position).getETIPS_TYPE())
                            && list.get(position).getETIPS_TYPE().toLowerCase().equals("gyg")) {
                        Intent intent = new Intent(mContext, ToursWebViewActivity.class);
                        intent.putExtra("url", list.get(position).getUrl());
                        intent.putExtra("title", list.get(position).getShortTitle());
                        mContext.startActivity(intent);
                    } else if (!iSDisplayingNativeBookingViator && !Utils.isStringNull(list.get(position).getWebURL())) {
                            Intent intent = new Intent(mContext, ToursWebViewActivity.class);
                            intent.putExtra("url", list.get(position).getWebURL());
                            intent.putExtra("title", list.get(position).getShortTitle());
                            mContext.startActivity(intent);

                    } else {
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
                attractionImg.setImageBitmap(null);
                // Cached thumbnails live in getFilesDir() under the URL with slashes turned into
                // underscores; a missing file is fetched by Utils.getPicture under that name.
                String imageName = list.get(position).getThumbnailHiResURL().replace("/", "_");
                File file = new File(mContext.getFilesDir() + "/" + imageName);
                if (file.exists()) {
                    Picasso.get().load(file).fit().centerCrop().into(attractionImg);
                } else {
                    Utils.getPicture(mContext, imageName, list.get(position).getThumbnailHiResURL(), attractionImg, true, null);
                }
            } catch (Exception e) {
                // On failure the thumbnail falls back to a direct Picasso load of the remote URL.
                e.printStackTrace();
                Picasso.get().load(list.get(position).getThumbnailHiResURL()).fit().centerCrop().into(attractionImg);
            }
            container.addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page by its key, which must be the same CardView that instantiateItem
        // returned.
        container.removeView((CardView) object);
    }


}
