/*
 * Shows place search results as ViewPager pages, three to a screen, since each page takes a third
 * of the width. instantiateItem inflates a result card, fills in the title, the ic_search_places
 * icon and the img_maps drawable, adds it to the container and returns the view itself as the page
 * key. isViewFromObject compares that key by identity, and destroyItem removes the same view
 * again.
 */
package com.prilano.systems.views.GlobalSearch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.prilano.systems.R;
import com.prilano.systems.model.PlacesList;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SearchPlacesPagerAdapter extends PagerAdapter {
    private Context mContext;
    private List<PlacesList> list;


    public SearchPlacesPagerAdapter(Context mContext, List<PlacesList> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        return (list.size());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is cast to CardView here and in destroyItem, so the
        // root of row_poi_search_item_row has to be a CardView.
        return view == ((CardView) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View layout = inflater.inflate(R.layout.row_poi_search_item_row, container, false);

        try {
            ImageView IvLargeImage = layout.findViewById(R.id.attraction_img);
            TextView TvLargeText = layout.findViewById(R.id.attraction_name);
            ImageView ivSearchCategory = layout.findViewById(R.id.ivSearchCategory);
            Picasso.get().load(R.drawable.ic_search_places).into(ivSearchCategory);
            IvLargeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            TvLargeText.setText(list.get(position).getTitle());

            Glide.with(mContext)
                    .load(R.drawable.img_maps)
                    .fitCenter()
                    .into(IvLargeImage);
            // The card joins the container only after every field has been set.
            container.addView(layout);
        }catch (Exception e){

        }

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((CardView) object);
    }

    @Override
    public float getPageWidth(int position) {
        // Giving each page 0.33 of the pager width puts three cards side by side.
        return 0.33f;
    }
}
