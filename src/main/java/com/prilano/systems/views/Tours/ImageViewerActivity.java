/*
 * Shows full-screen images in a ViewPager. The URL list comes from the "images" extra, and the
 * pager starts at the page given by the "pos" extra. The adapter reports image URLs back through a
 * GalleryInterface callback that stores them in imgUrl.
 */
package com.prilano.systems.views.Tours;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.prilano.systems.R;
import com.prilano.systems.interfaces.GalleryInterface;
import com.prilano.systems.views.BaseActivity;
import com.prilano.systems.views.Tours.adapter.ImageViewerAdapter;

import java.util.ArrayList;

public class ImageViewerActivity extends BaseActivity {

    private ViewPager pager;
    private String imgUrl;
    private ImageViewerAdapter imageViewerAdapter;
    private ArrayList<String> imgUrlsArray = new ArrayList<>();

    RelativeLayout back_arrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);

        Window window = getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        initializeViews();
    }

    private void initializeViews() {
        back_arrow = findViewById(R.id.layout_back);
        back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        pager = (ViewPager) findViewById(R.id.pager_image_viewer);
        Intent intent = getIntent();
        if (intent !=null) {
            // "pos" is sent as a string, not an int; a missing or non-numeric value makes parseInt
            // throw NumberFormatException.
            int pos = Integer.parseInt(intent.getStringExtra("pos"));
            imgUrlsArray= new ArrayList<>();
            // The serializable extra replaces the empty list created just above.
            imgUrlsArray = (ArrayList<String>) getIntent().getSerializableExtra("images");
            imageViewerAdapter = new ImageViewerAdapter(ImageViewerActivity.this, imgUrlsArray, new GalleryInterface() {
                @Override
                public void imagePositon(final String url) {
                    imgUrl = url;
                }
            });
            pager.setAdapter(imageViewerAdapter);
            // The start page is set after the adapter is attached, so the pager knows how many
            // pages exist.
            pager.setCurrentItem(pos);
        }

    }

    @Override
    public void onBackPressed() {
        // Default back handling is followed by an explicit finish, so this screen is closed either
        // way.
        super.onBackPressed();
        finish();
    }
}
