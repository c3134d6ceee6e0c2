/*
 * Shows ImageData items as images sized to each item's aspect ratio, with six action views per
 * row. onBindViewHolder tags the row and each action view with its ImageData, sets the image
 * height from the item's width and height strings, and loads the URL built by
 * ApiRequests.getImageUrl through the ImageLoader. It then picks the favourite and download icons
 * from is_favourite and AppUtils.isImageDownloaded. replaceItem swaps a single item and rebinds
 * only that row, so icon changes show without a full redraw. Taps on any of the seven clickable
 * views reach the listener when one is set.
 */
package com.hd.fashion.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.ImageData;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.Logger;
import com.hd.fashion.api.ApiRequests;
import com.hd.fashion.imageloader.FailReason;
import com.hd.fashion.imageloader.ImageLoader;
import com.hd.fashion.imageloader.ImageLoadingListener;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

import java.util.ArrayList;

public class IdeasAdapter extends RecyclerView.Adapter<IdeasAdapter.IdeasViewHolder> {
    private Activity activity;
    private ArrayList<ImageData> ideas = new ArrayList<>();

    private OnItemClickListener listener;
    private ImageLoader imageLoader;
    /**
     * Target image width in pixels, fixed when the adapter is created and used as the base for
     * every row's height.
     */
    private int imageWidth;

    public IdeasAdapter(Activity activity, ImageLoader imageLoader) {
        this.activity = activity;
        this.imageLoader = imageLoader;
        // Resources.getSystem gives the width of the whole display rather than of the parent view;
        // AppUtils.dpToPx(10) is added to that. The value is read once, so it is not updated if
        // the display width changes later.
        imageWidth = Resources.getSystem().getDisplayMetrics().widthPixels + AppUtils.dpToPx(10);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return this.ideas.size();
    }

    /**
     * Copies items into the adapter's own list and redraws every row. A null list throws.
     */
    public void setItems(ArrayList<ImageData> items) {
        // A null argument throws from addAll after the list has been cleared.
        this.ideas.clear();
        this.ideas.addAll(items);
        notifyDataSetChanged();
    }

    public void clearItems() {
        this.ideas.clear();
        notifyDataSetChanged();
    }

    @Override
    public IdeasViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ideas, parent, false);
        return new IdeasViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final IdeasViewHolder holder, final int position) {
        try {
            // Every clickable view carries the row's ImageData, so a click handler can read the
            // item from the tapped view.
            holder.container.setTag(ideas.get(position));

            holder.setAsButton.setTag(ideas.get(position));
            holder.downloadButton.setTag(ideas.get(position));
            holder.shareButton.setTag(ideas.get(position));
            holder.shareWhatsAppButton.setTag(ideas.get(position));
            holder.editButton.setTag(ideas.get(position));
            holder.favouriteButton.setTag(ideas.get(position));

            try {
                // New params are built on each bind with width matching the parent. Only the
                // height is computed below.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // Height = height × imageWidth / width, all as ints, so any fraction is dropped
                // before Math.round. For example, height "600", width "400" and imageWidth 1110
                // give 666000 / 400 = 1665 px. Non-numeric strings or a width of "0" throw and are
                // caught below, which skips setLayoutParams and leaves the view's existing params
                // in place.
                lp.height = Math.round((Integer.parseInt(ideas.get(position).height) * imageWidth) / Integer.parseInt(ideas.get(position).width));
                holder.imageView.setLayoutParams(lp);
            } catch (Exception e) {
                Logger.logException(e);
            }

            // Blanks the picture from a recycled holder so it is not shown while this row loads.
            holder.imageView.setImageResource(0);
            holder.imageView.setImageBitmap(null);

            holder.progressBar.setVisibility(View.VISIBLE);

            // The URL comes from ApiRequests.getImageUrl. The callbacks only hide or show the
            // progress bar and do not touch the image.
            imageLoader.displayImage(ApiRequests.getImageUrl(ideas.get(position)), holder.imageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    holder.progressBar.setVisibility(View.GONE);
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

            // Both icons are set on every bind, because a recycled holder would otherwise keep the
            // previous item's icons.
            if (ideas.get(position).is_favourite) {
                holder.favouriteButton.setImageResource(R.drawable.icon_ideas_favourites_active);
            } else {
                holder.favouriteButton.setImageResource(R.drawable.icon_ideas_favourites);
            }

            // Whether the image is downloaded is checked again on each bind. A downloaded image
            // shows the delete icon in place of the download icon.
            if (AppUtils.isImageDownloaded(activity, ideas.get(position))) {
                holder.downloadButton.setImageResource(R.drawable.icon_ideas_delete_image);
            } else {
                holder.downloadButton.setImageResource(R.drawable.icon_ideas_download);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * index must be between 0 and size−1, or ArrayList.set throws IndexOutOfBoundsException, which
     * is not caught here. notifyItemChanged rebinds only that row.
     */
    public void replaceItem(int index, ImageData imageData) {
        ideas.set(index, imageData);
        notifyItemChanged(index);
    }

    class IdeasViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ProgressBar progressBar;
        private LinearLayout container;

        private ImageView shareWhatsAppButton;
        private ImageView editButton;
        private ImageView shareButton;
        private ImageView downloadButton;
        private ImageView setAsButton;
        private ImageView favouriteButton;


        private IdeasViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.img_my_ideas);
            progressBar = itemView.findViewById(R.id.progress_bar_my_ideas);
            container = itemView.findViewById(R.id.lay_my_ideas);
            container.setOnClickListener(clickListener);

            shareWhatsAppButton = itemView.findViewById(R.id.img_share_whatup);
            shareWhatsAppButton.setOnClickListener(clickListener);

            editButton = itemView.findViewById(R.id.img_edit_image);
            editButton.setOnClickListener(clickListener);

            shareButton = itemView.findViewById(R.id.img_share);
            shareButton.setOnClickListener(clickListener);

            downloadButton = itemView.findViewById(R.id.img_download);
            downloadButton.setOnClickListener(clickListener);

            setAsButton = itemView.findViewById(R.id.img_setimageas);
            setAsButton.setOnClickListener(clickListener);

            favouriteButton = itemView.findViewById(R.id.img_favourite);
            favouriteButton.setOnClickListener(clickListener);
        }

        /**
         * Instance initializers run before the constructor body, so this listener exists when the
         * constructor attaches it to the seven views.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This may be RecyclerView.NO_POSITION (-1) during removal, and it is forwarded as
                // is.
                int position = getAdapterPosition();
                // Taps made before a listener is set are ignored.
                if (listener != null) {
                    listener.onItemClick(position, v);
                }
            }
        };
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }
}
