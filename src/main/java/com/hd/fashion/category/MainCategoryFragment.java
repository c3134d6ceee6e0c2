/*
 * Builds the top-level category list from category metadata JSON cached under the "meta_data" key,
 * then turns row taps into navigation calls on the hosting MyShayariActivity. loadCategories fills
 * the shared categories list before the adapter is created, and that list is handed to the adapter
 * once. Extra rows with fixed ids are appended after the parsed categories: a favourites row, and
 * an "add text" row when the "is_select" argument is true. The click handler branches on those ids
 * and on whether a row's parent_id equals its id.
 */
package com.hd.fashion.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.MetaDataCategory;
import com.android.objects.ShayariCategoryData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hd.fashion.MyShayariActivity;
import com.hd.fashion.adapters.CategoryAdapter;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.Logger;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Objects;

public class MainCategoryFragment extends Fragment {
    private String logTag = MainCategoryFragment.class.getSimpleName();
    private ArrayList<ShayariCategoryData> categories = new ArrayList<>();
    private CategoryAdapter categoryAdapter;
    private RecyclerView categoryList;
    private String responseJson;
    private Type responseType;
    /**
     * Read from the optional "is_select" argument and left false when it is absent; it only
     * decides whether loadCategories appends the "add text" row.
     */
    private boolean isSelect = false;
    private MetaDataCategory metaData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if (getArguments().containsKey("is_select")) {
                isSelect = getArguments().getBoolean("is_select");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_shayari_main_category, container, false);

        // Runs before the adapter exists, so categories is complete by the time setData hands it
        // over below.
        loadCategories();

        categoryList = view.findViewById(R.id.list_category);
        categoryList.setLayoutManager(new LinearLayoutManager(Objects.requireNonNull(getActivity()), RecyclerView.VERTICAL, false));
        categoryAdapter = new CategoryAdapter(Objects.requireNonNull(getActivity()));
        categoryList.setAdapter(categoryAdapter);
        categoryAdapter.setData(categories);
        categoryAdapter.setOnItemClickListener((position, rowView) -> {
            // Each row's tag carries its ShayariCategoryData, and a row without a tag ignores the
            // tap.
            ShayariCategoryData shayariCategoryData = (ShayariCategoryData) rowView.getTag();
            if (null != shayariCategoryData) {
                try {
                    Logger.logDebug(logTag, "shayariCategoryData.id:" + shayariCategoryData.id);
                    if (Objects.requireNonNull(getActivity()) instanceof MyShayariActivity) {
                        MyShayariActivity activity = (MyShayariActivity) Objects.requireNonNull(getActivity());
                        // Both ids must be non-null, otherwise the tap does nothing; the fixed ids
                        // are checked before the parent comparison, so the appended rows never
                        // reach it.
                        if (null != shayariCategoryData.parent_id && shayariCategoryData.id != null) {
                            if (shayariCategoryData.id.equalsIgnoreCase("-999")) {
                                activity.showShayariCategory(shayariCategoryData.id, shayariCategoryData.id);
                            } else if (shayariCategoryData.id.equalsIgnoreCase("-888")) {
                                activity.openKeyboard();
                            } else if (shayariCategoryData.parent_id.equalsIgnoreCase(shayariCategoryData.id)) {
                                activity.showShayariSubCategory(shayariCategoryData.id);
                            } else {
                                activity.showShayariCategory(shayariCategoryData.id, shayariCategoryData.id);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        // If onCreateView never ran, categoryAdapter and categoryList are still null, and the
        // resulting exception is caught here so super.onDestroy still runs.
        try {
            responseJson = null;
            responseType = null;
            metaData = null;
            categories.clear();
            categoryAdapter.clearData();
            categoryList.removeAllViewsInLayout();
            categoryList.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void loadCategories() {
        categories.clear();
        // An empty or missing cached value skips the whole block, so the list stays empty and not
        // even the favourites row is added.
        responseJson = AppUtils.getString(Objects.requireNonNull(getActivity()), "meta_data", "");
        if (responseJson != null && responseJson.length() > 0) {
            Logger.logDebug(logTag, "response:" + responseJson);
            responseType = new TypeToken<MetaDataCategory>() {
            }.getType();

            metaData = new Gson().fromJson(responseJson, responseType);
            // A null or empty category array adds nothing from the cache, but the appended rows
            // below are still added.
            if (metaData != null && metaData.shayari_categoryDatas != null && !metaData.shayari_categoryDatas.isEmpty()) {
                Logger.logDebug(logTag, "shayari_categoryDatas:" + metaData.shayari_categoryDatas.size());
                categories.addAll(metaData.shayari_categoryDatas);
            }

            // Favourites entry, always shown last
            ShayariCategoryData entry = new ShayariCategoryData();
            entry.id = "-999";
            entry.parent_id = "-999";
            entry.name = getString(R.string.title_favourite);
            categories.add(entry);

            // "Add text" entry, only when picking a text
            if (isSelect) {
                entry = new ShayariCategoryData();
                entry.id = "-888";
                entry.parent_id = "-888";
                entry.name = getString(R.string.title_add_text);
                categories.add(entry);
            }
        }
    }

    /**
     * Fixed tag string under which callers can register or find this fragment.
     */
    public static String getFragmentTag() {
        return "MyShayariMainCategoryFragment";
    }
}
