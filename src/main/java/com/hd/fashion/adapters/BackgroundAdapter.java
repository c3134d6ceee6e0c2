/*
 * Shows a list of background image URIs, each as a thumbnail with a progress bar. setItems copies
 * the URIs into the adapter's list and redraws every row. onBindViewHolder tags the row container
 * with its URI, clears the old picture and hands the URI to the ImageLoader; the loader's
 * callbacks hide the progress bar once loading ends. Tapping the container reports the adapter
 * position and view to the OnItemClickListener.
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

public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder> {
    private String TAG = BackgroundAdapter.class.getSimpleName();

    /**
     * URIs behind the rows, in display order. setItems refills them and clearItems empties them.
     */
    private ArrayList<String> items = new ArrayList<>();

    private OnItemClickListener listener;
    private ImageLoader imageLoader;

    public BackgroundAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they follow slots, not URIs, and change whenever the list
        // changes.
        return position;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Replaces the whole list with a copy of items and redraws every row. A null list throws
     * from addAll after the clear.
     */
    public void setItems(ArrayList<String> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Leaves zero rows and redraws, so any row still on screen is removed.
     */
    public void clearItems() {
        this.items.clear();
        notifyDataSetChanged();
    }

    @Override
    public BackgroundViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_background, parent, false);
        return new BackgroundViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final BackgroundViewHolder holder, final int position) {
        try {
            // The container carries the row's URI as its tag, so the click handler can read the
            // item from the tapped view.
            holder.container.setTag(items.get(position));

            // Blanks the picture left by a recycled holder before the new load starts.
            holder.imageView.setImageResource(0);
            holder.imageView.setImageBitmap(null);

            holder.progressBar.setVisibility(View.VISIBLE);

            Logger.logDebug(TAG, "background_path:" + items.get(position));

            // The string goes to the loader with no prefix added, so items must already be in a
            // form the loader can resolve.
            imageLoader.displayImage(items.get(position), holder.imageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // On failure the spinner is hidden and the image blanked, so a failed row
                    // shows empty instead of loading forever.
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
            // Binding errors, such as a position outside the list, are logged and the row stays
            // partly bound.
            Logger.logException(e);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    class BackgroundViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ProgressBar progressBar;
        private LinearLayout container;


        /**
         * Only the container is clickable in this row.
         */
        BackgroundViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.lay_background);
            imageView = itemView.findViewById(R.id.img_background);
            progressBar = itemView.findViewById(R.id.progress_bar_background);

            container.setOnClickListener(clickListener);
        }

        /**
         * Instance initializers run before the constructor body, so this listener is set when the
         * constructor attaches it to the container.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // May be RecyclerView.NO_POSITION (-1) while the row is being removed, and it is
                // passed on as is.
                int position = getAdapterPosition();
                // listener is used without a null check, so setOnItemClickListener must be called
                // before the first tap.
                listener.onItemClick(position, v);
            }
        };
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }
}
