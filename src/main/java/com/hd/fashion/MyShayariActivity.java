/*
 * Hosts the text-browsing screens as a stack of fragments and handles picking, editing and sharing
 * a piece of text. onCreate reads three extras. "shayari_data" together with "notify_open" selects
 * a detail fragment as the first screen. "is_select" is kept in isSelect and copied into the start
 * fragment, the sub-category and list fragments, and the keyboard activity. openKeyboard starts
 * the editor with request code 777; onActivityResult picks up its "edit_text_path", and
 * returnShayariPath hands it back to this activity's caller as "shayari_path". shareShayari
 * appends a short link to the text, copies it to the clipboard and sends it as plain text.
 */
package com.hd.fashion;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.hd.fashion.ads.AppConstants;
import com.hd.fashion.ads.AppLinks;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.Logger;
import com.hd.fashion.category.MainCategoryFragment;
import com.hd.fashion.category.MyShayariListFragment;
import com.hd.fashion.category.ShayariDetailsFragment;
import com.hd.fashion.category.SubCategoryFragment;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

public class MyShayariActivity extends LocalBaseActivity {

    private String TAG = MyShayariActivity.class.getSimpleName();

    /**
     * Raw text from the "shayari_data" extra. It stays null when the extra is absent, which sends
     * onCreate to the main category list even when opened from a notification.
     */
    private String shayariData;
    private boolean fromNotification = false;
    private boolean isSelect = false;

    /**
     * Adds rather than replaces, so earlier fragments stay in the container under the new one.
     * Each fragment is pushed on the back stack under its tag, and a failed commit is only
     * printed.
     */
    public void showFragment(Fragment fragment, String tag) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            transaction.setCustomAnimations(R.anim.slide_out_right,
                    R.anim.slide_in_left, R.anim.slide_in_left_rev, R.anim.slide_out_right_rev);

            transaction.add(R.id.fragment_container, fragment, tag);
            transaction.addToBackStack(tag);
            transaction.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the editor's request code 777 with RESULT_OK and a non-empty path ends this screen.
        // A cancelled edit or a missing path leaves the user where they were.
        if (requestCode == 777 && resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("edit_text_path")) {
            //Return Shayari Path...
            String _shayariPath = data.getStringExtra("edit_text_path");
            if (_shayariPath != null && _shayariPath.length() != 0) {
                Logger.logDebug(TAG, "edit_text_path::" + _shayariPath);
                returnShayariPath(_shayariPath);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (fromNotification) {
            Intent intent = new Intent(getActivity(), SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 9824);

            finish();
        } else {
            // Pops the top fragment. If that was the last one, the second call finishes the
            // activity instead of leaving the container empty.
            super.onBackPressed();

            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_shayari);

        setupActivity(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("shayari_data")) {
            shayariData = getIntent().getExtras().getString("shayari_data");

            Logger.logDebug(TAG, "Shayari Details::" + shayariData);
        }

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("notify_open")) {
            String notify_open = getIntent().getExtras().getString("notify_open");
            Logger.logDebug(TAG, "notify_open::" + notify_open);

            fromNotification = true;
            logEvent("notify_open", "Image Details");
        }

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("is_select")) {
            isSelect = getIntent().getExtras().getBoolean("is_select", false);
        }

        Logger.logDebug(TAG, "is_from_notification::" + fromNotification);

        // Restored fragments are flushed first so findFragmentById can see them, and the top one
        // is removed, since a new start fragment is added below.
        if (savedInstanceState != null) {
            getSupportFragmentManager().executePendingTransactions();

            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

            if (currentFragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                transaction.remove(currentFragment);
                transaction.commit();
            }
        }

        // The notification path also passes "notify_open" into the fragment's arguments, whereas
        // showStatusDetails passes only a position.
        if (fromNotification && shayariData != null) {
            Fragment frg = new ShayariDetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("shayari_data", shayariData);
            bundle.putString("notify_open", "notify_open");
            frg.setArguments(bundle);

            showFragment(frg, ShayariDetailsFragment.fragmentName());
        } else {
            Fragment frg = new MainCategoryFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_select", isSelect);
            frg.setArguments(bundle);

            showFragment(frg, MainCategoryFragment.getFragmentTag());
        }

        showSmallAd();
        updateState(true);
    }

    /**
     * isSelect is forwarded to the editor, and the editor's result returns through
     * onActivityResult under code 777.
     */
    public void openKeyboard() {
        runAction(() -> {
            Intent intent = new Intent(getActivity(), CustomKeyboardActivity.class);
            intent.putExtra("is_select", isSelect);
            startActivityForResult(intent, 777);
        }, 2);
    }

    /**
     * The path is returned under "shayari_path", a different key from the editor's
     * "edit_text_path".
     */
    public void returnShayariPath(String shayariPath) {
        runAction(() -> {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("shayari_path", shayariPath);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }, 2);
    }

    public void showStatusDetails(int position) {
        runAction(() -> {
                    Fragment statusFragment = new ShayariDetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("status_position", position);
                    statusFragment.setArguments(bundle);

                    showFragment(statusFragment, ShayariDetailsFragment.fragmentName());
        }, 1);
    }

    public void showShayariCategory(String parentId, String categoryId) {
        runAction(() -> {
            Logger.logDebug(TAG, "category_id:" + categoryId);
            Fragment listFragment = new MyShayariListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("parent_id", parentId);
            bundle.putString("category_id", categoryId);
            bundle.putBoolean("is_select", isSelect);
            listFragment.setArguments(bundle);
            showFragment(listFragment, MyShayariListFragment.getFragmentTag());
        }, 1);
    }

    public void showShayariSubCategory(String parentId) {
        runAction(() -> {
            Logger.logDebug(TAG, "parent_id:" + parentId);
            Fragment subCategoryFragment = new SubCategoryFragment();
            Bundle bundle = new Bundle();
            bundle.putString("parent_id", parentId);
            bundle.putBoolean("is_select", isSelect);
            subCategoryFragment.setArguments(bundle);
            showFragment(subCategoryFragment, SubCategoryFragment.getFragmentTag());
        }, 1);
    }

    /**
     * A missing connection shows an alert and shares nothing. The link is appended before the
     * lambda, so the copied text and the sent text match: "Hello" becomes "Hello", a newline, "
     * From : " and then the short URL.
     */
    public void shareShayari(Activity activity, String shayariText, String packageName) {
        try {
            if (!AppUtils.isNetworkAvailable(this.getActivity())) {
                this.dialogHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                return;
            }

            shayariText = shayariText + "\n From : " + AppLinks.getShortUrl(getActivity());

            // shayariText is reassigned above, so the lambda captures this final copy.
            final String finalShayariText = shayariText;

            runAction(() -> {
                try {
                    // The clipboard copy is attempted for every target and a failure is only
                    // logged, so the send below still happens.
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                    ClipData clipData = ClipData.newPlainText(getString(R.string.message), finalShayariText);
                    clipboardManager.setPrimaryClip(clipData);
                    this.dialogHelper.showMessage(activity, activity.getString(R.string.msg_caption_copied));
                } catch (Exception e) {
                    Logger.logException(e);
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, finalShayariText);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                // A non-empty package sends directly to that app. Otherwise the user picks a
                // receiver from a chooser titled "Share On...".
                if (packageName != null && packageName.length() != 0) {
                    intent.setPackage(packageName);
                    activity.startActivityForResult(intent, AppConstants.requestCodeShare);
                } else
                    activity.startActivityForResult(Intent.createChooser(intent, "Share On..."), AppConstants.requestCodeShare);

            }, 0);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
