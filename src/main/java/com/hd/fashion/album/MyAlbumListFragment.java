/*
 * Shows the saved album images as a vertical list, loads their paths off the main thread, and
 * sends each row button to a share, delete or open action. onCreateView builds the list and
 * adapter, wires the click handler and starts a LoadAlbumTask. That task clears the shared
 * mediaPaths list, shows a blocking progress dialog, fills the list in the background and then
 * hands it to showMediaList. Confirming a delete removes the file and starts a fresh
 * LoadAlbumTask, so the list is rebuilt from storage rather than edited in place. onDestroyView
 * closes both dialogs and detaches the adapter.
 */
package com.hd.fashion.album;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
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

import com.hd.fashion.MyAlbumActivity;
import com.hd.fashion.adapters.AlbumAdapter;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.Logger;
import com.hd.fashion.dialog.DialogHelper;
import com.hd.fashion.drawable.ProgressDrawable;
import com.hd.fashion.imageloader.ImageLoader;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class MyAlbumListFragment extends Fragment {

    private RecyclerView albumList;
    private AlertDialog deleteDialog;
    private AlbumAdapter adapter;
    /**
     * Used for the messages about a missing picture file and about an app that is not installed.
     */
    private DialogHelper dialogHelper = new DialogHelper();

    /**
     * Filled by LoadAlbumTask and handed to the adapter. The same list object is cleared and
     * refilled on every reload, and cleared again in onDestroyView.
     */
    private ArrayList<String> mediaPaths = new ArrayList<>();
    private Dialog progressDialog;
    private TextView noMediaView;

    private ImageLoader imageLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_album_list, container, false);

        // Must run before the adapter is built, because the adapter receives imageLoader. If
        // getInstance throws, the error is logged and the adapter gets null.
        initImageLoader();

        albumList = view.findViewById(R.id.list_my_album);
        // Objects.requireNonNull throws NullPointerException when the fragment is not attached to
        // an activity, and the same guard is repeated at every getActivity call below.
        albumList.setLayoutManager(new LinearLayoutManager(Objects.requireNonNull(getActivity()), RecyclerView.VERTICAL, false));
        albumList.setItemAnimator(new DefaultItemAnimator());

        adapter = new AlbumAdapter(imageLoader);
        albumList.setAdapter(adapter);

        albumList.setHasFixedSize(true);
        // Each row button reports here. The clicked view's tag is read as the image path, so a
        // click whose tag is null or empty does nothing.
        adapter.setOnItemClickListener((position, v) -> {

            // call back on click event
            String imagePath = (String) v.getTag();

            if (imagePath != null && imagePath.length() != 0) {

                // The file is checked before any action, so a picture removed from storage since
                // the last load gives a message instead of a share, delete or open.
                if (!AppUtils.isFileExists(imagePath)) {
                    dialogHelper.showMessage(Objects.requireNonNull(getActivity()), getString(R.string.msg_picture_not_exist_in_memory_card));
                    return;
                }

                // Every action except delete runs only when the host is MyAlbumActivity, and in
                // any other host those clicks do nothing. The third argument to shareImage selects
                // the target: an empty string here, an app package name for the two app-specific
                // buttons, or set_wallpaper.
                if (v.getId() == R.id.img_share) {
                    if (Objects.requireNonNull(getActivity()) instanceof MyAlbumActivity) {
                        ((MyAlbumActivity) Objects.requireNonNull(getActivity())).shareImage(Objects.requireNonNull(getActivity()), imagePath, "");
                    }

                } else if (v.getId() == R.id.img_share_whatup) {
                    // Sharing to a specific app is tried only if that package is installed;
                    // otherwise the user is told to install it first.
                    if (AppUtils.isAppInstalled(Objects.requireNonNull(getActivity()), "com.whatsapp")) {
                        if (Objects.requireNonNull(getActivity()) instanceof MyAlbumActivity) {
                            ((MyAlbumActivity) Objects.requireNonNull(getActivity())).shareImage(Objects.requireNonNull(getActivity()), imagePath, "com.whatsapp");
                        }
                    } else {
                        dialogHelper.showMessage(Objects.requireNonNull(getActivity()), getString(R.string.msg_install_application_first));
                    }

                } else if (v.getId() == R.id.img_share_instagram) {
                    if (AppUtils.isAppInstalled(Objects.requireNonNull(getActivity()), "com.instagram.android")) {
                        if (Objects.requireNonNull(getActivity()) instanceof MyAlbumActivity) {
                            ((MyAlbumActivity) Objects.requireNonNull(getActivity())).shareImage(Objects.requireNonNull(getActivity()), imagePath, "com.instagram.android");
                        }
                    } else {
                        dialogHelper.showMessage(Objects.requireNonNull(getActivity()), getString(R.string.msg_install_application_first));
                    }

                } else if (v.getId() == R.id.img_download) {
                    // This button opens the delete confirmation and does not share.
                    showDeleteDialog(imagePath);
                } else if (v.getId() == R.id.img_setimageas) {
                    if (Objects.requireNonNull(getActivity()) instanceof MyAlbumActivity) {
                        ((MyAlbumActivity) Objects.requireNonNull(getActivity())).shareImage(Objects.requireNonNull(getActivity()), imagePath, "set_wallpaper");
                    }
                } else if (v.getId() == R.id.lay_my_ideas) {
                    // A click on the row itself opens the single-image view through the host
                    // activity.
                    if (Objects.requireNonNull(getActivity()) instanceof MyAlbumActivity) {
                        ((MyAlbumActivity) Objects.requireNonNull(getActivity())).showImageFragment(imagePath);
                    }
                }

            }
        });

        noMediaView = view.findViewById(R.id.imgNoMedia);
        // Stays hidden until showMediaList learns whether the loaded list is empty.
        noMediaView.setVisibility(View.GONE);

        // Loading starts as soon as the view exists, and the results arrive in onPostExecute on
        // the main thread.
        new LoadAlbumTask().execute();

        return view;
    }

    private void showDeleteDialog(String imagePath) {
        try {
            // Closes and forgets any delete dialog still open, so deleteDialog holds at most one
            // dialog.
            dismissDeleteDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
            builder.setTitle(R.string.title_image_delete);
            builder.setMessage(R.string.msg_image_delete);
            builder.setCancelable(true);

            builder.setPositiveButton(R.string.btn_del, (dialog, id) -> {
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    // If the file is gone before confirmation, nothing is deleted and no reload
                    // runs, so the stale row stays until the next load.
                    if (AppUtils.isFileExists(imagePath)) {
                        File file = new File(imagePath);
                        AppUtils.deleteFile(Objects.requireNonNull(getActivity()), file);
                        // Reloads from storage so the deleted entry disappears. A new task object
                        // is needed because an AsyncTask instance can be executed only once.
                        new LoadAlbumTask().execute();
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            });
            builder.setNegativeButton(R.string.btn_cancel, (dialog, id) -> {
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

            // The buttons are fetched after show() because AlertDialog creates them only when the
            // dialog is shown; before that, getButton returns null.
            Button btnPositive = deleteDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            btnPositive.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.bg_theme_system));
            Button btnNegative = deleteDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            btnNegative.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.txt_light_gray));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void dismissDeleteDialog() {
        try {
            if (deleteDialog != null) {
                if (deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }

                // cancel() is also called after dismiss(). The field is then cleared so later
                // calls see no dialog.
                deleteDialog.cancel();
                deleteDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadAlbumTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Runs off the main thread and appends to the list cleared in onPreExecute. If the
                // fragment has no activity or loading fails, the error is logged and the list
                // stays empty, which later shows the no-media view.
                mediaPaths.addAll(AppUtils.getAlbumImagePaths(Objects.requireNonNull(getActivity())));
            } catch (Exception e) {
                Logger.logException(e);
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing here on the main thread, before the background step, keeps a reload from
            // appending to the previous results.
            mediaPaths.clear();
            toggleProgress(true);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            toggleProgress(false);
            // Passes the field filled in doInBackground, now on the main thread, where views may
            // be touched.
            showMediaList(mediaPaths);
        }
    }

    private void showMediaList(ArrayList<String> mediaPaths) {
        // An empty list still goes to the adapter so old rows disappear, and the no-media view is
        // shown. For example, deleting the only image makes the reload return size 0, so the list
        // empties and the message appears. A non-empty list hides that view and replaces the
        // adapter items.
        if (mediaPaths == null || (mediaPaths != null && mediaPaths.size() <= 0)) {
            if (mediaPaths != null) {
                adapter.setItems(mediaPaths);
            }

            if (noMediaView.getVisibility() == View.GONE) {
                noMediaView.setVisibility(View.VISIBLE);
            }
        } else {
            if (noMediaView.getVisibility() == View.VISIBLE) {
                noMediaView.setVisibility(View.GONE);
            }
            adapter.setItems(mediaPaths);
        }
    }

    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void toggleProgress(boolean isShowProgress) {
        try {
            if (isShowProgress) {

                if (progressDialog == null) {

                    progressDialog = new Dialog(Objects.requireNonNull(getActivity()));
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    // Not cancelable, so the user cannot close it while loading; it closes only
                    // through toggleProgress(false).
                    progressDialog.setCancelable(false);

                    Window window = progressDialog.getWindow();

                    if (window != null) {

                        //Transparent Background
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        TextView txtProgressMessage = window.findViewById(R.id.txt_message);
                        txtProgressMessage.setText(getString(R.string.loading));
                        ProgressBar progress = window.findViewById(R.id.custom_progress);
                        // Replaces the bar's indeterminate animation with a ProgressDrawable.
                        progress.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }

                // Prevents a second show() when a reload starts while the dialog is already
                // visible.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }

            } else {
                if (progressDialog != null) {
                    // Closing keeps the dialog object in progressDialog, so the next call with
                    // true shows the same dialog again instead of building a new one.
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onDestroyView() {
        // Drops the items and detaches the adapter so the RecyclerView does not hold them after
        // the view is gone, and closes the dialogs that belong to its window; errors are printed
        // and super is still called.
        try{
            dismissDeleteDialog();
            toggleProgress(false);
            mediaPaths.clear();
            adapter.clearItems();
            albumList.removeAllViewsInLayout();
            albumList.setAdapter(null);
        } catch(Exception e){
            e.printStackTrace();
        }
        super.onDestroyView();

    }

    /**
     * Returns a constant string that does not depend on any instance state.
     */
    public static String getFragmentName() {
        return "MyAlbumListFragment";
    }
}
