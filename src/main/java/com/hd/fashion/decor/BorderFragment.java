/*
 * Shows a picker of border images grouped into categories, reading the categories from the
 * "meta_data" JSON stored through AppUtils and each category's images from the files of a
 * per-category folder under the app's files directory, in "Directory". onCreateView registers a
 * broadcast receiver, loads the categories and then the first category's images. Tapping a
 * category reloads the image list, and tapping an image passes its URI string to
 * MainActivity.selectBorder and goes back. An empty folder hands the category to
 * MainActivity.openDownloadDirectory, and the receiver refills the list when an
 * "UPDATE_DIRECTORY_CATEGORY_DATA" broadcast names a folder inside "Directory". onDestroyView
 * unregisters the receiver and clears the lists.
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

public class BorderFragment extends Fragment {
    private String logTag = BorderFragment.class.getSimpleName();

    private RecyclerView categoryRecycler, borderRecycler;

    private ArrayList<String> borderPaths = new ArrayList<String>();
    /**
     * Filled only by loadCategories. Index 0 is the category shown when the view opens.
     */
    private ArrayList<DirectoryCategoryData> categories = new ArrayList<>();

    private BorderCategoryAdapter categoryAdapter;
    private BorderAdapter borderAdapter;
    private ImageLoader imageLoader;

    private TextView noMediaText;
    private String metaDataJson;
    private Type metaDataType;
    private MetaDataCategory metaDataCategory;
    private DirectoryUpdateReceiver updateReceiver;

    /**
     * Shows the empty-state text when there are no paths and hides it otherwise, then gives the
     * list to the adapter. It uses noMediaText and borderAdapter, so it only works after
     * onCreateView has bound them.
     */
    private void refreshBorders() {

        if (borderPaths == null || borderPaths.size() <= 0) {
            if (noMediaText.getVisibility() == View.GONE) {
                noMediaText.setVisibility(View.VISIBLE);
            }
        } else {
            if (noMediaText.getVisibility() == View.VISIBLE) {
                noMediaText.setVisibility(View.GONE);
            }
        }
        borderAdapter.setItems(borderPaths);
    }

    /**
     * A failure is only logged. imageLoader then stays null and is passed to the adapter as it
     * is.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Parses the stored metadata, which defaults to an empty string, with Gson and keeps only
     * border_categoryDatas. An empty string, a null parse result or a null or empty list all leave
     * categories empty, and onCreateView then goes straight back.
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
                if (metaDataCategory.border_categoryDatas != null && !metaDataCategory.border_categoryDatas.isEmpty()) {
                    Logger.logDebug(logTag, "border_categoryDatas:" + metaDataCategory.border_categoryDatas.size());
                    categories.addAll(metaDataCategory.border_categoryDatas);
                }
            }
        }
    }

    /**
     * Rebuilds borderPaths from the folder filesDir/Directory/<category_id> of the given category;
     * for example, category_id 7 reads files/Directory/7.
     */
    private void loadBorders(int position, DirectoryCategoryData directoryCategoryData) {

        try {
            borderPaths.clear();

            String destPath_state = getActivity().getFilesDir().getAbsolutePath() + File.separator + "Directory" + File.separator + directoryCategoryData.category_id;
            File dest = new File(destPath_state);
            Logger.logDebug(logTag, "dest: " + dest.getAbsolutePath());
            boolean dirMaken = false;
            // Only the parent "Directory" folder is created here, not the category folder, so for
            // a category with no folder yet the checks below find nothing and the list ends up
            // empty.
            if (dest.getParentFile() != null) {
                if (!dest.getParentFile().exists()) {
                    dirMaken = dest.getParentFile().mkdirs();
                }
            }
            Logger.logDebug(logTag, "dest.mkdirs():" + dirMaken);

            // A missing folder, a path that is not a directory, or a null result from listFiles
            // all leave borderPaths empty, which takes the download branch below.
            if (dest.exists() && dest.isDirectory()) {
                File[] files = dest.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        borderPaths.add("file:///" + file.getAbsolutePath());
                    }
                }
            }

            // Shuffling happens before the bundled default is inserted, so on the first category
            // that asset always stays at index 0. An empty folder empties the shown list, and the
            // category goes to MainActivity.openDownloadDirectory as JSON together with its
            // position.
            if (borderPaths.size() > 0) {
                Collections.shuffle(borderPaths);
                // The first category also offers the bundled default border at the top
                if (position == 0) {
                    borderPaths.add(0, "assets://border_00.png");
                }
                refreshBorders();
            } else {
                refreshBorders();
                if (getActivity() instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    String directory_category_data = new Gson().toJson(directoryCategoryData, new TypeToken<DirectoryCategoryData>() {
                    }.getType());
                    Logger.logDebug(logTag, "directory_category_data:" + directory_category_data);
                    mainActivity.openDownloadDirectory(position, directory_category_data);
                }
            }
        } catch (Exception e) {
            // Any exception, such as getActivity() returning null after detach, is only printed.
            // borderPaths may then already be cleared while the adapter still shows the old items.
            e.printStackTrace();
        }
    }

    /**
     * Refills the list after a download finishes. It acts only when the action matches, ignoring
     * case, and all three extras are present.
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
                            String directory_category_data = bundle.getString("Directory_Category_Data");
                            String path = bundle.getString("Directory_Category_Path");
                            // The parsed category is only logged. The folder comes from the path
                            // extra, and the position extra decides whether the default asset is
                            // added.
                            DirectoryCategoryData directoryCategoryData = new Gson().fromJson(directory_category_data, DirectoryCategoryData.class);
                            Logger.logDebug(logTag, "directoryCategoryData:" + (directoryCategoryData != null ? directoryCategoryData.category_name : null));

                            if (path != null) {
                                File dest = new File(path);
                                // The path must resolve inside the app's "Directory" folder and be
                                // an existing directory before any file in it is listed.
                                if (isInsideDirectoryFolder(context, dest) && dest.exists() && dest.isDirectory()) {
                                    File[] files = dest.listFiles();
                                    // Unlike loadBorders, an empty or unreadable folder leaves the
                                    // current list and its adapter untouched.
                                    if (files != null && files.length > 0) {

                                        borderPaths.clear();
                                        for (File file : files) {
                                            Logger.logDebug(logTag, "FileName:" + file.getName());
                                            borderPaths.add("file:///" + file.getAbsolutePath());
                                        }

                                        if (borderPaths.size() > 0) {
                                            Collections.shuffle(borderPaths);
                                            // As in loadBorders, position 0 puts the bundled
                                            // default at the top after the shuffle.
                                            if (position == 0) {
                                                borderPaths.add(0, "assets://border_00.png");
                                            }
                                            refreshBorders();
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
     * Canonical paths resolve ".." and symbolic links before the prefix check. The trailing
     * separator means ".../files/Directory/7" passes, while ".../files/Directory" itself and a
     * sibling such as ".../files/Directory2" fail. An IOException counts as outside.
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
     * Called once per onCreateView, so each new view gets a new receiver, and onDestroyView
     * unregisters it. A failure, for example a null activity, is only printed.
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
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * Here that is caught and printed.
     */
    private void unregisterUpdateReceiver() {

        try {
            getActivity().unregisterReceiver(updateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Order matters here: noMediaText and both adapters must be bound before loadBorders runs at
     * the end, because refreshBorders uses them. The receiver and the categories are set up first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_border, container, false);

        registerUpdateReceiver();
        initImageLoader();
        loadCategories();

        noMediaText = v.findViewById(R.id.imgNoMedia);
        noMediaText.setVisibility(View.GONE);

        categoryRecycler = v.findViewById(R.id.list_border_category);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        categoryAdapter = new BorderCategoryAdapter(getActivity());
        categoryRecycler.setAdapter(categoryAdapter);
        categoryAdapter.setItems(categories);
        categoryRecycler.setHasFixedSize(true);
        // The clicked view's tag is expected to carry its DirectoryCategoryData. A view without a
        // tag is ignored.
        categoryAdapter.setOnItemClickListener((position, view) -> {
            DirectoryCategoryData category = (DirectoryCategoryData) view.getTag();
            if (category != null) {
                loadBorders(position, category);
            }
        });

        borderRecycler = v.findViewById(R.id.list_border);
        borderRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        borderAdapter = new BorderAdapter(imageLoader);
        borderRecycler.setAdapter(borderAdapter);
        borderRecycler.setHasFixedSize(true);
        // The tag carries the image URI string. An empty or null tag, or a host other than
        // MainActivity, does nothing.
        borderAdapter.setOnItemClickListener((position, view) -> {
            String item = (String) view.getTag();
            if (item != null && item.length() != 0) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).selectBorder(item);
                    getActivity().onBackPressed();
                }
            }
        });

        ImageView cancel = v.findViewById(R.id.img_cancel);
        cancel.setOnClickListener(view -> getActivity().onBackPressed());

        // A single category hides the category strip, since there is nothing to switch to. With no
        // categories the fragment goes back at once, but the view is still returned.
        if (categories.size() != 0) {
            if (categories.size() == 1) {
                categoryRecycler.setVisibility(View.GONE);
            } else {
                categoryRecycler.setVisibility(View.VISIBLE);
            }
            loadBorders(0, categories.get(0));
        } else {
            getActivity().onBackPressed();
        }

        return v;
    }


    /**
     * All clean-up steps share one try, so an exception in one step skips the ones after it.
     * super.onDestroyView still runs afterwards.
     */
    @Override
    public void onDestroyView() {

        try {
            unregisterUpdateReceiver();

            metaDataJson = null;
            metaDataType = null;
            metaDataCategory = null;

            borderPaths.clear();
            borderAdapter.clearItems();
            borderRecycler.removeAllViewsInLayout();
            borderRecycler.setAdapter(null);

            categories.clear();
            categoryAdapter.clearItems();
            categoryRecycler.removeAllViewsInLayout();
            categoryRecycler.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    /**
     * Fixed tag string for this fragment, apart from its class name.
     */
    public static String getFragmentTag() {
        return "BorderFragment";
    }
}
