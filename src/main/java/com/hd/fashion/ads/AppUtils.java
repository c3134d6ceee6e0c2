package com.hd.fashion.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import com.android.objects.ImageData;
import com.loopj.android.http.AsyncHttpClient;
import com.pixel.shayarionmyphoto.writetextonphoto.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Device, preference, date and file helpers. Every preference lives in one store, named after the
 * package.
 */

public class AppUtils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The stored device id, else the system's ANDROID_ID.
     */
    public static String getDeviceId(Context context) {
        String deviceId = getString(context, "device_id", "");
        if (deviceId.length() == 0) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    public static String getDeviceModel(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void clearPreferences(Context context) {
        prefs(context).edit().clear().apply();
    }

    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /**
     * Returns the date unchanged when it does not match fromPattern.
     */
    public static String convertDate(String date, String fromPattern, String toPattern) {
        try {
            return formatDate(new SimpleDateFormat(fromPattern, Locale.US).parse(date).getTime(), toPattern);
        } catch (Exception e) {
            Logger.logException(e);
            return date;
        }
    }

    /**
     * Whole days from the first yyyy-MM-dd date to the second; 0 when either does not parse.
     */
    public static int daysBetween(String startDate, String endDate) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            long difference = format.parse(endDate).getTime() - format.parse(startDate).getTime();
            return (int) TimeUnit.MILLISECONDS.toDays(difference);
        } catch (Exception e) {
            Logger.logException(e);
            return 0;
        }
    }

    /**
     * Milliseconds from the first time to the second, both given as millisecond strings; 0 when
     * either is not a number.
     */
    public static long timeDifference(String startMillis, String endMillis) {
        try {
            return Long.parseLong(endMillis) - Long.parseLong(startMillis);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The folder the saved pictures go to: the app's own folder under the shared Pictures folder.
     */
    public static File getAlbumDirectory(Context context) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name));
    }

    public static void scanMedia(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    /**
     * A new empty JPEG file in the app's pictures folder.
     */
    public static File createImageFile(Context context) throws IOException {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        return File.createTempFile("IMG_" + formatDate(System.currentTimeMillis(), "yyyyMMdd_HHmmss") + "_", ".jpg", dir);
    }

    /**
     * Sends the user agent stored at start-up with each request.
     */
    public static void configureHttpClient(Context context, AsyncHttpClient client) {
        client.setUserAgent(getString(context, "USER_AGENT", ""));
        client.setTimeout(30000);
    }

    /**
     * The typeface of the app's texts: the system's default, which covers the shayari's scripts.
     */
    public static Typeface getTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    /**
     * A random value from min to max; min when the range is empty.
     */
    public static long randomLong(long min, long max) {
        return max <= min ? min : min + (long) (new Random().nextDouble() * (max - min));
    }

    /**
     * The paths of the JPEG pictures in the album folder, newest first; empty when there are none.
     */
    public static ArrayList<String> getAlbumImagePaths(Context context) {
        ArrayList<String> paths = new ArrayList<>();
        File[] files = getAlbumDirectory(context).listFiles((dir, name) -> name.toLowerCase(Locale.US).matches(".*\\.jpe?g"));
        if (files != null) {
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File file : files) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).isFile();
    }

    /**
     * Deletes the file and tells the media store that it is gone.
     */
    public static void deleteFile(Context context, File file) {
        if (file.delete()) {
            scanMedia(context, file);
        }
    }

    /**
     * The album folder's path, made when missing and create is set; empty when there is none.
     */
    public static String getImageFolderPath(Context context, boolean create) {
        File dir = getAlbumDirectory(context);
        return dir.isDirectory() || (create && dir.mkdirs()) ? dir.getAbsolutePath() : "";
    }

    /**
     * The file DownloadWallpaperActivity saves an ideas picture to.
     */
    public static String getImagePath(Context context, ImageData image) {
        return new File(getAlbumDirectory(context), "Shayari On My Photo_" + image.id + "_" + image.name + ".jpg").getAbsolutePath();
    }

    /**
     * True once the picture's download is saved; a failed download leaves an empty file.
     */
    public static boolean isImageDownloaded(Context context, ImageData image) {
        File file = new File(getImagePath(context, image));
        return file.isFile() && file.length() > 0;
    }

    /**
     * The view as it draws now, at its laid-out size.
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the bitmap as name.extension (JPEG for jpg/jpeg, else PNG) into the album folder and
     * returns its path; "" when it could not be written.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String name, int quality, String extension) {
        File dir = getAlbumDirectory(context);
        File file = new File(dir, name + "." + extension);
        Bitmap.CompressFormat format = extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg")
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return "";
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, quality, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Logger.logException(e);
            return "";
        }
    }

    /**
     * A small square of one colour: a plain background, or the solid fill of a text.
     */
    public static Bitmap createColorBitmap(int color) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
