/*
 * Hosts the idea-browsing screens as a stack of fragments in one container, and is the navigator
 * and share handler those fragments call back into. onCreate chooses the first fragment. When the
 * activity was started with "notify_open", that is a detail view built from the "image_data"
 * extra; otherwise it is the main category list. Each show method wraps a new fragment with its
 * arguments and pushes it through showFragment, so every call stacks a new screen over the current
 * one and Back returns to the previous one. shareImage turns a file path into a shareable URI
 * through a media scan, then sends it to a "set as" picker, a given package or the share sheet.
 * finishWithImagePath and openDownloadWallpaper leave this screen with a result or for another
 * activity, and openedFromNotification, set once in onCreate, changes what Back does.
 */
package com.hd.fashion;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.hd.fashion.ads.AppConstants;
import com.hd.fashion.ads.AppLinks;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.Logger;
import com.hd.fashion.myideas.ImageDetailsFragment;
import com.hd.fashion.myideas.MyIdeasListFragment;
import com.hd.fashion.myideas.MyIdeasMainCategoryFragment;
import com.hd.fashion.myideas.MyIdeasSubCategoryFragment;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

import java.io.File;
import java.util.List;

public class MyIdeasActivity extends LocalBaseActivity {

    private String TAG = MyIdeasActivity.class.getSimpleName();

    /**
     * Set in onCreate when the launching intent carries "notify_open". onBackPressed then goes to
     * the splash screen instead of popping fragments.
     */
    boolean openedFromNotification = false;

    /**
     * packageName picks the target: "set_wallpaper" (in any case) opens a "set as" picker, null or
     * empty opens the system share sheet, and any other value sends straight to that package.
     * Nothing is started without a network connection, and a path that is not an existing regular
     * file does nothing at all.
     */
    public void shareImage(Activity activity, String path, String packageName) {
        if(!AppUtils.isNetworkAvailable(getActivity())) {
            dialogHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            return;
        }

        runAction(() -> {
            try {
                File file = new File(path);
                if (file.isFile()) {

                    // Derives the MIME type from the extension: "/x/pic.jpg" gives ".jpg", then
                    // "jpg", then "image/jpg". A path with no dot makes lastIndexOf return -1 and
                    // substring throw, which the outer catch turns into the load-failure message.
                    int lastIndex = path.lastIndexOf(".");
                    String ext = path.substring(lastIndex);
                    ext = ext.replace(".", "");
                    String mimeType = "image/" + ext;

                    Logger.logDebug(TAG, "mediaPath mineType : " + mimeType);

                    // The scan registers the file with the media store, and the callback receives
                    // the scanned path and, on success, a content URI. The callback does not run
                    // on the UI thread, which is why the intent work below is posted with
                    // runOnUiThread.
                    MediaScannerConnection.scanFile(activity, new String[]{file.toString()}, new String[]{mimeType}, (String picPath, Uri picUri) -> {
                        try {

                            if (picUri == null) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    picUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file);
                                } else {
                                    picUri = Uri.fromFile(file);
                                }
                            }

                            // picUri is reassigned above, so the inner lambda needs this
                            // effectively final copy.
                            Uri finalPicUri = picUri;
                            activity.runOnUiThread(() -> {
                                try {
                                    Logger.logDebug(TAG, "picUri : " + finalPicUri);
                                    Logger.logDebug(TAG, "picPath : " + picPath);

                                    // The extension is taken again, this time from the path the
                                    // scanner reports, by the same last-dot rule as above.
                                    String picExtension = picPath.substring(picPath.lastIndexOf("."));
                                    picExtension = picExtension.replace(".", "");

                                    Logger.logDebug(TAG, "picUri extension : " + picExtension);

                                    if (packageName != null && packageName.length() != 0 && packageName.equalsIgnoreCase("set_wallpaper")) {
                                        // ACTION_ATTACH_DATA asks apps to take the image and use
                                        // it elsewhere. The read and write grants let whichever
                                        // app is picked open the content URI.
                                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        intent.setDataAndType(finalPicUri, "image/" + picExtension);
                                        intent.putExtra("mimeType", "image/" + picExtension);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                                        intent = Intent.createChooser(intent, "Set as:");

                                        // If no app takes the attached image, the chooser would be
                                        // empty: the image is opened with ACTION_VIEW so the user
                                        // still gets a way to use it.
                                        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent.getParcelableExtra(Intent.EXTRA_INTENT), PackageManager.MATCH_DEFAULT_ONLY);
                                        // The query above uses the inner intent pulled back out of
                                        // the chooser's EXTRA_INTENT, so the count reflects apps
                                        // that accept the image itself rather than the chooser
                                        // wrapper.
                                        boolean isIntentSafe = list.size() > 0;
                                        if (isIntentSafe) {
                                            activity.startActivityForResult(intent, AppConstants.requestCodeShare);
                                        } else {
                                            intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.setDataAndType(finalPicUri, "image/" + picExtension);
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                            activity.startActivityForResult(intent, AppConstants.requestCodeShare);
                                        }
                                    } else {

                                        try {
                                            // Null skips the clipboard copy, and so does the one
                                            // package compared here. An empty string passes this
                                            // test, so the caption is copied in that case too. A
                                            // copy failure is only logged and the share still goes
                                            // ahead.
                                            if (packageName != null && packageName.equalsIgnoreCase("com.whatsapp") == false) {
                                                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                                                ClipData clipData = ClipData.newPlainText(activity.getString(R.string.app_name), AppLinks.buildShareText(activity));
                                                clipboardManager.setPrimaryClip(clipData);
                                                dialogHelper.showMessage(activity, activity.getString(R.string.msg_caption_copied));
                                            }
                                        } catch (Exception e) {
                                            Logger.logException(e);
                                        }

                                        // Null or empty sends ACTION_SEND to no particular
                                        // package, so the system picks a receiver. Otherwise the
                                        // same intent is pinned to that app with setPackage.
                                        if (packageName == null || packageName.length() == 0) {
                                            Intent intent = new Intent(Intent.ACTION_SEND);
                                            intent.putExtra(Intent.EXTRA_STREAM, finalPicUri);
                                            intent.putExtra(Intent.EXTRA_TEXT, AppLinks.buildShareText(activity));
                                            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                                            intent.setType("image/" + picExtension);
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                            activity.startActivityForResult(intent, AppConstants.requestCodeShare);
                                        } else {
                                            Intent intent = new Intent(Intent.ACTION_SEND);
                                            intent.putExtra(Intent.EXTRA_STREAM, finalPicUri);
                                            intent.putExtra(Intent.EXTRA_TEXT, AppLinks.buildShareText(activity));
                                            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                                            intent.setType("image/" + picExtension);
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                            intent.setPackage(packageName);
                                            activity.startActivityForResult(intent, AppConstants.requestCodeShare);
                                        }
                                    }
                                } catch (Exception e) {
                                    // A target that cannot take the intent fails here, on the UI thread.
                                    Logger.logException(e);
                                    dialogHelper.showMessage(activity, activity.getString(R.string.msg_fail_to_load_image));
                                }
                            });
                        } catch (Exception e) {
                            // Covers failures while the fallback URI is built, for instance
                            // FileProvider.getUriForFile rejecting a file outside its configured
                            // paths.
                            Logger.logException(e);
                            dialogHelper.showMessage(activity, activity.getString(R.string.msg_fail_to_load_image));
                        }
                    });
                }
            } catch (Exception e) {
                // Covers failures before the scan starts, such as the extension parsing on a path
                // without a dot.
                Logger.logException(e);
                dialogHelper.showMessage(activity, activity.getString(R.string.msg_fail_to_load_image));
            }
        }, 0);
    }

    /**
     * Adds the fragment on top of whatever is already in the container rather than replacing it,
     * and records the transaction on the back stack under tag, so Back pops exactly this fragment.
     * The four animations are enter, exit, pop-enter and pop-exit in that order. A commit that
     * throws, for instance after the activity state has been saved, is only printed.
     */
    public void showFragment(Fragment fragment, String tag) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            transaction.setCustomAnimations( R.anim.slide_out_right,
                    R.anim.slide_in_left, R.anim.slide_in_left_rev, R.anim.slide_out_right_rev);

            transaction.add(R.id.fragment_container, fragment, tag);
            transaction.addToBackStack(tag);
            transaction.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // When opened from a notification, Back starts the splash screen, clearing activities
        // above an existing instance of it, and closes this one, however many fragments are
        // stacked.
        if (openedFromNotification) {
            Intent intent = new Intent(getActivity(), SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 9824);

            finish();
        } else {
            // The first call pops the top fragment. If that empties the stack, the second call
            // finishes the activity rather than leaving a blank container. For example, with only
            // the start fragment pushed, one Back press pops it (count 0) and then closes the
            // screen.
            super.onBackPressed();

            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ideas);

        setupActivity(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Stays empty unless the extra is present. getString can still return null if the stored
        // value is not a String.
        String pictureDetails = "";

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_data")) {
            pictureDetails = getIntent().getExtras().getString("image_data");

            Logger.logDebug(TAG, "Picture Details::" + pictureDetails);
        }

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("notify_open")) {
            String notify_open = getIntent().getExtras().getString("notify_open");
            Logger.logDebug(TAG, "notify_open::" + notify_open);

            openedFromNotification = true;

            logEvent("notify_open", "Picture Details");
        }

        // After recreation the fragment manager has already restored the old fragments. Pending
        // transactions run first so findFragmentById sees them, and the top one is removed because
        // a fresh start fragment is added below.
        if (savedInstanceState != null) {
            getSupportFragmentManager().executePendingTransactions();

            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

            if (currentFragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                transaction.remove(currentFragment);
                transaction.commit();
            }
        }

        // pictureDetails is "" when notify_open is present without image_data. In that case the
        // detail fragment gets an empty string rather than falling back to the category list.
        if (openedFromNotification && pictureDetails != null) {
            Fragment pictureFragment = new ImageDetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("image_data", pictureDetails);
            pictureFragment.setArguments(bundle);

            showFragment(pictureFragment, ImageDetailsFragment.getFragmentTag());
        } else {
            showFragment(new MyIdeasMainCategoryFragment(), MyIdeasMainCategoryFragment.getFragmentTag());
        }

        showSmallAd();
        updateState(true);
    }

    /**
     * The detail string is passed on unchanged under the same "image_data" key, and the activity
     * is started with request code 595.
     */
    public void openDownloadWallpaper(String pictureDetails) {
        runAction(() -> {
            Intent intent = new Intent(getActivity(), DownloadWallpaperActivity.class);
            intent.putExtra("image_data", pictureDetails);
            startActivityForResult(intent, 595);
        }, 2);
    }

    /**
     * Returns the chosen path to the caller under both "image_path" and "crop_path" with
     * RESULT_OK, then closes the screen.
     */
    public void finishWithImagePath(String path) {
        runAction(() -> {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("image_path", path);
            resultIntent.putExtra("crop_path", path);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }, 2);
    }

    /**
     * Unlike the notification path, which passes the whole "image_data" string, this passes only a
     * list position under "image_position".
     */
    public void showImageDetails(int position) {
        runAction(() -> {
            Logger.logDebug(TAG, "image_position:" + position);
            Fragment pictureFragment = new ImageDetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("image_position", position);
            pictureFragment.setArguments(bundle);
            showFragment(pictureFragment, ImageDetailsFragment.getFragmentTag());
        }, 1);
    }

    /**
     * Both ids go into the arguments as given, null included, and the list fragment is pushed over
     * the current screen.
     */
    public void showCategory(String parentId, String categoryId) {
        runAction(() -> {
            Logger.logDebug(TAG, "category_id:" + categoryId);
            Fragment pictureFragment = new MyIdeasListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("parent_id", parentId);
            bundle.putString("category_id", categoryId);
            pictureFragment.setArguments(bundle);
            showFragment(pictureFragment, MyIdeasListFragment.getFragmentTag());
        }, 1);
    }

    /**
     * Only the parent id is passed. The fragment reaching this point is stacked like the others,
     * so Back returns to it.
     */
    public void showSubCategory(String parentId) {
        runAction(() -> {
            Logger.logDebug(TAG, "parent_id:" + parentId);
            Fragment pictureFragment = new MyIdeasSubCategoryFragment();
            Bundle bundle = new Bundle();
            bundle.putString("parent_id", parentId);
            pictureFragment.setArguments(bundle);
            showFragment(pictureFragment, MyIdeasSubCategoryFragment.getFragmentTag());
        }, 1);
    }
}
