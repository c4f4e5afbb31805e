/*
 * Shows map search results as pages of a ViewPager, each taking a third of its width so three
 * tiles fit side by side. instantiateItem inflates row_poi_search_item_row, fills the category
 * icon, HTML title and a fixed map background, and attaches a click that forwards the position to
 * the shared MetroMapListAdapter listener. It then adds the view to the container and returns the
 * view itself as the page key. isViewFromObject and destroyItem cast that key to CardView, so the
 * row layout's root must be a CardView. A nested LineBackgroundSpan draws a padded colour block
 * behind each line of text.
 */
package com.prilano.systems.views.GlobalSearch.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Html;
import android.text.style.LineBackgroundSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.prilano.systems.R;
import com.prilano.systems.model.MetroMapMore;
import com.prilano.systems.views.MetroMaps.adapter.MetroMapListAdapter;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class SearchTileMapPagerAdapter extends PagerAdapter {
    private Context context;
    private MetroMapListAdapter.OnItemClickListener onItemClickListener;
    List<MetroMapMore.Maps> mapsListData;

    public SearchTileMapPagerAdapter(Context context, List<MetroMapMore.Maps> mapsListData, MetroMapListAdapter.OnItemClickListener onItemClickListener) {
        this.context = context;
        this.mapsListData = mapsListData;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        return mapsListData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (CardView) object;
    }

    @Override
    public float getPageWidth(int position) {
        // 0.33 of the pager width for every page, so about three pages show at once whatever the
        // position.
        return 0.33F;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_poi_search_item_row, container, false);
        try {
            final ImageView attraction_img = (ImageView) view.findViewById(R.id.attraction_img);
            final TextView attraction_name = (TextView) view.findViewById(R.id.attraction_name);
            ImageView ivSearchCategory = (ImageView) view.findViewById(R.id.ivSearchCategory);
            Picasso.get().load(R.drawable.ic_search_maps).into(ivSearchCategory);
            if (position < mapsListData.size()) {

                // With a null title the view is returned before it gets a click listener or is
                // added to the container, so that page shows nothing.
                if (mapsListData.get(position).getTitle() == null) {
                    return view;
                }
                attraction_name.setText(Html.fromHtml(mapsListData.get(position).getTitle()));
                String mapPath = context.getFilesDir().getAbsolutePath() + "/" +
                        mapsListData.get(position).getPrefix();
                File mapFile = new File(mapPath);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemClickListener.onItemClick(position);
                    }
                });
                try {
                    Picasso.get().load(R.drawable.ic_map_background).fit().centerCrop().into(attraction_img);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The view is attached only on the fully bound path; if anything above throws, the
                // exception is logged and the unattached view is still returned.
                container.addView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((CardView) object);
    }

    /**
     * Line background span whose rectangle covers the measured text of each line, widened by the
     * padding on both sides; mBgRect is reused across draws instead of being allocated per line.
     */
    public class PaddingBackgroundColorSpan implements LineBackgroundSpan {
        private int mBackgroundColor;
        private int mPadding;
        private Rect mBgRect;

        public PaddingBackgroundColorSpan(int backgroundColor, int padding) {
            mBackgroundColor = backgroundColor;
            mPadding = padding;
            mBgRect = new Rect();
        }

        @Override
        public void drawBackground(Canvas c, Paint p, int left, int right, int top, int baseline, int bottom, CharSequence text, int start, int end, int lineNumber) {
            int width = Math.round(p.measureText(text, start, end));
            // The paint's colour is saved here and restored after drawing, so the text drawn after
            // this background keeps its own colour.
            int paintColor = p.getColor();
            mBgRect.set(left - mPadding, top - (lineNumber == 0 ? mPadding / 2 : -(mPadding / 2)), left + width + mPadding, bottom + mPadding / 2);
            p.setColor(mBackgroundColor);
            c.drawRect(mBgRect, p);
            p.setColor(paintColor);
        }
    }

}
