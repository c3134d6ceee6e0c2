/*
 * Lists shayari categories as text rows in a RecyclerView and passes taps to one listener. setData
 * and clearData replace the adapter's own list and redraw all rows; each bind sets the row's text
 * to the category name with the app typeface, and a tap reports the adapter position together with
 * the tapped text view.
 */
package com.hd.fashion.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.ShayariCategoryData;
import com.hd.fashion.ads.AppUtils;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

import java.util.ArrayList;

/**
 * Text list of shayari categories by name. A tapped row's tag is its ShayariCategoryData.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    private ArrayList<ShayariCategoryData> categories = new ArrayList<>();
    private Activity activity;
    private OnItemClickListener listener;

    public CategoryAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Copies the entries into the adapter's list, so the caller may change its list afterwards; a
     * null list makes addAll throw.
     */
    public void setData(ArrayList<ShayariCategoryData> data) {
        categories.clear();
        categories.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Leaves the RecyclerView with no rows until setData is called again.
     */
    public void clearData() {
        categories.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shayari_category, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        holder.textView.setTag(categories.get(position));
        holder.textView.setText(categories.get(position).name);
        // The typeface is fetched again on each bind.
        holder.textView.setTypeface(AppUtils.getTypeface(activity));
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        private CategoryViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.txt_category_name);
            textView.setOnClickListener(v -> {
                if (listener != null) {
                    // getAdapterPosition gives RecyclerView.NO_POSITION (-1) for a row that is not
                    // bound at the time of the tap, and that value is passed on as is.
                    listener.onItemClick(getAdapterPosition(), v);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }
}
