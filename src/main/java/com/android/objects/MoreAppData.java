package com.android.objects;

/**
 * One app of the "more apps" list; app_icon is an image URL.
 */
public class MoreAppData {
    public String app_name;
    public String package_name;
    public String app_icon;
}
