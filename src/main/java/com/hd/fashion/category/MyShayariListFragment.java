/*
 * Shows a scrolling list of shayari for one category, first from the local store and then page by
 * page from the server. On view creation the list is cleared, and a background task reads
 * favourite ids and the stored items for the category, or only the favourites when the category is
 * "-999". If the store has nothing for a normal category, the first page is requested. Each HTTP
 * response body is kept in a field and parsed off the main thread by a second task, which stores
 * new items, appends them to the shared list, passes the list through the application-wide cache
 * and refreshes the adapter. A boolean gate is cleared before each request and set again when
 * stored items appear for a normal category or a full page of 20 arrives; only while it is set
 * does the scroll listener ask for the next page.
 */
package com.hd.fashion.category;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.ShayariData;
import com.android.objects.ShayariDataList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hd.fashion.MyApplication;
import com.hd.fashion.MyShayariActivity;
import com.hd.fashion.adapters.ShayariAdapter;
import com.hd.fashion.ads.AppLinks;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.LayoutManagerHelper;
import com.hd.fashion.ads.Logger;
import com.hd.fashion.api.ApiRequests;
import com.hd.fashion.database.FavouriteStore;
import com.hd.fashion.dialog.DialogHelper;
import com.hd.fashion.drawable.ProgressDrawable;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MyShayariListFragment extends Fragment {
    private String logTag = MyShayariListFragment.class.getSimpleName();
    /**
     * Body of the last successful page response, written by the response handler on success, set
     * to null on failure, and read by ShayariFetchTask.
     */
    private String responseBody;
    private TextView emptyView;
    private Type responseType;
    private ShayariDataList shayariResponse;
    private RecyclerView recyclerView;
    /**
     * True when the host passed is_select; a tap on a row then returns its plain text instead of
     * opening details.
     */
    private boolean selectMode = false;
    private String categoryId, parentId;
    private Dialog progressDialog;
    private AsyncHttpClient httpClient;
    /**
     * Local store of favourites and of shayari saved per category and parent id.
     */
    private FavouriteStore shayariDb;
    private ShayariAdapter adapter;
    private DialogHelper dialogHelper = new DialogHelper();
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LayoutManagerHelper helper = LayoutManagerHelper.of(recyclerView);
            int visibleItemCount = recyclerView.getChildCount();
            int totalItemCount = helper.getItemCount();
            int pastVisibleItems = helper.findFirstVisibleItemPosition();
            // Request the next page when within five items of the end
            boolean loadMore = (pastVisibleItems + visibleItemCount >= totalItemCount - 5);
            // fetchFromServer clears the gate before posting, so further scroll events during the
            // request do not start another one. Example: 20 items, first visible 12, 4 visible: 12
            // + 4 = 16 >= 20 - 5, so a load starts.
            if (loadMore && hasMore()) {
                fetchFromServer();
            }
        }
    };
    /**
     * Story ids the store marks as favourite, used to flag items as they are loaded.
     */
    private ArrayList<String> favouriteIds = new ArrayList<>();
    /**
     * Story ids already held in the list or inserted in the store, checked so that each server
     * item is inserted into the store only once.
     */
    private ArrayList<String> storyIds = new ArrayList<>();
    /**
     * Items handed to the adapter; filled on background threads and passed to the adapter on the
     * main thread.
     */
    private ArrayList<ShayariData> shayariList = new ArrayList<>();
    /**
     * Paging gate read by hasMore; the scroll listener fetches only while it is true.
     */
    private boolean loadMoreEnabled = false;

    public MyShayariListFragment() {
    }

    /**
     * Shows the empty view when the list is null or empty and hides it otherwise, then gives the
     * whole list to the adapter; visibility is set only when it changes.
     */
    private void updateList() {
        try {
            if (shayariList == null || shayariList.size() <= 0) {
                if (emptyView.getVisibility() == View.GONE) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
            adapter.setItems(shayariList);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Requests the next page, using the adapter's current item count as the offset, e.g. "40" once
     * 40 rows are shown. Without a network connection only an alert appears and the gate is left
     * as it was.
     */
    private void fetchFromServer() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                RequestParams params = ApiRequests.getShayariListParams(getActivity(), categoryId, String.valueOf(adapter.getItemCount()));
                // Closing the gate first stops the scroll listener from queuing another request,
                // and it makes the handler's onFinish run the parse task.
                disableLoadMore();
                // Any request still running on the previous client is cancelled before the client
                // is replaced.
                if (httpClient != null) {
                    httpClient.cancelRequests(getActivity(), true);
                }
                // A new client for HTTP port 80 and HTTPS port 443, configured by AppUtils before
                // the post.
                httpClient = new AsyncHttpClient(80, 443);
                AppUtils.configureHttpClient(getActivity(), httpClient);
                httpClient.post(getActivity(), ApiRequests.getShayariListUrl(), params, new ShayariResponseHandler());
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            dialogHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        }
    }

    /**
     * Replaces the list's content with the list held by the application object; called right after
     * saveToCache, so the list mirrors the cache.
     */
    private void loadCachedList(Context context) {
        try {
            MyApplication applicationContext = (MyApplication) context.getApplicationContext();
            shayariList.clear();
            shayariList.addAll(applicationContext.getShayariList());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Empties both the list and the application cache before the store is read, so items from an
     * earlier load are not shown.
     */
    private void loadInitialData() {
        try {
            shayariList.clear();
            saveToCache(getActivity(), shayariList);
            new FavouriteLoadTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean hasMore() {
        return loadMoreEnabled;
    }

    /**
     * Passes the plain text and target package to the hosting activity; the generic share button
     * passes an empty package name. Nothing is shared without a network connection or when the
     * host is not a MyShayariActivity.
     */
    private void shareShayari(String shayari, String packageName) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (getActivity() instanceof MyShayariActivity) {
                MyShayariActivity activity = (MyShayariActivity) getActivity();
                activity.shareShayari(getActivity(), shayari, packageName);
            }
        } else {
            dialogHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        }
    }

    /**
     * Stores the list in the application object; if the cast to MyApplication fails, the exception
     * is only logged.
     */
    private void saveToCache(Context context, ArrayList<ShayariData> shayariDataArrayList) {
        try {
            MyApplication applicationContext = (MyApplication) context.getApplicationContext();
            applicationContext.setShayariList(shayariDataArrayList);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * One non-cancelable dialog is created on first use and reused afterwards; the isShowing check
     * keeps it from being shown twice.
     */
    private void showProgress(boolean show) {
        try {
            if (show) {
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);

                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        ((TextView) window.findViewById(R.id.txt_message)).setText(getString(R.string.loading));
                        ((ProgressBar) window.findViewById(R.id.custom_progress)).setIndeterminateDrawable(new ProgressDrawable());
                    }
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else {
                // The dialog object is kept after hiding, so the next show call reuses it.
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void enableLoadMore() {
        loadMoreEnabled = true;
    }

    private void disableLoadMore() {
        loadMoreEnabled = false;
    }

    /**
     * Swaps the item at a position in both the list and the adapter; positions at or past the
     * adapter's count are ignored. Used after a favourite toggle to redraw one row.
     */
    public void replaceItem(int position, ShayariData shayariData) {
        if (adapter == null || adapter.getItemCount() <= position) {
            return;
        }
        shayariList.set(position, shayariData);
        adapter.updateItem(position, shayariData);
    }

    /**
     * Reads the select flag, the parent id and the category id from the arguments; a missing
     * parent or category id falls back to the id from AppLinks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("is_select")) {
            selectMode = getArguments().getBoolean("is_select");
        }
        if (getArguments() != null && getArguments().containsKey("parent_id")) {
            parentId = getArguments().getString("parent_id");
        } else {
            parentId = AppLinks.getShayariCategoryId(getActivity());
        }
        if (getArguments() != null && getArguments().containsKey("category_id")) {
            categoryId = getArguments().getString("category_id");
        } else {
            categoryId = AppLinks.getShayariCategoryId(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_shayari_list, container, false);
        shayariDb = new FavouriteStore(getActivity());
        emptyView = view.findViewById(R.id.imgNoMedia);
        emptyView.setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.list_shayari);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(scrollListener);
        adapter = new ShayariAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // Every row control carries its ShayariData as the view tag, and the listener branches on
        // the id of the tapped view.
        adapter.setOnItemClickListener((clickPosition, clickView) -> {
            ShayariData shayariData = (ShayariData) clickView.getTag();
            if (shayariData == null) {
                return;
            }
            // The title is HTML; it is rendered into emptyView and read back as plain text before
            // it is shared, copied or returned. Android N and later take a mode flag, and earlier
            // versions use the one-argument form.
            if (clickView.getId() == R.id.img_share) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    emptyView.setText(Html.fromHtml(shayariData.title, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    emptyView.setText(Html.fromHtml(shayariData.title));
                }
                shareShayari(emptyView.getText().toString(), "");
            } else if (clickView.getId() == R.id.img_share_whatup) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    emptyView.setText(Html.fromHtml(shayariData.title, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    emptyView.setText(Html.fromHtml(shayariData.title));
                }
                // Sharing to WhatsApp needs that package installed; otherwise a message asks the
                // user to install it first.
                if (AppUtils.isAppInstalled(getActivity(), "com.whatsapp")) {
                    shareShayari(emptyView.getText().toString(), "com.whatsapp");
                } else {
                    dialogHelper.showMessage(getActivity(), getString(R.string.msg_install_application_first));
                }
            } else if (clickView.getId() == R.id.img_edit_shayari) {
                if (getActivity() instanceof MyShayariActivity) {
                    MyShayariActivity activity = (MyShayariActivity) getActivity();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        emptyView.setText(Html.fromHtml(shayariData.title, Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        emptyView.setText(Html.fromHtml(shayariData.title));
                    }
                    activity.returnShayariPath(emptyView.getText().toString());
                }
            } else if (clickView.getId() == R.id.img_favourite) {
                // The store decides the current favourite state; the item's flag, the store and
                // favouriteIds are then changed together, and the row is redrawn.
                if (shayariDb.isFavourite(shayariData)) {
                    shayariData.is_favourite = false;
                    shayariDb.removeFavourite(shayariData);

                    if (favouriteIds.size() > 0 && favouriteIds.contains(shayariData.story_id)) {
                        favouriteIds.remove(shayariData.story_id);
                    }
                } else {
                    shayariData.is_favourite = true;
                    shayariDb.addFavourite(shayariData);

                    if (!favouriteIds.contains(shayariData.story_id)) {
                        favouriteIds.add(shayariData.story_id);
                    }
                }
                replaceItem(clickPosition, shayariData);
            } else if (clickView.getId() == R.id.img_copy_to_clipboard) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    emptyView.setText(Html.fromHtml(shayariData.title, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    emptyView.setText(Html.fromHtml(shayariData.title));
                }
                try {
                    // If getting the clipboard or setting the clip throws, the exception is logged
                    // and no toast is shown.
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(getString(R.string.message), emptyView.getText().toString());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getActivity(), getString(R.string.msg_caption_copied), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (clickView.getId() == R.id.lay_my_shayari) {
                // Outside select mode a row tap opens details at its position; in select mode the
                // plain text goes back to the activity, as with the edit button.
                if (!selectMode) {
                    if (getActivity() instanceof MyShayariActivity) {
                        MyShayariActivity activity = (MyShayariActivity) getActivity();
                        activity.showStatusDetails(clickPosition);
                    }
                } else {
                    if (getActivity() instanceof MyShayariActivity) {
                        MyShayariActivity activity = (MyShayariActivity) getActivity();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            emptyView.setText(Html.fromHtml(shayariData.title, Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            emptyView.setText(Html.fromHtml(shayariData.title));
                        }
                        activity.returnShayariPath(emptyView.getText().toString());
                    }
                }
            }
        });
        // Category "-999" holds the favourites
        if (categoryId != null && categoryId.equalsIgnoreCase("-999")) {
            emptyView.setText(getString(R.string.no_favourite_data));
        } else {
            emptyView.setText(getString(R.string.no_data_found));
        }
        // Loading starts here, so it runs again each time the view is created.
        loadInitialData();
        return view;
    }

    /**
     * Reads favourites and stored items off the main thread while the progress dialog shows, then
     * decides whether to page or fetch.
     */
    @SuppressLint("StaticFieldLeak")
    private class FavouriteLoadTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                favouriteIds.clear();
                favouriteIds.addAll(shayariDb.getFavouriteIds());
                Logger.logDebug(logTag, "shayariDataFavouriteIdsArrayList size:" + favouriteIds.size());

                // In the favourites category every item is already a favourite, so no flagging
                // pass is needed.
                if (categoryId != null && categoryId.equalsIgnoreCase("-999")) {
                    shayariList.addAll(shayariDb.getFavouriteShayari());
                    for (int i = 0; i < shayariList.size(); i++) {
                        storyIds.add(shayariList.get(i).story_id);
                    }
                } else {
                    shayariList.addAll(shayariDb.getShayariList(categoryId, parentId));
                    Logger.logDebug(logTag, "shayariDatas:" + shayariList.size());
                    if (shayariList.size() > 0) {
                        for (int i = 0; i < shayariList.size(); i++) {
                            storyIds.add(shayariList.get(i).story_id);

                            if (favouriteIds.size() > 0 && favouriteIds.contains(shayariList.get(i).story_id)) {
                                shayariList.get(i).is_favourite = true;
                            }
                        }
                    }
                }
                // The list goes through the application cache and is read back from it.
                saveToCache(getActivity(), shayariList);
                loadCachedList(getActivity());
                // True means paging may continue: the favourites category never pages, and other
                // categories do.
                return categoryId == null || !categoryId.equalsIgnoreCase("-999");
            } catch (Exception e) {
                Logger.logException(e);
            }
            // Reached only after an exception, which leaves paging off.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            showProgress(false);
            try {
                if (categoryId != null && categoryId.equalsIgnoreCase("-999")) {
                    updateList();
                    disableLoadMore();
                } else if (shayariList.size() > 0) {
                    updateList();
                    recyclerView.post(() -> {
                        if (!result) {
                            disableLoadMore();
                        } else {
                            enableLoadMore();
                        }
                    });
                } else {
                    fetchFromServer();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }
    }

    /**
     * Parses the last response body off the main thread, stores new items and appends them to the
     * list.
     */
    @SuppressLint("StaticFieldLeak")
    private class ShayariFetchTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (responseBody != null && responseBody.length() > 0) {
                    responseType = new TypeToken<ShayariDataList>() {
                    }.getType();
                    Gson parser = new Gson();
                    shayariResponse = parser.fromJson(responseBody, responseType);
                    // statuscode 0 ends paging; statuscode 1 with a non-empty list appends the
                    // items; any other outcome also returns false.
                    if (shayariResponse != null && shayariResponse.statuscode == 0) {
                        return false;
                    } else if (shayariResponse != null && shayariResponse.statuscode == 1 && shayariResponse.shayariDatas != null && !shayariResponse.shayariDatas.isEmpty()) {
                        for (int i = 0; i < shayariResponse.shayariDatas.size(); i++) {
                            // Only ids not seen before are inserted into the store, but every item
                            // in the page is appended to the list.
                            if (!storyIds.contains(shayariResponse.shayariDatas.get(i).story_id)) {
                                shayariDb.insertShayari(shayariResponse.shayariDatas.get(i), categoryId, parentId);
                                storyIds.add(shayariResponse.shayariDatas.get(i).story_id);
                            }
                            if (favouriteIds.size() > 0 && favouriteIds.contains(shayariResponse.shayariDatas.get(i).story_id)) {
                                shayariResponse.shayariDatas.get(i).is_favourite = true;
                            }
                            shayariList.add(shayariResponse.shayariDatas.get(i));
                        }
                        saveToCache(getActivity(), shayariList);
                        loadCachedList(getActivity());
                        // A page of 20 or more means the server may hold more, and a shorter page
                        // closes the gate. Example: 20 items returns true, 12 returns false.
                        return shayariResponse.shayariDatas.size() >= 20;
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            showProgress(false);
            updateList();
            // The gate changes on a later pass of the main thread's queue rather than inside
            // onPostExecute.
            recyclerView.post(() -> {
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
            Logger.logDebug(logTag, "onPreExecute:Call");
            showProgress(true);
        }
    }

    /**
     * Receives each page request; onStart shows progress, then onSuccess or onFailure runs, and
     * onFinish follows either one.
     */
    private class ShayariResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            try {
                Logger.logDebug(logTag, "error:" + error.getMessage());
                // A failed page has no body: the previous page's must not be parsed again.
                MyShayariListFragment.this.responseBody = null;
                showProgress(false);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            Logger.logDebug(logTag, "onFinish:Call");
            // The gate is still closed from fetchFromServer, so normally the parse task runs.
            // After a failure that task finds no body, returns false, and paging stays off.
            if (!hasMore()) {
                new ShayariFetchTask().execute();
            } else {
                showProgress(false);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            showProgress(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // The bytes are decoded with the charset name held in a string resource.
                MyShayariListFragment.this.responseBody = new String(responseBody, getString(R.string.lbl_utf8));
                if (MyShayariListFragment.this.responseBody.length() > 0) {
                    Logger.logDebug(logTag, "ShayariResponceHandler response:" + MyShayariListFragment.this.responseBody);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Parsed data and the adapter are released before the view is torn down, so the
            // RecyclerView no longer refers to them. A page still in flight is cancelled.
            if (httpClient != null) {
                httpClient.cancelRequests(getActivity(), true);
            }
            responseBody = null;
            responseType = null;
            shayariResponse = null;
            adapter.clearItems();
            recyclerView.removeAllViewsInLayout();
            recyclerView.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Fixed tag for this fragment, independent of the logTag field.
     */
    public static String getFragmentTag() {
        return "MyShayariListFragment";
    }
}
