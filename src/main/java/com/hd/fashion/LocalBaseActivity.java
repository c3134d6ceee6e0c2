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
 * while the app data turns Google ads on (add_data == 4).
 */
public class LocalBaseActivity extends AppCompatActivity {
    private static final String TAG = LocalBaseActivity.class.getSimpleName();
    public DialogHelper dialogHelper = new DialogHelper();
    private InterstitialAd interstitialAd;
    private Runnable actionAfterAd;

    public AppCompatActivity getActivity() {
        return this;
    }

    private boolean isAdsEnabled() {
        return AppUtils.getInt(this, "add_data", 0) == 4;
    }

    /**
     * Called once by each screen after setContentView: prepares the screen's interstitial ad.
     */
    public void setupActivity(Activity activity) {
        if (!isAdsEnabled()) {
            return;
        }
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(new AdUnitConfig().getInterstitialUnitId(activity));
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

    /**
     * Loads the interstitial when none is ready: on start (true) and on each return (false).
     */
    public void updateState(boolean firstLoad) {
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            Logger.logDebug(TAG, "updateState firstLoad:" + firstLoad);
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Mode 0 runs the action at once; other modes run it after the interstitial, when one is ready.
     */
    public void runAction(Runnable action, int mode) {
        if (mode != 0 && interstitialAd != null && interstitialAd.isLoaded()) {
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
        if (Build.VERSION.SDK_INT >= 33) {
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
