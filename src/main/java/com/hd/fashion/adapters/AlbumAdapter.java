/*
 * Shows a list of image file paths, one row per path, each with a thumbnail, a progress bar and
 * five action views. setItems copies the paths into the adapter's own list and redraws every row.
 * onBindViewHolder tags the row and each action view with its path, clears the old picture, and
 * asks the ImageLoader to load the file; the loader's callbacks hide the progress bar when loading
 * ends. Every tap in a row goes through one click listener in the holder, which reports the
 * adapter position and the tapped view to the OnItemClickListener given to setOnItemClickListener.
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

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {
    private String TAG = AlbumAdapter.class.getSimpleName();

    /**
     * Paths behind the rows, in display order. setItems replaces them all and clearItems empties
     * them.
     */
    private ArrayList<String> items = new ArrayList<>();

    private OnItemClickListener listener;
    private ImageLoader imageLoader;

    public AlbumAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        this.items.clear();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id belongs to a slot rather than to a path, and it changes
        // when the list is reordered.
        return position;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Copies the given paths after emptying the current list. Any exception, such as one from a
     * null argument, is logged instead of thrown, and by then the clear has already run.
     */
    public void setItems(ArrayList<String> imagePaths) {
        try {
            this.items.clear();
            this.items.addAll(imagePaths);
            notifyDataSetChanged();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void clearItems() {
        this.items.clear();
        notifyDataSetChanged();
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false);
        return new AlbumViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final AlbumViewHolder holder, final int position) {
        try {
            // Each clickable view carries the row's path as its tag, so a click handler can read
            // the item from the view it receives.
            holder.container.setTag(items.get(position));

            holder.setAsButton.setTag(items.get(position));
            holder.downloadButton.setTag(items.get(position));
            holder.shareButton.setTag(items.get(position));
            holder.whatsAppButton.setTag(items.get(position));
            holder.instagramButton.setTag(items.get(position));

            // Both calls blank whatever a recycled holder last showed, so a row does not display
            // the previous path's picture while the new one loads.
            holder.imageView.setImageResource(0);
            holder.imageView.setImageBitmap(null);

            holder.progressBar.setVisibility(View.VISIBLE);

            Logger.logDebug(TAG, "my_album_path:" + items.get(position));

            imageLoader.displayImage("file:///" + items.get(position), holder.imageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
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
            // Any exception while binding, such as a position outside the list, is logged and
            // leaves the row partly bound.
            Logger.logException(e);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * This is an inner class rather than a static one so that its click listener can read the
     * adapter's listener field.
     */
    class AlbumViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ProgressBar progressBar;
        private LinearLayout container;

        private ImageView whatsAppButton;
        private ImageView instagramButton;
        private ImageView shareButton;
        private ImageView downloadButton;
        private ImageView setAsButton;


        private AlbumViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.img_my_ideas);
            progressBar = itemView.findViewById(R.id.progress_bar_my_ideas);
            container = itemView.findViewById(R.id.lay_my_ideas);
            container.setOnClickListener(clickListener);

            whatsAppButton = itemView.findViewById(R.id.img_share_whatup);
            whatsAppButton.setOnClickListener(clickListener);

            instagramButton = itemView.findViewById(R.id.img_share_instagram);
            instagramButton.setOnClickListener(clickListener);

            shareButton = itemView.findViewById(R.id.img_share);
            shareButton.setOnClickListener(clickListener);

            downloadButton = itemView.findViewById(R.id.img_download);
            downloadButton.setOnClickListener(clickListener);

            setAsButton = itemView.findViewById(R.id.img_setimageas);
            setAsButton.setOnClickListener(clickListener);
        }

        /**
         * Field initializers run right after super(itemView) and before the rest of the
         * constructor body, so this listener already exists when the constructor attaches it to
         * the six views.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row's data is
                // being changed or removed, and that value is passed on unchanged.
                int position = getAdapterPosition();
                // setOnItemClickListener must be called before the first tap, because listener is
                // used here without a null check.
                listener.onItemClick(position, v);
            }
        };
    }

    /**
     * Receives every tap in a row. The view tells which of the row's views was tapped, and
     * position is the adapter position at the time of the tap.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }
}
