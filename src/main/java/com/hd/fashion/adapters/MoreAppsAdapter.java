/*
 * Shows a list of app entries in a RecyclerView, with each row showing an icon loaded through the
 * ImageLoader and a name. setItems and clear replace the whole list and redraw every row. Binding
 * stores the row's MoreAppData as the row view's tag. The click handler, made once per view
 * holder, reads that tag back, so a recycled row reports the item it shows now.
 */
package com.hd.fashion.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.MoreAppData;
import com.hd.fashion.imageloader.ImageLoader;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

import java.util.ArrayList;

/**
 * Row of the developer's other apps: icon and name. A tap hands the app to the listener.
 */
public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.MoreAppsViewHolder> {
    /**
     * Owned by the adapter: setItems copies into it rather than keeping the caller's list, so
     * later changes to that list do not reach the rows.
     */
    private ArrayList<MoreAppData> items = new ArrayList<>();
    private ImageLoader imageLoader;
    private OnItemClickListener listener;

    public MoreAppsAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * moreApps must not be null, since ArrayList.addAll throws on null; an empty list leaves no
     * rows.
     */
    public void setItems(ArrayList<MoreAppData> moreApps) {
        items.clear();
        items.addAll(moreApps);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public MoreAppsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MoreAppsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_apps, parent, false));
    }

    @Override
    public void onBindViewHolder(MoreAppsViewHolder holder, int position) {
        MoreAppData data = items.get(position);
        holder.itemView.setTag(data);
        holder.textView.setText(data.app_name);
        // With no ImageLoader, only the name is bound.
        if (imageLoader != null) {
            imageLoader.displayImage(data.app_icon, holder.imageView, null);
        }
    }

    class MoreAppsViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView textView;

        private MoreAppsViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_more_app);
            textView = itemView.findViewById(R.id.txt_more_app);
            itemView.setOnClickListener(v -> {
                // The listener is read at tap time, so it can be set after rows exist; taps before
                // that do nothing.
                if (listener != null) {
                    listener.onItemClick((MoreAppData) v.getTag());
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(MoreAppData data);
    }
}
