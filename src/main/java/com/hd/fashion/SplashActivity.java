/*
 * Runs the app's home screen: it wires eleven menu buttons to the editor, picker, album, sharing,
 * rating, settings and rewarded-video actions, and at startup loads remote app data that drives
 * the ads and the more-apps strip. onCreate first decides whether to wipe cached data. It then
 * either applies the cached server response kept under last_responce_data or posts fetchRunnable.
 * fetchRunnable gets a Firebase token, posts the request to the app-data endpoint and passes the
 * reply to applyAppData. Screens opened here are launched with startActivityForResult, and
 * onActivityResult chains picker, crop and editor screens by request code. Flags, timestamps, the
 * token and the cached response persist through AppUtils getters and setters keyed by strings.
 */
package com.hd.fashion;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.MetaDataCategory;
import com.android.objects.MoreAppData;
import com.android.objects.ResponseApp;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.hd.fashion.adapters.MoreAppsAdapter;
import com.hd.fashion.ads.AdPolicy;
import com.hd.fashion.ads.AppConstants;
import com.hd.fashion.ads.AppLinks;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.FileUtils;
import com.hd.fashion.ads.Logger;
import com.hd.fashion.ads.Throttle;
import com.hd.fashion.api.AdUnitConfig;
import com.hd.fashion.api.ApiRequests;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hd.fashion.database.FavouriteStore;
import com.hd.fashion.imageloader.ImageLoader;
import com.hd.fashion.drawable.ProgressDrawable;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Extends LocalBaseActivity, from which it inherits dialogHelper, getActivity, hasPermissions,
 * askPermissions, runAction, logEvent, logAdEvent, updateState and the ad display helpers it
 * calls.
 */
public class SplashActivity extends LocalBaseActivity {

    /**
     * Holds the one rate or watch-video dialog that is open. Both builders call dismissAlertDialog
     * first, so a new dialog replaces the old one instead of stacking on it.
     */
    private AlertDialog alertDialog;
    private String tag = SplashActivity.class.getSimpleName();
    /**
     * Image picked through the system picker. The 292 result branch sets it and openCropActivity
     * reads it. It can be null or point at a path that does not exist.
     */
    public File selectedFile;
    private ImageLoader imageLoader;

    /**
     * Created on the thread that constructs the activity, so fetchRunnable runs on that thread's
     * looper. Each postDelayed in this class is preceded by removeCallbacks, so at most one fetch
     * is queued at a time.
     */
    private Handler handler = new Handler();

    /**
     * One listener shared by all eleven menu buttons. It picks the action by comparing the clicked
     * view with the button fields by identity.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap cancels any pending fetchRunnable and closes the open dialog before the action
            // starts, so a delayed fetch or old prompt does not surface over the next screen.
            handler.removeCallbacks(fetchRunnable);
            dismissAlertDialog();
            if (v == letsStartButton) {
                openMyShayari();
            } else if (v == backgroundsButton) {
                openShayariGallery();
            } else if (v == galleryButton) {
                openGallery();
            } else if (v == myWorkButton) {
                openMyAlbum();
            } else if (v == myIdeasButton) {
                openMyIdeas();
            } else if (v == rateButton) {
                onRateClick();
            } else if (v == shareButton) {
                shareApp();
            } else if (v == shareFacebookButton) {
                shareWhatsApp();
            } else if (v == feedbackButton) {
                sendFeedback();
            } else if (v == settingsButton) {
                openSettings();
            } else if (v == videoAdsButton) {
                showWatchVideoDialog();
            }
        }
    };
    private TextView letsStartButton;
    private TextView galleryButton;
    private TextView backgroundsButton;
    private TextView myWorkButton;
    private TextView myIdeasButton;
    private TextView rateButton;
    private TextView shareButton;
    private TextView shareFacebookButton;
    private TextView feedbackButton;
    private TextView settingsButton;
    private TextView videoAdsButton;
    private MoreAppsAdapter moreAppsAdapter;
    private RecyclerView moreAppsList;
    /**
     * Last created rewarded ad. It is null before the first load, and it is set back to null after
     * the ad closes and in onDestroy.
     */
    private RewardedAd rewardedAd;
    /**
     * Shows the video button only when all four checks pass: a network is available, add_data
     * equals 4, check_google_rewarded_video_ad is true and the rewarded unit id is non-empty. Any
     * failed check sets GONE, so the button takes no layout space. applyAppData re-runs this, and
     * so does each failed ad load or show.
     */
    public void updateVideoAdsVisibility() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (AppUtils.getInt(getActivity(), "add_data", 0) == 4) {
                if (AppUtils.getBoolean(getActivity(), "check_google_rewarded_video_ad", false)) {
                    AdUnitConfig adUnitConfig = new AdUnitConfig();
                    String unit_id = adUnitConfig.getRewardedVideoUnitId(getActivity());
                    if (unit_id.length() != 0) {
                        videoAdsButton.setVisibility(View.VISIBLE);
                    } else {
                        videoAdsButton.setVisibility(View.GONE);
                    }
                } else {
                    videoAdsButton.setVisibility(View.GONE);
                }
            } else {
                videoAdsButton.setVisibility(View.GONE);
            }
        } else {
            videoAdsButton.setVisibility(View.GONE);
        }
    }
    /**
     * Startup fetch step. Online, it requests the Firebase token, and the token callback triggers
     * the data request. Offline, it applies the cached response, or shows the connection alert
     * when no cache exists.
     */
    Runnable fetchRunnable = new Runnable() {
        @Override
        public void run() {
            // Drops any other pending posting of itself, since onCreate, onActivityResult and
            // fetchFcmToken can all schedule it.
            handler.removeCallbacks(fetchRunnable);
            // Logs only whether a token is stored, never the token value.
            Logger.logDebug(tag, "FCM PackageName: " + getPackageName() + "\nToken available : "
                    + (AppUtils.getString(getActivity(), AppConstants.fcmTokenKey, "").length() != 0));
            if (AppUtils.isNetworkAvailable(getActivity())) {
                fetchFcmToken();
            } else {
                if (AppUtils.getString(getActivity(), "last_responce_data", "").length() != 0) {
                    applyAppData();
                } else {
                    dialogHelper.showAlert(getActivity(), getString(R.string.title_connection),
                            getString(R.string.msg_connection_not_available), true);
                }
            }
        }
    };
    /**
     * Both flags start false for each activity instance and are only ever set to true.
     * tokenRequested limits the token retry to one, and appDataRequested limits the fetchAppData
     * call made from fetchFcmToken to one.
     */
    boolean tokenRequested = false;
    boolean appDataRequested = false;
    private Dialog progressDialog;
    private AsyncHttpClient httpClient;
    /**
     * Backing list for the more-apps adapter. applyAppData clears and refills it from
     * AdPolicy.getMoreApps.
     */
    private ArrayList<MoreAppData> moreAppDataList = new ArrayList<>();

    /**
     * Returns true only when the installer package name reported by the package manager is one of
     * the two names in validInstallers. A null installer, meaning none was recorded, or any other
     * name returns false. An exception during the lookup returns true, so applyAppData does not
     * zero add_data on that path.
     */
    public boolean verifyInstallerId(Context context) {
        try {
            // A list with valid installers package name
            List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));

            // The package name of the app that has installed your app
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            Logger.logDebug(tag, "verifyInstallerId:installer:" + installer);
            // true if your app has been downloaded from Play Store
            if (installer != null && validInstallers.contains(installer)) {
                // Each of the three branches logs its install-source event only when the Install
                // Store flag already reads true, and then writes true again.
                if (AppUtils.getBoolean(getActivity(), "Install Store", false)) {
                    AppUtils.putBoolean(getActivity(), "Install Store", true);
                    logEvent("Install From Play Store", installer);
                }
            } else if (installer != null) {
                if (AppUtils.getBoolean(getActivity(), "Install Store", false)) {
                    AppUtils.putBoolean(getActivity(), "Install Store", true);
                    logEvent("Install From Other Store", installer);
                }
            } else {
                if (AppUtils.getBoolean(getActivity(), "Install Store", false)) {
                    AppUtils.putBoolean(getActivity(), "Install Store", true);
                    logEvent("Install From Other Store", "Unknown");
                }
            }
            if (installer != null && validInstallers.contains(installer)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Logger.logException(e);
            return true;
        }
    }

    /**
     * Moves pictures from the app-private Pictures/Demo Studio folder into the album directory and
     * registers each moved file with MediaStore. The body runs only when AppUtils.getVersionCode
     * exceeds 27. changeAlbumDirectory is cleared at the end whether or not anything moved, so
     * onCreate calls this once per install unless a preference wipe restores the flag's default.
     */
    public void relocateSavedPictures() {
        if (AppUtils.getVersionCode(getActivity()) > 27) {
            // Move saved pictures from the old folder into the album directory
            File oldFilePath = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Demo Studio");
            if (oldFilePath.isDirectory() && oldFilePath.exists()) {
                // listFiles returns null on an I/O error, and that case is skipped like an empty
                // folder.
                File[] files = oldFilePath.listFiles();
                if (files != null && files.length > 0) {
                    String albumPath = "";
                    File dirFile = AppUtils.getAlbumDirectory(getActivity());
                    // Creates the album directory on first use. The mkdirs result is only logged,
                    // and the path is used either way.
                    if (dirFile.exists()) {
                        albumPath = dirFile.getAbsolutePath();
                    } else {
                        boolean result = dirFile.mkdirs();
                        albumPath = dirFile.getAbsolutePath();
                        Logger.logDebug(tag, "savePicture success::" + result + ">>" + dirFile.getAbsolutePath() + "<< is success");
                    }
                    for (File child : files) {
                        // Only children whose full path contains the prefix and whose own name
                        // starts with it are moved. Other files stay in the old folder.
                        if (child.getAbsolutePath().contains("Shayari On My Photo") && child.getName().startsWith("Shayari On My Photo")) {
                            Logger.logDebug(tag, "savePicture " + child.getAbsolutePath());
                            File mediaFile = new File(albumPath + File.separator + child.getName());
                            // The move result is only logged. The MediaStore insert below runs
                            // whatever renameTo returned.
                            boolean isRenamed = child.renameTo(mediaFile);
                            Logger.logDebug(tag, "savePicture After Rename Media Path===>" + mediaFile.getPath());
                            Logger.logDebug(tag, "savePicture is Renamed?===>" + isRenamed);
                            try {
                                // Inserts a row with the DATA path and a DATE_TAKEN taken from
                                // lastModified, then hands the file to AppUtils.scanMedia when the
                                // insert returned a Uri. A failure for one file is printed and the
                                // loop continues with the next.
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, mediaFile.getPath());
                                values.put(MediaStore.Images.Media.DATE_TAKEN, mediaFile.lastModified());
                                Uri imageUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                if (imageUri != null) {
                                    Logger.logDebug(tag, "UnlockMediaTask mImageCaptureUri::" + imageUri.toString());
                                    AppUtils.scanMedia(getActivity(), mediaFile);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        AppUtils.putBoolean(getActivity(), "changeAlbumDirectory", false);
    }

    /**
     * Decides at startup whether to wipe cached data, and runs before anything reads the cached
     * response. On the first launch of each version code, marked by a flag under
     * updateVersionKeyPrefix plus the version code that defaults to true, it clears everything
     * including preferences. Otherwise it wipes when the days since last_user_update exceed
     * clear_data_count (default 2). A daysBetween result of 3 clears, while 2 does not.
     */
    public void checkForClearCache() {
        // Read before clearCache(true) wipes preferences, so the id can be written back under
        // device_id afterwards.
        String userId = AppUtils.getDeviceId(getActivity());
        Logger.logDebug(tag, "checkForClearCache userId:" + userId);
        if (AppUtils.getBoolean(getActivity(), AppConstants.updateVersionKeyPrefix + AppUtils.getVersionCode(getActivity()), true)) {
            Logger.logDebug(tag, "checkForClearCache checkForUpdate");
            Logger.logDebug(tag, AppConstants.updateVersionKeyPrefix + AppUtils.getVersionCode(getActivity()) + " checkForUpdate if:" + AppUtils.getBoolean(getActivity(), AppConstants.updateVersionKeyPrefix + AppUtils.getVersionCode(getActivity()), false));
            clearCache(true);
            if (userId != null && userId.length() != 0) {
                AppUtils.putString(getActivity(), "device_id", userId);
            }
            // The version flag is written after the wipe, so it survives it and the first-launch
            // branch does not repeat on the next start.
            AppUtils.putBoolean(getActivity(), AppConstants.updateVersionKeyPrefix + AppUtils.getVersionCode(getActivity()), false);
        } else {
            Logger.logDebug(tag, AppConstants.updateVersionKeyPrefix + AppUtils.getVersionCode(getActivity()) + " checkForUpdate else:" + AppUtils.getBoolean(getActivity(), AppConstants.updateVersionKeyPrefix + AppUtils.getVersionCode(getActivity()), false));
            // Both dates are stored as dd-MM-yyyy and converted to yyyy-MM-dd before
            // AppUtils.daysBetween compares them.
            String last_update = AppUtils.getString(getActivity(), "last_user_update", "01-01-2016");
            String current_update = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
            int day_different = AppUtils.daysBetween(AppUtils.convertDate(last_update, "dd-MM-yyyy", "yyyy-MM-dd"),
                    AppUtils.convertDate(current_update, "dd-MM-yyyy", "yyyy-MM-dd"));
            Logger.logDebug(tag, "checkForClearCache last_update:" + last_update);
            Logger.logDebug(tag, "checkForClearCache current_update:" + current_update);
            Logger.logDebug(tag, "checkForClearCache day_different:" + day_different);
            Logger.logDebug(tag, "checkForClearCache clear_data_count:" + AppUtils.getInt(getActivity(), "clear_data_count", 2));
            if (day_different > AppUtils.getInt(getActivity(), "clear_data_count", 2)) {
                clearCache(true);
                if (userId != null && userId.length() != 0) {
                    AppUtils.putString(getActivity(), "device_id", userId);
                }
                // Writing the version flag after this wipe keeps the next launch on the day-count
                // branch.
                AppUtils.putBoolean(getActivity(), AppConstants.updateVersionKeyPrefix + AppUtils.getVersionCode(getActivity()), false);
            }
        }
    }

    /**
     * Always deletes files/Directory, clears the favourites store and runs the three loader
     * clears. Only wipePreferences == true also wipes all preferences. Each step catches its own
     * failure, so a failed directory delete does not stop the rest.
     */
    private void clearCache(boolean wipePreferences) {
        try {
            Logger.logDebug(tag, "checkForClearCache onClickClearCache Call");
            if (wipePreferences) {
                // Preferences are cleared first, so the last_user_update stamp written at the end
                // of this method survives the call.
                AppUtils.clearPreferences(getActivity());
            }
            try {
                // Only the Directory subfolder of internal files storage is deleted. Other files
                // there stay.
                String filesPath = getActivity().getFilesDir().getAbsolutePath();
                String dataPath = filesPath + File.separator + "Directory";
                File root = new File(dataPath);
                Logger.logDebug(tag, "dest: " + root.getAbsolutePath());
                deleteRecursive(root);
            } catch (Exception e) {
                Logger.logException(e);
            }
            FavouriteStore mFavouriteStore = new FavouriteStore(getActivity());
            mFavouriteStore.clearAll();
            // The loader's memory cache, disk cache and internal state are reset together.
            // last_user_update is stamped only when an instance exists, so without one the
            // day-based wipe keeps its old reference date.
            ImageLoader imageLoaderClearCache = ImageLoader.getInstance();
            if (imageLoaderClearCache != null) {
                imageLoaderClearCache.clearMemoryCache();
                imageLoaderClearCache.clearDiskCache();
                imageLoaderClearCache.resetCache();
                AppUtils.putString(getApplicationContext(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Stores the shared ImageLoader for the more-apps adapter. If getInstance throws, imageLoader
     * stays null and the adapter is built with null.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Deletes depth-first, children before their directory, because File.delete fails on a
     * non-empty directory. The first child that cannot be deleted stops the walk with false and
     * leaves the rest in place. A path that does not exist returns false from delete.
     */
    public boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            // list returns null when the directory cannot be read. The code then just tries to
            // delete the directory itself.
            String[] children = fileOrDirectory.list();
            if (children != null) {
                for (String child : children) {
                    Logger.logDebug(tag, "child: " + child);
                    boolean deleted = deleteRecursive(new File(fileOrDirectory, child));
                    Logger.logDebug(tag, "delete: " + deleted);
                    if (!deleted) {
                        return false;
                    }
                }
            }
        }
        return fileOrDirectory.delete();
    }

    /**
     * Returns true when Google Play services report any result other than 0, the success code,
     * which means they are not usable. It returns false when they are available or the check
     * throws. Only the first outcome per install is logged as an event, because the Install GP
     * flag is set before logging and checked each time.
     */
    public boolean checkGooglePlayServices() {
        try {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext()) != 0) {
                Logger.logDebug(tag, "GoogleApiAvailability:Fail");
                if (!AppUtils.getBoolean(getActivity(), "Install GP", false)) {
                    AppUtils.putBoolean(getActivity(), "Install GP", true);
                    logEvent("Install GP", "Not Available");
                }
                return true;
            }
            Logger.logDebug(tag, "GoogleApiAvailability:Success");
            if (!AppUtils.getBoolean(getActivity(), "Install GP", false)) {
                AppUtils.putBoolean(getActivity(), "Install GP", true);
                logEvent("Install GP", "Available");
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens the editor with both the full image path and the crop path. Without permissions it
     * only requests them with requestCodeEditorPermission and does not open the editor.
     */
    private void startMainWithImage(String final_path, String thumb_path) {
        if (!hasPermissions()) {
            askPermissions(AppConstants.requestCodeEditorPermission);
        } else {
            try {
                runAction(() -> {
                    Intent i_main = new Intent(getActivity(), MainActivity.class);
                    i_main.putExtra("image_path", final_path);
                    i_main.putExtra("crop_path", thumb_path);
                    // Request 9824 comes back to onActivityResult, which only calls
                    // updateState(false).
                    startActivityForResult(i_main, 9824);
                }, 2);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Same flow as startMainWithImage, but passes a saved text path under text_path instead of
     * image paths.
     */
    private void startMainWithText(String final_path) {
        if (!hasPermissions()) {
            askPermissions(AppConstants.requestCodeEditorPermission);
        } else {
            try {
                runAction(() -> {
                    Intent i_main = new Intent(getActivity(), MainActivity.class);
                    i_main.putExtra("text_path", final_path);
                    startActivityForResult(i_main, 9824);
                }, 2);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Requests the Firebase instance token asynchronously. The completion listener stores a
     * non-empty token under fcmTokenKey, then makes sure app data is requested once per activity
     * whether or not a token arrived.
     */
    private void fetchFcmToken() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                if (task.getException() != null) {
                    task.getException().printStackTrace();
                }
                Logger.logDebug(tag, "getInstanceId failed");
            } else {
                if (task.getResult() != null) {
                    String token = task.getResult().getToken();
                    // An empty token is not stored, so any token saved earlier stays in place.
                    if (token.length() != 0) {
                        AppUtils.putString(getActivity(), AppConstants.fcmTokenKey, token);
                        String msg = "FCM PackageName: " + getPackageName() + "\nToken available : "
                                + (AppUtils.getString(getActivity(), AppConstants.fcmTokenKey, "").length() != 0);
                        Logger.logDebug(tag, msg);
                        tokenRequested = true;
                    }
                }
            }
            try {
                // With no token yet, fetchRunnable is posted again after 2000 ms. Setting
                // tokenRequested here makes that the only retry, since the next pass finds the
                // flag true.
                if (!tokenRequested) {
                    Log.e(tag, "RegID not find.");
                    tokenRequested = true;
                    handler.removeCallbacks(fetchRunnable);
                    handler.postDelayed(fetchRunnable, 2000);
                } else {
                    Log.e(tag, "RegID try completed.");
                }
                // fetchAppData runs at most once per instance from here, with whatever token is
                // stored at that moment. After a failed first token request on a fresh install,
                // that is an empty string. A later successful retry stores the token but sends no
                // second request through this path.
                if (!appDataRequested) {
                    appDataRequested = true;
                    fetchAppData(AppUtils.getString(getActivity(), AppConstants.fcmTokenKey, ""));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * With true, it builds the dialog on first use, reuses it afterwards and shows it only if it
     * is not already showing. With false, it cancels and hides the dialog if one was ever built.
     * The dialog is not cancelable, so only these calls remove it. Exceptions are logged and
     * ignored.
     */
    private void showProgressDialog(boolean flag) {
        try {
            if (flag) {
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    // The title feature has to be requested before setContentView.
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);
                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        // A transparent window background leaves only the custom layout visible.
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView txt_msg = window.findViewById(R.id.txt_message);
                        txt_msg.setText(getString(R.string.initializing_data));
                        ProgressBar progress = window.findViewById(R.id.custom_progress);
                        progress.setIndeterminateDrawable(new ProgressDrawable());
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
            Logger.logException(e);
        }
    }

    /**
     * Creates a fresh RewardedAd for the configured unit id on each call and shows the progress
     * dialog while it loads. A successful load shows the ad at once. A failure hides the spinner,
     * tells the user no video is available, counts the error with AdPolicy and re-checks the
     * button's visibility.
     */
    public void loadRewardedAd() {
        showProgressDialog(true);
        rewardedAd = new RewardedAd(getActivity(), new AdUnitConfig().getRewardedVideoUnitId(getActivity()));
        rewardedAd.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdFailedToLoad(LoadAdError adError) {
                showProgressDialog(false);
                Logger.logDebug(tag, "onRewardedVideoAdFailedToLoad AdError:" + adError.getMessage());
                logAdEvent("ADM", "Rewarded Video " + adError.getMessage());
                dialogHelper.showMessage(getActivity(), getString(R.string.msg_no_video_desc));
                AdPolicy.incrementGoogleDirectAdError(getActivity());
                updateVideoAdsVisibility();
            }

            @Override
            public void onRewardedAdLoaded() {
                showProgressDialog(false);
                Logger.logDebug(tag, "onRewardedVideoAdLoaded");
                logAdEvent("ADM", "REWARDED VIDEO IMPRESSION");
                // Re-checks isLoaded before showing, so showRewardedAd never runs on an ad that is
                // not ready.
                if (isRewardedAdLoaded()) {
                    showRewardedAd();
                }
            }
        });
    }

    /**
     * False when no ad has been created or the current one has not finished loading.
     */
    public boolean isRewardedAdLoaded() {
        boolean isRewardedAdLoaded = false;
        if (rewardedAd != null) {
            isRewardedAdLoaded = rewardedAd.isLoaded();
        }
        return isRewardedAdLoaded;
    }

    /**
     * Needs rewardedAd to be non-null. Both callers in this class check isRewardedAdLoaded first.
     */
    private void showRewardedAd() {
        RewardedAdCallback rewardedAdCallback = new RewardedAdCallback() {
            @Override
            public void onRewardedAdClosed() {
                showProgressDialog(false);
                Logger.logDebug(tag, "onRewardedVideoAdClosed");
                // Dropping the shown ad makes the next watch tap load a new one.
                if (rewardedAd != null) {
                    rewardedAd = null;
                }
            }

            @Override
            public void onRewardedAdFailedToShow(AdError adError) {
                // A show failure gets the same handling as a load failure in loadRewardedAd.
                showProgressDialog(false);
                Logger.logDebug(tag, "onRewardedVideoAdFailedToLoad AdError:" + adError.getMessage());
                logAdEvent("ADM", "Rewarded Video " + adError.getMessage());
                dialogHelper.showMessage(getActivity(), getString(R.string.msg_no_video_desc));
                AdPolicy.incrementGoogleDirectAdError(getActivity());
                updateVideoAdsVisibility();
            }

            @Override
            public void onRewardedAdOpened() {
                Logger.logDebug(tag, "onRewardedVideoAdOpened");
            }

            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                Logger.logDebug(tag, " onRewardedVideo! getType: " + rewardItem.getType() + " getAmount: " + rewardItem.getAmount());
                showProgressDialog(false);
                logAdEvent("ADM", "REWARDED VIDEO ADD CLICKED");
                // Each earned reward adds the base interval to the running temp total and records
                // the current time. Example: with base 600000 and temp 0, temp becomes 600000
                // after one reward and 1200000 after two.
                long add_impressions_interval = AppUtils.getLong(getActivity(), "rewarded_video_ad_impressions_interval_temp", 0)
                        + AppUtils.getLong(getActivity(), "rewarded_video_ad_impressions_interval", 0);
                AppUtils.putLong(getActivity(), "rewarded_video_ad_impressions_interval_temp", add_impressions_interval);
                AppUtils.putLong(getActivity(), "rewarded_video_ad_previous_load_add_timemills", System.currentTimeMillis());
            }
        };
        rewardedAd.show(getActivity(), rewardedAdCallback);
    }

    /**
     * Opens the server-provided background gallery (request 315) only when a network is available
     * and the cached meta_data JSON parses to a non-empty shayari_gallery_categoryDatas list.
     * Otherwise it falls back to the system image picker (request 292), even when categories are
     * cached but the device is offline. Without permissions it only requests them, and
     * onRequestPermissionsResult calls this method again.
     */
    public void openShayariGallery() {
        if (!hasPermissions()) {
            askPermissions(AppConstants.requestCodeBackgroundsPermission);
        } else {
            if (AppUtils.getString(getActivity(), "meta_data", "").length() != 0 && AppUtils.isNetworkAvailable(getActivity())) {
                String meta_data_json = AppUtils.getString(getActivity(), "meta_data", "");
                Logger.logDebug(tag, "meta_data:" + meta_data_json);
                Type type = new TypeToken<MetaDataCategory>() {
                }.getType();
                Gson parser = new Gson();
                MetaDataCategory metaDataCategory = parser.fromJson(meta_data_json, type);
                if (metaDataCategory != null && metaDataCategory.shayari_gallery_categoryDatas != null && !metaDataCategory.shayari_gallery_categoryDatas.isEmpty()) {
                    runAction(() -> {
                        startActivityForResult(new Intent(getActivity(), ShayariGalleryActivity.class), 315);
                    }, 2);
                } else {
                    pickImageFromGallery();
                }
            } else {
                pickImageFromGallery();
            }
        }
    }

    /**
     * Builds a plain-text send intent addressed to the account email, with a subject of the
     * account name and app name. Among the activities that can take it, it pins the last one whose
     * package ends in ".gm" or whose class name contains the other tested string. With no match,
     * the intent stays implicit and the system resolves it.
     */
    public void sendFeedback() {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                dialogHelper.showAlert(getActivity(), getString(R.string.title_connection),
                        getString(R.string.msg_connection_not_available), false);
            } else {
                String subject = "Feedback for " + AppLinks.getAccountName(getActivity()) + " " + getString(R.string.app_name);
                Intent gmail = new Intent(Intent.ACTION_SEND);
                gmail.setType("text/plain");
                gmail.putExtra(Intent.EXTRA_EMAIL, new String[]{AppLinks.getAccountEmail(getActivity())});
                gmail.putExtra(Intent.EXTRA_SUBJECT, subject);
                // Flags 0 lists every activity that accepts the intent, with no filtering.
                List<ResolveInfo> matches = getPackageManager().queryIntentActivities(gmail, 0);
                ResolveInfo best = null;
                for (ResolveInfo info : matches)
                    if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                        best = info;
                if (best != null)
                    gmail.setClassName(best.activityInfo.packageName, best.activityInfo.name);
                // Request 108 has no branch in onActivityResult, so returning from the mail screen
                // changes nothing here.
                startActivityForResult(gmail, 108);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Passes selectedFile's absolute path to the crop screen with request 393. A null or missing
     * file shows the picture-missing message instead.
     */
    public void openCropActivity() {
        if (selectedFile != null && selectedFile.exists()) {
            runAction(() -> {
                String file_path = selectedFile.getAbsolutePath();
                Logger.logDebug(tag, "file_path::" + file_path);
                Intent intent = new Intent(getActivity(), CropActivity.class);
                intent.putExtra("image_uri", file_path);
                startActivityForResult(intent, 393);
            }, 2);
        } else {
            dialogHelper.showMessage(getActivity(), getString(R.string.msg_picture_not_exist_in_memory_card));
        }
    }

    public void openGallery() {
        if (!hasPermissions()) {
            askPermissions(AppConstants.requestCodeGalleryPermission);
        } else {
            pickImageFromGallery();
        }
    }

    /**
     * Opens a content picker for images with request 292. FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps
     * the picker out of the recent-tasks list. A launch failure, such as no picker being
     * installed, is logged.
     */
    public void pickImageFromGallery() {
        try {
            Intent intent = new Intent();
            // Set type to image
            intent.setType("image/*");
            //Set Action to ACTION_GET_CONTENT
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            //Select Picture
            startActivityForResult(intent, 292);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Opens the album screen. Its result only triggers updateState(false), whatever the result
     * code.
     */
    public void openMyAlbum() {
        if (!hasPermissions()) {
            askPermissions(AppConstants.requestCodeAlbumPermission);
        } else {
            runAction(() -> {
                startActivityForResult(new Intent(getActivity(), MyAlbumActivity.class), AppConstants.requestCodeMyAlbum);
            }, 2);
        }
    }

    /**
     * Opens the ideas screen. A RESULT_OK carrying crop_path and image_path continues into the
     * editor.
     */
    public void openMyIdeas() {
        if (!hasPermissions()) {
            askPermissions(AppConstants.requestCodeIdeasPermission);
        } else {
            runAction(() -> {
                startActivityForResult(new Intent(getActivity(), MyIdeasActivity.class), AppConstants.requestCodeMyIdeas);
            }, 2);
        }
    }

    /**
     * Offline it shows the connection alert instead of the rate prompt.
     */
    public void onRateClick() {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                dialogHelper.showAlert(getActivity(), getString(R.string.title_connection),
                        getString(R.string.msg_connection_not_available), false);
            } else {
                showRateDialog();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Request codes: 9824 and requestCodeMyAlbum only refresh ads. 222 reschedules the fetch after
     * 1 s. 888 returns a text path. 292 returns a picked image. 393 and requestCodeMyIdeas both
     * need crop_path and image_path. 315 returns either a gallery path or that same crop pair. A
     * non-OK result in the 888, 292, 393, requestCodeMyIdeas and 315 branches refreshes ads
     * instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9824 || requestCode == AppConstants.requestCodeMyAlbum) {
            updateState(false);
        } else if (requestCode == 222) {
            handler.removeCallbacks(fetchRunnable);
            handler.postDelayed(fetchRunnable, 1000);
        } else if (requestCode == 888) {
            if (resultCode == Activity.RESULT_OK) {
                // The path must be present and non-empty. Otherwise the OK result is ignored and
                // state is not refreshed.
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("shayari_path")) {
                    String shayari_path = data.getStringExtra("shayari_path");
                    if (shayari_path != null && shayari_path.length() != 0) {
                        try {
                            Logger.logDebug(tag, "shayari_path:" + shayari_path);
                            startMainWithText(shayari_path);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            } else {
                updateState(false);
            }
        } else if (requestCode == 292) {
            if (resultCode == Activity.RESULT_OK) {
                // An OK result without a Uri is ignored. For each Uri, openCropActivity runs
                // afterwards, even when selectedFile ended up null.
                if (data != null && data.getData() != null) {
                    Uri imageUri = data.getData();
                    // When no file path can be resolved, the stream is decoded and re-saved
                    // through saveBitmapToFile. A stream that cannot be opened or decoded leaves
                    // no file, and openCropActivity shows the message.
                    String realPath = FileUtils.getPath(getActivity(), imageUri);
                    if (realPath != null && realPath.length() != 0) {
                        selectedFile = new File(realPath);
                        Logger.logDebug(tag, "filePath : " + selectedFile.getAbsolutePath());
                    } else {
                        // create a file to write bitmap data
                        try (InputStream imageStream = getContentResolver().openInputStream(imageUri)) {
                            Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                            String bitmapPath = selectedImage != null ? saveBitmapToFile(selectedImage) : "";
                            selectedFile = new File(bitmapPath);
                        } catch (IOException e) {
                            e.printStackTrace();
                            selectedFile = null;
                        }
                    }
                    openCropActivity();
                }
            } else {
                updateState(false);
            }
        } else if (requestCode == 393) {
            if (resultCode == Activity.RESULT_OK) {
                // Both extras must exist and be non-empty before the editor opens. A partial
                // result is dropped without refreshing state.
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path")) {
                    String path_crop = data.getStringExtra("crop_path");
                    String path_image = data.getStringExtra("image_path");
                    if (path_crop != null && path_crop.length() != 0 && path_image != null && path_image.length() != 0) {
                        Logger.logDebug(tag, "crop_path::" + path_crop);
                        Logger.logDebug(tag, "image_path::" + path_image);
                        try {
                            startMainWithImage(path_image, path_crop);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                updateState(false);
            }
        } else if (requestCode == AppConstants.requestCodeMyIdeas) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path")) {
                    String path_crop = data.getStringExtra("crop_path");
                    String path_image = data.getStringExtra("image_path");
                    if (path_crop != null && path_crop.length() != 0 && path_image != null && path_image.length() != 0) {
                        Logger.logDebug(tag, "crop_path::" + path_crop);
                        Logger.logDebug(tag, "image_path::" + path_image);
                        try {
                            startMainWithImage(path_image, path_crop);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                updateState(false);
            }
        } else if (requestCode == 315) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    // A gallery path takes precedence over the crop pair when both are present.
                    if (data.getExtras().containsKey("shayari_gallery_path")) {
                        String default_shayari_gallery = data.getStringExtra("shayari_gallery_path");
                        if (default_shayari_gallery != null && default_shayari_gallery.length() != 0) {
                            Logger.logDebug(tag, "default_shayari_gallery::" + default_shayari_gallery);
                            // The stock background path is passed as both the image path and the
                            // crop path.
                            startMainWithImage(default_shayari_gallery, default_shayari_gallery);
                        }
                    } else if (data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path")) {
                        String path_crop = data.getStringExtra("crop_path");
                        String path_image = data.getStringExtra("image_path");
                        if (path_crop != null && path_crop.length() != 0 && path_image != null && path_image.length() != 0) {
                            Logger.logDebug(tag, "crop_path::" + path_crop);
                            Logger.logDebug(tag, "image_path::" + path_image);
                            startMainWithImage(path_image, path_crop);
                        }
                    }
                }
            } else {
                updateState(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Exits on two presses within the Throttle window. The first press calls
        // Throttle.start(3000) and shows the exit toast. A second press while Throttle still
        // reports running finishes with RESULT_OK.
        if (Throttle.isRunning()) {
            setResult(RESULT_OK);
            super.onBackPressed();
        } else {
            Throttle.start(3000);
            Toast.makeText(getActivity(), getString(R.string.exit_msg), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        setupActivity(SplashActivity.this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // A notify_open extra marks a launch from a notification, and it is logged as an event.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("notify_open")) {
            String notify_open = getIntent().getExtras().getString("notify_open");
            Logger.logDebug(tag, "notify_open::" + notify_open);
            logEvent("notify_open", "Notification");
        }
        // Runs before anything reads cached data. A wipe that clears preferences also removes
        // last_responce_data, which sends the code below down the fetch path.
        checkForClearCache();
        initImageLoader();
        // Pictures are relocated only with storage permission and while changeAlbumDirectory still
        // reads its default true.
        if (hasPermissions() && AppUtils.getBoolean(getActivity(), "changeAlbumDirectory", true)) {
            relocateSavedPictures();
        }

        letsStartButton = findViewById(R.id.img_lets_start);
        galleryButton = findViewById(R.id.img_gallery);
        backgroundsButton = findViewById(R.id.img_backgrounds);
        myWorkButton = findViewById(R.id.img_my_work);
        myIdeasButton = findViewById(R.id.img_my_ideas);
        rateButton = findViewById(R.id.img_rate);
        shareButton = findViewById(R.id.img_share);
        shareFacebookButton = findViewById(R.id.img_share_facebook);
        feedbackButton = findViewById(R.id.img_feedback);
        settingsButton = findViewById(R.id.img_settings);
        videoAdsButton = findViewById(R.id.img_video_ads);
        letsStartButton.setOnClickListener(buttonClickListener);
        galleryButton.setOnClickListener(buttonClickListener);
        backgroundsButton.setOnClickListener(buttonClickListener);
        myWorkButton.setOnClickListener(buttonClickListener);
        myIdeasButton.setOnClickListener(buttonClickListener);
        rateButton.setOnClickListener(buttonClickListener);
        shareButton.setOnClickListener(buttonClickListener);
        shareFacebookButton.setOnClickListener(buttonClickListener);
        feedbackButton.setOnClickListener(buttonClickListener);
        settingsButton.setOnClickListener(buttonClickListener);
        videoAdsButton.setOnClickListener(buttonClickListener);

        moreAppsList =  findViewById(R.id.list_more_apps);

        // A horizontal, non-reversed strip. setHasFixedSize tells RecyclerView that item changes
        // do not resize the list view itself.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        moreAppsList.setLayoutManager(llm);
        moreAppsList.setItemAnimator(new DefaultItemAnimator());
        moreAppsList.setHasFixedSize(true);
        moreAppsAdapter = new MoreAppsAdapter(imageLoader);
        moreAppsList.setAdapter(moreAppsAdapter);

        // Tapping a more-apps item needs a network. It opens the app when that package is
        // installed, and otherwise its store listing.
        moreAppsAdapter.setOnItemClickListener(data -> {
            if (data != null) {
                if (!AppUtils.isNetworkAvailable(getActivity())) {
                    dialogHelper.showAlert(getActivity(), getString(R.string.title_connection),
                            getString(R.string.msg_connection_not_available), false);
                } else {
                    if (AppUtils.isAppInstalled(getActivity(), data.package_name)) {
                        AppLinks.openInstalledApp(getActivity(), data.package_name);
                    } else {
                        AppLinks.openPlayStoreListing(getActivity(), data.package_name);
                    }
                }
            }
        });

        TextView txt_privacy_policy = findViewById(R.id.txt_privacy_policy);

        try {
            String underlineText = getString(R.string.privacy_policy);
            SpannableString spanString = new SpannableString(underlineText);
            // The underline covers the whole string, from index 0 to its length.
            spanString.setSpan(new UnderlineSpan(), 0, underlineText.length(), 0);
            txt_privacy_policy.setText(spanString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Opens the privacy policy URL in the in-app web view with request 108, which
        // onActivityResult ignores.
        txt_privacy_policy.setOnClickListener(v -> {
            try {
                Intent i_web_view = new Intent(getActivity(), WebViewActivity.class);
                i_web_view.putExtra("web_url", AppLinks.getPrivacyPolicyUrl(getActivity()));
                startActivityForResult(i_web_view, 108);
            } catch (Exception e) {
                Logger.logException(e);
            }
        });
        // Cached data is reused only when a cached response and a stored token both exist, and
        // AppUtils.timeDifference between the last token-backed update and now is positive and
        // below last_update_data_interval (default 3600000). A zero or negative difference, or one
        // at or above the interval, posts fetchRunnable after 100 ms instead.
        if (AppUtils.getString(getActivity(), "last_responce_data", "").length() != 0 && AppUtils.getString(getActivity(), AppConstants.fcmTokenKey, "").length() != 0) {
            String last_update = AppUtils.getString(getActivity(), "last_responce_update_date", "0");
            String current_update = "" + System.currentTimeMillis();
            long hour_different = AppUtils.timeDifference(last_update, current_update);
            Logger.logDebug(tag, "parseResponceAppData last_update:" + last_update);
            Logger.logDebug(tag, "parseResponceAppData current_update:" + current_update);
            Logger.logDebug(tag, "parseResponceAppData hour_different:" + hour_different);
            Logger.logDebug(tag, "parseResponceAppData last_update_data_interval:" + AppUtils.getLong(getActivity(), "last_update_data_interval", 3600000));
            if (hour_different < AppUtils.getLong(getActivity(), "last_update_data_interval", 3600000) && hour_different > 0) {
                applyAppData();
            } else {
                handler.removeCallbacks(fetchRunnable);
                handler.postDelayed(fetchRunnable, 100);
            }
        } else {
            handler.removeCallbacks(fetchRunnable);
            handler.postDelayed(fetchRunnable, 100);
        }
    }
    /**
     * Removes the pending fetch first so fetchRunnable cannot run after destruction, then closes
     * the dialog and releases the ad, the list and the adapter. Any failure is logged, and
     * super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            handler.removeCallbacks(fetchRunnable);
            dismissAlertDialog();
            if (rewardedAd != null) {
                rewardedAd = null;
            }
            moreAppDataList.clear();
            moreAppsAdapter.clear();
            moreAppsList.removeAllViewsInLayout();
            moreAppsList.setAdapter(null);
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }

    /**
     * The grant arrays are not read; hasPermissions is checked again instead. When it passes, the
     * application's onPermissionGranted is called and the action that asked is re-run by its
     * request code. When it fails, nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (hasPermissions()) {
            try {
                ((MyApplication) getActivity().getApplicationContext()).onPermissionGranted();
            } catch (Exception e) {
                Logger.logException(e);
            }
            if (requestCode == AppConstants.requestCodeAlbumPermission) {
                openMyAlbum();
            } else if (requestCode == AppConstants.requestCodeIdeasPermission) {
                openMyIdeas();
            } else if (requestCode == AppConstants.requestCodeShayariPermission) {
                openMyShayari();
            } else if (requestCode == AppConstants.requestCodeBackgroundsPermission) {
                openShayariGallery();
            } else if (requestCode == AppConstants.requestCodeGalleryPermission) {
                openGallery();
            }
        }
    }

    /**
     * Opens settings with request 108, which onActivityResult does not handle.
     */
    public void openSettings() {
        try {
            runAction(() -> {
                startActivityForResult(new Intent(getActivity(), SettingActivity.class), 108);
            }, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareApp() {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                dialogHelper.showAlert(getActivity(), getString(R.string.title_connection),
                        getString(R.string.msg_connection_not_available), false);
            } else {
                AppLinks.shareApp(getActivity(), "");
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Posts the request params built by ApiRequests to the app-data URL, with FcmAppDataHandler
     * receiving the reply. Before creating a new client, it cancels the previous client's
     * requests, interrupting any that are running, so only the newest reply is handled. Offline,
     * it alerts only when there is no cached response.
     */
    public void fetchAppData(String fcmToken) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                RequestParams params = ApiRequests.buildRequestParams(getActivity());
                if (httpClient != null) {
                    httpClient.cancelRequests(getActivity(), true);
                }
                // Keep the default SSL certificate verification
                httpClient = new AsyncHttpClient(false, 80, 443);
                AppUtils.configureHttpClient(getActivity(), httpClient);
                httpClient.post(getActivity(), ApiRequests.getAppDataUrl(), params, new FcmAppDataHandler(fcmToken));
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            if (AppUtils.getString(getActivity(), "last_responce_data", "").length() == 0) {
                dialogHelper.showAlert(getActivity(), getString(R.string.title_connection),
                        getString(R.string.msg_connection_not_available), true);
            }
        }
    }

    /**
     * Shares only when the checked package is installed. Otherwise it tells the user to install
     * that app first.
     */
    public void shareWhatsApp() {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                dialogHelper.showAlert(getActivity(), getString(R.string.title_connection),
                        getString(R.string.msg_connection_not_available), false);
            } else {
                if (AppUtils.isAppInstalled(getActivity(), "com.whatsapp")) {
                    AppLinks.shareApp(getActivity(), "com.whatsapp");
                } else {
                    dialogHelper.showMessage(getActivity(), getString(R.string.msg_install_application_first));
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Dismisses the dialog only when it is showing, then cancels it and clears the field. With no
     * dialog stored it does nothing.
     */
    private void dismissAlertDialog() {
        try {
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                alertDialog.cancel();
                alertDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Opens the saved-texts screen with is_select set to false and request 888. An OK result
     * carries shayari_path on to startMainWithText.
     */
    public void openMyShayari() {
        if (!hasPermissions()) {
            askPermissions(AppConstants.requestCodeShayariPermission);
        } else {
            runAction(() -> {
                Intent intent = new Intent(getActivity(), MyShayariActivity.class);
                intent.putExtra("is_select", false);
                startActivityForResult(intent, 888);
            }, 2);
        }
    }
    /**
     * Handles the reply to one app-data request. It keeps the token the request was sent with, so
     * onSuccess can tell whether the reply counts as a token-backed update.
     */
    private class FcmAppDataHandler extends AsyncHttpResponseHandler {
        private String fcmToken;

        FcmAppDataHandler(String fcmToken) {
            this.fcmToken = fcmToken;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Logger.logDebug(tag, "error:" + error.getMessage());
            showProgressDialog(false);
            // A failed request applies the cached response when one exists. With no cache, no data
            // is applied.
            if (AppUtils.getString(getActivity(), "last_responce_data", "").length() != 0) {
                applyAppData();
            }
        }

        @Override
        public void onFinish() {
            // onFinish follows both success and failure, so the spinner is hidden either way.
            super.onFinish();
            showProgressDialog(false);
        }

        @Override
        public void onStart() {
            super.onStart();
            // The non-cancelable spinner appears only when no cached response exists. With a
            // cache, the screen stays usable during the fetch.
            if (AppUtils.getString(getActivity(), "last_responce_data", "").length() == 0) {
                showProgressDialog(true);
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // The body is decoded with the charset name held in the lbl_utf8 string resource.
                String result = new String(responseBody, getString(R.string.lbl_utf8));
                if (result.length() > 0) {
                    Logger.logDebug(tag, "UpdateAppData length:" + result.length());
                    Logger.logDebug(tag, "UpdateAppData response:" + result);
                    Type type = new TypeToken<ResponseApp>() {
                    }.getType();
                    Gson parser = new Gson();
                    ResponseApp data = parser.fromJson(result, type);
                    // Only statuscode 1 is accepted. Any other code leaves the cache untouched,
                    // and an unparsable body throws into the catch below.
                    if (data != null && data.statuscode == 1) {
                        // The update time is stamped only for a reply fetched with a token.
                        // onCreate's freshness check also requires a stored token, so it never
                        // relies on a reply fetched without one.
                        if (fcmToken != null && fcmToken.length() != 0) {
                            Log.e(tag, "UpdateAppData Try Complete With Fcm Token");
                            AppUtils.putString(getActivity(), "last_responce_update_date", "" + System.currentTimeMillis());
                        } else {
                            Log.e(tag, "UpdateAppData Try Complete Without Fcm Token");
                        }
                        // The response is cached before applyAppData runs. Later offline starts
                        // and failed requests reuse it from there.
                        AppUtils.putString(getActivity(), "last_responce_data", result);
                        applyAppData();
                        String last_update = AppUtils.getString(getActivity(), "last_user_update", "01-01-2016");
                        String current_update = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
                        int day_different = AppUtils.daysBetween(AppUtils.convertDate(last_update, "dd-MM-yyyy", "yyyy-MM-dd"),
                                AppUtils.convertDate(current_update, "dd-MM-yyyy", "yyyy-MM-dd"));
                        Logger.logDebug(tag, "checkForClearCache last_update:" + last_update);
                        Logger.logDebug(tag, "checkForClearCache current_update:" + current_update);
                        Logger.logDebug(tag, "checkForClearCache day_different:" + day_different);
                        Logger.logDebug(tag, "checkForClearCache clear_data_count:" + AppUtils.getInt(getActivity(), "clear_data_count", 2));
                        // Unlike checkForClearCache, this uses >=, so with clear_data_count 2 a
                        // daysBetween result of exactly 2 already clears. clearCache(false) keeps
                        // preferences, including the response just stored.
                        if (day_different >= AppUtils.getInt(getActivity(), "clear_data_count", 2)) {
                            clearCache(false);
                            AppUtils.putBoolean(getActivity(), AppConstants.updateVersionKeyPrefix + AppUtils.getVersionCode(getActivity()), false);
                        }
                    }
                } else {
                    // An empty body falls back to the cached response when one exists.
                    if (AppUtils.getString(getActivity(), "last_responce_data", "").length() != 0) {
                        applyAppData();
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Applies the stored settings and refreshes the screen from them. It is called after a
     * successful fetch, after a failed fetch or empty body with a cache, offline with a cache, and
     * at startup when the cache is still fresh. An exception anywhere is logged and skips the rest
     * of the refresh.
     */
    public void applyAppData() {
        try {
            AdPolicy.applyAdSettings(getActivity());
            AdPolicy.applyAppSettings(getActivity());
            AdPolicy.applyDisplaySettings(getActivity());
            Logger.logInfo(tag, "ACTUAL_ADD_DATA:" + AppUtils.getInt(getActivity(), "add_data", 0));
            // With installer verification on, an install whose source is not in the list forces
            // add_data to 0. When the source passes, or verification is off, the Google-ad check
            // runs instead. Example: check_for_google_ad true, add_data 4 and services unavailable
            // give add_data 0. Any other add_data value is left as it is.
            if (AppUtils.getBoolean(getActivity(), "check_for_verify_installer_id", false)) {
                if (!verifyInstallerId(getActivity())) {
                    AppUtils.putInt(getActivity(), "add_data", 0);
                } else {
                    if (AppUtils.getBoolean(getActivity(), "check_for_google_ad", false)) {
                        if (checkGooglePlayServices()) {
                            if (AppUtils.getInt(getActivity(), "add_data", 0) == 4) {
                                AppUtils.putInt(getActivity(), "add_data", 0);
                            }
                        }
                    }
                }
            } else {
                if (AppUtils.getBoolean(getActivity(), "check_for_google_ad", false)) {
                    if (checkGooglePlayServices()) {
                        if (AppUtils.getInt(getActivity(), "add_data", 0) == 4) {
                            AppUtils.putInt(getActivity(), "add_data", 0);
                        }
                    }
                }
            }
            Logger.logInfo(tag, "ACTUAL_ADD_DATA:" + AppUtils.getInt(getActivity(), "add_data", 0));
            // When an update is required, the pending fetch is cancelled before the update dialog
            // shows. The rest of the refresh still runs.
            if (AdPolicy.isUpdateRequired(getActivity())) {
                handler.removeCallbacks(fetchRunnable);
                dialogHelper.showUpdateDialog(getActivity());
            }
            updateVideoAdsVisibility();
            moreAppDataList.clear();
            moreAppDataList.addAll(AdPolicy.getMoreApps(getActivity()));
            moreAppsAdapter.setItems(moreAppDataList);

            try {
                // The ad size depends on the measured height of lay_add_display, so the choice
                // waits for a layout pass. The listener removes itself first so it acts once. A
                // height above dpToPx(330) picks the large ad; anything else, including 0, picks
                // the small one.
                final LinearLayout layout = findViewById(R.id.lay_add_display);
                ViewTreeObserver viewTreeObserver = layout.getViewTreeObserver();
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int height_layout = layout.getHeight();
                        Logger.logDebug(tag, "Height img_frm: " + height_layout);
                        Logger.logDebug(tag, "Height img_frm: " + AppUtils.dpToPx(330));
                        if (height_layout > AppUtils.dpToPx(330)) {
                            showLargeAd();
                        } else {
                            showSmallAd();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                showSmallAd();
            }

            // applyAppData passes true here, while the onActivityResult refreshes pass false.
            updateState(true);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
    /**
     * A non-cancelable rate prompt that only its buttons close. The positive button opens the
     * store listing for this app's own package, and the negative button just dismisses it.
     */
    public void showRateDialog() {
        try {
            dismissAlertDialog();
            // The app name fills the format placeholder in both the title and message strings.
            String title = String.format(getString(R.string.title_rate_us), "" + getString(R.string.app_name));
            String message = String.format(getString(R.string.msg_rate_us_desc), "" + getString(R.string.app_name));
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.btn_rate_us, (dialog, which) -> {
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    AppLinks.openPlayStoreListing(getActivity(), getPackageName());
                } catch (Exception e) {
                    Logger.logException(e);
                }
            });
            builder.setNegativeButton(R.string.btn_remind_later, (dialog, which) -> {
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            alertDialog = builder.create();
            alertDialog.show();
            // The colours are set after show because AlertDialog creates its buttons only when
            // shown; getButton returns null before that.
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                    ContextCompat.getColor(getActivity(), R.color.bg_theme_system));
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                    ContextCompat.getColor(getActivity(), R.color.txt_light_gray));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
    /**
     * Explains the reward using the temp total plus the base interval converted to whole minutes;
     * with temp 600000 and base 600000 the message shows 20. The positive button shows an ad that
     * is already loaded, or starts a new load.
     */
    public void showWatchVideoDialog() {
        try {
            dismissAlertDialog();
            long add_impressions_interval_temp = AppUtils.getLong(getActivity(), "rewarded_video_ad_impressions_interval_temp", 0);
            long add_impressions_interval = AppUtils.getLong(getActivity(), "rewarded_video_ad_impressions_interval", 0);
            long add_last_impressions_time = add_impressions_interval_temp + add_impressions_interval;
            // toMinutes truncates, so 90000 ms shows as 1.
            long different_minute = TimeUnit.MILLISECONDS.toMinutes(add_last_impressions_time);
            String message = String.format(getString(R.string.msg_view_video_desc), "" + different_minute);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The formatted string is rendered as HTML, so markup in msg_view_video_desc is
            // styled, not shown as text.
            builder.setMessage(Html.fromHtml(message));
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.btn_watch_now, (dialog, which) -> {
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (isRewardedAdLoaded()) {
                        showRewardedAd();
                    } else {
                        loadRewardedAd();
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            });
            builder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            alertDialog = builder.create();
            alertDialog.show();
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                    ContextCompat.getColor(getActivity(), R.color.bg_theme_system));
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                    ContextCompat.getColor(getActivity(), R.color.txt_light_gray));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
    /**
     * Saves the bitmap as a JPEG file and returns its path, or an empty string on failure.
     */
    public String saveBitmapToFile(Bitmap bitmap) {
        // The whole JPEG is built in memory first, so the file is written in a single call.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // JPEG at compression quality 90 (range 0-100)
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        try {
            File file = AppUtils.createImageFile(getActivity());
            try (FileOutputStream fo = new FileOutputStream(file)) {
                fo.write(bytes.toByteArray());
            }
            // Queues the new file for the media scanner as image/jpeg. With no callback, the
            // method does not wait for the scan.
            MediaScannerConnection.scanFile(this,
                    new String[]{file.getPath()},
                    new String[]{"image/jpeg"}, null);
            Logger.logWarning(tag, "File Saved::--->" + file.getAbsolutePath());
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
}
