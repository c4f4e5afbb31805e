/*
 * Fills a grid of image records found by search: each cell shows the record's alias, the
 * ic_search_poi icon and the record's picture, and tapping the picture opens DisplayTextActivity
 * for that record. The picture is looked up first in the app's files directory, then among bundled
 * assets when the local-content preference is on, and otherwise fetched from a thumbnail URL built
 * from the prefix, the node id and the file name.
 */
package com.prilano.systems.views.GlobalSearch.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilano.systems.R;
import com.prilano.systems.WorlContainer.DatabaseImageModel;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.Home.DisplayTextActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class SearchPOIListAdapter extends RecyclerView.Adapter<SearchPOIListAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * Must be non-null, since getItemCount calls size on it directly; GlobalSearchAdapter only
     * builds this adapter with a non-null list.
     */
    private List<DatabaseImageModel> list;
    /**
     * Leads the thumbnail URL path and is sent to the detail screen as the prefix extra.
     */
    private String prefix;

    public SearchPOIListAdapter(Context mContext, String prefix,List<DatabaseImageModel> list) {
        this.mContext = mContext;
        this.list = list;
        this.prefix = prefix;
    }



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_poi_search_item_row, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * The click listener keeps the bind-time position and reads the list only when tapped, so the
     * extras come from whichever record sits at that index at click time.
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        Picasso.get().load(R.drawable.ic_search_poi).into(holder.ivSearchCategory);
        holder.IvLargeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DatabaseImageModel databaseImageModel = list.get(position);
                String alias = databaseImageModel.getAlias();
                String nodeId = databaseImageModel.getNode_id();
                String image = databaseImageModel.getFile();
                String contentName = databaseImageModel.getName();
                // The key strings alias, nodeId, name, prefix and image are what carries the
                // record to DisplayTextActivity.
                Intent intent = new Intent(mContext, DisplayTextActivity.class);
                intent.putExtra("alias", alias);
                intent.putExtra("nodeId", nodeId);
                intent.putExtra("name", contentName);
                intent.putExtra("prefix", prefix);
                intent.putExtra("image", image);
                mContext.startActivity(intent);


            }
        });
        holder.TvLargeText.setText(list.get(position).getAlias());
               try {
            // A copy already in the app's files directory wins over every other source; for file
            // "a.jpg" the path is the files directory plus "/a.jpg".
            String localImagePath = mContext.getFilesDir() + "/" +list.get(position).getFile();

            File file = new File(localImagePath);
            if(file.exists()){
                Glide.with(mContext)
                        .load(localImagePath)
                        .fitCenter()
                        .into(holder.IvLargeImage);
            }else{
                // For prefix "p", node id "12" and file "a.jpg" the URL path ends in p/12/a.jpg.
                String url = "https://content.guide-app.example/v1/thumbnails/"+prefix+"/"+list.get(position).getNode_id()+"/"+list.get(position).getFile();
                String fileName = list.get(position).getFile();

                // The preference defaults to false when unset, so bundled assets are consulted
                // only after it has been switched on.
                if (Utils.retrivePreferencesBooleanValues(mContext, Constants.KEY_IS_CONTENT_LOAD_FROM_LOCAL, false))
                {
                    try
                    {
                        // Glide reports a missing asset only later, so it is opened here first: a
                        // missing one throws into the download below.
                        mContext.getAssets().open(Constants.world_reduced_content_folder_name+list.get(position).getNode_id()+"/"+list.get(position).getFile()).close();
                        Glide.with(mContext)
                                .load(Uri.parse("file:///android_asset/"+ Constants.world_reduced_content_folder_name+list.get(position).getNode_id()+"/"+list.get(position).getFile()))
                                .fitCenter()
                                .into(holder.IvLargeImage);
                    } catch (Exception e)
                    {
                        Utils.getPicture(mContext, fileName, url, holder.IvLargeImage, false, null);
                    }
                } else
                {
                    Utils.getPicture(mContext, fileName, url, holder.IvLargeImage, false, null);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Ids are the positions themselves, so an id does not follow its record if the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the cell's picture, alias text and category icon views.
     */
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
