package com.android.objects;

import java.util.ArrayList;

/**
 * The app-data answer: status, ad and display settings, the more-apps list and the category lists.
 */
public class ResponseApp {
    public int statuscode;
    public int add_data;
    public String google_banner_ad_id;
    public String google_interstitial_ad_id;
    public String google_rewarded_video_ad_id;
    public boolean check_google_rewarded_video_ad;
    public boolean check_for_google_ad;
    public boolean check_for_verify_installer_id;
    public boolean check_directory_download;
    public boolean check_wallpaper_download;
    public long rewarded_video_ad_impressions_interval;
    public long total_time_interval;
    public long last_update_data_interval;
    public int clear_data_count;
    /** The latest version code on the store. */
    public int app_version_code;
    public ArrayList<MoreAppData> more_apps;
    public MetaDataCategory meta_data;
}
