package com.hd.fashion.api;

import android.content.Context;

import com.hd.fashion.ads.AppUtils;

/**
 * The ad unit ids the server sent with the app data (see AdPolicy); empty until then.
 */
public class AdUnitConfig {

    public String getBannerUnitId(Context context) {
        return AppUtils.getString(context, "google_banner_ad_id", "");
    }

    public String getInterstitialUnitId(Context context) {
        return AppUtils.getString(context, "google_interstitial_ad_id", "");
    }

    public String getRewardedVideoUnitId(Context context) {
        return AppUtils.getString(context, "google_rewarded_video_ad_id", "");
    }
}
