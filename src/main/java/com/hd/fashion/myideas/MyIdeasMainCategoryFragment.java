/*
 * Builds the top-level list of idea categories from JSON stored under the "meta_data" key, adds a
 * fixed favourite entry after them, and shows the result in a vertical RecyclerView. onCreateView
 * fills the list through loadCategories before it creates the adapter, so the adapter gets the
 * finished list. A click is passed on to MyIdeasActivity: a parent category opens its sub-category
 * screen, and any other category opens directly. onDestroy drops the parsed data and detaches the
 * adapter.
 */
package com.hd.fashion.myideas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.IdeasCategoryData;
import com.android.objects.MetaDataCategory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hd.fashion.MyIdeasActivity;
import com.hd.fashion.adapters.IdeasCategoryAdapter;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.Logger;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MyIdeasMainCategoryFragment extends Fragment {
    private String TAG = MyIdeasMainCategoryFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private IdeasCategoryAdapter adapter;

    private String metaDataJson;
    private Type listType;
    private MetaDataCategory metaData;
    /**
     * The adapter is given this same list instance, so every entry comes from loadCategories.
     */
    private ArrayList<IdeasCategoryData> categories = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_my_ideas_main_category, container, false);

        // This has to run before setItems below. It clears the list first, so building the view
        // again does not add the entries twice.
        loadCategories();
        recyclerView = rootView.findViewById(R.id.list_my_ideas_category);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        adapter = new IdeasCategoryAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.setItems(categories);

        adapter.setOnItemClickListener( (position, view) -> {
            // The category is read from the clicked view's tag, not looked up by position. A view
            // with no tag is ignored.
            IdeasCategoryData category = (IdeasCategoryData) view.getTag();
            if (category != null) {
                if (getActivity() instanceof MyIdeasActivity)
                {
                    MyIdeasActivity activity = ((MyIdeasActivity) getActivity());
                    if (category.is_parent_id)
                    {
                        activity.showSubCategory(category.category_id);
                    }else {
                        // A category that is not a parent passes its own id as both arguments.
                        activity.showCategory(category.category_id,category.category_id);
                    }
                }
            }
        });

        return rootView;
    }

    private void loadCategories(){
        categories.clear();

        // With nothing stored, the empty default skips parsing, and the list holds only the
        // favourite entry.
        metaDataJson = AppUtils.getString(getActivity(),"meta_data", "");
        if (metaDataJson != null && metaDataJson.length() > 0) {
            Logger.logDebug(TAG, "response:" + metaDataJson);
            listType = new TypeToken<MetaDataCategory>(){}.getType();
            metaData = new Gson().fromJson(metaDataJson, listType);
            // A missing or empty category array also leaves only the favourite entry.
            if (metaData != null && metaData.ideas_categoryDatas != null && !metaData.ideas_categoryDatas.isEmpty())
            {
                Logger.logDebug(TAG, "ideas_categoryDatas:" + metaData.ideas_categoryDatas.size());
                categories.addAll(metaData.ideas_categoryDatas);
            }
        }

        // Fixed "favourite" entry, always appended last
        IdeasCategoryData favorite = new IdeasCategoryData();
        // This entry is never a parent, so clicking it calls showCategory("-999", "-999").
        favorite.category_id = "-999";
        favorite.category_name = getString(R.string.title_favourite);
        favorite.category_slug= getString(R.string.title_favourite);
        favorite.is_parent_id=false;
        categories.add(favorite);
    }

    @Override
    public void onDestroy() {
        // Failures while releasing views and data are only printed, so super.onDestroy() is always
        // reached.
        try {
            metaDataJson = null;
            listType = null;
            metaData = null;
            categories.clear();
            adapter.clearItems();
            recyclerView.removeAllViewsInLayout();
            recyclerView.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    public static String getFragmentTag()
    {
        return "MyIdeasMainCategoryFragment";
    }
}
