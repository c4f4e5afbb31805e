/*
 * Binds map search results to rows of row_poi_search_item_row in a RecyclerView. Each bound row
 * gets the maps category icon, the map title rendered from HTML, and a background drawable that is
 * the same for every item, both loaded through Picasso. Tapping a row passes its index in
 * mapsListData to the MetroMapListAdapter.OnItemClickListener given to the constructor, which must
 * map that index back into the same list. The list is kept by reference, so the caller must notify
 * the adapter after changing it.
 */
package com.prilano.systems.views.GlobalSearch.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilano.systems.R;
import com.prilano.systems.model.MetroMapMore;
import com.prilano.systems.views.MetroMaps.adapter.MetroMapListAdapter;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SearchTileMapListAdapter extends RecyclerView.Adapter<SearchTileMapListAdapter.MyViewHolder> {
    private Context mContext;
    private MetroMapListAdapter.OnItemClickListener onItemClickListener;
    List<MetroMapMore.Maps> mapsListData;

    public SearchTileMapListAdapter(Context mContext, List<MetroMapMore.Maps> mapsListData, MetroMapListAdapter.OnItemClickListener onItemClickListener) {
        this.mContext = mContext;
        this.mapsListData = mapsListData;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_poi_search_item_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The category icon is set before the bounds check, so even an out-of-range bind shows it.
        Picasso.get().load(R.drawable.ic_search_maps).into(holder.ivSearchCategory);
        if (position < mapsListData.size()) {
            // A null title shows an empty label; the row is still bound so that a recycled
            // holder keeps nothing of its last item.
            if (mapsListData.get(position).getTitle() == null) {
                holder.TvLargeText.setText("");
            } else {
                holder.TvLargeText.setText(Html.fromHtml(mapsListData.get(position).getTitle()));
            }
            // The listener captures the position given to this bind and hands that index, not the
            // map item itself, to the shared click listener.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onItemClick(position);
                }
            });
            try {
                // The background is one fixed drawable rather than a per-map image; fit() sizes it
                // to the image view, and any exception from the load is only logged.
                Picasso.get().load(R.drawable.ic_map_background).fit().centerCrop().into(holder.IvLargeImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return mapsListData.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView IvLargeImage, ivSearchCategory;
        TextView TvLargeText;

        public MyViewHolder(View itemView) {
            super(itemView);
            IvLargeImage = (ImageView) itemView.findViewById(R.id.attraction_img);
            TvLargeText = (TextView) itemView.findViewById(R.id.attraction_name);
            ivSearchCategory = (ImageView) itemView.findViewById(R.id.ivSearchCategory);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id follows the slot rather than the map once the list
        // changes.
        return position;
    }
}
