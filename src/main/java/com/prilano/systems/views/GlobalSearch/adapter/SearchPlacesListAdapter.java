/*
 * Fills a grid of place search results: every cell shows the place title, the ic_search_places
 * icon and the img_maps drawable, and a tap on the picture reports the cell's position to the
 * listener given at construction. GlobalSearchAdapter creates one of these per places section and
 * forwards that position to its own host.
 */
package com.prilano.systems.views.GlobalSearch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilano.systems.R;
import com.prilano.systems.model.PlacesList;
import com.prilano.systems.utils.OnItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SearchPlacesListAdapter extends RecyclerView.Adapter<SearchPlacesListAdapter.MyViewHolder> {
    private Context mContext;
    private List<PlacesList> list;
    /**
     * Invoked on each picture tap without a null check, so a non-null listener is required;
     * GlobalSearchAdapter always supplies one.
     */
    OnItemClickListener onItemClickListener;

    public SearchPlacesListAdapter(Context mContext, List<PlacesList> list, OnItemClickListener onItemClickListener) {
        this.mContext = mContext;
        this.list = list;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_poi_search_item_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // Any exception while binding is swallowed, leaving the cell filled only as far as it got.
        try {
            Picasso.get().load(R.drawable.ic_search_places).into(holder.ivSearchCategory);
            holder.IvLargeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Reports the index within this adapter's list, e.g. 2 for the third place.
                    onItemClickListener.onItemClicked(position);
                }
            });
            holder.TvLargeText.setText(list.get(position).getTitle());
            Glide.with(mContext)
                    .load(R.drawable.img_maps)
                    .fitCenter()
                    .into(holder.IvLargeImage);
        }catch (Exception e){

        }

    }

    @Override
    public int getItemCount() {
        // The list must be non-null; its size is read directly.
        return list.size();
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView IvLargeImage;
        TextView TvLargeText;
        ImageView ivSearchCategory;

        public MyViewHolder(View view) {
            super(view);
            IvLargeImage = view.findViewById(R.id.attraction_img);
            TvLargeText = view.findViewById(R.id.attraction_name);
            ivSearchCategory = view.findViewById(R.id.ivSearchCategory);
        }
    }
}
