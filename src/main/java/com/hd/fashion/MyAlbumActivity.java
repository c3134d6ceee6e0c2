/*
 * Hosts the album screens: a list fragment first, then a details fragment per image, each swapped
 * into fragment_container with its own back stack entry. onCreate discards any fragment restored
 * after recreation before showing a fresh list, so the list is never stacked twice.
 * showImageFragment and shareImage hand their work to runAction from the base activity. shareImage
 * scans the file with MediaScannerConnection to get a content URI, falls back to a FileProvider or
 * file URI, and builds the set-as or send intent on the UI thread.
 */
package com.hd.fashion;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.hd.fashion.album.MyAlbumDetailsFragment;
import com.hd.fashion.album.MyAlbumListFragment;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

import java.io.File;

public class MyAlbumActivity extends LocalBaseActivity {
    private String tag = MyAlbumActivity.class.getSimpleName();

    /**
     * Each call replaces what the container shows and pushes a back stack entry named by the tag
     * parameter, which shadows the field, so back returns to the previous fragment.
     */
    public void showFragment(Fragment fragment, String tag) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            // The four animations are used in order for enter, exit, pop enter and pop exit.
            transaction.setCustomAnimations(R.anim.slide_out_right,R.anim.slide_in_left,R.anim.slide_in_left_rev,R.anim.slide_out_right_rev);

            transaction.addToBackStack(tag);

            transaction.replace(R.id.fragment_container, fragment);

            // commitAllowingStateLoss avoids an IllegalStateException when this runs after
            // onSaveInstanceState, at the cost of losing the change if state is restored later.
            transaction.commitAllowingStateLoss();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: with stack [list, details] one press pops to [list], count 1, and the activity
     * stays; with stack [list] the press pops to count 0 and the second call closes the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed runs a second time when the back stack is empty after the first call.
        if(getSupportFragmentManager().getBackStackEntryCount() == 0){
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_album);
        setupActivity(this);
        if(getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        if(savedInstanceState != null) {
            getSupportFragmentManager().popBackStack();
            Fragment albumFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if(albumFragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(albumFragment);
                transaction.commit();
            }
        }

        showFragment(new MyAlbumListFragment(), MyAlbumListFragment.getFragmentName());
        showSmallAd();
        updateState(true);

    }


    /**
     * The details fragment reads the path from its "image_path" argument.
     */
    public void showImageFragment(final String image_path) {
        runAction(()->{
                Logger.logDebug(tag,"image_path:"+image_path);
                Fragment fragment = new MyAlbumDetailsFragment();
                Bundle args = new Bundle();
                args.putString("image_path",image_path);
                fragment.setArguments(args);
                showFragment(fragment,MyAlbumDetailsFragment.getFragmentName());
        },1);



    }

    /**
     * packagename picks the mode: "set_wallpaper" in any case opens a set-as chooser, another
     * non-empty value sends to that app, and null or empty sends without a target. Without network
     * it shows an alert and returns before any work.
     */
    public void shareImage(final Activity activity, final String picPath, final String packagename) {
        if(!AppUtils.isNetworkAvailable(getActivity())){
            dialogHelper.showAlert(getActivity(),getString(R.string.title_connection),getString(R.string.msg_connection_not_available),false);
            return;
        }
        runAction(()->{
                try{
                    File file= new File(picPath);
                    // A path that is not a regular file does nothing and shows no message.
                    if(file.isFile()) {
                        // The type comes from the text after the last dot: "/a/b.png" gives
                        // ".png", then "png", so "image/png"; a path with no dot makes substring
                        // throw, which the outer catch reports.
                        String mimeType = "image/" + picPath.substring(picPath.lastIndexOf(".")).replace(".","");
                        Logger.logDebug(tag,"mediaPath mineType : " + mimeType);
                        // The scan callback is not guaranteed to run on the main thread, which is
                        // why intent work is posted with runOnUiThread below.
                        MediaScannerConnection.scanFile(activity, new String[]{file.toString()
                        }, new String[]{ mimeType},
                                (path, uri) -> {
                                    try{
                                        // A null URI means the scan gave no media store entry;
                                        // from Android N a file URI passed to another app throws
                                        // FileUriExposedException, so a FileProvider URI with
                                        // authority packageName + ".provider" is built instead.
                                        if(uri == null) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                uri = FileProvider.getUriForFile(getActivity(),
                                                        getActivity().getPackageName() + ".provider", file);
                                            } else {
                                                uri = Uri.fromFile(file);
                                            }
                                        }
                                        // uri is reassigned in this lambda, so it is copied to an
                                        // effectively final local for the inner lambda.
                                        Uri finalUri = uri;
                                        activity.runOnUiThread(() -> {
                                            try {
                                                Logger.logDebug(tag,"picUri : " + finalUri);
                                                Logger.logDebug(tag, "picPath : " + path);
                                                // The extension is taken again from the path the
                                                // scanner reports, not from picPath.
                                                String ext = path.substring(path.lastIndexOf(".")).replace(".","");
                                                Logger.logDebug(tag, "picUri extension : " + ext);
                                                if(packagename != null && packagename.length() != 0 && packagename.equalsIgnoreCase("set_wallpaper")){
                                                    Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                                                    attachIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                                    attachIntent.setDataAndType(finalUri, "image/" + ext);
                                                    attachIntent.putExtra("mimeType", "image/" + ext);
                                                    attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    attachIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                                                    Intent chooserIntent = Intent.createChooser(attachIntent, "Set as:");


                                                    // If no app can take the attached image, the chooser
                                                    // would be empty: the image is opened with
                                                    // ACTION_VIEW instead.
                                                    boolean chooserHasActivities = getPackageManager().queryIntentActivities(attachIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;

                                                    if (chooserHasActivities) {
                                                        // All branches start with
                                                        // AppConstants.requestCodeShare, so results come
                                                        // back to this activity under that code.
                                                        activity.startActivityForResult(chooserIntent, AppConstants.requestCodeShare);
                                                    } else {
                                                        Intent viewIntent = new Intent();
                                                        viewIntent.setAction(Intent.ACTION_VIEW);
                                                        viewIntent.setDataAndType(finalUri, "image/" + ext);
                                                        viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                        viewIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                        activity.startActivityForResult(viewIntent, AppConstants.requestCodeShare);
                                                    }
                                                }
                                                else{
                                                    Intent shareIntent;
                                                    try {
                                                        // For a null package nothing is copied; any other
                                                        // value except "com.whatsapp" in any case, the empty
                                                        // string included, copies the share text to the
                                                        // clipboard and shows a message.
                                                        if (packagename != null && !packagename.equalsIgnoreCase("com.whatsapp")) {
                                                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                                            ClipData clip = ClipData.newPlainText(activity.getString(R.string.app_name), AppLinks.buildShareText(activity));
                                                            clipboard.setPrimaryClip(clip);
                                                            dialogHelper.showMessage(activity,activity.getString(R.string.msg_caption_copied));
                                                        }
                                                    }catch(Exception e) {
                                                        Logger.logException(e);
                                                    }
                                                    // setPackage makes the send explicit to that app; if
                                                    // it cannot take the intent, the call throws into
                                                    // the catch below.
                                                    if(packagename != null && packagename.length() != 0){
                                                        shareIntent = new Intent(Intent.ACTION_SEND);
                                                        shareIntent.putExtra(Intent.EXTRA_STREAM, finalUri);
                                                        shareIntent.putExtra(Intent.EXTRA_TEXT, AppLinks.buildShareText(activity));
                                                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                                                        shareIntent.setType("image/" + ext);
                                                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                        shareIntent.setPackage(packagename);
                                                        activity.startActivityForResult(shareIntent, AppConstants.requestCodeShare);
                                                    }
                                                    else{
                                                        // With no package the send intent stays implicit and
                                                        // the system resolves the target app without a
                                                        // chooser.
                                                        shareIntent = new Intent(Intent.ACTION_SEND);
                                                        shareIntent.putExtra(Intent.EXTRA_STREAM, finalUri);
                                                        shareIntent.putExtra(Intent.EXTRA_TEXT, AppLinks.buildShareText(activity));
                                                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                                                        shareIntent.setType("image/" + ext);
                                                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                        activity.startActivityForResult(shareIntent, AppConstants.requestCodeShare);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                // A target that cannot take the intent fails here, on the UI thread.
                                                Logger.logException(e);
                                                dialogHelper.showMessage(activity,activity.getString(R.string.msg_fail_to_load_image));
                                            }
                                        });


                                    }catch (Exception e){
                                        Logger.logException(e);
                                        dialogHelper.showMessage(activity,activity.getString(R.string.msg_fail_to_load_image));
                                    }

                                });

                    }
                }catch (Exception e){
                    Logger.logException(e);
                    dialogHelper.showMessage(activity,activity.getString(R.string.msg_fail_to_load_image));

                }

        },0);

    }

    }
