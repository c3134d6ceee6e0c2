/*
 * Shows a list of border image URIs, each as a thumbnail with a progress bar. setItems copies the
 * URIs into the adapter's list and redraws every row. onBindViewHolder tags the row container with
 * its URI, blanks the old picture and passes the URI to the ImageLoader; the loader's callbacks
 * hide the progress bar when loading finishes, fails or is cancelled. Tapping the container sends
 * the adapter position and view to the OnItemClickListener.
 */
package com.hd.fashion.adapters;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.hd.fashion.ads.Logger;
import com.hd.fashion.imageloader.ImageLoadingListener;
import com.hd.fashion.imageloader.ImageLoader;
import com.hd.fashion.imageloader.FailReason;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

import java.util.ArrayList;

public class BorderAdapter extends RecyclerView.Adapter<BorderAdapter.BorderViewHolder> {
    private String TAG = BorderAdapter.class.getSimpleName();

    /**
     * URIs behind the rows, in display order. They are refilled by setItems and emptied by
     * clearItems.
     */
    private ArrayList<String> items = new ArrayList<>();

    private OnItemClickListener listener;
    private ImageLoader imageLoader;

    public BorderAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they belong to slots and shift whenever the list changes.
        return position;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Copies items into the adapter's own list. Any exception, such as a null list, is logged
     * instead of being rethrown.
     */
    public void setItems(ArrayList<String> items) {
        try {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Empties the list and redraws, leaving no rows.
     */
    public void clearItems() {
        this.items.clear();
        notifyDataSetChanged();
    }

    @Override
    public BorderViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_border, parent, false);
        return new BorderViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final BorderViewHolder holder, final int position) {
        try {
            // The row's URI is stored as the container's tag, so the click handler can get the
            // item from the tapped view.
            holder.container.setTag(items.get(position));

            // Removes a recycled holder's previous picture before this row's load begins.
            holder.imageView.setImageResource(0);
            holder.imageView.setImageBitmap(null);

            holder.progressBar.setVisibility(View.VISIBLE);

            Logger.logDebug(TAG, "border_path:" + items.get(position));

            // The URI is passed on unchanged, so items must already be strings the loader can
            // resolve.
            imageLoader.displayImage(items.get(position), holder.imageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A failed load hides the spinner and leaves the image blank.
                    holder.progressBar.setVisibility(View.GONE);

                    holder.imageView.setImageResource(0);
                    holder.imageView.setImageBitmap(null);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    holder.progressBar.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            // Any exception while binding, such as a position outside the list, is logged instead
            // of thrown.
            Logger.logException(e);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    class BorderViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ProgressBar progressBar;
        private LinearLayout container;


        /**
         * Only the container gets the click listener.
         */
        BorderViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.lay_border);
            imageView = itemView.findViewById(R.id.img_border);
            progressBar = itemView.findViewById(R.id.progress_bar_border);

            container.setOnClickListener(clickListener);
        }

        /**
         * Instance initializers run before the constructor body, so this field is already set when
         * the constructor uses it.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is RecyclerView.NO_POSITION (-1) if the row is being removed, and it is
                // forwarded unchanged.
                int position = getAdapterPosition();
                // No null check is made here, so a listener must be set before the user can tap.
                listener.onItemClick(position, v);
            }
        };
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }
}
