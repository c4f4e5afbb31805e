/*
 * Extends the image pager so that each time a page becomes the primary one, the URL at that
 * position is passed to the GalleryInterface.
 */
package com.prilano.systems.views.Tours.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.prilano.systems.interfaces.GalleryInterface;

import java.util.ArrayList;

/**
 * The gallery pager: reports the URL of the image on screen to the callback.
 */
public class ImageViewerAdapter extends ViewPagerAdapter {
    private GalleryInterface galleryInterface;

    public ImageViewerAdapter(Context context, ArrayList<String> images, GalleryInterface galleryInterface) {
        super(context, images);
        this.galleryInterface = galleryInterface;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        // ViewPager can call setPrimaryItem many times for the same page, so the callback may
        // receive the same URL again. galleryInterface must not be null.
        galleryInterface.imagePositon(mImages.get(position));
    }
}
