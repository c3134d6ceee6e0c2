package com.hd.fashion.api;

import android.content.Context;

import com.android.objects.DirectoryCategoryData;
import com.android.objects.ImageData;
import com.hd.fashion.ads.AppConstants;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.Logger;
import com.loopj.android.http.RequestParams;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

/**
 * The app's server requests: their URLs and POST parameters. The base URL is the string resource
 * api_base_url.
 */
public class ApiRequests {
    private static String baseUrl;

    /**
     * Reads api_base_url once from the running application's resources, as most callers hand no
     * Context.
     */
    private static String getBaseUrl() {
        if (baseUrl == null) {
            try {
                Context application = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                baseUrl = application.getString(R.string.api_base_url);
            } catch (Exception e) {
                Logger.logException(e);
                return "";
            }
        }
        return baseUrl;
    }

    /**
     * The app-data request: who asks (package, version, device) and the push token.
     */
    public static RequestParams buildRequestParams(Context context) {
        RequestParams params = new RequestParams();
        params.put("package_name", context.getPackageName());
        params.put("version_code", String.valueOf(AppUtils.getVersionCode(context)));
        params.put("device_id", AppUtils.getDeviceId(context));
        params.put("fcm_token", AppUtils.getString(context, AppConstants.fcmTokenKey, ""));
        return params;
    }

    public static String getAppDataUrl() {
        return getBaseUrl() + "api/app_data";
    }

    public static RequestParams getSubCategoryParams(String parentId) {
        RequestParams params = new RequestParams();
        params.put("parent_id", parentId);
        return params;
    }

    public static String getSubCategoryUrl() {
        return getBaseUrl() + "api/sub_categories";
    }

    /**
     * A page of shayari of a category, from the given offset (the rows already shown).
     */
    public static RequestParams getShayariListParams(Context context, String categoryId, String offset) {
        RequestParams params = new RequestParams();
        params.put("package_name", context.getPackageName());
        params.put("category_id", categoryId);
        params.put("offset", offset);
        return params;
    }

    public static String getShayariListUrl() {
        return getBaseUrl() + "api/shayari";
    }

    /**
     * A page of images of an ideas category, from the given offset (the rows already shown).
     */
    public static RequestParams getImagesParams(Context context, String categoryId, String offset) {
        return getShayariListParams(context, categoryId, offset);
    }

    public static String getImagesUrl() {
        return getBaseUrl() + "api/images";
    }

    /** The list thumbnail. */
    public static String getImageUrl(ImageData image) {
        return getBaseUrl() + "images/thumb/" + image.id + ".png";
    }

    /** The details picture. */
    public static String getFullImageUrl(ImageData image) {
        return getBaseUrl() + "images/full/" + image.id + ".png";
    }

    /** The picture handed to the editor. */
    public static String getEditImageUrl(ImageData image) {
        return getBaseUrl() + "images/edit/" + image.id + ".png";
    }

    /** The picture downloaded to the device. */
    public static String getPhotoUrl(ImageData image) {
        return getBaseUrl() + "images/photo/" + image.id + ".png";
    }

    /**
     * The category's zipped pack, named &lt;category_id&gt;.zip: DownloadDirectoryActivity unpacks
     * it into files/Directory/&lt;category_id&gt;, where the screens look for it.
     */
    public static String getDownloadUrl(DirectoryCategoryData category) {
        return getBaseUrl() + "packs/" + category.category_id + ".zip";
    }
}
