package com.hd.fashion;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.Logger;
import com.hd.fashion.api.AdUnitConfig;
import com.hd.fashion.dialog.DialogHelper;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

/**
 * Base of the app's screens: the dialogs, the storage permission, and the ads, which show only
 * while the app data turns Google ads on (add_data == 4) and no watched video's ad-free time runs.
 */
public class LocalBaseActivity extends AppCompatActivity {
    private static final String TAG = LocalBaseActivity.class.getSimpleName();
    public DialogHelper dialogHelper = new DialogHelper();
    private Activity adActivity;
    private InterstitialAd interstitialAd;
    private Runnable actionAfterAd;

    public AppCompatActivity getActivity() {
        return this;
    }

    /**
     * Asked each time an ad is loaded or shown, as the app data and the reward change while a
     * screen is open.
     */
    private boolean isAdsEnabled() {
        long rewardStart = AppUtils.getLong(this, "rewarded_video_ad_previous_load_add_timemills", 0);
        long rewardTime = AppUtils.getLong(this, "rewarded_video_ad_impressions_interval_temp", 0);
        return AppUtils.getInt(this, "add_data", 0) == 4 && System.currentTimeMillis() - rewardStart >= rewardTime;
    }

    /**
     * Called once by each screen after setContentView: the screen that shows its interstitial ad.
     */
    public void setupActivity(Activity activity) {
        adActivity = activity;
    }

    /**
     * Loads the interstitial while ads are on and none is ready: on start (true) and on each return
     * (false). The ad is made at the first load, once the app data has given its unit id.
     */
    public void updateState(boolean firstLoad) {
        if (!isAdsEnabled()) {
            return;
        }
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(adActivity);
            interstitialAd.setAdUnitId(new AdUnitConfig().getInterstitialUnitId(adActivity));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    Runnable action = actionAfterAd;
                    actionAfterAd = null;
                    if (action != null) {
                        action.run();
                    }
                    updateState(false);
                }
            });
        }
        if (!interstitialAd.isLoaded()) {
            Logger.logDebug(TAG, "updateState firstLoad:" + firstLoad);
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Mode 0 runs the action at once; other modes run it after the interstitial, when one is ready.
     */
    public void runAction(Runnable action, int mode) {
        if (mode != 0 && isAdsEnabled() && interstitialAd != null && interstitialAd.isLoaded()) {
            actionAfterAd = action;
            interstitialAd.show();
        } else {
            action.run();
        }
    }

    public void showSmallAd() {
        showBanner(AdSize.BANNER);
    }

    public void showLargeAd() {
        showBanner(AdSize.MEDIUM_RECTANGLE);
    }

    private void showBanner(AdSize adSize) {
        ViewGroup container = findViewById(R.id.lay_add_display);
        if (container == null || !isAdsEnabled()) {
            return;
        }
        AdView adView = new AdView(this);
        adView.setAdSize(adSize);
        adView.setAdUnitId(new AdUnitConfig().getBannerUnitId(this));
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    private String[] getStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public boolean hasPermissions() {
        for (String permission : getStoragePermissions()) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void askPermissions(int requestCode) {
        ActivityCompat.requestPermissions(this, getStoragePermissions(), requestCode);
    }

    public void logEvent(String event, String value) {
        Logger.logDebug(TAG, "event " + event + ": " + value);
    }

    public void logAdEvent(String network, String event) {
        Logger.logDebug(TAG, "ad " + network + ": " + event);
    }

    public void setScreenName(String screenName) {
        Logger.logDebug(TAG, "screen " + screenName);
    }
}
