/*
 * Shows the sub categories of one parent id, reading them from a local FavouriteStore first and
 * fetching from the server only when nothing is stored. The flow is onCreateView, then
 * LoadLocalCategoriesTask reading the store in the background. If that yields no rows,
 * fetchFromServer posts a request whose handler keeps the raw body in responseBody. Once the
 * request finishes, ParseCategoryResponseTask parses it, writes each category to the store and
 * refills categories. Both tasks and the handler share the categories list, responseBody and a
 * single lazily created progress dialog, and every path ends in showCategories, which swaps
 * between the list and an empty view.
 */
package com.hd.fashion.category;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.ShayariCategoryData;
import com.android.objects.ShayariCategoryDataList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hd.fashion.MyShayariActivity;
import com.hd.fashion.adapters.CategoryAdapter;
import com.hd.fashion.ads.AppUtils;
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
import java.util.Objects;

public class SubCategoryFragment extends Fragment {
    private String logTag = SubCategoryFragment.class.getSimpleName();
    private Dialog progressDialog;

    private ArrayList<ShayariCategoryData> categories = new ArrayList<>();
    private RecyclerView categoryList;
    private CategoryAdapter categoryAdapter;
    private AsyncHttpClient httpClient;
    private String responseBody;
    private Type responseType;
    private ShayariCategoryDataList parsedResponse;
    /**
     * Set from the "parent_id" argument, and used both as the store key and as the first argument
     * of every row tap.
     */
    private String parentId;
    private FavouriteStore db;
    private DialogHelper dialogHelper = new DialogHelper();
    private TextView emptyView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("parent_id")) {
            parentId = getArguments().getString("parent_id");
        } else {
            // Without a "parent_id" argument the fragment asks the activity to go back instead of
            // loading anything.
            Objects.requireNonNull(getActivity()).onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_shayari_sub_category, container, false);
        // A new store is opened each time the view is created; both background tasks read or write
        // through it.
        db = new FavouriteStore(Objects.requireNonNull(getActivity()));
        emptyView = view.findViewById(R.id.imgNoMedia);
        emptyView.setVisibility(View.GONE);

        categoryList = view.findViewById(R.id.list_category);
        categoryList.setLayoutManager(new LinearLayoutManager(Objects.requireNonNull(getActivity()), RecyclerView.VERTICAL, false));
        categoryAdapter = new CategoryAdapter(Objects.requireNonNull(getActivity()));
        categoryList.setAdapter(categoryAdapter);

        categoryAdapter.setOnItemClickListener((position, rowView) -> {
            ShayariCategoryData shayariCategoryData = (ShayariCategoryData) rowView.getTag();
            if (null != shayariCategoryData) {
                if (Objects.requireNonNull(getActivity()) instanceof MyShayariActivity) {
                    MyShayariActivity activity = (MyShayariActivity) Objects.requireNonNull(getActivity());
                    // Every tap passes the fragment's parentId together with the tapped row's own
                    // id, so sub rows never open a further level.
                    activity.showShayariCategory(parentId, shayariCategoryData.id);
                }
            }

        });

        try {
            categories.clear();
            // Clearing first keeps rows from an earlier view from being added twice when the task
            // appends the stored rows.
            new LoadLocalCategoriesTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    // Loads cached sub categories; falls back to the server when none are stored
    @SuppressLint("StaticFieldLeak")
    private class LoadLocalCategoriesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Appends directly to the shared list off the main thread; if the store throws,
                // the exception is logged and whatever was added so far is kept.
                categories.addAll(db.getCategories(parentId));
            } catch (Exception e) {
                Logger.logException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            showProgress(false);
            // Any stored row counts as a cache hit, so the server is only asked when the store has
            // nothing for this parentId.
            if (categories.size() > 0) {
                showCategories();
            } else {
                fetchFromServer();
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            responseBody = null;
            responseType = null;
            parsedResponse = null;
            categories.clear();
            categoryAdapter.clearData();
            categoryList.removeAllViewsInLayout();
            categoryList.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void fetchFromServer() {
        // Without a network connection no request is made; an alert is shown, and the progress
        // dialog and list stay as they were.
        if (AppUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
            try {
                RequestParams params = ApiRequests.getSubCategoryParams(parentId);
                // Any request from a previous call is cancelled, with interruption allowed, before
                // a fresh client replaces the old one.
                if (httpClient != null) {
                    httpClient.cancelRequests(Objects.requireNonNull(getActivity()), true);
                }
                // The arguments are the library's flag for working around missing-response errors,
                // off here, followed by the HTTP port and the HTTPS port.
                httpClient = new AsyncHttpClient(false, 80, 443);
                AppUtils.configureHttpClient(Objects.requireNonNull(getActivity()), httpClient);
                httpClient.post(Objects.requireNonNull(getActivity()), ApiRequests.getSubCategoryUrl(), params, new CategoryResponseHandler());
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            dialogHelper.showAlert(Objects.requireNonNull(getActivity()), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        }
    }

    private class CategoryResponseHandler extends AsyncHttpResponseHandler {

        public void onStart() {
            super.onStart();
            showProgress(true);
        }

        /**
         * onFinish runs after both success and failure, so the parse task always runs and always
         * ends in showCategories.
         */
        public void onFinish() {
            super.onFinish();
            new ParseCategoryResponseTask().execute();
        }

        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // The bytes are decoded with the charset name held in the lbl_utf8 string
                // resource, and the result is kept in the fragment field for the parse task.
                SubCategoryFragment.this.responseBody = new String(responseBody, getString(R.string.lbl_utf8));
                if (SubCategoryFragment.this.responseBody.length() > 0) {
                    Logger.logDebug(logTag, "ShayariResponceHandler response:" + SubCategoryFragment.this.responseBody);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        public void onFailure(int statusCode, Header[] headers,
                              byte[] errorResponse, Throwable e) {
            try {
                Logger.logDebug(logTag, "error:" + e.getMessage());
                // The progress dialog is hidden here, but onFinish starts the parse task, whose
                // onPreExecute shows it again.
                showProgress(false);
            } catch (Exception e1) {
                Logger.logException(e1);
            }
        }
    }

    // Parses the server response and stores each sub category locally
    @SuppressLint("StaticFieldLeak")
    private class ParseCategoryResponseTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // After a failed first request responseBody is still null, so nothing is parsed
                // and showCategories shows the empty view.
                if (responseBody != null && responseBody.length() > 0) {
                    Logger.logDebug(logTag, "response:" + responseBody);
                    responseType = new TypeToken<ShayariCategoryDataList>() {
                    }.getType();
                    parsedResponse = new Gson().fromJson(responseBody, responseType);
                    // The response is used only when statuscode is 1 and the list is non-empty;
                    // otherwise categories keeps its previous contents.
                    if (parsedResponse != null && parsedResponse.statuscode == 1 && parsedResponse.shayariCategoryDatas != null && !parsedResponse.shayariCategoryDatas.isEmpty()) {
                        categories.clear();
                        for (int i = 0; i < parsedResponse.shayariCategoryDatas.size(); i++) {
                            // Each category is stored under parentId, so the next
                            // LoadLocalCategoriesTask for this parent finds rows and skips the
                            // network.
                            db.insertCategory(parsedResponse.shayariCategoryDatas.get(i), parentId);
                            categories.add(parsedResponse.shayariCategoryDatas.get(i));
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            showProgress(false);
            showCategories();
        }
    }

    /**
     * Shows or hides the single shared progress dialog and swallows any exception, such as when
     * the fragment is no longer attached to an activity.
     */
    private void showProgress(boolean isShow) {
        try {
            if (isShow) {
                // The dialog is built once and reused, and it cannot be cancelled by the user, so
                // only a showProgress(false) call dismisses it.
                if (progressDialog == null) {
                    progressDialog = new Dialog(Objects.requireNonNull(getActivity()));
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);
                    Window dialogWindow = progressDialog.getWindow();
                    if (dialogWindow != null) {
                        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        ((TextView) dialogWindow.findViewById(R.id.txt_message))
                                .setText(getString(R.string.loading));
                        ((ProgressBar) dialogWindow.findViewById(R.id.custom_progress))
                                .setIndeterminateDrawable(new ProgressDrawable());
                    }
                }
                // Repeated show requests from onStart and the task's onPreExecute do not stack,
                // because an already visible dialog is left alone.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else {
                if (null != progressDialog) {
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        } catch (Exception e) {
            try {
                Logger.logException(e);
            } catch (Exception e1) {
                Logger.logException(e1);
            }
        }
    }

    private void showCategories() {
        // The empty view is visible exactly when the list has no rows, and it is hidden again when
        // rows arrive.
        if (null == categories || categories.size() <= 0) {
            if (emptyView.getVisibility() == View.GONE) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
        }
        // The adapter is given the list even when it is empty, so stale rows from a previous load
        // are replaced.
        categoryAdapter.setData(categories);
    }

    /**
     * Fixed tag string under which callers can register or find this fragment.
     */
    public static String getFragmentTag() {
        return "MyShayariSubCategoryFragment";
    }
}
