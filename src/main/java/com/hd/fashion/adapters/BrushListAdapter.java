/*
 * Shows a list of thumbnail paths as images in a RecyclerView and passes taps to one listener.
 * setItems copies the paths into the adapter's own list and redraws every row; each bind blanks
 * the row's image and asks the shared image loader to fill it from the path, and a tap reports the
 * row's current adapter position together with the tapped view.
 */
package com.hd.fashion.adapters;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.hd.fashion.ads.Logger;
import com.hd.fashion.imageloader.FailReason;
import com.hd.fashion.imageloader.ImageLoader;
import com.hd.fashion.imageloader.ImageLoadingListener;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

import java.util.ArrayList;

/**
 * The row of magic-brush thumbnails. A tapped row's view carries its thumbnail path as its tag.
 */
public class BrushListAdapter extends RecyclerView.Adapter<BrushListAdapter.BrushViewHolder> {
    /**
     * The adapter's own copy of the paths: setItems replaces its contents, so later changes to the
     * caller's list do not reach the rows.
     */
    private final ArrayList<String> items = new ArrayList<>();
    private final ImageLoader imageLoader;
    private OnItemClickListener listener;

    public BrushListAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the whole list and redraws all rows; a null list makes addAll throw.
     */
    public void setItems(ArrayList<String> paths) {
        items.clear();
        items.addAll(paths);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public BrushViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BrushViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_brush, parent, false));
    }

    @Override
    public void onBindViewHolder(BrushViewHolder holder, int position) {
        try {
            holder.itemView.setTag(items.get(position));
            // Clears the recycled view first, so a thumbnail from an earlier position does not
            // stay on screen while the new one loads or when it fails.
            holder.imageView.setImageBitmap(null);
            imageLoader.displayImage(items.get(position), holder.imageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A failed load is only logged, and the row stays blank.
                    Logger.logDebug("BrushListAdapter", "no thumbnail: " + imageUri);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        } catch (Exception e) {
            // Any exception while binding is logged, and the row keeps whatever was set before it.
            Logger.logException(e);
        }
    }

    class BrushViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        BrushViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_brush);
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    // getBindingAdapterPosition gives RecyclerView.NO_POSITION (-1) when the row
                    // is not bound at the time of the tap, and that value reaches the listener
                    // unchanged.
                    listener.onItemClick(getBindingAdapterPosition(), v);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }
}
