package com.hd.fashion.ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.objects.MetaDataCategory;
import com.google.gson.Gson;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

/**
 * Links out of the app: the store listings, sharing the app, the developer's page and contacts.
 */
public class AppLinks {
    private static final String STORE_URL = "https://play.google.com/store/apps/";

    /**
     * Shares the app's store link as text; an empty package lets the user choose the app.
     */
    public static void shareApp(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, buildShareText(context));
        if (packageName.length() != 0) {
            intent.setPackage(packageName);
            context.startActivity(intent);
        } else {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
        }
    }

    /**
     * Opens the store app on the listing, or the listing's web page when no store app is there.
     */
    public static void openPlayStoreListing(Context context, String packageName) {
        openStorePage(context, "market://details?id=" + packageName, STORE_URL + "details?id=" + packageName);
    }

    public static void openDeveloperPage(Context context) {
        openStorePage(context, "market://search?q=pub:" + Uri.encode(getAccountName(context)), STORE_URL + "developer?id=" + Uri.encode(getAccountName(context)));
    }

    private static void openStorePage(Context context, String storeUri, String webUrl) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUri)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        }
    }

    public static void openInstalledApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public static String getPrivacyPolicyUrl(Context context) {
        return context.getString(R.string.api_base_url) + "privacy_policy.html";
    }

    public static String getAccountName(Context context) {
        return context.getString(R.string.developer_name);
    }

    public static String getAccountEmail(Context context) {
        return context.getString(R.string.developer_email);
    }

    /**
     * The app's store link.
     */
    public static String getShortUrl(Context context) {
        return STORE_URL + "details?id=" + context.getPackageName();
    }

    /**
     * The caption sent with a shared picture or the app: its name and store link.
     */
    public static String buildShareText(Context context) {
        return context.getString(R.string.app_name) + "\n" + getShortUrl(context);
    }

    private static MetaDataCategory getMetaData(Context context) {
        return new Gson().fromJson(AppUtils.getString(context, "meta_data", ""), MetaDataCategory.class);
    }

    /**
     * The shayari category a list opens when it is given none: the first shayari category of the
     * stored app data ("meta_data"), or "" before the app data has come.
     */
    public static String getShayariCategoryId(Context context) {
        MetaDataCategory metaData = getMetaData(context);
        if (metaData != null && metaData.shayari_categoryDatas != null && !metaData.shayari_categoryDatas.isEmpty()) {
            return metaData.shayari_categoryDatas.get(0).id;
        }
        return "";
    }

    /**
     * The default ideas category: the first of the app data's ideas categories, or "" before the
     * app data came.
     */
    public static String getCategoryId(Context context) {
        MetaDataCategory metaData = getMetaData(context);
        if (metaData != null && metaData.ideas_categoryDatas != null && !metaData.ideas_categoryDatas.isEmpty()) {
            return metaData.ideas_categoryDatas.get(0).category_id;
        }
        return "";
    }
}

