/*
 * Shows a two-column grid of sticker images grouped into categories, using the same border
 * adapters. It reads the categories from the stickers_categoryDatas list in the "meta_data" JSON
 * stored through AppUtils, and each category's images from filesDir/Directory/<category_id>.
 * onCreateView registers a broadcast receiver, loads the categories and then the first category's
 * stickers. Choosing a sticker passes its URI string to MainActivity.selectSticker and goes back.
 * An empty folder sends the category to MainActivity.openDownloadDirectory, and an
 * "UPDATE_DIRECTORY_CATEGORY_DATA" broadcast for a folder inside "Directory" later refills the
 * grid. onDestroyView unregisters the receiver and clears the lists and adapters.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.DirectoryCategoryData;
import com.android.objects.MetaDataCategory;
import com.hd.fashion.MainActivity;
import com.hd.fashion.adapters.BorderAdapter;
import com.hd.fashion.adapters.BorderCategoryAdapter;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.Logger;
import com.hd.fashion.imageloader.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

public class StickerFragment extends Fragment {

    private String logTag = StickerFragment.class.getSimpleName();
    private RecyclerView categoryRecycler, stickerRecycler;
    private ArrayList<String> stickerPaths = new ArrayList<String>();
    /**
     * Filled only by loadCategories. The entry at index 0 opens first.
     */
    private ArrayList<DirectoryCategoryData> categories = new ArrayList<DirectoryCategoryData>();
    private BorderCategoryAdapter categoryAdapter;
    private BorderAdapter stickerAdapter;
    private ImageLoader imageLoader;
    private TextView noMediaText;
    private String metaDataJson;
    private Type metaDataType;
    private MetaDataCategory metaDataCategory;
    private DirectoryUpdateReceiver updateReceiver;

    /**
     * Toggles the empty-state text by whether any sticker paths exist, then pushes the list to the
     * adapter. It depends on views bound in onCreateView.
     */
    private void refreshStickers() {

        if (stickerPaths == null || stickerPaths.size() <= 0) {
            if (noMediaText.getVisibility() == View.GONE) {
                noMediaText.setVisibility(View.VISIBLE);
            }
        } else {
            if (noMediaText.getVisibility() == View.VISIBLE) {
                noMediaText.setVisibility(View.GONE);
            }
        }
        stickerAdapter.setItems(stickerPaths);
    }

    /**
     * A failure is only logged. imageLoader then stays null and is still passed to the adapter.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void loadStickerFiles(int position, DirectoryCategoryData directoryCategoryData) {

        try {
            stickerPaths.clear();

            String destPath_state = getActivity().getFilesDir().getAbsolutePath() + File.separator + "Directory" + File.separator + directoryCategoryData.category_id;
            File dest = new File(destPath_state);
            Logger.logDebug(logTag, "dest: " + dest.getAbsolutePath());
            boolean dirMaken = false;
            // Only the parent "Directory" folder is created. A category whose own folder is absent
            // yields no files and goes to the download branch below.
            if (dest.getParentFile() != null) {
                if (!dest.getParentFile().exists()) {
                    dirMaken = dest.getParentFile().mkdirs();
                }
            }
            Logger.logDebug(logTag, "dest.mkdirs():" + dirMaken);

            // A missing folder, a non-directory or a null listFiles result leave stickerPaths
            // empty.
            if (dest.exists() && dest.isDirectory()) {
                File[] files = dest.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        stickerPaths.add("file:///" + file.getAbsolutePath());
                    }
                }
            }

            // There is no bundled default here, unlike borders: a non-empty folder is just
            // shuffled and shown. An empty folder empties the shown list and passes the category,
            // as JSON with its position, to MainActivity.openDownloadDirectory.
            if (stickerPaths.size() > 0) {
                Collections.shuffle(stickerPaths);
                refreshStickers();
            } else {
                refreshStickers();
                if (getActivity() instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    String directory_category_data = new Gson().toJson(directoryCategoryData, new TypeToken<DirectoryCategoryData>() {
                    }.getType());
                    Logger.logDebug(logTag, "directory_category_data:" + directory_category_data);
                    mainActivity.openDownloadDirectory(position, directory_category_data);
                }
            }

        } catch (Exception e) {
            // Exceptions, such as a null activity, are only printed. stickerPaths may already be
            // cleared while the adapter keeps its earlier items.
            e.printStackTrace();
        }
    }

    /**
     * Same parsing as for borders, but it copies stickers_categoryDatas. An empty stored string, a
     * null parse result or an empty list leave categories empty, and onCreateView then goes back.
     */
    private void loadCategories() {
        categories.clear();
        metaDataJson = AppUtils.getString(getActivity(), "meta_data", "");
        if (metaDataJson != null && metaDataJson.length() > 0) {
            Logger.logDebug(logTag, "response:" + metaDataJson);
            metaDataType = new TypeToken<MetaDataCategory>() {
            }.getType();
            metaDataCategory = new Gson().fromJson(metaDataJson, metaDataType);
            if (metaDataCategory != null) {
                if (metaDataCategory.stickers_categoryDatas != null && !metaDataCategory.stickers_categoryDatas.isEmpty()) {
                    Logger.logDebug(logTag, "stickers_categoryDatas:" + metaDataCategory.stickers_categoryDatas.size());
                    categories.addAll(metaDataCategory.stickers_categoryDatas);
                }
            }
        }
    }

    /**
     * Refreshes the grid when the download screen broadcasts a finished category. It requires the
     * action, matched ignoring case, and all three extras.
     */
    private class DirectoryUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null && intent.getAction() != null) {

                if (intent.getAction().equalsIgnoreCase("UPDATE_DIRECTORY_CATEGORY_DATA")) {

                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        if (bundle.containsKey("Directory_Category_Data")
                                && bundle.containsKey("Directory_Category_Path")
                                && bundle.containsKey("Directory_Category_Position")) {

                            int position = bundle.getInt("Directory_Category_Position");
                            Logger.logDebug(logTag, "position:" + position);
                            String directory_category_data = bundle.getString("Directory_Category_Data");
                            String path = bundle.getString("Directory_Category_Path");
                            // The parsed category is used only in the log. The files come from the
                            // path extra.
                            DirectoryCategoryData directoryCategoryData = new Gson().fromJson(directory_category_data, DirectoryCategoryData.class);
                            Logger.logDebug(logTag, "directoryCategoryData:" + (directoryCategoryData != null ? directoryCategoryData.category_name : null));

                            if (path != null) {
                                File dest = new File(path);
                                // The path must canonically resolve inside the app's "Directory"
                                // folder and be an existing directory.
                                if (isInsideDirectoryFolder(context, dest) && dest.exists() && dest.isDirectory()) {
                                    File[] files = dest.listFiles();
                                    // An empty or unreadable folder leaves the current grid as it
                                    // is. There is no download fallback here.
                                    if (files != null && files.length > 0) {

                                        stickerPaths.clear();
                                        for (File file : files) {
                                            Logger.logDebug(logTag, "FileName:" + file.getName());
                                            stickerPaths.add("file:///" + file.getAbsolutePath());
                                        }

                                        if (stickerPaths.size() > 0) {
                                            Collections.shuffle(stickerPaths);
                                            refreshStickers();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Canonical paths remove ".." and follow symbolic links before the prefix test. The appended
     * separator rejects "Directory" itself and siblings such as "Directory2", while
     * ".../Directory/12" passes. An IOException is treated as outside.
     */
    private boolean isInsideDirectoryFolder(Context context, File dir) {
        try {
            String base = new File(context.getFilesDir(), "Directory").getCanonicalPath() + File.separator;
            return dir.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Each onCreateView registers a fresh receiver, which onDestroyView removes. Errors are only
     * printed.
     */
    private void registerUpdateReceiver() {

        try {
            updateReceiver = new DirectoryUpdateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("UPDATE_DIRECTORY_CATEGORY_DATA");
            // Not exported: only the app's own download screen sends this action.
            ContextCompat.registerReceiver(getActivity(), updateReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException if the receiver is not registered, and
     * that is caught here.
     */
    private void unregisterUpdateReceiver() {

        try {
            getActivity().unregisterReceiver(updateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * noMediaText and both adapters must exist before loadStickerFiles is called at the end,
     * because refreshStickers touches them. The receiver and categories are prepared first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_sticker, container, false);

        registerUpdateReceiver();
        initImageLoader();
        loadCategories();

        noMediaText = v.findViewById(R.id.imgNoMedia);
        noMediaText.setVisibility(View.GONE);

        categoryRecycler = v.findViewById(R.id.list_sticker_category);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        categoryAdapter = new BorderCategoryAdapter(getActivity());
        categoryRecycler.setAdapter(categoryAdapter);
        categoryAdapter.setItems(categories);
        categoryRecycler.setHasFixedSize(true);
        // Each category view's tag is expected to carry its DirectoryCategoryData, and views
        // without one are ignored.
        categoryAdapter.setOnItemClickListener((position, view) -> {

            DirectoryCategoryData category = (DirectoryCategoryData) view.getTag();
            if (category != null) {
                loadStickerFiles(position, category);
            }
        });

        stickerRecycler = v.findViewById(R.id.list_sticker);
        stickerRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        stickerAdapter = new BorderAdapter(imageLoader);
        stickerRecycler.setAdapter(stickerAdapter);
        stickerRecycler.setHasFixedSize(true);
        // The tag is the sticker URI string. Null or empty tags and hosts other than MainActivity
        // are ignored.
        stickerAdapter.setOnItemClickListener((position, view) -> {
            String item = (String) view.getTag();
            if (item != null && item.length() != 0) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).selectSticker(item);
                    getActivity().onBackPressed();
                }
            }
        });

        ImageView cancel = v.findViewById(R.id.img_cancel);
        cancel.setOnClickListener(view -> getActivity().onBackPressed());

        // One category hides the category strip. None makes the fragment go back immediately,
        // though the view is still returned.
        if (categories.size() != 0) {
            if (categories.size() == 1) {
                categoryRecycler.setVisibility(View.GONE);
            } else {
                categoryRecycler.setVisibility(View.VISIBLE);
            }
            loadStickerFiles(0, categories.get(0));
        } else {
            getActivity().onBackPressed();
        }

        return v;
    }

    /**
     * One try covers every step, so a failure partway skips the rest of the clean-up.
     * super.onDestroyView runs regardless.
     */
    @Override
    public void onDestroyView() {

        try {
            unregisterUpdateReceiver();

            metaDataJson = null;
            metaDataType = null;
            metaDataCategory = null;

            stickerPaths.clear();

            categories.clear();
            categoryAdapter.clearItems();
            categoryRecycler.removeAllViewsInLayout();
            categoryRecycler.setAdapter(null);

            stickerAdapter.clearItems();
            stickerRecycler.removeAllViewsInLayout();
            stickerRecycler.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    /**
     * Fixed tag string for this fragment, separate from its class name.
     */
    public static String getFragmentTag() {
        return "StickerFragment";
    }
}
