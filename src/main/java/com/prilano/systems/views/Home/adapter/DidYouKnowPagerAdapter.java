/*
 * Shows "Did you know" facts as full-width items in a RecyclerView that is used like a pager. Each
 * item has a title, a description, a page counter such as "2/5", an image and left/right arrows.
 * onBindViewHolder decides which arrows show from the item's position. It wires those arrows to
 * smoothScrollToPosition on the RecyclerView passed into the constructor, so the adapter must be
 * given the same RecyclerView it is attached to.
 */
package com.prilano.systems.views.Home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilano.systems.R;
import com.prilano.systems.model.DidYouKnow;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DidYouKnowPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<DidYouKnow> list;
    private String categoryTitle, categoryId;
    /**
     * The RecyclerView this adapter scrolls when an arrow is tapped.
     */
    RecyclerView rvDidYouKnow;

    public DidYouKnowPagerAdapter(Context mContext, List<DidYouKnow> list, String categoryTitle, RecyclerView rvDidYouKnow) {
        this.mContext = mContext;
        this.list = list;
        this.categoryTitle = categoryTitle;
        this.rvDidYouKnow = rvDidYouKnow;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView mIvImage, mIvArrow, mIvArrowLeft;
        TextView mTvTitle, mTvDesc, mTvPage;
        LinearLayout mLinArrow;

        public MyViewHolder(View view) {
            super(view);
            mIvArrow = view.findViewById(R.id.ivArrow);
            mIvArrowLeft = view.findViewById(R.id.ivLeftArrow);
            mLinArrow = view.findViewById(R.id.linViewArrow);
            mTvPage = view.findViewById(R.id.tvPage);
            mTvTitle = view.findViewById(R.id.tvTitle);
            mIvImage = view.findViewById(R.id.ivImage);
            mTvDesc = view.findViewById(R.id.tvDesc);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_did_you_know, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {

        // The cast holds because onCreateViewHolder only creates MyViewHolder instances.
        MyViewHolder holder = (MyViewHolder) viewHolder;
        holder.mTvTitle.setText(list.get(position).getTitle());
        holder.mTvDesc.setText(list.get(position).getDesc());
        // The counter is one-based: position 0 in a list of 5 reads "1/5".
        holder.mTvPage.setText(position+1+"/"+list.size());


        holder.mIvArrowLeft.setVisibility(View.GONE);
        holder.mIvArrow.setVisibility(View.GONE);
        // Both arrows start hidden because holders are reused. The last item then shows only the
        // left arrow, the first shows only the right arrow, and middle items show both. With a
        // single item the first check wins, so only the left arrow appears.
        if ((list.size() - 1) == position) {
            holder.mIvArrowLeft.setVisibility(View.VISIBLE);
        } else if (position == 0) {
            holder.mIvArrow.setVisibility(View.VISIBLE);
        } else {
            holder.mIvArrowLeft.setVisibility(View.VISIBLE);
            holder.mIvArrow.setVisibility(View.VISIBLE);
        }


        holder.mIvArrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At position 0 the left arrow does nothing, as there is no earlier item.
                if (position != 0) {
                    rvDidYouKnow.smoothScrollToPosition((position - 1));
                }
            }
        });

        //set image
        Picasso.get().load(list.get(position).getImage())
                .fit()
                .centerCrop()
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(holder.mIvImage);

        holder.mLinArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last item the right-arrow area scrolls back one place instead of forward,
                // since there is no next item.
                if ((list.size() - 1) == position) {
                    rvDidYouKnow.smoothScrollToPosition((position - 1));
                }
                else {
                    rvDidYouKnow.smoothScrollToPosition((position + 1));
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
