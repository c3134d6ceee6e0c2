/*
 * Shows the sub-categories of one parent category, whose id comes from the "parent_id" fragment
 * argument. A background task first reads stored categories from FavouriteStore. If none are
 * stored, the sub-category endpoint is posted with the parent id, and a second task parses the
 * reply, saves each category to the store and replaces the list. Both tasks and the HTTP handler
 * share this fragment's categories, responseBody and progress dialog fields. Each task shows the
 * dialog before it runs and hides it after. updateCategoryView switches the empty-state text and
 * passes the list to the adapter. A click opens the chosen category under the parent.
 */
package com.hd.fashion.myideas;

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

import com.android.objects.IdeasCategoryData;
import com.android.objects.IdeasCategoryDataList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hd.fashion.MyIdeasActivity;
import com.hd.fashion.adapters.IdeasCategoryAdapter;
import com.hd.fashion.api.ApiRequests;
import com.hd.fashion.database.FavouriteStore;
import com.hd.fashion.dialog.DialogHelper;
import com.hd.fashion.drawable.ProgressDrawable;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MyIdeasSubCategoryFragment extends Fragment {
    private String TAG = MyIdeasSubCategoryFragment.class.getSimpleName();
    private TextView noMediaText;
    private RecyclerView recyclerView;
    private IdeasCategoryAdapter categoryAdapter;
    private Dialog progressDialog;
    /**
     * Set only in onCreate. It is used as the request parameter, as the store key and as the first
     * argument of showCategory.
     */
    private String parentId;
    private FavouriteStore favouriteStore;

    private AsyncHttpClient httpClient;
    private DialogHelper dialogHelper = new DialogHelper();
    private String responseBody;
    private Type listType;
    private IdeasCategoryDataList categoryList ;
    /**
     * LoadCategoriesTask appends stored entries here. ParseCategoriesTask clears and refills it
     * only when a valid response arrives, and the adapter shows this same instance.
     */
    private ArrayList<IdeasCategoryData> categories = new ArrayList<>();

    private void fetchCategories(){

        // Without a network no request is made, and updateCategoryView is not called, so the
        // empty-state text stays hidden as set in onCreateView.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                RequestParams params = ApiRequests.getSubCategoryParams(parentId);
                // Requests still running on the previous client for this context are cancelled
                // before the client is replaced.
                if (httpClient != null) {
                    httpClient.cancelRequests(getActivity(), true);
                }
                // In this library's constructor, the arguments are the no-HTTP-response fix flag
                // (false), the HTTP port (80) and the HTTPS port (443).
                httpClient = new AsyncHttpClient(false, 80, 443);
                AppUtils.configureHttpClient(getActivity(), httpClient);
                // The reply is handled by CategoriesResponseHandler, which starts
                // ParseCategoriesTask when the request finishes.
                httpClient.post(getActivity(), ApiRequests.getSubCategoryUrl(), params, new CategoriesResponseHandler());
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            dialogHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available),false);
        }
    }

    private void showProgress(boolean show) {
        try {
            if (show) {
                // The dialog is built once and reused on later calls, and show is skipped while it
                // is already showing.
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);

                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView txtMessage = window.findViewById(R.id.txt_message);
                        txtMessage.setText(getString(R.string.loading));

                        ProgressBar progressBar = window.findViewById(R.id.custom_progress);
                        progressBar.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else {
                if (progressDialog != null) {
                    // The dialog object is kept after it is dismissed, so the next
                    // showProgress(true) reuses it.
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    // Loads stored categories first; falls back to the server when none are stored
    @SuppressLint("StaticFieldLeak")
    private class LoadCategoriesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Stored categories for parentId are appended. If the store throws, the list stays
                // as it was.
                categories.addAll(favouriteStore.getIdeasCategories(parentId));
            } catch (Exception e) {
                Logger.logException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            showProgress(false);
            // For example, if the store returns 3 entries, they are shown and no request is made.
            // If it returns 0, the server is asked.
            if ( categories.size() > 0) {
                updateCategoryView();
            } else {
                fetchCategories();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }
    }

    // Parses the server response and stores every received category
    @SuppressLint("StaticFieldLeak")
    private class ParseCategoriesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A null or empty body changes nothing, but onPostExecute still refreshes the
                // view, so an empty list shows the empty-state text.
                if (responseBody != null && responseBody.length() > 0) {
                    Logger.logDebug(TAG, "response:" + responseBody);
                    listType = new TypeToken<IdeasCategoryDataList>(){}.getType();
                    categoryList = new Gson().fromJson(responseBody, listType);
                    // The list is replaced only when statuscode is 1 and the array is non-empty.
                    // Otherwise its previous contents stay.
                    if (categoryList != null && categoryList.statuscode == 1 && categoryList.ideasCategoryDatas != null && !categoryList.ideasCategoryDatas.isEmpty()) {
                        categories.clear();
                        for (int i = 0; i < categoryList.ideasCategoryDatas.size(); i++) {
                            // Each category is saved under parentId, so a later LoadCategoriesTask
                            // finds it and skips the network.
                            favouriteStore.saveCategory(categoryList.ideasCategoryDatas.get(i),parentId);
                            categories.add(categoryList.ideasCategoryDatas.get(i));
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
            // The view is refreshed whatever the parse outcome, so the empty-state text always
            // matches the list.
            updateCategoryView();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }
    }

    private void updateCategoryView() {
        if (categories != null && categories.size() > 0) {
            // Visibility is only changed when it differs from the wanted state.
            if (noMediaText.getVisibility() == View.VISIBLE) {
                noMediaText.setVisibility(View.GONE);
            }
        } else {
            if (noMediaText.getVisibility() == View.GONE) {
                noMediaText.setVisibility(View.VISIBLE);
            }
        }
        categoryAdapter.setItems(categories);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a "parent_id" argument the activity is sent back, and parentId stays null.
        if (getArguments() != null && getArguments().containsKey("parent_id"))
        {
            parentId = getArguments().getString("parent_id");
        }else
        {
            getActivity().onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_my_ideas_sub_category, container, false);
        // The store is created here, before LoadCategoriesTask uses it in the background.
        favouriteStore = new FavouriteStore(getActivity());
        noMediaText = rootView.findViewById(R.id.imgNoMedia);
        noMediaText.setVisibility(View.GONE);

        recyclerView = rootView.findViewById(R.id.list_ideas_category);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        categoryAdapter = new IdeasCategoryAdapter(getActivity());
        recyclerView.setAdapter(categoryAdapter);
        recyclerView.setHasFixedSize(true);
        categoryAdapter.setOnItemClickListener( (position, view) -> {
            IdeasCategoryData category = (IdeasCategoryData) view.getTag();
            if (category != null) {
                // The click is ignored unless getActivity() is a MyIdeasActivity. The target category is
                // opened together with this screen's parentId.
                if (getActivity() instanceof MyIdeasActivity)
                {
                    ((MyIdeasActivity) getActivity()).showCategory(parentId,category.category_id);
                }
            }
        });

        try {
            // The list is cleared before loading, so creating the view again does not duplicate
            // stored entries.
            categories.clear();
            new LoadCategoriesTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Failures while releasing views and data are only printed, so super.onDestroy() is always
        // reached.
        try {
            // A request still running is cancelled, so its answer never reaches this screen.
            if (httpClient != null) {
                httpClient.cancelRequests(getActivity(), true);
            }
            responseBody = null;
            listType = null;
            categoryList = null;
            categories.clear();
            categoryAdapter.clearItems();
            recyclerView.removeAllViewsInLayout();
            recyclerView.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    public static String getFragmentTag()
    {
        return "MyIdeasSubCategoryFragment";
    }

    private class CategoriesResponseHandler extends AsyncHttpResponseHandler {

        CategoriesResponseHandler() {
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            try {
                Logger.logDebug(TAG,"error:" + error.getMessage());
                showProgress(false);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // The library calls onFinish after onSuccess or onFailure, so the body stored by
            // onSuccess is already set when parsing starts.
            new ParseCategoriesTask().execute();
        }

        @Override
        public void onStart() {
            super.onStart();
            // The progress dialog stays up from the start of the request until a task or onFailure
            // hides it.
            showProgress(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
            try {
                // The bytes are decoded with a charset name taken from a string resource. The
                // result goes into the fragment field that ParseCategoriesTask reads.
                responseBody = new String(responseBytes, getString(R.string.lbl_utf8));
                if (responseBody.length() > 0) {
                    Logger.logDebug(TAG,"IdeasResponceHandler response:" + responseBody);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }
}
