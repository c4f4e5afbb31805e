/*
 * Shows image-record search results as ViewPager pages, each a third of the pager width, so three
 * cards appear at once. instantiateItem inflates a card, sets the alias and the ic_search_poi
 * icon, and wires a tap on the picture to open DisplayTextActivity with the record's details. It
 * then resolves the picture and adds the card to the container; destroyItem removes that same
 * view, which serves as the page key. The picture comes from the app's files directory, then from
 * bundled assets when the local-content preference is on, otherwise from a thumbnail URL built
 * from prefix, node id and file name.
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

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.prilano.systems.R;
import com.prilano.systems.WorlContainer.DatabaseImageModel;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.Home.DisplayTextActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class SearchPoiPagerAdapter extends PagerAdapter {
    private Context mContext;
    private List<DatabaseImageModel> list;
    /**
     * Leads the thumbnail URL path and reaches the detail screen as the prefix extra.
     */
    private String prefix;
    

    public SearchPoiPagerAdapter(Context mContext, String prefix, List<DatabaseImageModel> list) {
        this.mContext = mContext;
        this.list = list;
        this.prefix = prefix;
    }

    @Override
    public int getCount() {
        // Requires a non-null list.
        return (list.size());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison with the card returned from instantiateItem; the cast requires the
        // inflated root to be a CardView.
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
            Picasso.get().load(R.drawable.ic_search_poi).into(ivSearchCategory);
            IvLargeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The record is looked up when the tap happens, at the position this page was
                    // created for.
                    DatabaseImageModel databaseImageModel = list.get(position);
                    String alias = databaseImageModel.getAlias();
                    String nodeId = databaseImageModel.getNode_id();
                    String image = databaseImageModel.getFile();
                    String contentName = databaseImageModel.getName();
                    Intent intent = new Intent(mContext, DisplayTextActivity.class);
                    intent.putExtra("alias", alias);
                    intent.putExtra("nodeId", nodeId);
                    intent.putExtra("name", contentName);
                    intent.putExtra("prefix", prefix);
                    intent.putExtra("image", image);
                    mContext.startActivity(intent);


                }
            });
            TvLargeText.setText(list.get(position).getAlias());

            // Picture failures are caught and printed here, so the card is still added to the
            // container further down.
            try {
                String localImagePath = mContext.getFilesDir() + "/" +list.get(position).getFile();

                File file = new File(localImagePath);
                if(file.exists()){
                    Glide.with(mContext)
                            .load(localImagePath)
                            .fitCenter()
                            .into(IvLargeImage);
                }else{
                    // With prefix "p", node id "12" and file "a.jpg" the URL path ends in
                    // p/12/a.jpg.
                    String url = "https://content.guide-app.example/v1/thumbnails/"+prefix+"/"+list.get(position).getNode_id()+"/"+list.get(position).getFile();
                    String fileName = list.get(position).getFile();

                    // Defaults to false, so bundled assets are tried only once the preference has
                    // been set.
                    if (Utils.retrivePreferencesBooleanValues(mContext, Constants.KEY_IS_CONTENT_LOAD_FROM_LOCAL, false))
                    {
                        try
                        {
                            // Glide reports a missing asset only later, so it is opened here first:
                            // a missing one throws into the download below.
                            mContext.getAssets().open(Constants.world_reduced_content_folder_name+list.get(position).getNode_id()+"/"+list.get(position).getFile()).close();
                            Glide.with(mContext)
                                    .load(Uri.parse("file:///android_asset/"+ Constants.world_reduced_content_folder_name+list.get(position).getNode_id()+"/"+list.get(position).getFile()))
                                    .fitCenter()
                                    .into(IvLargeImage);
                        } catch (Exception e)
                        {
                            Utils.getPicture(mContext, fileName, url, IvLargeImage, false, null);
                        }
                    } else
                    {
                        Utils.getPicture(mContext, fileName, url, IvLargeImage, false, null);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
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
        // Each card takes a third of the pager width.
        return 0.33f;
    }
}
