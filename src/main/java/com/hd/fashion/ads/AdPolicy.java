/*
 * Reads the app-data answer stored as JSON and turns it into preference keys. The three apply
 * methods and getMoreApps each parse that JSON afresh through getResponse, which gives null for an
 * empty or unparsable value. The apply methods copy fields of the answer into single preference
 * keys, which isUpdateRequired and other code read later. isUpdateRequired therefore depends on
 * applyAppSettings having stored app_version_code.
 */
package com.hd.fashion.ads;

import android.content.Context;

import com.android.objects.MoreAppData;
import com.android.objects.ResponseApp;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Turns the cached app-data answer (pref last_responce_data) into the preferences the screens
 * read. Nothing is changed while no answer is cached.
 */
public class AdPolicy {

    private static ResponseApp getResponse(Context context) {
        String json = AppUtils.getString(context, "last_responce_data", "");
        if (json.length() == 0) {
            return null;
        }
        try {
            return new Gson().fromJson(json, ResponseApp.class);
        } catch (Exception e) {
            // A malformed value is logged and treated as no answer, so the apply methods return
            // early and the preferences already stored stay as they are.
            Logger.logException(e);
            return null;
        }
    }

    public static void applyAdSettings(Context context) {
        ResponseApp data = getResponse(context);
        if (data == null) {
            return;
        }
        // Each key is overwritten on every call; putString with a null field removes that key.
        AppUtils.putInt(context, "add_data", data.add_data);
        AppUtils.putString(context, "google_banner_ad_id", data.google_banner_ad_id);
        AppUtils.putString(context, "google_interstitial_ad_id", data.google_interstitial_ad_id);
        AppUtils.putString(context, "google_rewarded_video_ad_id", data.google_rewarded_video_ad_id);
        AppUtils.putBoolean(context, "check_google_rewarded_video_ad", data.check_google_rewarded_video_ad);
        AppUtils.putLong(context, "rewarded_video_ad_impressions_interval", data.rewarded_video_ad_impressions_interval);
        AppUtils.putBoolean(context, "check_for_google_ad", data.check_for_google_ad);
        AppUtils.putBoolean(context, "check_for_verify_installer_id", data.check_for_verify_installer_id);
        AppUtils.putBoolean(context, "check_directory_download", data.check_directory_download);
        AppUtils.putBoolean(context, "check_wallpaper_download", data.check_wallpaper_download);
        AppUtils.putLong(context, "total_time_interval", data.total_time_interval);
    }

    public static void applyAppSettings(Context context) {
        ResponseApp data = getResponse(context);
        if (data == null) {
            return;
        }
        AppUtils.putInt(context, "clear_data_count", data.clear_data_count);
        AppUtils.putLong(context, "last_update_data_interval", data.last_update_data_interval);
        AppUtils.putInt(context, "app_version_code", data.app_version_code);
    }

    /**
     * Stores the category lists the screens show, as the JSON of MetaDataCategory.
     */
    public static void applyDisplaySettings(Context context) {
        ResponseApp data = getResponse(context);
        // An answer without meta_data leaves the previously stored lists in place.
        if (data != null && data.meta_data != null) {
            AppUtils.putString(context, "meta_data", new Gson().toJson(data.meta_data));
        }
    }

    /**
     * True when the store has a newer version than the one installed.
     */
    public static boolean isUpdateRequired(Context context) {
        // Example: a stored 12 and an installed 10 give true. With no stored code, the default 0
        // does not exceed an installed code of 0 or more, so nothing is reported until
        // applyAppSettings has run.
        return AppUtils.getInt(context, "app_version_code", 0) > AppUtils.getVersionCode(context);
    }

    public static ArrayList<MoreAppData> getMoreApps(Context context) {
        ResponseApp data = getResponse(context);
        // Each call builds a new list from the JSON, so changing it does not touch the stored
        // answer; no answer, or an answer without more_apps, gives an empty list.
        return data == null || data.more_apps == null ? new ArrayList<>() : data.more_apps;
    }

    /**
     * Counts the failed loads and shows of Google ads.
     */
    public static void incrementGoogleDirectAdError(Context context) {
        // Reads the count, adds one and writes it back; the count starts from 0, so the first
        // failure stores 1.
        AppUtils.putInt(context, "google_direct_ad_error", AppUtils.getInt(context, "google_direct_ad_error", 0) + 1);
    }
}
