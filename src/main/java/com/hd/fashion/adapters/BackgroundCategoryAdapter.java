/*
 * Shows background categories as text labels. Each DirectoryCategoryData's category_name is parsed
 * as HTML and drawn in the typeface from AppUtils.getTypeface, and the label is tagged with the
 * whole category object. Tapping a label passes its adapter position and view to the listener, but
 * only when one is set.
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

import com.android.objects.DirectoryCategoryData;
import com.hd.fashion.ads.AppUtils;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

import java.util.ArrayList;

public class BackgroundCategoryAdapter extends RecyclerView.Adapter<BackgroundCategoryAdapter.BackgroundCategoryViewHolder> {
    /**
     * Categories behind the rows, in display order. They are replaced by setItems and emptied by
     * clearItems.
     */
    private ArrayList<DirectoryCategoryData> categories = new ArrayList<>();
    private Activity activity;
    private OnItemClickListener listener;

    public BackgroundCategoryAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions and change when the list is reordered.
        return position;
    }

    @Override
    public int getItemCount() {
        return this.categories.size();
    }

    /**
     * Copies the given categories and redraws every row. A null argument throws after the clear
     * has already run.
     */
    public void setItems(ArrayList<DirectoryCategoryData> categories) {
        this.categories.clear();
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }

    public void clearItems() {
        this.categories.clear();
        notifyDataSetChanged();
    }

    @Override
    public BackgroundCategoryViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_background_category, parent, false);
        return new BackgroundCategoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final BackgroundCategoryViewHolder holder, final int position) {
        try {
            // The label carries the whole category object, so a click handler can read it from the
            // tapped view.
            holder.textView.setTag(categories.get(position));

            // API 24 and later use the overload that takes flags, and older versions fall back to
            // the one-argument form. Legacy mode separates block elements with blank lines.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The name is read as HTML, so entities such as &amp; show as their characters and
                // tags style the text.
                holder.textView.setText(Html.fromHtml(categories.get(position).category_name, Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.textView.setText(Html.fromHtml(categories.get(position).category_name));
            }
            // The typeface is fetched on every bind, and the activity passed to the constructor
            // supplies the context.
            holder.textView.setTypeface(AppUtils.getTypeface(activity));
        } catch (Exception e) {
            // Binding errors are only printed, and the row keeps whatever text it had before.
            e.printStackTrace();
        }

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    class BackgroundCategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        private BackgroundCategoryViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.txt_cat_background);
            textView.setOnClickListener(clickListener);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // Taps made before setOnItemClickListener is called are ignored rather than
                // failing.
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
