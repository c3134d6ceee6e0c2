/*
 * Picker screen that lets the user choose a background picture and returns that choice to its
 * caller. The picture can come from downloaded category folders or from the device gallery.
 * Categories come from the stored "meta_data" JSON, and choosing one fills imagePaths from its
 * folder under the app's files directory. An empty folder hands the category to
 * DownloadDirectoryActivity, whose completion arrives as an UPDATE_DIRECTORY_CATEGORY_DATA
 * broadcast that refills the same list. Tapping a gallery entry finishes with
 * "shayari_gallery_path", while a device photo goes through CropActivity and finishes with
 * "image_path" and "crop_path"; both list paths rewrite imagePaths before refreshImageList pushes
 * it to the adapter.
 */
package com.hd.fashion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.DirectoryCategoryData;
import com.android.objects.MetaDataCategory;
import com.hd.fashion.adapters.BackgroundCategoryAdapter;
import com.hd.fashion.adapters.BackgroundAdapter;
import com.hd.fashion.ads.AppConstants;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.FileUtils;
import com.hd.fashion.ads.Logger;
import com.hd.fashion.imageloader.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

public class ShayariGalleryActivity extends LocalBaseActivity {
    private String TAG = ShayariGalleryActivity.class.getSimpleName();
    private String metaDataJson;
    private Type metaDataType;
    private MetaDataCategory metaData;

    private TextView noMediaText;
    private RecyclerView galleryList;
    private RecyclerView categoryList;
    private BackgroundCategoryAdapter categoryAdapter;
    private BackgroundAdapter galleryAdapter;
    private String sourceImagePath;
    private ArrayList<String> imagePaths = new ArrayList<>();
    private ArrayList<DirectoryCategoryData> categories = new ArrayList<>();
    private ImageLoader imageLoader;
    private UpdateReceiver updateReceiver;

    /**
     * Set from the gallery pick result and read by cropImage; if it is null or the file is
     * missing, cropImage shows the not-in-memory-card message instead of cropping.
     */
    public File selectedImageFile;

    /**
     * Rebuilds imagePaths for one category from the folder <files dir>/Directory/<category_id>.
     * Listed files are shuffled, and for position 0 the source image is inserted afterwards so it
     * stays first. With no files, the category is sent to the download screen instead. Any
     * exception is printed, and the list stays as far as it got.
     */
    private void loadCategoryImages(int position, DirectoryCategoryData directoryCategoryData) {
        try {
            imagePaths.clear();
            String destpath = getActivity().getFilesDir().getAbsolutePath()
                    + File.separator + "Directory"
                    + File.separator + directoryCategoryData.category_id;
            File file = new File(destpath);
            Logger.logDebug(TAG, "dest: " + file.getAbsolutePath());
            boolean makeDirs = false;
            // Only the shared Directory parent is created, not the category folder, so a category
            // that was never downloaded has no folder and falls into the download branch below.
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                makeDirs = file.getParentFile().mkdirs();
            }
            Logger.logDebug(TAG, "dest.mkdirs():" + makeDirs);
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    for (File item : files) {
                        imagePaths.add("file:///" + item.getAbsolutePath());
                    }
                }
            }
            if (imagePaths.size() > 0) {
                // Shuffling runs before the source image is inserted, so only the folder files
                // change order between visits.
                Collections.shuffle(imagePaths);
                // The first category also offers the image this screen was opened with
                if (position == 0) {
                    if (sourceImagePath != null && sourceImagePath.length() != 0) {
                        imagePaths.add(0, sourceImagePath);
                    }
                }
                refreshImageList();
            } else {
                // Nothing stored for this category yet: hand it over to the download screen
                Type type = new TypeToken<DirectoryCategoryData>() {
                }.getType();
                Gson parser = new Gson();
                // The category travels as Gson JSON together with its position; that position
                // comes back in the update broadcast and decides there whether the source image is
                // put first.
                String directory_catrgory_data = parser.toJson(directoryCategoryData, type);
                Logger.logDebug(TAG, "directory_category_data:" + directory_catrgory_data);
                runAction(() -> {
                    Intent intent = new Intent(getActivity(), DownloadDirectoryActivity.class);
                    intent.putExtra("Directory_Category_Data", directory_catrgory_data);
                    intent.putExtra("Directory_Category_Position", position);
                    // The downloaded images reach this screen through UpdateReceiver's broadcast,
                    // not through onActivityResult, which checks only codes 292 and 393.
                    startActivityForResult(intent, 494);
                }, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills categories from the "meta_data" string read through AppUtils. Any of these leaves
     * categories empty, which makes onCreate finish the screen: an empty string, a null parse
     * result, or a missing or empty shayari_gallery_categoryDatas list.
     */
    private void loadMetaData() {
        categories.clear();
        metaDataJson = AppUtils.getString(getActivity(), "meta_data", "");
        if (metaDataJson != null && metaDataJson.length() > 0) {
            Logger.logDebug(TAG, "response:" + metaDataJson);
            metaDataType = new TypeToken<MetaDataCategory>() {
            }.getType();
            Gson jsonParser = new Gson();
            metaData = jsonParser.fromJson(metaDataJson, metaDataType);
            if (metaData != null) {
                if (metaData.shayari_gallery_categoryDatas != null && !metaData.shayari_gallery_categoryDatas.isEmpty()) {
                    Logger.logDebug(TAG, "shayari_gallery_categoryDatas:" + metaData.shayari_gallery_categoryDatas.size());
                    categories.addAll(metaData.shayari_gallery_categoryDatas);
                }
            }
        }
    }

    /**
     * Called in onCreate before the first category loads, so a download started by that load can
     * report back here; a failure to register is only printed.
     */
    private void registerUpdateReceiver() {
        try {
            updateReceiver = new UpdateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("UPDATE_DIRECTORY_CATEGORY_DATA");
            // Not exported: only the app's own download screen sends this action.
            ContextCompat.registerReceiver(getActivity(), updateReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If unregistering fails, for example after a failed registration, the exception is printed
     * and ignored so onDestroy can continue.
     */
    private void unregisterUpdateReceiver() {
        try {
            getActivity().unregisterReceiver(updateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tap handler for the add-photo image; any exception on the picker path is logged instead of
     * ending the screen.
     */
    View.OnClickListener addPhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                openImagePicker();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };

    /**
     * Opens the system picker when hasPermissions passes. Otherwise it asks with
     * requestCodePickerPermission, and onRequestPermissionsResult calls back here once permission
     * is held.
     */
    private void openImagePicker() {
        if (hasPermissions()) {
            openGallery();
        } else {
            askPermissions(AppConstants.requestCodePickerPermission);
        }
    }

    /**
     * Shows the no-media text only while imagePaths is empty, then hands the list to the adapter
     * in both cases.
     */
    private void refreshImageList() {
        if (imagePaths != null && imagePaths.size() > 0) {
            if (noMediaText.getVisibility() == View.VISIBLE) {
                noMediaText.setVisibility(View.GONE);
            }
        } else {
            if (noMediaText.getVisibility() == View.GONE) {
                noMediaText.setVisibility(View.VISIBLE);
            }
        }
        galleryAdapter.setItems(imagePaths);
    }

    /**
     * Must run before onCreate builds the gallery adapter, which is given this loader; if
     * getInstance throws, the adapter receives null.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 90 to a new file from AppUtils.createImageFile and asks
     * the media scanner to index it. Returns the absolute path, or an empty string on IOException.
     * The pick handler turns that empty string into a File that does not exist, so cropImage
     * reports it.
     */
    public String saveBitmapToFile(Bitmap bm) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        try {
            File file = AppUtils.createImageFile(getActivity());
            try (FileOutputStream fo = new FileOutputStream(file)) {
                fo.write(bytes.toByteArray());
            }

            MediaScannerConnection.scanFile(this,
                    new String[]{file.getPath()},
                    new String[]{"image/jpeg"}, null);

            Logger.logWarning(TAG, "File Saved::--->" + file.getAbsolutePath());

            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Starts CropActivity with the selected file's absolute path under "image_uri" and request
     * code 393, launched through runAction.
     */
    public void cropImage() {
        if (selectedImageFile != null && selectedImageFile.exists()) {
            runAction(() -> {
                String file_path = selectedImageFile.getAbsolutePath();
                Logger.logDebug(TAG, "file_path::" + file_path);
                Intent intent = new Intent(getActivity(), CropActivity.class);
                intent.putExtra("image_uri", file_path);
                startActivityForResult(intent, 393);
            }, 2);
        } else {
            dialogHelper.showMessage(getActivity(), getString(R.string.msg_picture_not_exist_in_memory_card));
        }
    }

    public void openGallery() {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(intent, 292);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 292) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getData() != null) {
                    Uri imageUri = data.getData();
                    // FileUtils.getPath resolves the content uri to a file path where it can; a
                    // null or empty answer takes the copy branch below.
                    String filePath = FileUtils.getPath(getActivity(), imageUri);
                    if (filePath == null || filePath.length() == 0) {
                        // No file path for this uri: copy the picked image into a local file
                        try (InputStream inputStream = getContentResolver().openInputStream(imageUri)) {
                            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                            // A picture that cannot be decoded gives no file; cropImage says so
                            filePath = bitmap != null ? saveBitmapToFile(bitmap) : "";
                            selectedImageFile = new File(filePath);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // No earlier pick is cropped in place of this one
                            selectedImageFile = null;
                        }
                    } else {
                        selectedImageFile = new File(filePath);
                        Logger.logDebug(TAG, "filePath : " + selectedImageFile.getAbsolutePath());
                    }
                    // Reached from both branches; a missing or unsaved file ends in cropImage's
                    // message rather than a crop.
                    cropImage();
                }
            } else {
                updateState(false);
            }
        } else if (requestCode == 393 && resultCode == RESULT_OK) {
            // Only a RESULT_OK crop result is handled. Both extras must be present and non-empty;
            // otherwise nothing is returned and the screen stays open.
            if (data != null) {
                if (data.getExtras() != null
                        && data.getExtras().containsKey("crop_path")
                        && data.getExtras().containsKey("image_path")) {
                    String crop_path = data.getStringExtra("crop_path");
                    String image_path = data.getStringExtra("image_path");
                    if (crop_path == null
                            || crop_path.length() == 0
                            || image_path == null
                            || image_path.length() == 0) {
                        return;
                    }
                    Logger.logDebug(TAG, "crop_path::" + crop_path);
                    Logger.logDebug(TAG, "image_path::" + image_path);
                    try {
                        // Both paths go back unchanged to this screen's caller, and then the
                        // screen finishes.
                        runAction(() -> {
                            Intent intent = new Intent();
                            intent.putExtra("image_path", image_path);
                            intent.putExtra("crop_path", crop_path);
                            setResult(RESULT_OK, intent);
                            finish();
                        }, 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shayari_gallery);
        setupActivity(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("image_path")) {
            sourceImagePath = getIntent().getExtras().getString("image_path");
            if (sourceImagePath != null) {
                if (!sourceImagePath.startsWith("https://")
                        && !sourceImagePath.startsWith("http://")) {
                    sourceImagePath = "file:///" + sourceImagePath;
                }
            }
        }
        // Order matters: the receiver and image loader must exist before the first category load,
        // and loadMetaData must fill categories before the adapter receives them.
        registerUpdateReceiver();
        initImageLoader();
        loadMetaData();

        noMediaText = findViewById(R.id.imgNoMedia);
        noMediaText.setVisibility(View.GONE);

        categoryList = findViewById(R.id.list_shayari_gallery_category);
        categoryList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        categoryAdapter = new BackgroundCategoryAdapter(getActivity());
        categoryList.setAdapter(categoryAdapter);
        categoryAdapter.setItems(categories);
        categoryList.setHasFixedSize(true);
        // The category row's view tag carries its DirectoryCategoryData; a row without one is
        // ignored.
        categoryAdapter.setOnItemClickListener((position, view) -> {
            DirectoryCategoryData directoryCategoryData = (DirectoryCategoryData) view.getTag();
            if (directoryCategoryData != null) {
                loadCategoryImages(position, directoryCategoryData);
            }
        });

        galleryList = findViewById(R.id.list_shayari_gallery);
        galleryList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        galleryAdapter = new BackgroundAdapter(imageLoader);
        galleryList.setAdapter(galleryAdapter);
        galleryList.setHasFixedSize(true);
        galleryAdapter.setOnItemClickListener((position, view) -> {
            String shayari_gallery_path = (String) view.getTag();
            if (shayari_gallery_path != null && shayari_gallery_path.length() != 0) {
                if (shayari_gallery_path.startsWith("file:///")) {
                    shayari_gallery_path = shayari_gallery_path.replaceFirst("file:///", "");
                }
                Logger.logDebug(TAG, "shayari_gallery_path::" + shayari_gallery_path);
                String chosenPath = shayari_gallery_path;
                runAction(() -> {
                    Intent intent = new Intent();
                    intent.putExtra("shayari_gallery_path", chosenPath);
                    setResult(RESULT_OK, intent);
                    finish();
                }, 2);
            }
        });

        ImageView addImage = findViewById(R.id.img_add_phoho);
        addImage.setOnClickListener(addPhotoClickListener);

        ImageView img_cancel = findViewById(R.id.img_cancel);
        img_cancel.setOnClickListener((view) -> {
            onBackPressed();
        });

        // With one category there is nothing to switch, so the strip is hidden. With none, the
        // screen finishes without a result, and the return skips showSmallAd.
        if (categories.size() != 0) {
            if (categories.size() == 1) {
                categoryList.setVisibility(View.GONE);
            } else {
                categoryList.setVisibility(View.VISIBLE);
            }
            // The first category opens at position 0, so the source image heads the list.
            loadCategoryImages(0, categories.get(0));
        } else {
            finish();
            return;
        }

        showSmallAd();
        updateState(true);
    }

    @Override
    public void onDestroy() {
        try {
            unregisterUpdateReceiver();

            metaDataJson = null;
            metaDataType = null;
            metaData = null;

            imagePaths.clear();
            galleryAdapter.clearItems();
            galleryList.removeAllViewsInLayout();
            galleryList.setAdapter(null);

            categories.clear();
            categoryAdapter.clearItems();
            categoryList.removeAllViewsInLayout();
            categoryList.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == AppConstants.requestCodePickerPermission) {
            if (hasPermissions()) {
                openImagePicker();
            }
        }
    }

    /**
     * Receives the download screen's completion broadcast and needs the Directory_Category_Data,
     * Directory_Category_Path and Directory_Category_Position extras. The parsed category is only
     * logged. The list is replaced only when the given folder holds at least one file, using the
     * same shuffle and position-0 rule as loadCategoryImages.
     */
    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                String action = intent.getAction();
                if (action.equalsIgnoreCase("UPDATE_DIRECTORY_CATEGORY_DATA")) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null
                            && bundle.containsKey("Directory_Category_Data")
                            && bundle.containsKey("Directory_Category_Path")
                            && bundle.containsKey("Directory_Category_Position")) {
                        int position = bundle.getInt("Directory_Category_Position");
                        String directory_catrgory_data = bundle.getString("Directory_Category_Data");
                        String directory_catrgory_path = bundle.getString("Directory_Category_Path");
                        Gson parser = new Gson();
                        DirectoryCategoryData directoryCategoryData = parser.fromJson(directory_catrgory_data, DirectoryCategoryData.class);
                        Logger.logDebug(TAG, "directoryCategoryData:" + directoryCategoryData.category_name);
                        if (directory_catrgory_path != null) {
                            File file = new File(directory_catrgory_path);
                            if (file.exists() && file.isDirectory()) {
                                File[] files = file.listFiles();
                                if (files != null && files.length > 0) {
                                    imagePaths.clear();
                                    for (File item : files) {
                                        Logger.logDebug(TAG, "FileName:" + item.getName());
                                        imagePaths.add("file:///" + item.getAbsolutePath());
                                    }
                                    Collections.shuffle(imagePaths);
                                    if (position == 0) {
                                        if (sourceImagePath != null && sourceImagePath.length() != 0) {
                                            imagePaths.add(0, sourceImagePath);
                                        }
                                    }
                                    refreshImageList();
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
