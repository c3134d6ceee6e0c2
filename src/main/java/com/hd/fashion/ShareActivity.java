/*
 * Shows a saved picture named by the "image_uri" extra and offers buttons that send it to one
 * specific app or to any app; without that extra the activity finishes at once. onCreate reads the
 * path, takes the loader from ImageLoader.getInstance() and builds the views. Before loading the
 * preview, the path is evicted from the memory and disk caches, and the loader callbacks open and
 * close a progress dialog. Every share button sets shareStarted, which onBackPressed turns into
 * RESULT_OK instead of RESULT_CANCELED. shareImage has MediaScannerConnection scan the file for a
 * URI, falls back to a FileProvider or file URI, and then builds and starts the send intent on the
 * UI thread.
 */
package com.hd.fashion;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.hd.fashion.ads.AppConstants;
import com.hd.fashion.ads.AppLinks;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.Logger;
import com.hd.fashion.dialog.DialogHelper;
import com.hd.fashion.drawable.ProgressDrawable;
import com.hd.fashion.imageloader.FailReason;
import com.hd.fashion.imageloader.CacheUtils;
import com.hd.fashion.imageloader.GalleryHelper;
import com.hd.fashion.imageloader.ImageLoadingListener;
import com.hd.fashion.imageloader.ImageLoader;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

import java.io.File;
import java.util.List;

public class ShareActivity extends LocalBaseActivity {

    private String TAG = ShareActivity.class.getSimpleName();
    /**
     * Shows this screen's toasts and alerts.
     */
    private DialogHelper toaster = new DialogHelper();
    private ImageView shareImageView;
    /**
     * Raw file path taken from the "image_uri" extra; it is passed to shareImage and returned
     * unchanged with RESULT_CANCELED.
     */
    private String imagePath;
    private ImageLoader imageLoader;
    /**
     * Created the first time progress is shown and reused afterwards; hiding it keeps the
     * instance.
     */
    private Dialog progressDialog;
    /**
     * Set by every share button before any check, so a tap that ends in "install first" or in an
     * offline alert still counts as started.
     */
    private boolean shareStarted = false;
    /**
     * Finishes with RESULT_OK whether or not anything was shared, running the step through
     * runAction with argument 2.
     */
    View.OnClickListener doneClickListener = view -> runAction(new Runnable() {
        @Override
        public void run() {
            setResult(RESULT_OK);
            finish();
        }
    }, 2);

    /**
     * Showing builds the dialog once, non-cancelable and with a custom layout, and calls show only
     * when it is not already showing. Hiding cancels and hides it but keeps the instance, so the
     * next show skips the setup.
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

                        // A transparent window background leaves only the custom layout visible.
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView txtMsg = window.findViewById(R.id.txt_message);
                        txtMsg.setText(getString(R.string.loading));

                        ProgressBar progressBar = window.findViewById(R.id.custom_progress);
                        progressBar.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }

                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else {
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog.hide();

                }
            }
        } catch (Exception e) {
            try {
                Logger.logException(e);
            } catch (Exception ex) {
                Logger.logException(ex);

            }

        }
    }

    private void showImage(Bitmap bmp) {
        // A null bitmap is ignored and the view keeps whatever it showed before.
        if (bmp != null) {
            shareImageView.setImageBitmap(bmp);
        }
    }

    private void loadImage(String filePath) {

        Logger.logDebug(TAG, "file_path:" + filePath);
        // The path is evicted from both caches so an edited file saved at the same path is decoded
        // again rather than served from a stale copy.
        CacheUtils.removeFromCache(filePath, imageLoader.getMemoryCache());
        GalleryHelper.removeFromCache(filePath, imageLoader.getDiskCache());
        imageLoader.loadImage(filePath, new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                Logger.logDebug(TAG, "Image Loaded");
                // Every ending callback (complete, failed, cancelled) hides the progress dialog,
                // so it cannot stay up after a load ends.
                showProgress(false);

                showImage(bitmap);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.logDebug(TAG, "onLoadingStarted");
                showProgress(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason reason) {
                Logger.logDebug(TAG, "onLoadingFailed");
                showProgress(false);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.logDebug(TAG, "onLoadingCancelled");
                showProgress(false);
            }
        });

    }

    private void initImageLoader() {
        try {
            // If this throws, imageLoader stays null. The load in setupViews then fails inside
            // that method's try block, where it is logged and no preview appears.
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void setupViews() {
        shareImageView = findViewById(R.id.shareImageView);

        ImageView btnDoneClick = findViewById(R.id.img_share_done);
        btnDoneClick.setOnClickListener(doneClickListener);


        LinearLayout mlayShareFB = findViewById(R.id.lay_share_facebook);
        mlayShareFB.setOnClickListener(v -> {
            shareStarted = true;
            // An app that is not installed gets a message and no share attempt.
            if (AppUtils.isAppInstalled(getActivity(), "com.facebook.katana"))
                shareImage(getActivity(), imagePath, "com.facebook.katana");
            else
                toaster.showMessage(getActivity(),
                        getString(R.string.msg_install_application_first));
        });

        LinearLayout mlayShareWhastup = findViewById(R.id.lay_share_whatup);
        mlayShareWhastup.setOnClickListener(v -> {
            shareStarted = true;
            if (AppUtils.isAppInstalled(getActivity(), "com.whatsapp"))
                shareImage(getActivity(), imagePath, "com.whatsapp");
            else
                toaster.showMessage(getActivity(),
                        getString(R.string.msg_install_application_first));
        });

        LinearLayout mlayShareInsta = findViewById(R.id.lay_share_instagram);
        mlayShareInsta.setOnClickListener(v -> {
            shareStarted = true;
            if (AppUtils.isAppInstalled(getActivity(), "com.instagram.android"))
                shareImage(getActivity(), imagePath, "com.instagram.android");
            else
                toaster.showMessage(getActivity(),
                        getString(R.string.msg_install_application_first));
        });

        LinearLayout mlayShareOther = findViewById(R.id.lay_share_other);
        mlayShareOther.setOnClickListener(v -> {
            shareStarted = true;
            // An empty package name makes shareImage send an implicit intent, so the system lets
            // the user pick the target.
            shareImage(getActivity(), imagePath, "");
        });

        try {
            File imgFile = new File(imagePath);

            if (imgFile.exists()) {

                loadImage("file:///" + imgFile.getAbsolutePath());
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * When offline, it shows an alert and shares nothing. Otherwise, inside runAction with
     * argument 0, the file is scanned first, and the intent is built only in the scanner's
     * callback after it hops back to the UI thread.
     */
    public void shareImage(final Activity activity, final String imgPath, final String packageName) {

        if (!AppUtils.isNetworkAvailable(getActivity())) {
            toaster.showAlert(getActivity(), getString(R.string.title_connection),
                    getString(R.string.msg_connection_not_available),false);
        } else {

            runAction(() -> {
                try {
                    File file = new File(imgPath);
                    // A path that is not a regular file ends the action silently.
                    if (file.isFile()) {
                        // The MIME type comes from the text after the last dot: "/x/p.png" gives
                        // "image/png". A path without a dot makes substring(-1) throw, which the
                        // outer catch logs before showing the failure message.
                        String mimeType = "image/" + imgPath.substring(imgPath.lastIndexOf(".")).replace(".", "");
                        Logger.logDebug(TAG,"mediaPath mineType : " + mimeType);
                        MediaScannerConnection.scanFile(activity,
                                new String[]{file.toString()}, new String[]{mimeType},
                                (path, uri) -> {
                            try {
                                if (uri == null) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                        uri = FileProvider
                                                .getUriForFile(getActivity(),
                                                        getActivity().getPackageName()
                                                                + ".provider", file);
                                    else
                                        uri = Uri.fromFile(file);
                                }

                                // Copies into effectively final locals so the UI-thread lambda can
                                // capture them.
                                final Uri picUri = uri;
                                final String picPath = path;
                                activity.runOnUiThread(() -> {
                                    try {

                                        Logger.logDebug(TAG, "picUri : " + picUri);
                                        Logger.logDebug(TAG, "picPath : " + picPath);
                                        // The extension is taken again from the scanned path,
                                        // which can differ from the original path.
                                        String ext = picPath.substring(picPath.lastIndexOf(".")).replace(".", "");

                                        Logger.logDebug(TAG, "picUri extension : " + ext);
                                        // The value "set_wallpaper" selects the attach-data flow
                                        // instead of a send. None of the buttons in this class
                                        // pass it.
                                        if (packageName != null && packageName.length() != 0 && packageName.equalsIgnoreCase("set_wallpaper")) {
                                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                                            intent.setDataAndType(picUri, "image/" + ext);
                                            intent.putExtra("mimeType", "image/" + ext);
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                            Intent chooserIntent = Intent.createChooser(intent, "Set as:");
                                            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                                            boolean isIntentSafe = resInfoList.size() > 0;
                                            // If no app takes the attached image, the chooser would
                                            // be empty: the image is opened with a plain view
                                            // intent instead.
                                            if (isIntentSafe) {
                                                activity.startActivityForResult(chooserIntent, AppConstants.requestCodeShare);
                                            } else {
                                                Intent viewIntent = new Intent();
                                                viewIntent.setAction(Intent.ACTION_VIEW);
                                                viewIntent.setDataAndType(picUri, "image/" + ext);
                                                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                viewIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                activity.startActivityForResult(viewIntent, AppConstants.requestCodeShare);
                                            }
                                        } else {


                                            try {
                                                // For any non-null package other than
                                                // "com.whatsapp", including the empty one, the share
                                                // caption is also copied to the clipboard and the
                                                // user is told. The caption always goes in
                                                // EXTRA_TEXT as well.
                                                if (packageName != null && !packageName.equalsIgnoreCase("com.whatsapp")) {
                                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                                    ClipData clip = ClipData.newPlainText(activity.getString(R.string.app_name), AppLinks.buildShareText(activity));
                                                    clipboard.setPrimaryClip(clip);
                                                    toaster.showMessage(activity, activity.getString(R.string.msg_caption_copied));
                                                }
                                            } catch (Exception e) {
                                                Logger.logException(e);
                                            }
                                            if (packageName != null && packageName.length() != 0) {

                                                Intent intent = new Intent(Intent.ACTION_SEND);
                                                intent.putExtra(Intent.EXTRA_STREAM, picUri);
                                                intent.putExtra(Intent.EXTRA_TEXT, AppLinks.buildShareText(activity));
                                                intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                                                intent.setType("image/" + ext);
                                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                // setPackage limits delivery to that single app
                                                // instead of showing a picker.
                                                intent.setPackage(packageName);
                                                activity.startActivityForResult(intent, AppConstants.requestCodeShare);
                                            } else {
                                                // With no package set, the system resolves the send
                                                // and can offer a picker of every matching app.
                                                Intent intent = new Intent(Intent.ACTION_SEND);
                                                intent.putExtra(Intent.EXTRA_STREAM, picUri);
                                                intent.putExtra(Intent.EXTRA_TEXT, AppLinks.buildShareText(activity));
                                                intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                                                intent.setType("image/" + ext);
                                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                activity.startActivityForResult(intent, AppConstants.requestCodeShare);
                                            }

                                        }
                                    } catch (Exception e) {
                                        // A target that cannot take the intent fails here, on the UI thread.
                                        Logger.logException(e);
                                        toaster.showMessage(activity, activity.getString(R.string.msg_fail_to_load_image));
                                    }
                                });
                            } catch (Exception e) {
                                // Catches failures while building the URI on the scanner's
                                // callback thread. An example is FileProvider throwing
                                // IllegalArgumentException for a file outside its configured
                                // paths.
                                Logger.logException(e);
                                toaster.showMessage(activity,
                                        activity.getString(R.string.msg_fail_to_load_image));
                            }
                        });
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                    toaster.showMessage(activity, activity.getString(R.string.msg_fail_to_load_image));
                }

            }, 0);

        }

    }

    /**
     * RESULT_CANCELED, with the picture's path as "image_uri", is returned only when no share button
     * was tapped.
     */
    @Override
    public void onBackPressed() {
        if (!shareStarted) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("image_uri", imagePath);
            setResult(RESULT_CANCELED, resultIntent);
        } else {
            // After any share tap the result is RESULT_OK with no extras.
            setResult(RESULT_OK);
        }
        // setResult must run before this call, because super finishes the activity and delivers
        // the result set above.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        setupActivity(this);

        if (getSupportActionBar() != null) {

            getSupportActionBar().hide();
        }

        // Without an "image_uri" extra there is nothing to show, so the activity finishes without
        // building any views.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("image_uri")) {

            imagePath = getIntent().getExtras().getString("image_uri");
            initImageLoader();
            setupViews();
            // This screen always uses the small ad and measures no height.
            showSmallAd();
            updateState(true);

        } else
            finish();
    }


}
