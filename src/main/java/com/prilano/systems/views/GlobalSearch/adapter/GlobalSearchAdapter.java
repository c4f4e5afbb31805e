/*
 * Renders global search results as a vertical list of sections, each one a titled three-column
 * grid fed by its own nested adapter. getItemViewType picks the section kind from the model's
 * flags, and onCreateViewHolder inflates one shared row layout for every kind. onBindViewHolder
 * fills the heading and hands the section's item list to the matching nested adapter: places, tile
 * maps, tours or image records. Place and tile-map clicks travel back through two listener fields
 * that the host sets with the setters; they are read only when a click happens, so they may be set
 * before or after binding.
 */
package com.prilano.systems.views.GlobalSearch.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilano.systems.R;
import com.prilano.systems.WorlContainer.DatabaseImageModel;
import com.prilano.systems.model.Global_Search_Model;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.OnItemClickListener;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.MetroMaps.adapter.MetroMapListAdapter;

import java.io.File;
import java.util.List;

public class GlobalSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context    context;
    /**
     * Section models, possibly null, in which case getItemCount reports 0; getItemViewType and
     * onBindViewHolder index into it directly.
     */
    private List<Global_Search_Model> list;
    /**
     * Receives place clicks forwarded from a nested places grid; while null, those clicks are
     * dropped.
     */
    OnItemClickListener onItemClickListenerPlaces;

    /**
     * Codes returned by getItemViewType; onCreateViewHolder builds the same row for all of them,
     * so they only steer which branch onBindViewHolder takes.
     */
    private class VIEW_TYPES
    {
        public static final int Normal = 2;
        public static final int Tours = 3;
        public static final int PLACES = 4;
        public static final int MAP = 5;
    }

    public GlobalSearchAdapter(Context context, List<Global_Search_Model> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Every branch follows one pattern: hide the progress bar, show the section, set the heading
     * from the model title, install a three-column grid, attach the nested adapter when its list
     * is non-null, then keep the header only if that list has items. A null or empty list shows
     * the progress bar and hides the header, so the section appears as loading. The casts to
     * ViewHolder hold because onCreateViewHolder builds that class for every view type.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        try

        {
            if (holder.getItemViewType() == VIEW_TYPES.PLACES)
            {
                ViewHolder myHolder = (ViewHolder) holder;
                myHolder.ProgressBarTours.setVisibility(View.GONE);
                myHolder.mLvToursCategory.setVisibility(View.VISIBLE);
                myHolder.TvToursHeading.setText(list.get(position).getTitle());

                myHolder.linToursHeader.setVisibility(View.VISIBLE);
                // A new layout manager is set on every bind because a recycled holder may come
                // from a different section.
                myHolder.mRvList.setLayoutManager(new GridLayoutManager(context, 3));
                if (
                        (list.get(position).getPlacesLists()) != null)
                {
                    // The position passed in here is the index within this section's places list,
                    // not the section's position, and that inner index is what the host receives.
                    myHolder.mRvList.setAdapter(new SearchPlacesListAdapter(context, list.get(position).getPlacesLists(), new OnItemClickListener() {
                        @Override
                        public void onItemClicked(int position) {

                            // Read at click time, so a listener set after binding still gets the
                            // click.
                            if (onItemClickListenerPlaces != null) {
                                onItemClickListenerPlaces.onItemClicked(position);
                            }
                        }
                    }));
                }

                if ((list.get(position).getPlacesLists()) != null && (list.get(position).getPlacesLists()).size() != 0)
                {
                    myHolder.mLvToursCategory.setVisibility(View.VISIBLE);
                    myHolder.linToursHeader.setVisibility(View.VISIBLE);
                } else
                {
                    // Reached for both a null and an empty list; mLvToursCategory stays visible,
                    // only the header is hidden.
                    myHolder.ProgressBarTours.setVisibility(View.VISIBLE);
                    myHolder.linToursHeader.setVisibility(View.GONE);
                }
            } else if (holder.getItemViewType() == VIEW_TYPES.MAP)
            {
                ViewHolder myHolder = (ViewHolder) holder;
                myHolder.ProgressBarTours.setVisibility(View.GONE);
                myHolder.mLvToursCategory.setVisibility(View.VISIBLE);
                myHolder.TvToursHeading.setText(list.get(position).getTitle());

                myHolder.linToursHeader.setVisibility(View.VISIBLE);
                myHolder.mRvList.setLayoutManager(new GridLayoutManager(context, 3));
                if (
                        (list.get(position).getMapsList()) != null)
                {
                    // Tile-map clicks arrive through the MetroMapListAdapter callback type and are
                    // forwarded, with the index inside the maps list, to the listener set by
                    // setTileMapItemClickListener.
                    myHolder.mRvList.setAdapter(new SearchTileMapListAdapter(context, list.get(position).getMapsList(), new MetroMapListAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClicked(position);
                            }
                        }
                    }));
                }

                if ((list.get(position).getMapsList()) != null && (list.get(position).getMapsList()).size() != 0)
                {
                    myHolder.mLvToursCategory.setVisibility(View.VISIBLE);
                    myHolder.linToursHeader.setVisibility(View.VISIBLE);
                } else
                {
                    myHolder.ProgressBarTours.setVisibility(View.VISIBLE);
                    myHolder.linToursHeader.setVisibility(View.GONE);
                }
            }
            else 

            {
                // Anything other than PLACES or MAP ends up here; Tours is tested first, and every
                // other code, Normal included, is bound as an image-record section.
                if (holder.getItemViewType() == VIEW_TYPES.Tours)
                {
                    ViewHolder myHolder = (ViewHolder) holder;
                    myHolder.ProgressBarTours.setVisibility(View.GONE);
                    myHolder.mLvToursCategory.setVisibility(View.VISIBLE);
                    myHolder.TvToursHeading.setText(list.get(position).getTitle());
                    myHolder.mRvList.setLayoutManager(new GridLayoutManager(context, 3));
                    myHolder.linToursHeader.setVisibility(View.VISIBLE);
                    if (list.get(position).getDatum() != null)
                    {
                        // The tours grid also gets the section title and the category id converted
                        // with String.valueOf.
                        myHolder.mRvList.setAdapter(new SearchToursListAdapter(context, list.get(position).getDatum(), list.get(position).getTitle(), String.valueOf(list.get(position).getCat_id())));
                    }
                    if ((list.get(position).getDatum()) != null && (list.get(position).getDatum()).size() != 0) {
                        myHolder.mLvToursCategory.setVisibility(View.VISIBLE);
                        myHolder.linToursHeader.setVisibility(View.VISIBLE);
                    } else
                    {
                        myHolder.ProgressBarTours.setVisibility(View.VISIBLE);
                        myHolder.linToursHeader.setVisibility(View.GONE);
                    }
                } else
                {
                    // This inner catch keeps an image-record failure from reaching the outer
                    // handler; either way the trace is printed and the row keeps whatever state it
                    // had reached.
                    try
                    {
                        ViewHolder myHolder = (ViewHolder) holder;
                        myHolder.ProgressBarTours.setVisibility(View.GONE);
                        myHolder.mLvToursCategory.setVisibility(View.VISIBLE);

                        List<DatabaseImageModel> poiItems;

                        poiItems = list.get(position).getDatabaseImageModelsList();

                        myHolder.TvToursHeading.setText(list.get(position).getTitle());

                        myHolder.linToursHeader.setVisibility(View.VISIBLE);
                        myHolder.mRvList.setLayoutManager(new GridLayoutManager(context, 3));

                        if (poiItems != null)
                        {
                            // The prefix goes along because SearchPOIListAdapter builds thumbnail
                            // URLs from it and passes it to the detail screen.
                            myHolder.mRvList.setAdapter(new SearchPOIListAdapter(context, list.get(position).getPrefix(), poiItems));
                        }
                        if (poiItems != null && poiItems.size() != 0)
                        {
                            myHolder.mLvToursCategory.setVisibility(View.VISIBLE);
                            myHolder.linToursHeader.setVisibility(View.VISIBLE);
                        } else
                        {
                            myHolder.ProgressBarTours.setVisibility(View.VISIBLE);
                            myHolder.linToursHeader.setVisibility(View.GONE);
                        }


                    } catch (Exception e)
                    {

                        e.printStackTrace();
                    }
                }

            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Resolves an image in order: a file named by getFile in the app's private files directory,
     * then a bundled asset when the KEY_IS_CONTENT_LOAD_FROM_LOCAL preference is on (default
     * false), otherwise a thumbnail URL handed to Utils.getPicture. For prefix "p", node id "12"
     * and file "a.jpg", the local path is the files directory plus "/a.jpg" and the URL path ends
     * in p/12/a.jpg.
     */
    private void loadImage(ImageView imageView, String prefix, DatabaseImageModel databaseImageModel){
        try {
            String localImagePath = context.getFilesDir() + "/" +databaseImageModel.getFile();

            File file = new File(localImagePath);
            if(file.exists()){
                Glide.with(context)
                        .load(localImagePath)
                        .fitCenter()
                        .into(imageView);
            }else{
                String url = "https://content.guide-app.example/v1/thumbnails/"+prefix+"/"+databaseImageModel.getNode_id()+"/"+databaseImageModel.getFile();
                String fileName = databaseImageModel.getFile();

                if (Utils.retrivePreferencesBooleanValues(context, Constants.KEY_IS_CONTENT_LOAD_FROM_LOCAL, false))
                {
                    try
                    {
                        // Glide reports a missing asset only later, so it is opened here first: a
                        // missing one throws into the download below.
                        context.getAssets().open(Constants.world_reduced_content_folder_name+databaseImageModel.getNode_id()+"/"+databaseImageModel.getFile()).close();
                        Glide.with(context)
                                .load(Uri.parse("file:///android_asset/"+ Constants.world_reduced_content_folder_name+databaseImageModel.getNode_id()+"/"+databaseImageModel.getFile()))
                                .fitCenter()
                                .into(imageView);
                    } catch (Exception e)
                    {
                        // The file name is passed to Utils.getPicture alongside the URL.
                        Utils.getPicture(context, fileName, url, imageView, false, null);
                    }
                } else
                {
                    Utils.getPicture(context, fileName, url, imageView, false, null);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A null list gives 0; an empty list also gives 0, the same as its size.
     */
    @Override
    public int getItemCount() {

        if(list != null && list.size()>0){
            return list.size();
        }
        return 0;
    }

    /**
     * Receives tile-map clicks forwarded from a nested maps grid; while null, they are dropped.
     */
    OnItemClickListener onItemClickListener;
    public void setTileMapItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;

    }
    public void setPlacesItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListenerPlaces = onItemClickListener;

    }



    /**
     * Both cases inflate row_search_poi into the same ViewHolder, so rows of every view type are
     * built identically.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case VIEW_TYPES.Tours:

                View viewtour = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_search_poi, parent, false);
                return new ViewHolder(viewtour);

            default:

                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_search_poi, parent, false);

                return new ViewHolder(view);

        }

    }


    /**
     * Flags are tested in a fixed order, so a model marked both as tours and as a tile map is
     * shown as tours, and one with no flag set becomes Normal.
     */
    @Override
    public int getItemViewType(int position) {
        if(list.get(position).isTours()) return VIEW_TYPES.Tours;
        if(list.get(position).isTileMap()) return VIEW_TYPES.MAP;
         if(list.get(position).isPlaces()) return VIEW_TYPES.PLACES;
        return VIEW_TYPES.Normal;
    }

    /**
     * Holds one section row's views: the header with its heading text, the section container, the
     * progress bar and the nested RecyclerView hosting the item grid.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout mLvToursCategory, linToursHeader;
        private TextView TvToursHeading;
        private RecyclerView mRvList;
        private ProgressBar ProgressBarTours;

        public ViewHolder(@NonNull View itemView) {

            super(itemView);
            mRvList = itemView.findViewById(R.id.rvList);
            linToursHeader = itemView.findViewById(R.id.linToursHeader);
            TvToursHeading = itemView.findViewById(R.id.TvToursHeading);
            mLvToursCategory = itemView.findViewById(R.id.lvToursCategory);
            ProgressBarTours = itemView.findViewById(R.id.progressBarTours);

        }
    }


}
