/*
 * Builds the smaller pages that Main_Adapter uses for section B rows, each showing a model's alias
 * and image, with a tap opening DisplayTextActivity with the same extras as the large pager. The
 * image comes from the app's files directory when a copy with the model's file name exists there.
 * Otherwise it is downloaded through Utils.getPicture from a URL built from the prefix, node id
 * and file name. Unlike the large pager, it never checks bundled assets.
 */
package com.prilano.systems.views.Home.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.prilano.systems.R;
import com.prilano.systems.WorlContainer.DatabaseImageModel;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.Home.DisplayTextActivity;

import java.io.File;
import java.util.List;

public class SmallContainerPagerAdapter extends PagerAdapter {

    private List<DatabaseImageModel> list;
    private Context mContext;
    private String prefix;

    public SmallContainerPagerAdapter(Context mContext, String prefix, List<DatabaseImageModel> list) {
        this.mContext = mContext;
        this.list = list;
        this.prefix = prefix;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Pages are matched by identity with the root view that instantiateItem returns.
        return view == ((LinearLayout) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.small_image_row_item, container, false);
        try {
            ImageView IvSmallImage = (ImageView) view.findViewById(R.id.IvSmallImage);
            TextView TvSmallTitle = (TextView) view.findViewById(R.id.TvSmallTitle);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            LinearLayout llMain = (LinearLayout) view.findViewById(R.id.llMain);
            llMain.getLayoutParams();
            IvSmallImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fields are read at click time through the captured position.
                    String alias = list.get(position).getAlias();
                    String nodeId = list.get(position).getNode_id();
                    String file = list.get(position).getFile();
                    String name = list.get(position).getName();
                    Intent intent = new Intent(mContext, DisplayTextActivity.class);
                    intent.putExtra("alias", alias);
                    intent.putExtra("nodeId", nodeId);
                    intent.putExtra("name", name);
                    intent.putExtra("prefix", prefix);
                    intent.putExtra("image", file);
                    mContext.startActivity(intent);

                }
            });
            TvSmallTitle.setText(list.get(position).getAlias());
            String mFilePath = mContext.getFilesDir() + "/" + list.get(position).getFile();
            File file = new File(mFilePath);
            // A local copy hides the spinner before Glide loads the file from its path.
            if (file.exists()) {
                progressBar.setVisibility(View.INVISIBLE);
                Glide.with(mContext)
                        .load(mFilePath)
                        .fitCenter().into(IvSmallImage);
            } else {
                String url = "https://content.cityguide.example/v1/thumbnails/" + prefix + "/" + list.get(position).getNode_id() + "/" + list.get(position).getFile();
                // Same URL shape as the large pager, and isSmall is false here too; the progress
                // bar is handed to getPicture along with the image view.
                Utils.getPicture(mContext, list.get(position).getFile(), url, IvSmallImage, false, progressBar);
            }
            // Added only once binding finishes; destroyItem removes the same view.
            container.addView(view);
        } catch (Exception e) {

        }
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((LinearLayout) object);
    }
}
