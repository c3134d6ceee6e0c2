package com.hd.fashion.ads;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The scroll position of a list laid out by a LinearLayoutManager, read by the paged lists to
 * decide when to load the next page.
 */
public class LayoutManagerHelper {
    private final LinearLayoutManager layoutManager;

    private LayoutManagerHelper(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public static LayoutManagerHelper of(RecyclerView recyclerView) {
        return new LayoutManagerHelper((LinearLayoutManager) recyclerView.getLayoutManager());
    }

    public int getItemCount() {
        return layoutManager.getItemCount();
    }

    public int findFirstVisibleItemPosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }
}
