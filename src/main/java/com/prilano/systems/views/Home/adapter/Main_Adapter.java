/*
 * Feeds the home screen RecyclerView with one row per Main_Container_Model, each row holding a
 * horizontal CustomViewPager. Rows flagged as tours use ToursHolder and a ToursPagerAdapter over
 * the model's datum list, with a See All link to SeeAllToursActivity. All other rows use
 * HomeHolder and get a LargeContainerPagerAdapter, or a SmallContainerPagerAdapter for section B
 * rows, over the model's image list. Because holders are recycled, each bind sets swipe,
 * visibility, padding, height and the pager adapter again rather than relying on what an earlier
 * row left behind.
 */
package com.prilano.systems.views.Home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilano.systems.R;
import com.prilano.systems.WorlContainer.DatabaseImageModel;
import com.prilano.systems.WorlContainer.Main_Container_Model;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.CustomViewPager;
import com.prilano.systems.views.Home.SeeAllToursActivity;

import java.util.List;

public class Main_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Main_Container_Model> list;
    private Context context;

    /**
     * Values returned by getItemViewType and checked in onCreateViewHolder and onBindViewHolder;
     * any value other than Tours gets the HomeHolder layout.
     */
    private class VIEW_TYPES {
        public static final int Normal = 2;
        public static final int Tours = 3;
    }

    public Main_Adapter(Context context, List<Main_Container_Model> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        try {

            // The view type picks the holder class, so the cast below matches the holder that
            // onCreateViewHolder created for that type.
            if (viewHolder.getItemViewType() == VIEW_TYPES.Tours) {
                ToursHolder toursViewHolder = (ToursHolder) viewHolder;
                toursViewHolder.viewPager.setSwipeEnabled(true);
                toursViewHolder.ProgressBarTours.setVisibility(View.GONE);
                toursViewHolder.mLvToursCategory.setVisibility(View.VISIBLE);
                // With no data or a single tour there is nothing to swipe to, so swiping is turned
                // off; the line above turns it back on first, for holders recycled from such a
                // row.
                if(list.get(position).getDatum() == null || list.get(position).getDatum().size() == 1)
                    toursViewHolder.viewPager.setSwipeEnabled(false);
                toursViewHolder.TvToursHeading.setText(list.get(position).getTitle());
                toursViewHolder.TvSubHeading.setVisibility(View.GONE);
                toursViewHolder.TvHeading.setVisibility(View.GONE);
                toursViewHolder.linToursHeader.setVisibility(View.VISIBLE);
                toursViewHolder.TvToursSeeAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mIntent = new Intent(context, SeeAllToursActivity.class);
                        // The listener reads the list at click time through the bound position.
                        mIntent.putExtra("categoryId", list.get(position).getCat_id());
                        mIntent.putExtra("categoryName", list.get(position).getTitle());
                        context.startActivity(mIntent);
                    }
                });

                // With clipToPadding off and right padding, part of the next page shows in the
                // padded strip. Margin and padding are passed through Utils.dpToPixels.
                toursViewHolder.viewPager.setClipToPadding(false);
                toursViewHolder.viewPager.setOffscreenPageLimit(1);
                toursViewHolder.viewPager.setPageMargin(Utils.dpToPixels(context, 15));
                toursViewHolder.viewPager.setPadding(0, 0, Utils.dpToPixels(context, 30), 0);


                // For null data the pager is emptied, so a recycled holder shows none of the tours
                // it had.
                if (list.get(position).getDatum() != null) {
                    toursViewHolder.viewPager.setAdapter(new ToursPagerAdapter(context, list.get(position).getDatum(), list.get(position).getTitle(), String.valueOf(list.get(position).getCat_id())));
                } else {
                    toursViewHolder.viewPager.setAdapter(null);
                }

                // An empty or missing tour list shows the progress bar and hides the header; a
                // non-empty one keeps the spinner hidden as set at the start of this bind.
                if (list.get(position).getDatum() != null && list.get(position).getDatum().size() != 0) {
                    toursViewHolder.mLvToursCategory.setVisibility(View.VISIBLE);
                    toursViewHolder.linToursHeader.setVisibility(View.VISIBLE);
                } else {
                    toursViewHolder.ProgressBarTours.setVisibility(View.VISIBLE);
                    toursViewHolder.linToursHeader.setVisibility(View.GONE);
                }

            } else {
                try {
                    // Normal rows; the cast follows from onCreateViewHolder giving every non-tours
                    // type a HomeHolder.
                    HomeHolder homeHolder = (HomeHolder) viewHolder;
                    homeHolder.viewPager.setSwipeEnabled(true);
                    homeHolder.linToursHeader.setVisibility(View.GONE);
                    homeHolder.TvHeading.setText(list.get(position).getTitle());
                    List<DatabaseImageModel> subList = list.get(position).getDatabaseImageModelsList();
                    homeHolder.viewPager.setClipToPadding(false);
                    homeHolder.viewPager.setOffscreenPageLimit(1);
                    homeHolder.viewPager.setPageMargin(Utils.dpToPixels(context, 15));
                    homeHolder.TvSubHeading.setVisibility(View.GONE);
                    homeHolder.viewPager.setPadding(0, 0, Utils.dpToPixels(context, 30), 0);
                    // Likewise the layout's height, which section B reduces.
                    homeHolder.viewPager.getLayoutParams().height = homeHolder.pagerHeight;
                    // For a null or empty sublist the pager is left empty: the recycled holder's
                    // previous adapter is dropped.
                    if (subList == null || subList.isEmpty()) {
                        homeHolder.viewPager.setAdapter(null);
                    }
                    if (subList != null) {
                        if (subList.size() > 0) {

                            // Selection is checked before section B, so a row flagged both ways
                            // gets the large pager with its heading hidden.
                            if (list.get(position).isSelection()) {
                                String prefix = list.get(position).getPrefix();
                                homeHolder.TvHeading.setVisibility(View.GONE);
                                homeHolder.viewPager.setAdapter(new LargeContainerPagerAdapter(context, prefix, list.get(position).getDatabaseImageModelsList()));
                            } else if (list.get(position).isSectionB()) {

                                // Section B sizing, for example on a 1080 px wide display where
                                // Utils.dpToPixels gives 54 for 18 dp and 90 for 30 dp: height is
                                // 540 + 54 = 594, the pager becomes 594 − 90 = 504 px tall and
                                // gets 594 px of right padding, so each page is 1080 − 594 = 486
                                // px wide. Getting the metrics casts the context to Activity, so
                                // the adapter needs an Activity context.
                                DisplayMetrics dm = new DisplayMetrics();
                                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
                                int width = dm.widthPixels;
                                int marginPadding = Utils.dpToPixels(context, 18);
                                int height = (width / 2) + marginPadding;
                                // Every row resets the height above, so a recycled holder does
                                // not keep the section B height set here.
                                ViewGroup.LayoutParams params = homeHolder.viewPager.getLayoutParams();
                                params.height = height - Utils.dpToPixels(context, 30);
                                homeHolder.viewPager.setLayoutParams(params);
                                // Right padding equals the full computed height, which makes these
                                // pages narrower than on other rows and shows more of the next
                                // page.
                                homeHolder.viewPager.setPadding(0, 0, height, 0);
                                homeHolder.TvSubHeading.setVisibility(View.VISIBLE);
                                if (!Utils.isStringNull(list.get(position).getParentTitle())) {

                                    homeHolder.TvHeading.setText(list.get(position).getTitle());
                                    homeHolder.TvSubHeading.setVisibility(View.GONE);
                                } else {
                                    homeHolder.TvHeading.setText(list.get(position).getTitle());
                                    homeHolder.TvSubHeading.setVisibility(View.GONE);
                                }
                                // Shown again here because an earlier bind of this holder, as a
                                // selection row, may have hidden the heading.
                                homeHolder.TvHeading.setVisibility(View.VISIBLE);
                                String prefix = list.get(position).getPrefix();
                                homeHolder.viewPager.setAdapter(new SmallContainerPagerAdapter(context, prefix, list.get(position).getDatabaseImageModelsList()));
                            }
                            else {
                                // Plain rows likewise show the heading again and use the large
                                // pager.
                                homeHolder.TvHeading.setVisibility(View.VISIBLE);
                                String prefix = list.get(position).getPrefix();
                                homeHolder.viewPager.setAdapter(new LargeContainerPagerAdapter(context, prefix, list.get(position).getDatabaseImageModelsList()));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public int getItemCount() {
        // A null or empty list yields zero rows, so getItemViewType and onBindViewHolder are not
        // called against it.
        if (list != null && list.size() > 0)
            return list.size();
        else
            return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Tours rows inflate row_list_tours; every other type inflates row_list.
        if (viewType == VIEW_TYPES.Tours) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_list_tours, parent, false);
            return new ToursHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_list, parent, false);

            return new HomeHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only isTours chooses the Tours type; selection and section B rows both count as Normal.
        if (list.get(position).isTours())
            return VIEW_TYPES.Tours;
        return VIEW_TYPES.Normal;
    }

    /**
     * Holder for non-tour rows; it remembers the pager height from the layout so each bind can
     * restore it after a section B row shrank it.
     */
    public class HomeHolder extends RecyclerView.ViewHolder {

        private CustomViewPager viewPager;
        private int pagerHeight;
        private TextView TvHeading, TvSubHeading;
        private LinearLayout linToursHeader;
        public HomeHolder(@NonNull View itemView) {
            super(itemView);
            try {
                Init(itemView);
            }catch (Exception e){

            }
        }

        private void Init(View view) {
            try {
                TvHeading = (TextView) view.findViewById(R.id.TvHeading);
                TvSubHeading = (TextView) view.findViewById(R.id.TvSubHeading);
                viewPager = (CustomViewPager) view.findViewById(R.id.viewpager);
                // Captured once at construction, before any bind changes the layout params, so it
                // holds the layout's original pager height.
                pagerHeight = viewPager.getLayoutParams().height;
                // Looked up through the holder's itemView, which is the same view passed in to
                // Init.
                linToursHeader = (LinearLayout) itemView.findViewById(R.id.linToursHeader);
            }catch (Exception e){

            }

        }
    }

    /**
     * Holder for tours rows; every view is looked up once here and reused on each bind.
     */
    public static class ToursHolder extends RecyclerView.ViewHolder {

        private CustomViewPager viewPager;
        private TextView TvHeading, TvSubHeading,TvToursHeading,TvToursSeeAll;
        private LinearLayout mLvToursCategory,linToursHeader;
        private ProgressBar ProgressBarTours;

        public ToursHolder(@NonNull View itemView) {
            super(itemView);
            TvHeading = (TextView) itemView.findViewById(R.id.TvHeading);
            TvSubHeading = (TextView) itemView.findViewById(R.id.TvSubHeading);
            viewPager = (CustomViewPager) itemView.findViewById(R.id.viewpager);
            linToursHeader = (LinearLayout) itemView.findViewById(R.id.linToursHeader);
            TvToursHeading = (TextView) itemView.findViewById(R.id.TvToursHeading);
            TvToursSeeAll = (TextView) itemView.findViewById(R.id.TvToursSeeAll);
            mLvToursCategory = (LinearLayout) itemView.findViewById(R.id.lvToursCategory);
            ProgressBarTours = (ProgressBar) itemView.findViewById(R.id.progressBarTours);

        }
    }
}
