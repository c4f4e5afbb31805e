/*
 * RecyclerView adapter that shows tours as rows, each with a title, a review count, a price in the
 * user's chosen currency, a rating and a thumbnail, and can add a loading row after the last tour.
 * The list comes in through the constructor or setResponse, and each of those also sets
 * footerAdded from the list size. getItemCount and getItemViewType read that flag, so the loading
 * row sits at the index equal to the list size. A tap on a row opens either a web view or the
 * detail screen, chosen by the tour's type, a stored preference and whether the tour has a web
 * URL. Thumbnails load from a file in app storage when one exists, and otherwise through
 * Utils.getPicture.
 */
package com.prilano.systems.views.Home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

public class ToursListAdapter extends RecyclerView.Adapter<ToursListAdapter.MyViewHolder> {

    /**
     * Kept as the same list object that was passed in; footerAdded is worked out only in the
     * constructor and setResponse, so later changes to this list do not update it.
     */
    List<Datum> tourListData;
    private Context context;
    /**
     * When true, one extra row past the last tour is counted, and it is given the Footer view
     * type.
     */
    private boolean footerAdded;
    private String categoryTitle;
    private String categoryId;

    /**
     * getItemViewType returns only Normal or Footer, and onCreateViewHolder builds a normal tour
     * row for Header and for any unknown type.
     */
    private class VIEW_TYPES {
        public static final int Header = 1;
        public static final int Normal = 2;
        public static final int Footer = 3;
    }

    /**
     * The list must not be null, because addFooterInResponse calls size() on it before any other
     * field is set.
     */
    public ToursListAdapter(Context context, List<Datum> list, String categoryId, String categoryTitle) {
        this.context = context;
        this.tourListData = list;
        addFooterInResponse(list);
        this.categoryTitle = categoryTitle;
        this.categoryId = categoryId;
    }

    /**
     * No change notification is sent here, so the RecyclerView shows the new list only after it is
     * notified.
     */
    public void setResponse(List<Datum> list){
        this.tourListData = list;
        addFooterInResponse(list);
    }

    // A full page of results (multiple of 10) means more may follow, so show the loading footer
    private void addFooterInResponse(List<Datum> list){
        // For example, 20 tours give 20 % 10 == 0 and a footer, while 23 tours or an empty list
        // give no footer.
        if(list.size() > 0 && list.size() % 10  == 0){
            footerAdded = true;
        }else{
            footerAdded = false;
        }
    }

    @Override
    public @NonNull
    MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The footer holder is still a MyViewHolder, so it is the early return in onBindViewHolder
        // that keeps it from being filled as a tour.
        switch (viewType) {
            default:
            case VIEW_TYPES.Header:
            case VIEW_TYPES.Normal:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.attraction_tours_row, parent, false);
                return new MyViewHolder(view);
            case VIEW_TYPES.Footer:
                View footerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_loading, parent, false);
                return new FooterViewHolder(footerView);
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The footer's position equals the list size, so the loading row returns here and is never
        // bound to a tour.
        if(position >= tourListData.size())
            return;
        // A null title shows an empty name; the rest is bound as usual, so a recycled holder keeps
        // nothing of the tour it showed before.
        if (tourListData.get(position).getTitle() == null)
            holder.attractionName.setText("");
        else
            holder.attractionName.setText(Html.fromHtml(tourListData.get(position).getTitle()));
        holder.mTvDetails.setText(tourListData.get(position).getReviewCount() + " " + context.getString(R.string.reviews));
        // The currency is read from preferences on every bind, and the default code is used when
        // none is stored; the same code sets both the price symbol and the "from" label.
        String strCurrency = Utils.retrivePreferencesStringValues(context, Constants.SELECTED_CURRENCY_CODE, Constants.DEFAULT_CURRENCY_CODE);
        holder.mTvPrice.setText(Utils.getCurrencySymbol(strCurrency) + tourListData.get(position).getPrice());
        holder.mTvToursCurrency.setText(context.getString(R.string.from) + " " + strCurrency);
        // The rating is turned into a float through its string form, so it works whatever numeric
        // type the getter returns.
        float rating = Float.parseFloat(String.valueOf(tourListData.get(position).getRating()));
        // INVISIBLE rather than GONE keeps the row layout the same size whether or not the reviews
        // text shows.
        if (tourListData.get(position).getReviewCount() > 0) {
            holder.mTvDetails.setVisibility(View.VISIBLE);
        } else
            holder.mTvDetails.setVisibility(View.INVISIBLE);

        if (rating != 0)
            holder.mLinRatingBar.setVisibility(View.VISIBLE);
        else
            holder.mLinRatingBar.setVisibility(View.INVISIBLE);

        holder.mRatingBar.setRating(rating);

        // Tours of type "gyg" (in any letter case) always open the web view with getUrl. Other
        // tours open the web view with getWebURL only when the native-booking preference is off
        // and a web URL exists. Every other case opens the detail screen.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isNativeBookingEnabled = Utils.retrivePreferencesBooleanValues(context, "isdisplayingnativebookingviator", false);
                if (!Utils.isStringNull(tourListData.get(position).getETIPS_TYPE())
                        && tourListData.get(position).getETIPS_TYPE().toLowerCase().equals("gyg")) {
                    Intent i_tours_web_view = new Intent(context, ToursWebViewActivity.class);
                    i_tours_web_view.putExtra("url", tourListData.get(position).getUrl());
                    i_tours_web_view.putExtra("title", tourListData.get(position).getShortTitle());
                    context.startActivity(i_tours_web_view);
                } else if (!isNativeBookingEnabled && !Utils.isStringNull(tourListData.get(position).getWebURL())) {
                    Intent i_tours_web_view = new Intent(context, ToursWebViewActivity.class);
                    i_tours_web_view.putExtra("url", tourListData.get(position).getWebURL());
                    i_tours_web_view.putExtra("title", tourListData.get(position).getShortTitle());
                    context.startActivity(i_tours_web_view);
                } else {
                    Intent i_detailActivity = new Intent(context, AttractionDetailsActivity.class);
                    i_detailActivity.putExtra("id", tourListData.get(position).getCode());
                    // Category extras are sent only for a specific category, not when the title is
                    // empty or equals the "all types" label.
                    if (!Utils.isStringNull(categoryTitle)
                            && !categoryTitle.equals(context.getString(R.string.all_types))) {
                        i_detailActivity.putExtra("categoryId", categoryId);
                        i_detailActivity.putExtra("categoryTitle", categoryTitle);
                    }
                    // The cast needs the adapter to have been built with an Activity context; any
                    // other Context type throws ClassCastException here.
                    i_detailActivity.putExtra("ETIPS_PREFIX", tourListData.get(position).getETIPS_TYPE());
                    ((Activity) context).startActivity(i_detailActivity);
                }
            }
        });

        try {
            // Clearing the image first stops a recycled row from showing the last tour's picture
            // while the new one loads.
            holder.attractionImg.setImageBitmap(null);
            // The cache file name is the URL with slashes turned into underscores, so "a/b.jpg"
            // becomes "a_b.jpg" inside getFilesDir().
            String fileName = tourListData.get(position).getThumbnailHiResURL().replace("/", "_");
            String path = context.getFilesDir() + "/" + fileName;
            File file = new File(path);
            if (file.exists()) {
                Picasso.get().load(file).fit().centerCrop().into(holder.attractionImg);
            } else
                Utils.getPicture(context, fileName, tourListData.get(position).getThumbnailHiResURL(), holder.attractionImg, true, null);
        } catch (Exception e) {
            // On any exception, for example a null thumbnail URL, the image is loaded straight
            // from the URL with Picasso and without fit or crop.
            e.printStackTrace();
            Picasso.get().load(tourListData.get(position).getThumbnailHiResURL()).into(holder.attractionImg);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 tours and a footer, positions 0 to 9 are tours and position 10 is the loading
        // row.
        if (footerAdded && position == tourListData.size())
            return VIEW_TYPES.Footer;
        else
            return VIEW_TYPES.Normal;
    }

    @Override
    public int getItemCount() {
        if (footerAdded)
            return tourListData.size() + 1;
        else
            return tourListData.size();
    }

    /**
     * This replaces the size-based choice until the next setResponse call works it out again; the
     * caller has to notify the adapter for the row to appear or go.
     */
    public void setFooter(Boolean addFooter){
        footerAdded = addFooter;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so they do not follow a tour when the list changes.
        return position;
    }

    /**
     * Looks up each child view once, so binding does not search the layout every time.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView attractionImg;
        TextView attractionName, mTvDetails, mTvPrice, mTvToursCurrency;
        LinearLayout mLinRatingBar;
        RatingBar mRatingBar;

        public MyViewHolder(View view) {
            super(view);
            attractionImg = view.findViewById(R.id.attraction_img);
            attractionName = view.findViewById(R.id.attraction_name);
            mTvPrice = view.findViewById(R.id.tvPrice);
            mTvDetails = view.findViewById(R.id.tvDetails);
            mRatingBar = view.findViewById(R.id.ratingBar);
            mTvToursCurrency = view.findViewById(R.id.txtToursCurrency);
            mLinRatingBar = view.findViewById(R.id.linRatingBar);
        }
    }

    /**
     * A separate class only to mark holders built from the loading layout.
     */
    public static class FooterViewHolder extends MyViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
