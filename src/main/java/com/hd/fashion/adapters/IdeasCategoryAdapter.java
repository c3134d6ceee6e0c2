/*
 * Shows ideas categories as text labels. Each IdeasCategoryData's category_name is rendered from
 * HTML in the typeface from AppUtils.getTypeface, and the label is tagged with its category
 * object. Tapping a label sends its adapter position and view to the listener, but only if one has
 * been set.
 */
package com.hd.fashion.adapters;

import android.app.Activity;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.IdeasCategoryData;
import com.hd.fashion.ads.AppUtils;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

import java.util.ArrayList;

public class IdeasCategoryAdapter extends RecyclerView.Adapter<IdeasCategoryAdapter.IdeasCategoryViewHolder> {
    /**
     * Categories behind the rows, in display order. They are refilled by setItems and emptied by
     * clearItems.
     */
    private ArrayList<IdeasCategoryData> categories = new ArrayList<>();
    private Activity activity;
    private OnItemClickListener listener;

    public IdeasCategoryAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they move with slots, not with categories.
        return position;
    }

    @Override
    public int getItemCount() {
        return this.categories.size();
    }

    /**
     * Copies the given categories and redraws all rows. A null argument throws after the clear has
     * run.
     */
    public void setItems(ArrayList<IdeasCategoryData> items) {
        this.categories.clear();
        this.categories.addAll(items);
        notifyDataSetChanged();
    }

    public void clearItems() {
        this.categories.clear();
        notifyDataSetChanged();
    }

    @Override
    public IdeasCategoryViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ideas_category, parent, false);
        return new IdeasCategoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final IdeasCategoryViewHolder holder, final int position) {
        try {
            // The label carries the category object, so a click handler can read it from the
            // tapped view.
            holder.textView.setTag(categories.get(position));

            // API 24 and later use the overload that takes flags, in legacy mode. Older versions
            // use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Names are treated as HTML, so entities become characters and tags apply styling.
                holder.textView.setText(Html.fromHtml(categories.get(position).category_name, Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.textView.setText(Html.fromHtml(categories.get(position).category_name));
            }
            // The typeface is fetched on each bind, using the activity passed to the constructor.
            holder.textView.setTypeface(AppUtils.getTypeface(activity));
        } catch (Exception e) {
            // Exceptions are printed only, and the label may keep text from a previous bind.
            e.printStackTrace();
        }

     }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    class IdeasCategoryViewHolder extends RecyclerView.ViewHolder {
        /**
         * This field is package-visible, unlike the private label fields in the other category
         * holders.
         */
        TextView textView;

        private IdeasCategoryViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textTitle);
            textView.setOnClickListener(clickListener);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // A tap made before setOnItemClickListener is called is ignored.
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
