/*
 * In onCreateView, reads the category list from the stored meta_data JSON, fills a horizontal
 * strip, and shows the first category's pictures in a two-column grid. Picking a category lists
 * the files under files/Directory/<category_id>. If that folder is missing or empty, MainActivity
 * is asked to download the pack. When the app then broadcasts UPDATE_DIRECTORY_CATEGORY_DATA with
 * the unpacked path and position, the grid refreshes. Tapping a picture hands its string to
 * MainActivity and closes the screen. The receiver registered in onCreateView is unregistered in
 * onDestroyView.
 */
package com.hd.fashion.decor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.DirectoryCategoryData;
import com.android.objects.MetaDataCategory;
import com.google.gson.Gson;
import com.hd.fashion.MainActivity;
import com.hd.fashion.adapters.BackgroundAdapter;
import com.hd.fashion.adapters.BackgroundCategoryAdapter;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.Logger;
import com.hd.fashion.imageloader.ImageLoader;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Background picker: the gallery categories of "meta_data" in a strip above a grid of their stored
 * pictures. The first category also offers the editor's own pictures (the arguments image_path and
 * background_path). A category with no stored pack is downloaded through MainActivity.
 */
public class BackgroundFragment extends Fragment {
    private String logTag = BackgroundFragment.class.getSimpleName();
    /**
     * The grid's items. The same list object is cleared, refilled and handed to the adapter on
     * each showFolder call.
     */
    private ArrayList<String> backgroundPaths = new ArrayList<>();
    private ArrayList<DirectoryCategoryData> categories = new ArrayList<>();
    private BackgroundAdapter backgroundAdapter;
    private TextView noMediaText;

    /**
     * A broadcast with no path extra is ignored. A missing position becomes -1, which leaves out
     * the editor's own pictures.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String path = intent.getStringExtra("Directory_Category_Path");
            if (path != null) {
                showFolder(intent.getIntExtra("Directory_Category_Position", -1), new File(path));
            }
        }
    };

    /**
     * Lists the folder's pictures, shuffled, behind the editor's own pictures for position 0. An
     * empty folder changes nothing and returns false.
     */
    private boolean showFolder(int position, File dest) {
        // listFiles returns null when the folder does not exist or is not a directory. That case
        // is treated the same as an empty folder.
        File[] files = dest.listFiles();
        if (files == null || files.length == 0) {
            return false;
        }
        backgroundPaths.clear();
        for (File file : files) {
            backgroundPaths.add("file:///" + file.getAbsolutePath());
        }
        // The order changes each time a folder is shown, including on a refresh from the
        // broadcast.
        Collections.shuffle(backgroundPaths);
        Bundle args = getArguments();
        if (position == 0 && args != null) {
            // background_path is inserted at index 0 first, then image_path is put in front of it.
            // With both set, the grid starts with [image, background, shuffled files…].
            for (String key : new String[]{"background_path", "image_path"}) {
                String own = args.getString(key);
                if (own != null && own.length() != 0) {
                    own = own.startsWith("http://") || own.startsWith("https://") ? own : "file:///" + own;
                    if (!backgroundPaths.contains(own)) {
                        backgroundPaths.add(0, own);
                    }
                }
            }
        }
        // Past the early return the list holds at least one folder file, so this always hides the
        // empty-folder notice.
        noMediaText.setVisibility(backgroundPaths.isEmpty() ? View.VISIBLE : View.GONE);
        backgroundAdapter.setItems(backgroundPaths);
        return true;
    }

    private void loadBackgrounds(int position, DirectoryCategoryData category) {
        try {
            // This is the folder where the downloaded pack is unpacked, keyed by category_id.
            File dest = new File(getActivity().getFilesDir(), "Directory" + File.separator + category.category_id);
            // A download starts only when the folder shows nothing and the host is MainActivity.
            // The category is passed as JSON.
            if (!showFolder(position, dest) && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).openDownloadDirectory(position, new Gson().toJson(category, DirectoryCategoryData.class));
            }
        } catch (Exception e) {
            // Errors such as getActivity() being null after the fragment detaches are logged, not
            // thrown.
            Logger.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_background, container, false);
        IntentFilter filter = new IntentFilter("UPDATE_DIRECTORY_CATEGORY_DATA");
        // Marked not exported, so only broadcasts sent from within this app reach the receiver.
        ContextCompat.registerReceiver(getActivity(), updateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        String metaDataJson = AppUtils.getString(getActivity(), "meta_data", "");
        // An empty stored string skips Gson and leaves the category list empty.
        MetaDataCategory metaData = metaDataJson.length() > 0 ? new Gson().fromJson(metaDataJson, MetaDataCategory.class) : null;
        if (metaData != null && metaData.shayari_gallery_categoryDatas != null) {
            categories.addAll(metaData.shayari_gallery_categoryDatas);
        }

        noMediaText = v.findViewById(R.id.imgNoMedia);
        RecyclerView categoryRecycler = v.findViewById(R.id.list_background_category);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        BackgroundCategoryAdapter categoryAdapter = new BackgroundCategoryAdapter(getActivity());
        categoryRecycler.setAdapter(categoryAdapter);
        categoryAdapter.setItems(categories);
        categoryAdapter.setOnItemClickListener((position, view) -> {
            // The adapter's view tag carries the category. A click on an untagged view does
            // nothing.
            if (view.getTag() != null) {
                loadBackgrounds(position, (DirectoryCategoryData) view.getTag());
            }
        });

        RecyclerView backgroundRecycler = v.findViewById(R.id.list_background);
        backgroundRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        backgroundAdapter = new BackgroundAdapter(ImageLoader.getInstance());
        backgroundRecycler.setAdapter(backgroundAdapter);
        backgroundAdapter.setOnItemClickListener((position, view) -> {
            String item = (String) view.getTag();
            if (item != null && item.length() != 0 && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).selectBackground(item);
                // After the background is handed over, the back press closes this screen.
                getActivity().onBackPressed();
            }
        });
        v.findViewById(R.id.img_cancel).setOnClickListener(view -> getActivity().onBackPressed());

        // With only one category there is nothing to switch between, so the strip is hidden.
        if (categories.size() == 1) {
            categoryRecycler.setVisibility(View.GONE);
        }
        if (!categories.isEmpty()) {
            loadBackgrounds(0, categories.get(0));
        } else {
            // With no categories there is nothing to show, and the screen closes at once.
            getActivity().onBackPressed();
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        try {
            // unregisterReceiver throws if the receiver is not registered or the activity is gone.
            // The error is logged so super.onDestroyView still runs.
            getActivity().unregisterReceiver(updateReceiver);
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroyView();
    }

    public static String getFragmentTag() {
        return "BackgroundFragment";
    }
}
