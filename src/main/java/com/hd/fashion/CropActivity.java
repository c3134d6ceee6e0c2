/*
 * Lets the user crop an image named by the "image_uri" extra and returns the saved crop to the
 * caller. onCreate reads the path, then initViews wires every button to one shared click listener
 * and picks a loader by the path's form: app-owned files and http(s) URLs go through the shared
 * ImageLoader, any other path goes through the media scanner into the crop view. The ratio rows
 * switch the crop view's mode and highlight the tapped row, and the rotate buttons turn the image
 * a quarter turn either way. The done button writes the crop as a PNG in app storage on a
 * background task, puts both paths in the result intent and finishes. showProgress owns one lazily
 * built modal dialog that the loading and saving steps show and hide.
 */
package com.hd.fashion;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.hd.fashion.imageloader.ImageLoadingListener;
import com.hd.fashion.imageloader.CacheUtils;
import com.hd.fashion.imageloader.GalleryHelper;
import com.hd.fashion.dialog.DialogHelper;
import com.hd.fashion.ads.AppConstants;
import com.hd.fashion.ads.Logger;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.drawable.ProgressDrawable;
import com.hd.fashion.imageloader.ImageLoader;
import com.hd.fashion.imageloader.FailReason;
import com.isseiaoki.simplecropview.CropImageView;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropActivity extends LocalBaseActivity {

    /**
     * Source path or URL from the "image_uri" extra; its form decides which loader initViews
     * starts. It stays null when the extra is missing.
     */
    private String imagePath;
    private CropImageView cropImageView;

    /**
     * Five ratio rows; each pairs with one text label and one indicator below. A click on a row
     * marks that row active and the other four normal.
     */
    private LinearLayout ratio11Layout;
    private LinearLayout ratio43Layout;
    private LinearLayout ratio169Layout;
    private LinearLayout ratio34Layout;
    private LinearLayout ratio916Layout;

    private TextView ratio11Text;
    private TextView ratio43Text;
    private TextView ratio34Text;
    private TextView ratio169Text;
    private TextView ratio916Text;

    private ImageView ratio11Indicator;
    private ImageView ratio43Indicator;
    private ImageView ratio169Indicator;
    private ImageView ratio34Indicator;
    private ImageView ratio916Indicator;

    private ImageView rotateClockwiseButton;
    private ImageView rotateCounterClockwiseButton;
    private ImageView doneButton;

    DialogHelper toastHelper = new DialogHelper();

    /**
     * Target of the done action. It is set on the background task just before saveCroppedBitmap
     * writes to it, which needs it non-null.
     */
    private File croppedFile;
    private String tag = CropActivity.class.getSimpleName();
    /**
     * Built on the first showProgress(true) and reused afterwards; it stays null until then.
     */
    private Dialog progressDialog;
    /**
     * Shared loader instance. It stays null if getInstance throws. loadImage and saveCroppedBitmap
     * both read its memory and disk caches.
     */
    ImageLoader imageLoader;

    @Override
    public void onBackPressed() {
        // Marks the crop as cancelled, so a back press returns no paths to the caller.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropview);

        setupActivity(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Each link is checked, so a missing intent, bundle or key all take the finish branch.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")) {
            imagePath = getIntent().getExtras().getString("image_uri");
        } else {
            finish();
        }

        // The loader must exist before initViews, because initViews may call loadImage, which
        // reads the loader's caches.
        initImageLoader();
        initViews();

        showSmallAd();
    }

    /**
     * One listener serves all eight clickable views: two rotate buttons, the done button and five
     * ratio rows. It tells them apart by reference against the fields set in initViews.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @SuppressLint("StaticFieldLeak")
        @Override
        public void onClick(View v) {
            // No button acts until the base class permission check passes. A failed check only
            // asks again with the crop request code, so the user must tap again after granting.
            if(!hasPermissions()) {
                askPermissions(AppConstants.requestCodeCropPermission);
                return;
            }
            // Saving runs off the main thread. onPreExecute shows the dialog before the work, and
            // onPostExecute hides it and finishes on the main thread.
            if (v == doneButton) {
                try {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            try {
                                // The name uses whole seconds: 1234567 ms gives cropped_1234.png,
                                // so two saves within the same second share one file name.
                                croppedFile = new File(getFilesDir(), "cropped_" + System.currentTimeMillis() / 1000 + ".png");
                                Intent result = new Intent();
                                // The caller gets the source path back alongside the new crop
                                // path.
                                result.putExtra("image_path", imagePath);
                                result.putExtra("crop_path", saveCroppedBitmap());
                                // Skipped when saveCroppedBitmap throws, so the activity then
                                // finishes with whatever result was set before, by default
                                // RESULT_CANCELED.
                                setResult(RESULT_OK, result);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void unused) {
                            super.onPostExecute(unused);
                            showProgress(false);
                            // Runs whether or not saving succeeded, so the screen closes either
                            // way.
                            finish();
                        }

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            showProgress(true);
                        }
                    }.execute();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (v == ratio11Layout) {
                try {
                    // Each ratio branch follows the same pattern. The tapped row gets the active
                    // color and a visible indicator, and the other four get the normal color and
                    // INVISIBLE, which keeps their space in the layout. The matching crop mode is
                    // set last.
                    ratio11Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_active));
                    ratio43Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio34Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio169Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio916Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio11Indicator.setVisibility(View.VISIBLE);
                    ratio43Indicator.setVisibility(View.INVISIBLE);
                    ratio34Indicator.setVisibility(View.INVISIBLE);
                    ratio169Indicator.setVisibility(View.INVISIBLE);
                    ratio916Indicator.setVisibility(View.INVISIBLE);
                    // SQUARE is also the mode initViews starts with, so the 1:1 row matches the
                    // initial crop.
                    cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (v == ratio43Layout) {
                try {
                    ratio11Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio43Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_active));
                    ratio34Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio169Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio916Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio11Indicator.setVisibility(View.INVISIBLE);
                    ratio43Indicator.setVisibility(View.VISIBLE);
                    ratio34Indicator.setVisibility(View.INVISIBLE);
                    ratio169Indicator.setVisibility(View.INVISIBLE);
                    ratio916Indicator.setVisibility(View.INVISIBLE);
                    // 4:3 is the landscape shape; the 3:4 branch below is its portrait
                    // counterpart, and likewise 16:9 and 9:16.
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (v == ratio34Layout) {
                try {
                    ratio11Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio43Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio34Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_active));
                    ratio169Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio916Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio11Indicator.setVisibility(View.INVISIBLE);
                    ratio43Indicator.setVisibility(View.INVISIBLE);
                    ratio34Indicator.setVisibility(View.VISIBLE);
                    ratio169Indicator.setVisibility(View.INVISIBLE);
                    ratio916Indicator.setVisibility(View.INVISIBLE);
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (v == ratio169Layout) {
                try {
                    ratio11Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio43Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio34Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio169Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_active));
                    ratio916Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio11Indicator.setVisibility(View.INVISIBLE);
                    ratio43Indicator.setVisibility(View.INVISIBLE);
                    ratio34Indicator.setVisibility(View.INVISIBLE);
                    ratio169Indicator.setVisibility(View.VISIBLE);
                    ratio916Indicator.setVisibility(View.INVISIBLE);
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (v == ratio916Layout) {
                try {
                    ratio11Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio43Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio34Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio169Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    ratio916Text.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_active));
                    ratio11Indicator.setVisibility(View.INVISIBLE);
                    ratio43Indicator.setVisibility(View.INVISIBLE);
                    ratio34Indicator.setVisibility(View.INVISIBLE);
                    ratio169Indicator.setVisibility(View.INVISIBLE);
                    ratio916Indicator.setVisibility(View.VISIBLE);
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (v == rotateClockwiseButton) {
                try {
                    // ROTATE_90D turns the image a quarter turn clockwise, and ROTATE_M90D in the
                    // next branch turns it a quarter turn the other way.
                    cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (v == rotateCounterClockwiseButton) {
                try {
                    cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    };

    /**
     * Used for paths that are neither app-owned nor http(s). The file is passed through the media
     * scanner first, and the crop view is fed the resulting URI. A path that is not a regular file
     * loads nothing and shows the load-failure message.
     */
    private void loadImageFromFile() {
        Logger.logDebug(tag, "file_path:" + imagePath);
        try {
            showProgress(true);
            File file = new File(imagePath);
            if (file.isFile()) {
                // The scan result arrives in a callback. The runOnUiThread hop below moves the
                // crop view call onto the main thread.
                MediaScannerConnection.scanFile(getActivity(), new String[]{
                        file.toString()
                }, null, (path, picUri) -> {
                    try {
                        // The scanner may return no URI; build one for the file directly
                        if (picUri == null) {
                            // From Android N on, a content URI is built from the app's
                            // FileProvider under the package name plus ".provider". Older versions
                            // get a plain file URI. getUriForFile throws when the file lies
                            // outside the provider's configured paths, which lands in the catch
                            // below.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                picUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file);
                            } else {
                                picUri = Uri.fromFile(file);
                            }
                        }
                        if (picUri != null) {
                            Uri pictureUri = picUri;
                            getActivity().runOnUiThread(() -> {
                                Logger.logDebug(tag, "picUri : " + pictureUri);
                                try {
                                    // The load result goes to a CropCallback built with this
                                    // activity. This method hides the progress dialog only on its
                                    // own failure paths.
                                    cropImageView.loadAsync(pictureUri, new CropCallback(CropActivity.this));
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }

                            });
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                        showProgress(false);
                        toastHelper.showMessage(getActivity(),
                                getString(R.string.msg_fail_to_load_image));
                    }
                });
            } else {
                showProgress(false);
                toastHelper.showMessage(getActivity(), getString(R.string.msg_fail_to_load_image));
            }

        } catch (Exception e) {
            Logger.logException(e);
            showProgress(false);
            toastHelper.showMessage(getActivity(),
                    getString(R.string.msg_fail_to_load_image));
        }
    }

    /**
     * Writes the crop as PNG, a lossless format, so the quality value of 100 has no effect. A
     * failed write throws, so no path of a missing or partial file is returned.
     */
    private String saveCroppedBitmap() throws IOException {
        Bitmap croppedBitmap = cropImageView.getCroppedBitmap();
        // try-with-resources closes the stream on every path, including the throw for a false
        // compress result.
        try (FileOutputStream outputStream = new FileOutputStream(croppedFile)) {
            if (!croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                // compress reports failure by returning false, not by throwing. Turning that into
                // an IOException routes it through the same rethrow.
                throw new IOException("crop not written: " + croppedFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown so that doInBackground's catch skips setResult.
            throw e;
        }
        String cropPath = croppedFile.getAbsolutePath();
        // Steps after the write are best effort. Their failures are printed, but the path is still
        // returned, because the file already exists.
        try {
            AppUtils.scanMedia(getActivity(), croppedFile);
            Logger.logDebug(tag,"crop_path:" + cropPath);
            // Evicts any cached copy kept under this path, so a later load by the same path reads
            // the new file.
            CacheUtils.removeFromCache(cropPath, imageLoader.getMemoryCache());
            GalleryHelper.removeFromCache(cropPath, imageLoader.getDiskCache());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cropPath;
    }

    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Looks up the views, attaches the shared listener and sets the crop view's start state, then
     * starts loading the image. It must run after setContentView and initImageLoader.
     */
    private void initViews() {
        rotateClockwiseButton = findViewById(R.id.img_rotate_clockwise);
        rotateClockwiseButton.setOnClickListener(clickListener);

        rotateCounterClockwiseButton = findViewById(R.id.img_rotate_counter_clockwise);
        rotateCounterClockwiseButton.setOnClickListener(clickListener);

        doneButton = findViewById(R.id.img_crop_done);
        doneButton.setOnClickListener(clickListener);

        cropImageView = findViewById(R.id.crop_image_view);
        // Starts in square mode to match the 1:1 row. Handles always show, and guide lines show
        // only while the crop frame is touched.
        cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
        cropImageView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
        cropImageView.setGuideShowMode(CropImageView.ShowMode.SHOW_ON_TOUCH);

        ratio11Layout = findViewById(R.id.lay_crop_11);
        ratio43Layout = findViewById(R.id.lay_crop_4_3);
        ratio34Layout = findViewById(R.id.lay_crop_3_4);
        ratio169Layout = findViewById(R.id.lay_crop_16_9);
        ratio916Layout = findViewById(R.id.lay_crop_9_16);

        ratio11Text = findViewById(R.id.txt_crop_11);
        ratio43Text = findViewById(R.id.txt_crop_4_3);
        ratio34Text = findViewById(R.id.txt_crop_3_4);
        ratio169Text = findViewById(R.id.txt_crop_16_9);
        ratio916Text = findViewById(R.id.txt_crop_9_16);

        ratio11Indicator = findViewById(R.id.img_crop_11);
        ratio43Indicator = findViewById(R.id.img_crop_4_3);
        ratio34Indicator = findViewById(R.id.img_crop_3_4);
        ratio169Indicator = findViewById(R.id.img_crop_16_9);
        ratio916Indicator = findViewById(R.id.img_crop_9_16);

        ratio11Layout.setOnClickListener(clickListener);
        ratio43Layout.setOnClickListener(clickListener);
        ratio34Layout.setOnClickListener(clickListener);
        ratio169Layout.setOnClickListener(clickListener);
        ratio916Layout.setOnClickListener(clickListener);

        try {
            // Any path containing the package name counts as app-owned and is read through
            // ImageLoader as a file URL. If that file does not exist, nothing loads and no message
            // is shown.
            if (imagePath.contains(getPackageName())) {
                File uriFile = new File(imagePath);
                if (uriFile.exists()) {
                    loadImage("file:///" + uriFile.getAbsolutePath());
                }
            } else if (imagePath.startsWith("https://") ||
                    imagePath.startsWith("http://")) {
                // Remote URLs go to the loader unchanged.
                loadImage(imagePath);
            } else {
                loadImageFromFile();
            }
        } catch (Exception e) {
            // A null imagePath, left when onCreate took the finish branch, throws in the checks
            // above and is only logged here.
            Logger.logException(e);
        }
    }

    /**
     * Repeated show calls reuse one dialog and skip show() while it is visible. A hide call before
     * any show does nothing, because progressDialog is still null.
     */
    final void showProgress(boolean show) {
        try {
            if (show) {
                try {
                    if (progressDialog == null) {
                        progressDialog = new Dialog(getActivity());
                        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        progressDialog.setContentView(R.layout.custom_dialog_progress);
                        // Not cancelable, so back and outside taps cannot dismiss it while loading
                        // or saving runs.
                        progressDialog.setCancelable(false);
                        Window window = progressDialog.getWindow();
                        // When the window is null, the dialog shows without the transparent
                        // background, the loading label and the custom spinner.
                        if (window != null) {
                            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            TextView textView = window.findViewById(R.id.txt_message);
                            textView.setText(getString(R.string.loading));
                            ProgressBar customProgress = window.findViewById(R.id.custom_progress);
                            customProgress.setIndeterminateDrawable(new ProgressDrawable());
                        }
                    }
                    if (!progressDialog.isShowing())
                        progressDialog.show();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else {
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Loads a URL through the shared ImageLoader after evicting it from both caches, so a file
     * rewritten under the same path is read fresh. The listener drives the progress dialog and
     * hands the decoded bitmap to the crop view.
     */
    private void loadImage(String url) {
        Logger.logDebug(tag, "file_path:" + url);
        CacheUtils.removeFromCache(url, imageLoader.getMemoryCache());
        GalleryHelper.removeFromCache(url, imageLoader.getDiskCache());
        imageLoader.loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.logDebug(tag, "Image Loaded");
                showProgress(false);
                cropImageView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.logDebug(tag, "onLoadingStarted");
                showProgress(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Failure and cancellation only hide the dialog; the crop view stays empty and no
                // message is shown.
                Logger.logDebug(tag, "onLoadingFailed");
                showProgress(false);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.logDebug(tag, "onLoadingCancelled");
                showProgress(false);
            }
        });
    }
}
