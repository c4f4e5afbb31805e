/*
 * Builds the cards for a ViewPager from a list of BestExperienceModel.Card items, each with an
 * image and a title strip tinted by one shared colour name. instantiateItem inflates a card,
 * colours it and binds its title. It also wires a tap that opens ToursWebViewActivity with the
 * card's HTML address. The image comes from an app-private file when one exists under a name
 * derived from the image URL; otherwise the card is passed to Utils.getPicture. destroyItem
 * removes the same view the pager got back from instantiateItem, and isViewFromObject matches the
 * two by identity.
 */
package com.prilano.systems.views.Home.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.prilano.systems.R;
import com.prilano.systems.model.BestExperienceModel;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.Tours.ToursWebViewActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class BestExperiencePagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<BestExperienceModel.Card> list;
    /**
     * Colour name applied to every card's title strip. It is compared case-insensitively against
     * "yellow" and "blue"; any other value, null or empty gives white text on red.
     */
    private String color;

    public BestExperiencePagerAdapter(Context mContext, List<BestExperienceModel.Card> list,
                                      String color) {
        this.mContext = mContext;
        this.list = list;
        this.color = color;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object the pager hands back is the view returned by instantiateItem, so an identity
        // comparison is enough.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.row_best_experience,
                container, false);

        try {
            ImageView ivImage = itemView.findViewById(R.id.ivImage);
            TextView tvTitle = itemView.findViewById(R.id.tvTitle);
            LinearLayout linearLayout = itemView.findViewById(R.id.linTextViewTitle);

            // A null or empty color takes the same red branch as an unrecognised name.
            if (!Utils.isStringNull(color)) {
                if (color.equalsIgnoreCase("yellow")) {
                    tvTitle.setTextColor(Color.parseColor("#000000"));
                    linearLayout.setBackgroundColor(Color.parseColor("#F8E71C"));
                } else if (color.equalsIgnoreCase("blue")) {
                    tvTitle.setTextColor(Color.parseColor("#FFFFFF"));
                    linearLayout.setBackgroundColor(Color.parseColor("#2E5393"));
                } else {
                    tvTitle.setTextColor(Color.parseColor("#FFFFFF"));
                    linearLayout.setBackgroundColor(Color.parseColor("#DB001B"));
                }
            } else {
                tvTitle.setTextColor(Color.parseColor("#FFFFFF"));
                linearLayout.setBackgroundColor(Color.parseColor("#DB001B"));
            }

            tvTitle.setText(list.get(position).getTitle());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // For cards with no HTML address the tap does nothing.
                    if (!Utils.isStringNull(list.get(position).getHtml())) {
                        Intent intent = new Intent(mContext, ToursWebViewActivity.class);
                        intent.putExtra("url", list.get(position).getHtml());
                        intent.putExtra("title", list.get(position).getTitle());
                        intent.putExtra("isShowNavigation", false);
                        intent.putExtra("isShowShare", false);
                        intent.putExtra("isOpenUrlNewPage", true);

                        mContext.startActivity(intent);
                    }

                }
            });

            try {
                // clear the old image, then load from the local copy or download it
                ivImage.setImageBitmap(null);

                // Slashes become underscores so the URL can serve as a flat file name inside
                // getFilesDir(); for example "img/tours/a.jpg" becomes "img_tours_a.jpg".
                String fileName = list.get(position).getImg_url().replace("/", "_");
                String filePath = mContext.getFilesDir() + "/" + fileName;
                File imgFile = new File(filePath);

                // A local copy is loaded straight from disk, scaled with fit() and centerCrop() to
                // the view's bounds.
                if (imgFile.exists()) {
                    Picasso.get().load(imgFile)
                            .fit()
                            .centerCrop()
                            .into(ivImage);
                } else {
                    Utils.getPicture(mContext,
                            fileName,
                            list.get(position).getImg_url(),
                            ivImage,
                            true,
                            null);
                }
            } catch (Exception e) {
                // If building the path or starting the load throws, the image is fetched directly
                // from the URL instead.
                e.printStackTrace();
                Picasso.get().load(list.get(position).getImg_url())
                        .fit()
                        .centerCrop()
                        .into(ivImage);
            }

            // The view is added to the container only after binding succeeds. The outer catch logs
            // any failure, and the view is still returned.
            container.addView(itemView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes 60% of the pager width, so part of the next card stays visible beside
        // the current one.
        return 0.6f;
    }
}
