/*
 * Feeds a RecyclerView list of tours. It binds each row's title, price, currency, rating and
 * review count, and routes a tap to a web page or a native details screen. The list may end with
 * one extra loading row: addFooterInResponse turns the footer flag on when the list holds a
 * positive multiple of ten items. getItemCount and getItemViewType both read that flag, which
 * places the footer at index size(). setResponse swaps the list and recomputes the flag but calls
 * no notify method, and setFooter lets the caller set the flag directly.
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
import android.widget.LinearLayout;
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

public class AttractionListAdapter extends RecyclerView.Adapter<AttractionListAdapter.MyViewHolder>{
    private Context context;
    List<Datum> tourListData ;
    private boolean footerAdded;

    public AttractionListAdapter(Context context, List<Datum> tourListData) {
        this.context = context;
        this.tourListData = tourListData;
        addFooterInResponse(tourListData);
    }

    /**
     * Replaces the list reference and recomputes the footer flag. The RecyclerView is not notified
     * here.
     */
    public void setResponse(List<Datum> list){
        this.tourListData = list;
        addFooterInResponse(tourListData);
    }
    public boolean isFooterAdded() {
        return footerAdded;
    }
    // a full page of 10 items means more may follow, so a loading footer is shown
    private void addFooterInResponse(List<Datum> list){
        // Example: 20 items turn the footer on, giving 21 rows. 25 items or an empty list turn it
        // off.
        if(list.size() > 0 && list.size()%10 == 0){
            footerAdded = true;
        }else {
            footerAdded = false;
        }
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Footer rows get a FooterViewHolder, which extends MyViewHolder so both fit the adapter's
        // holder type.
        switch (viewType) {
            case VIEW_TYPES.Footer:
                View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_loading, parent, false);
                return new FooterViewHolder(footerView);

            default:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.attraction_tours_row,parent,false);
                return new MyViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The footer sits at index size(), so binding stops here for it. A row with a null title
        // shows an empty name and is otherwise bound, so a recycled row keeps nothing of the last
        // item.
        if(position >=tourListData.size()){
            return;
        }
        if(tourListData.get(position).getTitle() ==null) {
            holder.attractionName.setText("");
        } else {
            holder.attractionName.setText(Html.fromHtml(tourListData.get(position).getTitle()));
        }
        if (tourListData.get(position).getReviewCount() > 0) {
            holder.mTvDetails.setVisibility(View.VISIBLE);
        } else {
            holder.mTvDetails.setVisibility(View.INVISIBLE);
        }
        holder.mTvDetails.setText(tourListData.get(position).getReviewCount() + " " + context.getString(R.string.reviews));
        // Unlike the price, the currency label here always shows the selected code, not the tour's
        // own, and it is not upper-cased.
        String currencyCode =Utils.retrivePreferencesStringValues(context,Constants.SELECTED_CURRENCY_CODE,Constants.DEFAULT_CURRENCY_CODE);
        holder.mTvPrice.setText(Utils.getCurrencySymbol(currencyCode) + tourListData.get(position).getPrice());
        holder.mTvToursCurrency.setText(context.getString(R.string.from)+ " " +currencyCode);

        // No catch covers this step, so a rating that does not parse as a float throws out of
        // onBindViewHolder.
        float rating = Float.parseFloat(String.valueOf(tourListData.get(position).getRating()));
        holder.mRatingBar.setRating(rating);
        // Only the rating container is hidden here. The review text is governed by the count check
        // above.
        if(rating!=0) {
            holder.mLinRatingBar.setVisibility(View.VISIBLE);
        }else{
            holder.mLinRatingBar.setVisibility(View.INVISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tour whose type is "gyg" opens getUrl in ToursWebViewActivity. Otherwise the
                // details screen opens when the preference is true or the tour has no web URL, and
                // any remaining tour opens its web URL. The outcome matches the carousel adapter,
                // but this details intent carries no category extras.
                boolean isdisplayingnativebookingviator = Utils.retrivePreferencesBooleanValues(context,"isdisplayingnativebookingviator",false);
                if(!Utils.isStringNull(tourListData.get(position).getETIPS_TYPE()) && tourListData.get(position).getETIPS_TYPE().toLowerCase().equals("gyg")) {
                    Intent intent = new Intent(context, ToursWebViewActivity.class);
                    intent.putExtra("url", tourListData.get(position).getUrl());
                    intent.putExtra("title", tourListData.get(position).getShortTitle());
                    context.startActivity(intent);
                }
                else if(isdisplayingnativebookingviator || Utils.isStringNull(tourListData.get(position).getWebURL())) {
                    // This branch casts the context to Activity, so the adapter needs an Activity
                    // context.
                    Intent intent = new Intent(context, AttractionDetailsActivity.class);
                    intent.putExtra("id", tourListData.get(position).getCode());
                    intent.putExtra("ETIPS_PREFIX", tourListData.get(position).getETIPS_TYPE());
                    ((Activity) context).startActivity(intent);
                } else if (!Utils.isStringNull(tourListData.get(position).getWebURL())) {
                    Intent intent = new Intent(context, ToursWebViewActivity.class);
                    intent.putExtra("url", tourListData.get(position).getWebURL());
                    intent.putExtra("title", tourListData.get(position).getShortTitle());
                    context.startActivity(intent);
                }
            }
        });
        // loading tours image using Picasso library
        try {
            holder.attractionImg.setImageBitmap(null);
            // The cache name is the URL with slashes turned into underscores, as in the carousel
            // adapter. A present file loads from disk, otherwise loading goes to Utils.getPicture.
            String imageName = tourListData.get(position).getThumbnailHiResURL().replace("/", "_");
            File file = new File(context.getFilesDir() + "/" + imageName);
            if (file.exists()) {
                Picasso.get().load(file).fit().centerCrop().into(holder.attractionImg);
            } else {
                Utils.getPicture(context, imageName, tourListData.get(position).getThumbnailHiResURL(), holder.attractionImg, true,null);
            }
        }catch (Exception ex){
            ex.printStackTrace();
            // This fallback loads straight from the URL without fit or centerCrop.
            Picasso.get().load(tourListData.get(position).getThumbnailHiResURL()).into(holder.attractionImg);
        }

    }
    @Override
    public int getItemViewType(int position) {
        // Only index size() is the footer, and only while the flag is on. Every other position is
        // a normal row.
        if (this.footerAdded && position == tourListData.size())
            return VIEW_TYPES.Footer;
        else
            return VIEW_TYPES.Normal;
    }

    @Override
    public int getItemCount() {
        // Example: ten items with the flag on report 11 rows, and the eleventh is the footer.
        if (this.footerAdded)
            return this.tourListData.size() + 1;
        else
            return this.tourListData.size();
    }
    private class VIEW_TYPES {
        public static final int Normal = 2;
        public static final int Footer = 3;
        public static final int Header = 1;
    }
    public void setFooter(Boolean footerAdded) {
        this.footerAdded = footerAdded;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the row's view lookups. Footer holders run the same lookups against the loading
     * layout.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView attractionImg;
        TextView attractionName;
        TextView mTvPrice, mTvDetails,mTvToursCurrency;
        RatingBar mRatingBar;
        LinearLayout mLinRatingBar;

        public MyViewHolder(View itemView) {
            super(itemView);
            attractionImg = itemView.findViewById(R.id.attraction_img);
            attractionName = itemView.findViewById(R.id.attraction_name);
            mTvPrice = itemView.findViewById(R.id.tvPrice);
            mTvDetails = itemView.findViewById(R.id.tvDetails);
            mRatingBar = itemView.findViewById(R.id.ratingBar);
            mTvToursCurrency = itemView.findViewById(R.id.txtToursCurrency);
            mLinRatingBar=itemView.findViewById(R.id.linRatingBar);
        }
    }
    /**
     * Adds nothing to MyViewHolder. It only gives the footer row its own holder class.
     */
    public static class FooterViewHolder extends MyViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

}
