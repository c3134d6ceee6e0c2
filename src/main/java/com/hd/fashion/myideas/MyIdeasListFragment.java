/*
 * Shows a vertical, paged list of image items for one category, or the stored favourites when the
 * category id is "-999". LoadImagesTask first fills imageDataList from FavouriteStore on a
 * background thread. If that finds nothing, loadMoreImages posts a page request;
 * ImagesResponseHandler keeps the raw body in responseBody and, on finish, starts LoadCategoryTask
 * to parse it, cache new items and set canLoadMore. The scroll listener requests further pages
 * while canLoadMore is set. Row actions either act on a local file or hand a JSON ImageDataQueue
 * to the hosting activity, and ImageUpdateReceiver finishes the pending action when the
 * "UPDATE_IMAGE_PATH" broadcast arrives.
 */
package com.hd.fashion.myideas;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.Category;
import com.android.objects.ImageData;
import com.android.objects.ImageDataQueue;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hd.fashion.MyApplication;
import com.hd.fashion.MyIdeasActivity;
import com.hd.fashion.adapters.IdeasAdapter;
import com.hd.fashion.ads.AppLinks;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.LayoutManagerHelper;
import com.hd.fashion.ads.Logger;
import com.hd.fashion.api.ApiRequests;
import com.hd.fashion.database.FavouriteStore;
import com.hd.fashion.dialog.DialogHelper;
import com.hd.fashion.drawable.ProgressDrawable;
import com.hd.fashion.imageloader.CacheUtils;
import com.hd.fashion.imageloader.GalleryHelper;
import com.hd.fashion.imageloader.ImageLoader;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Fragment whose list state lives in fields shared by the main thread, the two AsyncTasks and the
 * HTTP callbacks, so the order in which those callbacks run decides what the list shows.
 */
public class MyIdeasListFragment extends Fragment {

    private String TAG = MyIdeasListFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private TextView noDataView;
    private FavouriteStore favouriteStore;
    /**
     * Created with the fragment and used for every connection alert and short message shown here.
     */
    private DialogHelper messageHelper = new DialogHelper();
    private ImageLoader imageLoader;
    private AsyncHttpClient httpClient;
    private ImageUpdateReceiver updateReceiver;
    /**
     * Built on first use by showProgress and then reused, so each show after the first only
     * reopens the same dialog.
     */
    private Dialog progressDialog;
    /**
     * Raw text of the last successful page response, written in ImagesResponseHandler.onSuccess
     * and read by LoadCategoryTask; a null or empty value makes that task report no more pages.
     */
    private String responseBody;
    /**
     * The parse type and the parsed page are kept in fields only between parsing and onDestroy,
     * which clears both.
     */
    private Type categoryType;
    private Category category;

    private IdeasAdapter adapter;
    private AlertDialog deleteDialog;

    /**
     * Both ids come from the fragment arguments in onCreate and are passed to FavouriteStore as
     * the key for cached category images and to the page request as the category.
     */
    private String categoryId, parentId;
    /**
     * favouriteIds holds ids marked as favourite and drives the is_favourite flag on loaded items;
     * loadedIds holds ids already written to FavouriteStore, so an item seen on a later page is
     * not inserted a second time.
     */
    private ArrayList<String> favouriteIds = new ArrayList<>(), loadedIds = new ArrayList<>();
    /**
     * Backing list whose positions match the adapter rows; updateImageAt and refreshFavouriteAt
     * write into it by adapter position.
     */
    private ArrayList<ImageData> imageDataList = new ArrayList<>();
    /**
     * Gate for the scroll listener: cleared before each page request and set again only when a
     * load reports that a full page arrived.
     */
    private boolean canLoadMore = false;

    /**
     * Only opened from the download button when the image is already on disk. On confirm it
     * deletes the local file, evicts that path from the image loader's disk and memory caches,
     * then replaces the row so the adapter rebinds it.
     */
    private void showDeleteDialog(final int position, final ImageData photo) {
        try {
            // Closes any earlier dialog first, so deleteDialog never refers to more than one
            // dialog.
            dismissDeleteDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.title_image_delete);
            builder.setMessage(R.string.msg_image_delete);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.btn_del, (dialog, which) -> {
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // The downloaded check runs again at confirm time, so a file removed while the
                    // dialog was open is not deleted twice and the row is left as it is.
                    if (AppUtils.isImageDownloaded(getActivity(), photo)) {
                        String sdcardPath = AppUtils.getImagePath(getActivity(), photo);
                        if (sdcardPath != null && sdcardPath.length() > 0) {
                            File cacheFile = new File(sdcardPath);
                            AppUtils.deleteFile(getActivity(), cacheFile);

                            // Cache eviction has its own catch, so a failure there still lets the
                            // row update below run.
                            try {
                                GalleryHelper.removeFromCache(cacheFile.getAbsolutePath(), imageLoader.getDiskCache());
                                CacheUtils.removeFromCache(cacheFile.getAbsolutePath(), imageLoader.getMemoryCache());

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // update image
                        updateImageAt(position, photo);
                    }

                } catch (Exception e) {
                    Logger.logException(e);
                }
            });

            builder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            });

            deleteDialog = builder.create();
            deleteDialog.show();
            // AlertDialog only returns its buttons after show(), which is why the colours are
            // applied after the dialog is displayed.
            Button yes_btn = deleteDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            yes_btn.setTextColor(ContextCompat.getColor(getActivity(), R.color.bg_theme_system));
            Button no_btn = deleteDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            no_btn.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_light_gray));

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Dismisses a showing dialog, cancels it and drops the reference; with no dialog held it does
     * nothing.
     */
    private void dismissDeleteDialog() {
        try {
            if (deleteDialog != null) {
                if (deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }
                deleteDialog.cancel();
                deleteDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Called after every load. It chooses the favourites or the general empty text from
     * categoryId, shows the empty view only when imageDataList has no items, and always pushes the
     * current list into the adapter.
     */
    private void updateEmptyView() {

        if (this.categoryId != null && this.categoryId.equalsIgnoreCase("-999")) {
            noDataView.setText(getString(R.string.no_favourite_data));

        } else {
            noDataView.setText(getString(R.string.no_data_found));
        }

        if (imageDataList != null && imageDataList.size() > 0) {
            if (noDataView.getVisibility() == View.VISIBLE) {
                noDataView.setVisibility(View.GONE);
            }

        } else {
            if (noDataView.getVisibility() == View.GONE) {
                noDataView.setVisibility(View.VISIBLE);
            }
        }

        adapter.setItems(imageDataList);
    }

    /**
     * Replaces imageDataList's contents with the list held by the application object, so the
     * fragment works from the same items that storeImages recorded.
     */
    private void restoreImageList(Context context) {

        try {

            MyApplication app = (MyApplication) context.getApplicationContext();

            imageDataList.clear();
            imageDataList.addAll(app.getImageList());

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Requests the next page, using the adapter's item count as the offset: with 20 rows shown the
     * offset sent is "20". canLoadMore is cleared before the request, so scroll events that arrive
     * while it runs cannot post a duplicate.
     */
    private void loadMoreImages() {
        try {

            if (AppUtils.isNetworkAvailable(getActivity())) {
                RequestParams params = ApiRequests.getImagesParams(getActivity(), categoryId, String.valueOf(adapter.getItemCount()));
                Logger.logDebug(TAG, "params:" + params);
                disableLoadMore();
                // A failed request leaves no body, so the previous page is not parsed again.
                responseBody = null;
                // Any request still running on the previous client is cancelled before a new
                // client replaces it, so only the latest page answer reaches the handler.
                if (httpClient != null) {
                    httpClient.cancelRequests(getActivity(), true);
                }
                // A new client per request, set up for ports 80 and 443 and configured by AppUtils
                // before the post.
                httpClient = new AsyncHttpClient(true, 80, 443);
                AppUtils.configureHttpClient(getActivity(), httpClient);
                httpClient.post(getActivity(), ApiRequests.getImagesUrl(), params, new ImagesResponseHandler());

            } else {
                // When offline only an alert is shown; canLoadMore keeps its current value, so a
                // later scroll can try again.
                messageHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Starts a full reload: the list and the application's stored copy are emptied before
     * LoadImagesTask refills them from the database.
     */
    private void loadImages() {

        try {

            imageDataList.clear();

            // store images
            storeImages(getActivity(), imageDataList);

            LoadImagesTask loadImagesTask = new LoadImagesTask();
            loadImagesTask.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initImageLoader() {
        try {

            imageLoader = ImageLoader.getInstance();

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private boolean hasMoreImages() {
        return this.canLoadMore;
    }

    /**
     * share_type 0 marks a plain download; when the broadcast comes back, handleDownloadedImage
     * treats 0 as "show the downloaded message". The request is sent only when an image folder
     * path can be obtained.
     */
    private void downloadImage(int position, ImageData photo) {

        // check connectivity
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            messageHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            return;
        }

        ImageDataQueue imageDataQueue = new ImageDataQueue();
        imageDataQueue.photo = photo;
        imageDataQueue.position = position;
        imageDataQueue.share_type = 0;
        try {
            String imageFilePath = AppUtils.getImageFolderPath(getActivity(), true);
            if (imageFilePath != null && imageFilePath.length() != 0) {
                sendImageDataToActivity(imageDataQueue);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The network check comes first, so it applies even when the file is already on disk. A local
     * file goes straight to the activity with the "set_wallpaper" target; otherwise a share_type 1
     * request is queued so the same action runs after the download.
     */
    private void setAsWallpaper(int position, ImageData photo) {
        // check connectivity
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            messageHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            return;
        }

        // check image exists or not
        if (AppUtils.isImageDownloaded(getActivity(), photo)) {
            String picturePath = AppUtils.getImagePath(getActivity(), photo);
            if (picturePath != null && picturePath.length() > 0) {
                if (getActivity() instanceof MyIdeasActivity) {
                    MyIdeasActivity activity = (MyIdeasActivity) getActivity();
                    activity.shareImage(getActivity(), picturePath, "set_wallpaper");
                }
            }

        } else {
            ImageDataQueue imageDataQueue = new ImageDataQueue();
            imageDataQueue.photo = photo;
            imageDataQueue.position = position;
            imageDataQueue.share_type = 1;
            try {
                String imageFilePath = AppUtils.getImageFolderPath(getActivity(), true);
                if (imageFilePath != null && imageFilePath.length() != 0) {
                    sendImageDataToActivity(imageDataQueue);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Same flow as setAsWallpaper, with an empty target string for a general share and share_type
     * 2 for the deferred case.
     */
    private void shareImage(int position, ImageData photo) {
        // check connectivity
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            messageHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            return;
        }

        // check image exists or not
        if (AppUtils.isImageDownloaded(getActivity(), photo)) {
            String picturePath = AppUtils.getImagePath(getActivity(), photo);
            if (picturePath != null && picturePath.length() > 0) {
                if (getActivity() instanceof MyIdeasActivity) {
                    MyIdeasActivity activity = (MyIdeasActivity) getActivity();
                    activity.shareImage(getActivity(), picturePath, "");
                }
            }

        } else {
            ImageDataQueue imageDataQueue = new ImageDataQueue();
            imageDataQueue.photo = photo;
            imageDataQueue.position = position;
            imageDataQueue.share_type = 2;
            try {
                String imageFilePath = AppUtils.getImageFolderPath(getActivity(), true);
                if (imageFilePath != null && imageFilePath.length() != 0) {
                    sendImageDataToActivity(imageDataQueue);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Same flow again, targeting one fixed package name, with share_type 3 for the deferred case;
     * the caller has already checked that the package is installed.
     */
    private void shareToWhatsApp(int position, ImageData photo) {
        // check connectivity
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            messageHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            return;
        }

        // check image exists or not
        if (AppUtils.isImageDownloaded(getActivity(), photo)) {
            String picturePath = AppUtils.getImagePath(getActivity(), photo);
            if (picturePath != null && picturePath.length() > 0) {
                if (getActivity() instanceof MyIdeasActivity) {
                    MyIdeasActivity activity = (MyIdeasActivity) getActivity();
                    activity.shareImage(getActivity(), picturePath, "com.whatsapp");
                }
            }

        } else {
            ImageDataQueue imageDataQueue = new ImageDataQueue();
            imageDataQueue.photo = photo;
            imageDataQueue.position = position;
            imageDataQueue.share_type = 3;
            try {
                String imageFilePath = AppUtils.getImageFolderPath(getActivity(), true);
                if (imageFilePath != null && imageFilePath.length() != 0) {
                    sendImageDataToActivity(imageDataQueue);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    private void registerUpdateReceiver() {
        try {
            // Each onCreateView registers a new receiver instance. It must be matched by exactly
            // one unregisterUpdateReceiver call, which is made in onDestroy.
            updateReceiver = new ImageUpdateReceiver();
            // Only the "UPDATE_IMAGE_PATH" action is matched, and ImageUpdateReceiver checks the
            // action again before acting.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("UPDATE_IMAGE_PATH");
            // From API 33 a receiver registered at runtime must state whether it is exported;
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out, and older versions use
            // the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getActivity().registerReceiver(updateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(updateReceiver, intentFilter);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the local path from the photo itself rather than from the broadcast extra, asks the
     * media scanner to index the file, then runs the action recorded in share_type.
     */
    private void handleDownloadedImage(ImageDataQueue imageDataQueue) {

        String picturePath = AppUtils.getImagePath(getActivity(), imageDataQueue.photo);
        if (picturePath != null && picturePath.length() > 0) {
            Logger.logDebug(TAG, "sdcardPath:" + picturePath);

            // update media scanner
            File imgFile = new File(picturePath);
            AppUtils.scanMedia(getActivity(), imgFile);

            // An open details screen runs the action itself and updates this row.
            if (getActivity() instanceof MyIdeasActivity && getParentFragmentManager().findFragmentByTag(ImageDetailsFragment.getFragmentTag()) == null) {
                MyIdeasActivity activity = (MyIdeasActivity) getActivity();
                // share_type maps to the activity target: 1 "set_wallpaper", 2 an empty target for
                // a general share, 3 and 4 fixed package names; any other value, including 0 from
                // downloadImage, only shows the downloaded message.
                if (imageDataQueue.share_type == 1) {
                    activity.shareImage(getActivity(), picturePath, "set_wallpaper");

                } else if (imageDataQueue.share_type == 2) {
                    activity.shareImage(getActivity(), picturePath, "");

                } else if (imageDataQueue.share_type == 3) {
                    activity.shareImage(getActivity(), picturePath, "com.whatsapp");

                }  else if (imageDataQueue.share_type == 4) {
                    activity.shareImage(getActivity(), picturePath, "com.instagram.android");

                } else {
                    messageHelper.showMessage(getActivity(), getString(R.string.msg_downloaded_successfully));
                }

                // update image
                updateImageAt(imageDataQueue.position, imageDataQueue.photo);
            }
        }
    }

    /**
     * Hands the list to the application object, where restoreImageList later reads it back.
     */
    private void storeImages(Context context, ArrayList<ImageData> images) {
        try {

            MyApplication app = (MyApplication) context.getApplicationContext();
            app.setImageList(images);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Uses a single non-cancelable dialog with a transparent window, a "loading" message and a
     * ProgressDrawable spinner. Showing is skipped when it is already visible; hiding keeps the
     * dialog object for later reuse.
     */
    private void showProgress(boolean show) {

        try {

            if (show) {

                try {

                    if (progressDialog == null) {
                        progressDialog = new Dialog(getActivity());
                        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        progressDialog.setContentView(R.layout.custom_dialog_progress);
                        progressDialog.setCancelable(false);

                        Window window = progressDialog.getWindow();
                        if (window != null) {
                            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            // set message
                            TextView textView = window.findViewById(R.id.txt_message);
                            textView.setText(getString(R.string.loading));

                            // loading progressbar
                            ProgressBar progressBar = window.findViewById(R.id.custom_progress);
                            progressBar.setIndeterminateDrawable(new ProgressDrawable());
                        }
                    }

                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }

                } catch (Exception e) {
                    Logger.logException(e);
                }

            } else {

                try {

                    if (progressDialog != null) {
                        // cancel() closes the dialog, and hide() follows it; the instance is kept
                        // because show() only builds a new one when the field is null.
                        progressDialog.cancel();
                        progressDialog.hide();
                    }

                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void enableLoadMore() {
        this.canLoadMore = true;
    }

    private void disableLoadMore() {
        this.canLoadMore = false;
    }

    /**
     * Pages in more items as the user nears the end of the list.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            LayoutManagerHelper layoutManagerHelper = LayoutManagerHelper.of(recyclerView);
            int visibleItemCount = recyclerView.getChildCount();
            int totalItemCount = layoutManagerHelper.getItemCount();
            int firstVisibleItem = layoutManagerHelper.findFirstVisibleItemPosition();
            // Triggers when the last visible item is within 5 of the end: with 6 children, first
            // visible position 10 and 20 items, 6 + 10 = 16 and 16 >= 15, so a page is requested
            // if canLoadMore is set.
            boolean loadMore = visibleItemCount + firstVisibleItem >= totalItemCount - 5;

            Logger.logDebug(TAG, "loadMore:" + loadMore);

            if (loadMore) {
                if (hasMoreImages()) {
                    loadMoreImages();
                }
            }
        }
    };

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * the catch keeps that from stopping onDestroy.
     */
    private void unregisterUpdateReceiver() {
        try {
            getActivity().unregisterReceiver(updateReceiver);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serialises the queue entry to JSON and hands it to the activity's download flow;
     * ImageUpdateReceiver later parses the "image_data" extra back into an ImageDataQueue to learn
     * the position and pending action. Nothing happens when the host is not MyIdeasActivity.
     */
    private void sendImageDataToActivity(ImageDataQueue imageDataQueue) {

        if (getActivity() instanceof MyIdeasActivity) {
            MyIdeasActivity activity = (MyIdeasActivity) getActivity();
            Gson jsonParser = new Gson();
            String picture_data = jsonParser.toJson(imageDataQueue, new TypeToken<ImageDataQueue>() {
            }.getType());
            Logger.logDebug(TAG, "picture_data:" + picture_data);
            activity.openDownloadWallpaper(picture_data);
        }
    }

    /**
     * Reads "parent_id" and "category_id" from the arguments; each missing key, or missing
     * arguments, falls back to AppLinks.getCategoryId, so with no arguments both ids hold the same
     * value.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        if (getArguments() != null) {
            if (getArguments().containsKey("parent_id")) {
                this.parentId = getArguments().getString("parent_id");

            } else {
                this.parentId = AppLinks.getCategoryId(getActivity());
            }
        } else {
            this.parentId = AppLinks.getCategoryId(getActivity());
        }

        if (getArguments() != null) {
            if (getArguments().containsKey("category_id")) {
                this.categoryId = getArguments().getString("category_id");

            } else {
                this.categoryId = AppLinks.getCategoryId(getActivity());
            }
        } else {
            this.categoryId = AppLinks.getCategoryId(getActivity());
        }
    }

    /**
     * The setup order matters: the image loader must exist before the adapter that takes it, and
     * the adapter and empty view must exist before loadImages, whose task callbacks use both.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_ideas_list, container, false);

        initImageLoader();

        // register receiver
        registerUpdateReceiver();

        // initialize FavouriteStore
        favouriteStore = new FavouriteStore(getActivity());

        // recycler view
        recyclerView = view.findViewById(R.id.list_my_ideas);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(scrollListener);

        adapter = new IdeasAdapter(getActivity(), imageLoader);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        // Every clickable view in a row carries its ImageData as the view tag; a click on a view
        // without a tag is ignored.
        adapter.setOnItemClickListener((position, clickedView) -> {

            ImageData photo = (ImageData) clickedView.getTag();
            if (photo != null) {
                if (clickedView.getId() == R.id.img_share) {
                    shareImage(position, photo);

                } else if (clickedView.getId() == R.id.img_share_whatup) {
                    // The share button for a fixed package checks that the package is installed
                    // before any network or file work.
                    if (AppUtils.isAppInstalled(getActivity(), "com.whatsapp")) {
                        shareToWhatsApp(position, photo);

                    } else {
                        messageHelper.showMessage(getActivity(), getString(R.string.msg_install_application_first));
                    }

                } else if (clickedView.getId() == R.id.img_edit_image) {
                    if (getActivity() instanceof MyIdeasActivity) {
                        MyIdeasActivity activity = (MyIdeasActivity) getActivity();
                        // Editing ends the activity with the image's remote URL from ApiRequests
                        // rather than a local file path.
                        activity.finishWithImagePath(ApiRequests.getImageUrl(photo));
                    }

                } else if (clickedView.getId() == R.id.img_download) {
                    // The download button toggles: an image already on disk opens the delete
                    // dialog, otherwise it starts a download.
                    if (AppUtils.isImageDownloaded(getActivity(), photo)) {
                        // delete image
                        showDeleteDialog(position, photo);

                    } else {
                        // download image
                        downloadImage(position, photo);
                    }

                } else if (clickedView.getId() == R.id.img_setimageas) {
                    setAsWallpaper(position, photo);

                } else if (clickedView.getId() == R.id.lay_my_ideas) {
                    if (getActivity() instanceof MyIdeasActivity) {
                        MyIdeasActivity activity = (MyIdeasActivity) getActivity();
                        activity.showImageDetails(position);
                    }

                } else if (clickedView.getId() == R.id.img_favourite) {
                    // The stored favourite state decides the direction of the toggle; the photo
                    // flag, the store and favouriteIds are all updated before the row is replaced
                    // so the three stay in step.
                    if (favouriteStore.isFavourite(photo)) {
                        // remove photo from favourite
                        photo.is_favourite = false;
                        favouriteStore.removeFavourite(photo);
                        if (favouriteIds.size() > 0 && favouriteIds.contains(photo.id)) {
                            favouriteIds.remove(photo.id);
                        }

                    } else {
                        // add photo in favourite store
                        photo.is_favourite = true;
                        favouriteStore.addFavourite(photo);
                        if (!favouriteIds.contains(photo.id)) {
                            favouriteIds.add(photo.id);
                        }
                    }

                    refreshFavouriteAt(position, photo);
                }
            }
        });

        noDataView = view.findViewById(R.id.imgNoMedia);
        noDataView.setVisibility(View.GONE);

        // Runs last, after the adapter and empty view exist, because LoadImagesTask's callbacks
        // use them.
        loadImages();

        return view;
    }

    /**
     * Tears down in order: receiver first, then any running page request and the delete dialog,
     * then list data and the adapter.
     */
    @Override
    public void onDestroy() {

        try {

            // unregister receiver
            unregisterUpdateReceiver();

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // A page request still running is cancelled, so its answer never reaches this
            // destroyed screen; an open delete dialog is closed with it.
            if (httpClient != null) {
                httpClient.cancelRequests(getActivity(), true);
            }
            dismissDeleteDialog();
            this.responseBody = null;
            this.categoryType = null;
            this.category = null;
            // The backing list and the adapter are emptied before the adapter is detached from the
            // RecyclerView.
            imageDataList.clear();
            adapter.clearItems();
            recyclerView.removeAllViewsInLayout();
            recyclerView.setAdapter(null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Replaces the item at an adapter position in both the backing list and the adapter. Only the
     * upper bound is checked, so position must already be non-negative; a position at or past the
     * adapter count is ignored.
     */
    public void updateImageAt(int position, ImageData photo) {

        if (adapter != null && adapter.getItemCount() > position) {
            imageDataList.set(position, photo);
            adapter.replaceItem(position, photo);
        }
    }

    /**
     * Same replacement as updateImageAt, used after a favourite toggle so the row rebinds with the
     * new flag.
     */
    public void refreshFavouriteAt(int position, ImageData photo) {

        if (adapter != null && adapter.getItemCount() > position) {
            imageDataList.set(position, photo);
            adapter.replaceItem(position, photo);
        }
    }

    /**
     * Tag under which the host can find this fragment, matching the
     * ImageDetailsFragment.getFragmentTag lookup used in handleDownloadedImage.
     */
    public static String getFragmentTag() {
        return "MyIdeasListFragment";
    }

    /**
     * Handles download results. It needs both "image_path" and "image_data" extras; an empty path
     * shows a save-failed message, a path whose file is missing is deleted and reported, and an
     * existing file goes to handleDownloadedImage.
     */
    private class ImageUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equalsIgnoreCase("UPDATE_IMAGE_PATH")) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        if (bundle.containsKey("image_path") && bundle.containsKey("image_data")) {
                            String imagePath = bundle.getString("image_path");
                            String pictureData = bundle.getString("image_data");

                            Gson jsonParser = new Gson();
                            // The JSON is the same ImageDataQueue that sendImageDataToActivity
                            // produced, so position and share_type come back intact.
                            ImageDataQueue imageDataQueue = jsonParser.fromJson(pictureData, ImageDataQueue.class);

                            if (imagePath != null && imagePath.length() != 0) {
                                Logger.logDebug(TAG, "Wallpaper has been download successfully.");

                                File file = new File(imagePath);
                                if (file.exists()) {
                                    handleDownloadedImage(imageDataQueue);

                                } else {
                                    AppUtils.deleteFile(getActivity(), file);
                                    messageHelper.showMessage(getActivity(), getString(R.string.msg_no_images_found));
                                }

                            } else {
                                messageHelper.showMessage(getActivity(), getString(R.string.msg_failed_to_save_image));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Parses the stored page body in the background, writes new items to FavouriteStore and
     * appends every item to imageDataList; the returned flag tells onPostExecute whether to allow
     * another page.
     */
    @SuppressLint({"StaticFieldLeak"})
    private class LoadCategoryTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {

                if (responseBody != null && responseBody.length() > 0) {
                    Logger.logDebug(TAG, "response:" + responseBody);

                    categoryType = new TypeToken<Category>() {
                    }.getType();

                    Gson jsonParser = new Gson();
                    category = jsonParser.fromJson(responseBody, categoryType);

                    // statuscode 0 means no page and stops paging; only statuscode 1 with a
                    // non-empty item list adds anything.
                    if (category != null && category.statuscode == 0) {
                        return false;

                    } else {

                        if (category != null && category.statuscode == 1) {
                            if (category.imageData != null && !category.imageData.isEmpty()) {

                                for (int i = 0; i < category.imageData.size(); i++) {

                                        // Items whose id is already in loadedIds are not inserted
                                        // again, but they are still appended to the list below.
                                        if (!loadedIds.contains(category.imageData.get(i).id)) {
                                            // add to db
                                            favouriteStore.insertCategoryImage(category.imageData.get(i), categoryId, parentId);
                                            // update status
                                            loadedIds.add(category.imageData.get(i).id);
                                        }

                                    // check if image is added to favourite
                                    if (favouriteIds.size() > 0) {
                                        if (favouriteIds.contains(category.imageData.get(i).id)) {
                                            category.imageData.get(i).is_favourite = true;
                                        }
                                    }

                                    // add to list
                                    imageDataList.add(category.imageData.get(i));
                                }

                                // store wallpapers
                                storeImages(getActivity(), imageDataList);

                                // restore images
                                restoreImageList(getActivity());

                                // A page of fewer than 20 items is treated as the last: 13 items
                                // returns false and turns paging off, while exactly 20 returns
                                // true and keeps it on.
                                if (category.imageData.size() < 20) {
                                    return false;

                                } else {
                                    return true;
                                }

                            } else {
                                return false;
                            }

                        } else {
                            return false;
                        }
                    }

                } else {
                    return false;
                }

            } catch (Exception e) {
                Logger.logException(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // hide loader
            showProgress(false);

            Logger.logDebug(TAG, "result:" + result);

            // update empty view
            updateEmptyView();

            // load more images if available
            recyclerView.post(() -> {
                // The flag is set from a runnable posted to the list's queue, so it changes on a
                // later main-thread pass rather than inside onPostExecute.
                if (!result) {
                    disableLoadMore();

                } else {
                    enableLoadMore();
                }
            });
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // show loader
            showProgress(true);
        }
    }

    /**
     * onStart shows the loader, onSuccess or onFailure runs next, and onFinish always runs last,
     * which is where parsing is started.
     */
    private class ImagesResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {


            try {

                // On failure responseBody stays null, so the parsing task started from onFinish
                // returns false and paging stays off.
                Logger.logDebug(TAG, "error:" + error.getMessage());

                // hide loader
                showProgress(false);

            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();

            // loadMoreImages clears canLoadMore before sending, so the parse branch is taken
            // unless the flag was set again while the request ran; the other branch only hides the
            // loader.
            if (!hasMoreImages()) {
                // load categories
                LoadCategoryTask loadCategoryTask = new LoadCategoryTask();
                loadCategoryTask.execute();

            } else {
                // hide loader
                showProgress(false);
            }
        }

        @Override
        public void onStart() {
            super.onStart();

            // show loader
            showProgress(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {


            try {

                // The body is decoded with the charset name held in a string resource and kept for
                // LoadCategoryTask to parse in onFinish.
                responseBody = new String(responseBytes, getString(R.string.lbl_utf8));
                if (responseBody.length() > 0) {
                    Logger.logDebug(TAG, "getImages response:" + responseBody);
                }

            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * First load from the local database. It reads favourite ids, then either all favourites
     * (category "-999") or the cached images for categoryId and parentId, records their ids in
     * loadedIds and marks favourites.
     */
    @SuppressLint({"StaticFieldLeak"})
    private class LoadImagesTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {

                // loading favourite ids
                favouriteIds.addAll(favouriteStore.getFavouriteImageIds());

                Logger.logDebug(TAG, "imageDataFavouriteIdsArrayList size:" + favouriteIds.size());

                if (categoryId != null && categoryId.equalsIgnoreCase("-999")) {
                    // load favourite from database
                    imageDataList.addAll(favouriteStore.getFavouriteImages());

                    // update loaded ids
                    for (int i = 0; i < imageDataList.size(); i++) {
                        loadedIds.add(imageDataList.get(i).id);
                    }

                } else {
                    // load category images from database
                    imageDataList.addAll(favouriteStore.getCategoryImages(categoryId, parentId));

                    if (imageDataList.size() > 0) {
                        for (int i = 0; i < imageDataList.size(); i++) {
                            // update loaded ids and favourite flag
                            loadedIds.add(imageDataList.get(i).id);

                            if (favouriteIds.size() > 0) {
                                if (favouriteIds.contains(imageDataList.get(i).id)) {
                                    imageDataList.get(i).is_favourite = true;
                                }
                            }
                        }
                    }
                }

                // store wallpapers
                storeImages(getActivity(), imageDataList);

                // restore images
                restoreImageList(getActivity());

                Logger.logDebug(TAG, "ideasImageDatas size:" + imageDataList.size());

            } catch (Exception e) {
                Logger.logException(e);
                return false;
            }

            // The favourites list is never paged, so it returns false; a category returns true,
            // letting onPostExecute turn paging on.
            if (categoryId != null && categoryId.equalsIgnoreCase("-999")) {
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // hide loader
            showProgress(false);

            Logger.logDebug(TAG, "result :" + result);

            try {

                // With favourites the list is shown as loaded and paging stays off; with a
                // category, cached items are shown and paging follows the result, while an empty
                // cache starts the first network page instead.
                if (categoryId != null && categoryId.equalsIgnoreCase("-999")) {
                    // update empty view
                    updateEmptyView();
                    disableLoadMore();

                } else {

                    if (imageDataList.size() > 0) {
                        // update empty view
                        updateEmptyView();

                        // load more images if available
                        recyclerView.post(() -> {
                            if (!result) {
                                disableLoadMore();

                            } else {
                                enableLoadMore();
                            }
                        });

                    } else {
                        // No cached items: the first page comes from the server, and
                        // LoadCategoryTask then fills the list and sets canLoadMore.
                        loadMoreImages();
                    }
                }

            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // show loader
            showProgress(true);
        }
    }
}
