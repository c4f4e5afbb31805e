/*
 * Binds tour search results to rows of attraction_search_item_row in a RecyclerView. Each row
 * shows the tours category icon, the HTML title, rating and review count, a price prefixed with
 * the symbol of the user's saved currency, a currency label, and a thumbnail. The thumbnail is
 * read from app storage when present and otherwise fetched through Utils.getPicture. A tap opens
 * ToursWebViewActivity or AttractionDetailsActivity depending on the item's ETIPS type, its web
 * URL and a saved preference read at tap time. categoryTitle and categoryId are only passed on to
 * the details screen.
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

import androidx.recyclerview.widget.RecyclerView;

import com.prilano.systems.R;
import com.prilano.systems.model.ToursListResponse.Datum;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.Tours.AttractionDetailsActivity;
import com.prilano.systems.views.Tours.ToursWebViewActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class SearchToursListAdapter extends RecyclerView.Adapter<SearchToursListAdapter.MyViewHolder> {
    private Context mContext;
    private List<Datum> list;
    private String categoryTitle;
    private String categoryId;

    public SearchToursListAdapter(Context context, List<Datum> datumList, String categoryTitle, String categoryId) {
        this.mContext = context;
        this.list = datumList;
        this.categoryTitle = categoryTitle;
        this.categoryId = categoryId;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.attraction_search_item_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Picasso.get().load(R.drawable.ic_search_tours).into(holder.ivSearchCategory);
        // getRating must not be null here; a zero rating hides the rating frame and the review
        // text with INVISIBLE, so the row keeps its height.
        if (list.get(position).getRating().doubleValue() != 0) {
            holder.mFrameRatings.setVisibility(View.VISIBLE);
            holder.mTvDetails.setVisibility(View.VISIBLE);
        } else {
            holder.mFrameRatings.setVisibility(View.INVISIBLE);
            holder.mTvDetails.setVisibility(View.INVISIBLE);
        }
        holder.attractionName.setText(Html.fromHtml(list.get(position).getTitle()));
        // A count of 12 gives 12, a space and the reviews string.
        holder.mTvDetails.setText(list.get(position).getReviewCount() + " " + mContext.getString(R.string.reviews));

        // The price text is the symbol from Utils.getCurrencySymbol for the selected currency (the
        // default if none is saved), followed directly by the raw price.
        holder.mTvPrice.setText(Utils.getCurrencySymbol(Utils.retrivePreferencesStringValues(mContext, Constants.SELECTED_CURRENCY_CODE, Constants.DEFAULT_CURRENCY_CODE)) + list.get(position).getPrice());

        // This check overrides the review text visibility set from the rating: a 4.5 rating with 0
        // reviews shows the stars but hides the text, and a 0 rating with 3 reviews hides the
        // stars but shows the text.
        if (list.get(position).getReviewCount() > 0) {
            holder.mTvDetails.setVisibility(View.VISIBLE);
        } else {
            holder.mTvDetails.setVisibility(View.INVISIBLE);
        }

        // The label prefers the item's own currency code, so it can differ from the price symbol,
        // which always follows the saved currency; an item code of eur gives the from string, a
        // space and EUR.
        if (!Utils.isStringNull(list.get(position).getCurrencyCode())) {
            holder.mTvToursCurrency.setText(mContext.getString(R.string.from) + " " + list.get(position).getCurrencyCode().toUpperCase());
        } else {
            String defaultCurrency = Utils.retrivePreferencesStringValues(mContext, Constants.SELECTED_CURRENCY_CODE, Constants.DEFAULT_CURRENCY_CODE);
            holder.mTvToursCurrency.setText(mContext.getString(R.string.from) + " " + defaultCurrency.toUpperCase());
        }

        // The rating number is turned into a float through its string form before it is set on the
        // RatingBar.
        float rating = Float.parseFloat(String.valueOf(list.get(position).getRating()));
        holder.mRatingBar.setRating(rating);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read on each tap, so changing the preference affects rows already on screen
                // without a rebind.
                boolean iSDisplayingNativeBookingViator =
                            Utils.retrivePreferencesBooleanValues(mContext, "isdisplayingnativebookingviator", false);

                // Routing order: an ETIPS type equal to gyg in any case opens the web view with
                // getUrl; otherwise, when the preference is off and a web URL exists, the web view
                // opens that URL; every other case, including the preference being on, opens the
                // details screen by item code.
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
                    // This branch casts mContext to Activity, so the adapter must be built with an
                    // Activity context or the tap throws ClassCastException.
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
            // Clearing first stops a recycled holder from showing the last row's picture while the
            // new one loads.
            holder.attractionImg.setImageBitmap(null);
            String imageName = list.get(position).getThumbnailHiResURL().replace("/", "_");
            File file = new File(mContext.getFilesDir() + "/" + imageName);
            if (file.exists()) {
                Picasso.get().load(file).fit().centerCrop().into(holder.attractionImg);
            } else {
                Utils.getPicture(mContext, imageName, list.get(position).getThumbnailHiResURL(), holder.attractionImg, true, null);
            }
        } catch (Exception e) {
            // If the lookup or the download call throws, the thumbnail is loaded straight from its
            // URL through Picasso instead.
            e.printStackTrace();
            Picasso.get().load(list.get(position).getThumbnailHiResURL()).fit().centerCrop().into(holder.attractionImg);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView attractionImg, ivSearchCategory;
        TextView attractionName, mTvPrice, mTvDetails, mTvToursCurrency;
        RatingBar mRatingBar;
        FrameLayout mFrameRatings;

        public MyViewHolder(View itemView) {
            super(itemView);
            attractionImg = (ImageView) itemView.findViewById(R.id.attraction_img);
            attractionName = (TextView) itemView.findViewById(R.id.attraction_name);
            mTvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
            mTvDetails = (TextView) itemView.findViewById(R.id.tvDetails);
            mTvToursCurrency = (TextView) itemView.findViewById(R.id.txtToursCurrency);
            mRatingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
            mFrameRatings = (FrameLayout) itemView.findViewById(R.id.frameRatings);
            ivSearchCategory = (ImageView) itemView.findViewById(R.id.ivSearchCategory);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not tied to the tour item.
        return position;
    }
}
