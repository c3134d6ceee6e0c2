/*
 * Shows border categories as text labels. Each DirectoryCategoryData's category_name is rendered
 * from HTML in the typeface from AppUtils.getTypeface, and the label is tagged with its category
 * object. A tap passes the adapter position and view to the listener only when one has been set.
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

public class BorderCategoryAdapter extends RecyclerView.Adapter<BorderCategoryAdapter.BorderCategoryViewHolder> {
    /**
     * Categories behind the rows, in display order. They are replaced by setItems and emptied by
     * clearItems.
     */
    private ArrayList<DirectoryCategoryData> categories = new ArrayList<>();
    private Activity activity;
    private OnItemClickListener listener;

    public BorderCategoryAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change when categories are reordered.
        return position;
    }

    @Override
    public int getItemCount() {
        return this.categories.size();
    }

    /**
     * Copies the given categories and redraws everything. A null argument throws after the list
     * has been emptied.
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
    public BorderCategoryViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_border_category, parent, false);
        return new BorderCategoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final BorderCategoryViewHolder holder, final int position) {
        try {
            // Tagging the label with the category object lets a click handler read it from the
            // tapped view.
            holder.textView.setTag(categories.get(position));

            // API 24 and later use the overload that takes flags, with legacy mode. Older versions
            // use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The name is parsed as HTML, so entities show as their characters and tags style
                // the text.
                holder.textView.setText(Html.fromHtml(categories.get(position).category_name, Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.textView.setText(Html.fromHtml(categories.get(position).category_name));
            }
            // The typeface is looked up again on every bind, using the activity given to the
            // constructor.
            holder.textView.setTypeface(AppUtils.getTypeface(activity));
        } catch (Exception e) {
            // Exceptions are printed, and the label may keep text from a previous bind.
            e.printStackTrace();
        }

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    class BorderCategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        private BorderCategoryViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.txt_border);
            textView.setOnClickListener(clickListener);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // A tap made before setOnItemClickListener is called does nothing.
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
