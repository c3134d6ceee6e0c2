package com.hd.fashion.ads;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reads the positions of a list laid out by a LinearLayoutManager, for the lists that load the
 * next page near the end.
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
