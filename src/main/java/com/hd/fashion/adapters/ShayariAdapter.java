/*
 * Shows shayari titles as HTML text in the default typeface, with a favourite icon chosen by each
 * item's is_favourite flag. Each view holder collects the row and its five buttons into
 * clickViews. It gives all of them one click handler, which reports the holder's current adapter
 * position and the tapped view. Binding tags those same views with the row's item. After the
 * caller changes an item, updateItem swaps it in and redraws just that row.
 */
package com.hd.fashion.adapters;

import android.app.Activity;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.ShayariData;
import com.hd.fashion.ads.AppUtils;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

import java.util.ArrayList;

/**
 * List of shayari, each with share, WhatsApp, edit, favourite and copy buttons. The row and each
 * button carry the row's ShayariData as their tag; a tap reports the view, told apart by its id.
 */
public class ShayariAdapter extends RecyclerView.Adapter<ShayariAdapter.ShayariViewHolder> {
    private ArrayList<ShayariData> shayariList = new ArrayList<>();
    private Activity activity;
    private OnItemClickListener listener;

    public ShayariAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return shayariList.size();
    }

    public void setItems(ArrayList<ShayariData> items) {
        shayariList.clear();
        shayariList.addAll(items);
        notifyDataSetChanged();
    }

    public void clearItems() {
        shayariList.clear();
        notifyDataSetChanged();
    }

    /**
     * Swaps one item and redraws its row, so its favourite icon follows the item.
     */
    public void updateItem(int position, ShayariData shayariData) {
        // position must lie in 0 to size-1, else ArrayList.set throws IndexOutOfBoundsException.
        shayariList.set(position, shayariData);
        notifyItemChanged(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ShayariViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShayariViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shayari, parent, false));
    }

    @Override
    public void onBindViewHolder(ShayariViewHolder holder, int position) {
        ShayariData shayariData = shayariList.get(position);
        for (View view : holder.clickViews) {
            view.setTag(shayariData);
        }
        // Android N added the overload that takes flags; both branches parse the title as HTML in
        // the legacy mode, so its markup shows as styled text rather than as tags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.textView.setText(Html.fromHtml(shayariData.title, Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.textView.setText(Html.fromHtml(shayariData.title));
        }
        holder.textView.setTypeface(AppUtils.getTypeface(activity));
        holder.favouriteView.setImageResource(shayariData.is_favourite
                ? R.drawable.icon_ideas_favourites_active_header : R.drawable.icon_ideas_favourites_header);
    }

    class ShayariViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView favouriteView;
        View[] clickViews;

        private ShayariViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.txt_shayari);
            favouriteView = itemView.findViewById(R.id.img_favourite);
            // The item_shayari layout must hold all six ids, since a missing one gives null and
            // the setOnClickListener call below would then throw; the order here is row, share,
            // WhatsApp, edit, favourite, copy.
            clickViews = new View[]{itemView.findViewById(R.id.lay_my_shayari), itemView.findViewById(R.id.img_share),
                    itemView.findViewById(R.id.img_share_whatup), itemView.findViewById(R.id.img_edit_shayari),
                    favouriteView, itemView.findViewById(R.id.img_copy_to_clipboard)};
            for (View view : clickViews) {
                view.setOnClickListener(v -> {
                    if (listener != null) {
                        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an update
                        // is pending, and that value is passed on as it is.
                        listener.onItemClick(getAdapterPosition(), v);
                    }
                });
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }
}
