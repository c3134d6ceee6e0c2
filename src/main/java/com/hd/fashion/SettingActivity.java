/*
 * Builds the settings screen. onCreate ties each row of the layout to a private handler, and each
 * handler runs on its own when tapped. The handlers for more apps, sharing and feedback check the
 * network first; when offline they show an alert and do nothing else. The notification choice is
 * stored as the boolean "send_push". Clearing the cache deletes a folder under the app's files
 * directory and then empties favourites and the image loader caches. showNotificationDialog and
 * dismissDialog share the `dialog` field, so at most one choice dialog is referenced at a time.
 * Once layout finishes, the height of the ad container decides between showLargeAd and
 * showSmallAd.
 */
package com.hd.fashion;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.hd.fashion.ads.AppLinks;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.Logger;
import com.hd.fashion.imageloader.ImageLoader;
import com.hd.fashion.database.FavouriteStore;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

import java.io.File;
import java.util.Date;
import java.util.List;

public class SettingActivity extends LocalBaseActivity {

    private String TAG = SettingActivity.class.getSimpleName();
    /**
     * Holds the notification-frequency dialog while it exists; dismissDialog sets it back to null.
     */
    private AlertDialog dialog;

    private void showNotificationDialog() {
        try {
            // Closes any dialog still held before a new one is built, so repeated taps do not pile
            // up dialogs.
            dismissDialog();

            int selectedItem = 0;
            // Maps the stored flag to a list position: true, which is also the default when the
            // key was never written, selects item 1, and false selects item 0.
            if (AppUtils.getBoolean(getActivity(), "send_push", true))
                selectedItem = 1;
            else
                selectedItem = 0;

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.title_freq_notification);
            builder.setCancelable(true);

            builder.setSingleChoiceItems(R.array.freq_notification, selectedItem,
                    (dialog, which) -> {
                        // Index 0 stores false and every other index stores true, so in a two-item
                        // array the first entry turns pushes off.
                        if (which == 0)
                            AppUtils.putBoolean(getActivity(), "send_push", false);
                        else
                            AppUtils.putBoolean(getActivity(), "send_push", true);

                        // The dialog closes as soon as a choice is made, so no confirm button is
                        // needed.
                        dismissDialog();

                    });
            dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            // Logging the failure is itself wrapped, so an exception thrown while logging is
            // logged a second time instead of escaping.
            try {

                Logger.logException(e);
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    private void shareApp() {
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
     * Can be called when no dialog exists; it dismisses a showing dialog, cancels it either way
     * and clears the field so the next call is a no-op.
     */
    private void dismissDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing())
                    dialog.dismiss();
                dialog.cancel();
                dialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Works in two phases, file deletion and then store and cache reset. A failure in the first
     * phase is logged and the second phase still runs; the method returns early only when logging
     * that failure also throws.
     */
    private void clearCache() {
        try {
            String dest = getActivity().getFilesDir().getAbsolutePath() + File.separator + "Directory";
            File destfile = new File(dest);
            Logger.logDebug(TAG, "dest: " + destfile.getAbsolutePath());
            // deleteRecursive stops at the first entry it cannot delete, so part of the folder may
            // remain.
            deleteRecursive(destfile);
        } catch (Exception e) {
            try {

                Logger.logException(e);
            } catch (Exception ex) {
                Logger.logException(ex);
                return;
            }
        }

        try {
            FavouriteStore fStore = new FavouriteStore(getActivity());
            fStore.clearAll();
            ImageLoader imageLoader = ImageLoader.getInstance();
            // The loader caches and the "last_user_update" date, written as two-digit day,
            // two-digit month and year, change only when a loader instance exists. The
            // confirmation below is shown either way.
            if (imageLoader != null) {
                imageLoader.clearMemoryCache();
                imageLoader.clearDiskCache();
                imageLoader.resetCache();
                AppUtils.putString(getActivity(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
            }
            dialogHelper.showMessage(getActivity(), getString(R.string.message_cache_cleared));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void openMoreApps() {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                dialogHelper.showAlert(getActivity(), getString(R.string.title_connection),
                        getString(R.string.msg_connection_not_available), false);
            } else {
                AppLinks.openDeveloperPage(getActivity());
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Deletes depth first, because File.delete fails on a directory that still has entries.
     * Example: folder d holding files x and y deletes x, then y, then d, and returns true. It
     * returns false at the first failure and leaves later siblings in place. A plain file goes
     * straight to delete. A missing path also goes straight to delete and returns false. When
     * list() returns null, the directory's own delete is tried directly.
     */
    public boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            if (children != null) {
                for (String child : children) {
                    Logger.logDebug(TAG, "child: " + child);
                    boolean res = deleteRecursive(new File(fileOrDirectory, child));
                    Logger.logDebug(TAG, "delete: " + res);
                    if (!res) return false;
                }
            }
        }
        return fileOrDirectory.delete();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupActivity(this);

        // The action bar is hidden; the cancel image below takes its place as the way back.
        if (getSupportActionBar() != null) {

            getSupportActionBar().hide();
        }

        RelativeLayout layPrivacyPolicy = findViewById(R.id.lay_privacy_policy);
        layPrivacyPolicy.setOnClickListener(v -> {
            try {
                Intent mWebIntent = new Intent(getActivity(), WebViewActivity.class);
                mWebIntent.putExtra("web_url", AppLinks.getPrivacyPolicyUrl(getActivity()));
                startActivityForResult(mWebIntent, 108);

            } catch (Exception e) {
                Logger.logException(e);
            }
        });
        RelativeLayout layMoreApps = findViewById(R.id.lay_more_from_us);
        layMoreApps.setOnClickListener(v -> {
            openMoreApps();
        });
        RelativeLayout layShare = findViewById(R.id.lay_tell_a_friend);
        layShare.setOnClickListener(v -> {
            shareApp();
        });
        RelativeLayout layFeedback = findViewById(R.id.lay_feedback);
        layFeedback.setOnClickListener(v -> {

            sendFeedback();

        });
        RelativeLayout layClearCache = findViewById(R.id.lay_clear_cache);
        layClearCache.setOnClickListener(v -> {

            clearCache();

        });

        RelativeLayout layNotification = findViewById(R.id.lay_notification);
        layNotification.setOnClickListener(v -> {
            showNotificationDialog();
        });

        ImageView imgCancel = findViewById(R.id.img_cancel);
        imgCancel.setOnClickListener(view -> {
            // The cancel image behaves exactly like the system back button.
            onBackPressed();
        });

        // choose the display mode once the layout height is known
        try {
            final LinearLayout adLayout = findViewById(R.id.lay_add_display);
            // The container has no height until it is laid out, so the ad choice waits for the
            // first global layout pass.
            adLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so the ad is chosen only once even though
                    // later layout passes would call it again.
                    adLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    int height = adLayout.getHeight();
                    Logger.logDebug(TAG, "Height img_frm: " + height);
                    Logger.logDebug(TAG, "Height img_frm: " + AppUtils.dpToPx(330));
                    // A height strictly above the pixel value of 330dp chooses the large ad; an
                    // equal or smaller height chooses the small one.
                    if (height > AppUtils.dpToPx(330))
                        showLargeAd();
                    else
                        showSmallAd();

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // If the container or its observer cannot be reached, the small ad is used.
            showSmallAd();
        }
        updateState(true);


    }

    public void sendFeedback() {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                dialogHelper.showAlert(getActivity(), getString(R.string.title_connection),
                        getString(R.string.msg_connection_not_available), false);
            } else {
                String subject = "Feedback for " + AppLinks.getAccountName(getActivity()) + " " + getString(R.string.app_name);
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{AppLinks.getAccountEmail(getActivity())});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

                final android.content.pm.PackageManager pm = getPackageManager();
                // Lists every activity that accepts a plain-text send. The loop keeps the last one
                // whose package ends in ".gm" or whose class name contains "gmail".
                final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
                ResolveInfo best = null;
                for (final ResolveInfo info : matches)
                    if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                        best = info;
                // With no match the intent stays implicit and the system resolves it, possibly
                // through a picker.
                if (best != null)
                    emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
                // If nothing can handle the intent, the resulting exception is caught below and
                // only logged.
                startActivityForResult(emailIntent, 108);
            }

        } catch (Exception e) {
            Logger.logException(e);
        }

    }

}
