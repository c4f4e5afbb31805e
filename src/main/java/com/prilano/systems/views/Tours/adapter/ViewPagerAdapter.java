/*
 * Backs a ViewPager with one centre-cropped ImageView per image URL, in list order. Each page is
 * created on demand, added to the container and removed when the pager drops it. The page object
 * is the view itself, which is how isViewFromObject matches them.
 */
package com.prilano.systems.views.Tours.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.prilano.systems.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * One full-size image per page. Bundled images (file: URLs) are loaded directly; web images come
 * from the files dir copy when there is one, else they are downloaded and kept there.
 */
public class ViewPagerAdapter extends PagerAdapter {
    protected Context mContext;
    protected ArrayList<String> mImages;

    public ViewPagerAdapter(Context context, ArrayList<String> images) {
        this.mContext = context;
        this.mImages = images;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of throwing.
        return mImages == null ? 0 : mImages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the ImageView itself, so the page key and the page view are the
        // same object.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String url = mImages.get(position);
        // The local copy is named after the URL with each "/" replaced by "_", and is looked up in
        // the app's files dir.
        String fileName = url.replace("/", "_");
        File file = new File(mContext.getFilesDir(), fileName);
        // file: URLs are checked first, so they are loaded directly and never looked up in the
        // files dir.
        if (url.startsWith("file:")) {
            Picasso.get().load(url).into(imageView);
        } else if (file.exists()) {
            Picasso.get().load(file).into(imageView);
        } else {
            // When no local copy exists yet, loading is handed to Utils.getPicture under the same
            // file name that the exists check uses.
            Utils.getPicture(mContext, fileName, url, imageView, false, null);
        }
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The view is removed so the pager can build it again if the page comes back into range.
        container.removeView((View) object);
    }
}
