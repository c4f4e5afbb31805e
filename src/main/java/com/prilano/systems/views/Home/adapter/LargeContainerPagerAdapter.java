/*
 * Builds one pager page per DatabaseImageModel, showing its alias and a large image, and opens
 * DisplayTextActivity with the item's fields when the image is tapped. The image is looked up in
 * order: a copy in the app's files directory, then a bundled asset when the local-content
 * preference is on, and otherwise a download through Utils.getPicture. The prefix given to the
 * constructor is used both in the download URL and as an intent extra.
 */
package com.prilano.systems.views.Home.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.Home.DisplayTextActivity;

import java.io.File;
import java.util.List;

public class LargeContainerPagerAdapter extends PagerAdapter {

    /**
     * Held by reference as passed in; getCount reads its size on every call, so it must not be
     * null.
     */
    private List<DatabaseImageModel> list;
    private Context mContext;
    private String prefix;

    public LargeContainerPagerAdapter(Context mContext, String prefix, List<DatabaseImageModel> list) {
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
        // The page object is the inflated root view returned by instantiateItem, so an identity
        // check pairs a page with its view; the cast expects that root to be a LinearLayout.
        return view == ((LinearLayout) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.large_image_row_item, container, false);
        try {
            ImageView IvLargeImage = (ImageView) view.findViewById(R.id.IvLargeImage);
            TextView TvLargeText = (TextView) view.findViewById(R.id.TvLargeText);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

            IvLargeImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The item is read when the click happens, using the captured position, so it
                    // reflects whatever the list holds at that index then.
                    DatabaseImageModel bean = list.get(position);
                    String alias = bean.getAlias();
                    String nodeId = bean.getNode_id();
                    String file = bean.getFile();
                    String name = bean.getName();
                    Intent intent = new Intent(mContext, DisplayTextActivity.class);
                    intent.putExtra("alias", alias);
                    intent.putExtra("nodeId", nodeId);
                    intent.putExtra("name", name);
                    intent.putExtra("prefix", prefix);
                    intent.putExtra("image", file);
                    mContext.startActivity(intent);

                }
            });

            TvLargeText.setText(list.get(position).getAlias());

            try {
                // The local copy is expected directly in getFilesDir(), under the model's file
                // name unchanged.
                String mFilePath = mContext.getFilesDir() + "/" + list.get(position).getFile();
                File file = new File(mFilePath);
                if (file.exists()) {
                    if (progressBar != null) {
                        // The file is already on disk, so the spinner is hidden before Glide
                        // starts; the null check allows a layout without a progress bar.
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                    Glide.with(mContext).load(mFilePath).fitCenter().into(IvLargeImage);
                } else {

                    // Download URL for when no local copy exists: prefix, node id and file name
                    // joined as path segments; isSmall false marks this as the large image for
                    // Utils.getPicture.
                    String url = "https://content.cityguide.example/v1/thumbnails/" + prefix + "/" + list.get(position).getNode_id() + "/" + list.get(position).getFile();
                    boolean isSmall = false;
                    String fileName = list.get(position).getFile();

                    if (Utils.retrivePreferencesBooleanValues(mContext, Constants.KEY_IS_CONTENT_LOAD_FROM_LOCAL, false)) {
                        try {
                            // Glide reports a missing asset only later, so it is opened here first:
                            // a missing one throws into the download below.
                            mContext.getAssets().open(Constants.world_reduced_content_folder_name + list.get(position).getNode_id() + "/" + list.get(position).getFile()).close();
                            Glide.with(mContext).load(Uri.parse("file:///android_asset/" + Constants.world_reduced_content_folder_name + list.get(position).getNode_id() + "/" + list.get(position).getFile())).fitCenter().into(IvLargeImage);
                            progressBar.setVisibility(View.GONE);

                        } catch (Exception e) {
                            // A missing or unreadable asset falls back to the same download used
                            // when the preference is off.
                            Utils.getPicture(mContext, fileName, url, IvLargeImage, isSmall, progressBar);
                        }
                    } else {
                        Utils.getPicture(mContext, fileName, url, IvLargeImage, isSmall, progressBar);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The page joins the container only after binding finishes; destroyItem removes it
            // again.
            container.addView(view);
        } catch (Exception e) {

        }
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the view that instantiateItem returned for this position.
        container.removeView((LinearLayout) object);
    }
}
