/*
 * Shows a horizontal strip of images given as URL strings. Each image loads from a local file when
 * one exists under its slash-to-underscore name, and otherwise through Utils.getPicture. Tapping
 * an image opens ImageViewerActivity with the whole URL list and the tapped index. The holder also
 * forwards taps on the row to an optional ItemClickListener registered through setClickListener,
 * passing the adapter position.
 */
package com.prilano.systems.views.Tours.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilano.systems.R;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.Tours.ImageViewerActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class HorzintalImagesAdapter extends RecyclerView.Adapter<HorzintalImagesAdapter.ViewHolder> {

    /**
     * The constructor replaces this empty list with the caller's list, so getItemCount and getItem
     * follow that list.
     */
    ArrayList<String> imagesList = new ArrayList<>();
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    Context context;
    // data is passed into the constructor
    public HorzintalImagesAdapter(Context context, ArrayList<String> imagesList) {
        this.mInflater = LayoutInflater.from(context);
        this.imagesList = imagesList;
        this.context = context;
    }

    // inflates the row layout from xml when needed
    @Override
    public HorzintalImagesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_images_item, parent, false);
        return new HorzintalImagesAdapter.ViewHolder(view);
    }

    // binds the image to the ImageView in each row
    @Override
    public void onBindViewHolder(HorzintalImagesAdapter.ViewHolder holder, final int position) {
        String imageUrl = imagesList.get(position);
        try {
            holder.imageView.setImageBitmap(null);
            // Example: "x/y.png" is looked up as "x_y.png" in the app's files dir.
            String imageName = imageUrl.replace("/", "_");
            File file = new File(context.getFilesDir() + "/" + imageName);
            if (file.exists()) {
                Picasso.get().load(file).fit().centerCrop().into(holder.imageView);
            } else {
                Utils.getPicture(context, imageName, imageUrl, holder.imageView, true,null);
            }
        }catch (Exception ex){
            ex.printStackTrace();
            // If the lookup throws, Picasso loads straight from the URL, without fit or
            // centerCrop.
            Picasso.get().load(imageUrl).into(holder.imageView);
        }
        // A tap on the image itself is handled by this listener. The row-level listener set in
        // ViewHolder gets taps elsewhere on the row.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ImageViewerActivity.class);
                // The index is sent as a string, for example "3" under "pos", next to the full
                // ArrayList under "images". It is the position at bind time.
                intent.putExtra("pos",""+position);
                intent.putExtra("images",imagesList);
                context.startActivity(intent);
            }
        });
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return imagesList.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
         public ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is read at tap time. When the holder has no position it returns
            // NO_POSITION (-1), which is passed on unchanged.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    public String getItem(int id) {
        // An index outside 0..size-1 throws IndexOutOfBoundsException from the list.
        return imagesList.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // callback for responding to item click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
