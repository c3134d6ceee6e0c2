/*
 * Shows a picker of texture images grouped by category: categories are parsed from the "meta_data"
 * preference into a horizontal strip, and the selected category's cached files fill a two-column
 * grid. onCreateView registers a receiver, loads the metadata, builds both lists and then loads
 * the first category. When hosted by MainActivity, a category with no files on disk is handed to
 * it to fetch, and TextureDataReceiver refills the grid from the directory path in the resulting
 * broadcast. For the first category (position 0), a fixed asset entry is put at the head of the
 * grid. Tapping an image passes its path to MainActivity.selectTexture and closes the picker.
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
import com.hd.fashion.adapters.BorderCategoryAdapter;
import com.hd.fashion.adapters.BorderAdapter;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.Logger;
import com.hd.fashion.imageloader.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public class TextureFragment extends Fragment {
    private String logTag = TextureFragment.class.getSimpleName();
    private String responseJson;
    private TextView emptyView;
    private MetaDataCategory metaDataCategory;
    private ImageLoader imageLoader;
    private RecyclerView categoryList;
    private BorderAdapter textureAdapter;
    private RecyclerView textureList;
    private Type categoryType;
    private TextureDataReceiver updateReceiver;
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Filled only by loadMetaData from texture_categoryDatas; onCreateView treats an empty list as
     * nothing to show.
     */
    private ArrayList<DirectoryCategoryData> categoryItems = new ArrayList<>();
    private BorderCategoryAdapter categoryAdapter;


    // Cập nhật danh sách ảnh texture
    private void updateImageList() {
        // The empty view is shown only when the list is empty and hidden otherwise. The adapter
        // gets the list in either case, so an empty list also empties the grid.
        if (imagePaths != null && imagePaths.size() > 0) {
            if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            if (emptyView.getVisibility() == View.GONE) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
        this.textureAdapter.setItems(imagePaths);
    }

    // Khởi tạo ImageLoader
    private void initImageLoader() {
        try {
            // Failure is only logged and leaves imageLoader null. The texture adapter is then
            // built with null.
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    // Tải dữ liệu thư mục từ bộ nhớ cục bộ
    private void loadDirectory(int position, DirectoryCategoryData directoryCategoryData) {
        try {
            imagePaths.clear();
            // The cache folder is derived from the category id, for example id 7 gives
            // "<filesDir>/Directory/7".
            File dest = new File(getActivity().getFilesDir().getAbsolutePath() + File.separator + "Directory" + File.separator + directoryCategoryData.category_id);
            Logger.logDebug(logTag, "dest: " + dest.getAbsolutePath());
            boolean isOK = false;
            // Only the shared "Directory" parent is created here, never the category folder. On a
            // first visit dest therefore does not exist, and control falls to the download branch
            // below.
            if (dest.getParentFile() != null && !dest.getParentFile().exists()) {
                isOK = dest.getParentFile().mkdirs();
            }
            Logger.logDebug(logTag, "dest.mkdirs():" + isOK);
            if (dest.exists() && dest.isDirectory()) {
                File[] files = dest.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        // listFiles has no defined order and may return null on an I/O error,
                        // which the null check above covers.
                        imagePaths.add("file:///" + file.getAbsolutePath());
                    }
                }
            }
            if (imagePaths.size() > 0) {
                // Shuffling makes the grid order differ on every visit to the same category.
                Collections.shuffle(imagePaths);
                // The asset is inserted after the shuffle, so it always sits first. For example, 5
                // files at position 0 give 6 entries with the asset at index 0. It is added only
                // when files exist, never in the download branch.
                if (position == 0) {
                    imagePaths.add(0, "assets://border_00.png");
                }
                updateImageList();
            } else {
                // With no cached files, the grid is emptied and the category is serialised to JSON
                // and passed to MainActivity.openDownloadDirectory with its position. The grid is
                // refilled only when an UPDATE_DIRECTORY_CATEGORY_DATA broadcast arrives.
                updateImageList();
                // requireNonNull throws if the fragment is detached; the catch below then only
                // prints the trace.
                if (Objects.requireNonNull(getActivity()) instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    String directory_category_data = new Gson().toJson(directoryCategoryData, (new TypeToken<DirectoryCategoryData>() {
                    }).getType());
                    Logger.logDebug(this.logTag, "directory_category_data:" + directory_category_data);
                    mainActivity.openDownloadDirectory(position, directory_category_data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Tải dữ liệu Meta
    private void loadMetaData() {
        // Clearing first means a repeated call replaces the categories instead of appending
        // duplicates.
        categoryItems.clear();
        // Categories come from the "meta_data" preference. A missing or empty value leaves
        // categoryItems empty, and onCreateView then calls getActivity().onBackPressed().
        responseJson = AppUtils.getString(Objects.requireNonNull(getActivity()), "meta_data", "");
        if (responseJson != null && responseJson.length() > 0) {
            Logger.logDebug(this.logTag, "response:" + responseJson);
            categoryType = new TypeToken<MetaDataCategory>() {
            }.getType();
            // Malformed JSON makes Gson throw here. Nothing in this method or onCreateView catches
            // it, so the exception leaves onCreateView.
            metaDataCategory = new Gson().fromJson(responseJson, categoryType);
            if (metaDataCategory != null) {
                if (metaDataCategory.texture_categoryDatas != null && !metaDataCategory.texture_categoryDatas.isEmpty()) {
                    Logger.logDebug(this.logTag, "texture_categoryDatas:" + metaDataCategory.texture_categoryDatas.size());
                    categoryItems.addAll(metaDataCategory.texture_categoryDatas);
                }
            }
        }
    }

    // Đăng ký BroadcastReceiver để nhận thông báo cập nhật
    private void registerUpdateReceiver() {
        try {
            updateReceiver = new TextureDataReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("UPDATE_DIRECTORY_CATEGORY_DATA");
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app. The
            // receiver is registered on the activity, so unregisterUpdateReceiver must use the
            // same activity.
            ContextCompat.registerReceiver(getActivity(), this.updateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Hủy đăng ký BroadcastReceiver
    private void unregisterUpdateReceiver() {
        try {
            // Failures are only printed, for example when the activity is gone or the receiver was
            // never registered.
            getActivity().unregisterReceiver(updateReceiver);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_texture, container, false);
        // The receiver is registered before loadDirectory runs at the end of this method. That
        // call may start a download whose completion broadcast the receiver must catch.
        registerUpdateReceiver();
        initImageLoader();
        loadMetaData();
        emptyView = rootView.findViewById(R.id.imgNoMedia);
        // The view starts hidden, and updateImageList later decides its visibility from
        // imagePaths.
        this.emptyView.setVisibility(View.GONE);
        categoryList = rootView.findViewById(R.id.list_texture_category);

        categoryList.setLayoutManager(new LinearLayoutManager(Objects.requireNonNull(getActivity()), LinearLayoutManager.HORIZONTAL, false));
        categoryAdapter = new BorderCategoryAdapter(Objects.requireNonNull(getActivity()));
        categoryList.setAdapter(categoryAdapter);
        categoryAdapter.setItems(categoryItems);
        categoryList.setHasFixedSize(true);

        // The tapped view's tag is read as the category; a view with no tag does nothing.
        categoryAdapter.setOnItemClickListener((position, view) -> {
            DirectoryCategoryData directoryCategoryData = (DirectoryCategoryData)view.getTag();
            if (directoryCategoryData != null) {
                loadDirectory(position, directoryCategoryData);
            }
        });


        textureList = rootView.findViewById(R.id.list_texture);

        textureList.setLayoutManager(new GridLayoutManager(Objects.requireNonNull(getActivity()), 2));
        // imageLoader is null here if initImageLoader failed.
        textureAdapter = new BorderAdapter(imageLoader);
        textureList.setAdapter(textureAdapter);
        textureList.setHasFixedSize(true);

        // The tag is read as the texture path. A null or empty path is ignored; otherwise the path
        // goes to MainActivity and the fragment pops itself with onBackPressed.
        textureAdapter.setOnItemClickListener((position, view) -> {
            String texturePath = (String)view.getTag();
            if (texturePath != null && texturePath.length() != 0 && Objects.requireNonNull(getActivity()) instanceof MainActivity) {
                ((MainActivity) getActivity()).selectTexture(texturePath);
                getActivity().onBackPressed();
            }
        });
        ImageView imgCancel = rootView.findViewById(R.id.img_cancel);
        imgCancel.setOnClickListener(view -> {
            getActivity().onBackPressed();
        });
        // One category hides the strip and several show it, for example 1 gives GONE and 3 gives
        // VISIBLE. The first category is loaded in both cases.
        if (this.categoryItems.size() != 0) {
            if (this.categoryItems.size() == 1) {
                categoryList.setVisibility(View.GONE);
            } else {
                categoryList.setVisibility(View.VISIBLE);
            }
            loadDirectory(0, categoryItems.get(0));
        } else {
            // With no categories the fragment closes at once, but rootView is still returned to
            // the framework.
            getActivity().onBackPressed();
        }
        return rootView;
    }

    public static String getFragmentTag() {
        return "TextureFragment";
    }

    @Override
    public void onDestroyView() {
        // An exception anywhere in this block skips the rest of the cleanup, for example adapters
        // left null by a failed onCreateView.
        try {
            unregisterUpdateReceiver();
            responseJson = null;
            categoryType = null;
            metaDataCategory = null;
            imagePaths.clear();
            categoryItems.clear();
            categoryAdapter.clearItems();
            categoryList.removeAllViewsInLayout();
            categoryList.setAdapter(null);
            textureAdapter.clearItems();
            textureList.removeAllViewsInLayout();
            textureList.setAdapter(null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // super.onDestroyView runs after the try block, so it is reached even when cleanup throws.
        super.onDestroyView();
    }


    /**
     * Reacts to the download-finished broadcast by listing the downloaded directory into the
     * shared imagePaths and refreshing the grid.
     */
    private class TextureDataReceiver extends BroadcastReceiver {
        private TextureDataReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            // The action is matched case-insensitively, and all three extras must be present
            // before anything else is read.
            if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("UPDATE_DIRECTORY_CATEGORY_DATA")) {
                Bundle extras = intent.getExtras();
                if (extras != null && extras.containsKey("Directory_Category_Data") && extras.containsKey("Directory_Category_Path") && extras.containsKey("Directory_Category_Position")) {
                    // The broadcast's position decides below whether the asset entry is prepended,
                    // just as the position argument does in loadDirectory.
                    int position = extras.getInt("Directory_Category_Position");
                    String directory_category_data = extras.getString("Directory_Category_Data");
                    String directory_category_path = extras.getString("Directory_Category_Path");
                    DirectoryCategoryData directoryCategoryData = new Gson().fromJson(directory_category_data, DirectoryCategoryData.class);
                    Logger.logDebug(logTag, "directoryCategoryData:" + (directoryCategoryData != null ? directoryCategoryData.category_name : null));
                    // The grid is refilled from the path carried by the broadcast, not from the
                    // category currently selected in the strip.
                    if (directory_category_path != null){
                        File dest = new File(directory_category_path);
                        if (dest.exists() && dest.isDirectory()) {
                            File[] files = dest.listFiles();
                            // An empty or missing directory leaves imagePaths and the grid
                            // untouched, so the empty view set by loadDirectory stays visible.
                            if (files != null && files.length > 0) {
                                imagePaths.clear();
                                for (File file : files) {
                                    Logger.logDebug(logTag, "FileName:" + file.getName());
                                    imagePaths.add("file:///" + file.getAbsolutePath());
                                }

                                Collections.shuffle(imagePaths);
                                // Inserted after the shuffle, as in loadDirectory, so a position-0
                                // download always shows the asset entry first.
                                if (position == 0) {
                                    imagePaths.add(0, "assets://border_00.png");
                                }
                                updateImageList();
                            }
                        }
                    }
                }
            }
        }
    }
}
