/*
 * Sets up process-wide services and holds two in-memory lists that screens share.
 * attachBaseContext runs AppInitializer before onCreate; onCreate starts the SDK, stores a
 * user-agent string in preferences and then configures the ImageLoader singleton. The setters
 * refill the same list objects, so references already returned by the getters see each update.
 * refreshGallery and notifyMediaDeleted ask MediaScannerConnection to rescan a file, and
 * notifyMediaDeleted also removes the resulting media store entry.
 */
package com.hd.fashion;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;

import com.android.objects.ImageData;
import com.android.objects.ShayariData;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.Logger;
import com.hd.fashion.base.AppInitializer;
import com.hd.fashion.base.BaseApplication;
import com.hd.fashion.diskcache.DiskCache;
import com.hd.fashion.imageloader.DisplayOptions;
import com.hd.fashion.imageloader.ImageLoader;
import com.hd.fashion.imageloader.ImageLoaderConfig;
import com.hd.fashion.memorycache.MemoryCache;
import com.hd.fashion.scaling.ScaleType;
import com.hd.fashion.sdk.SdkInitializer;
import com.hd.fashion.settings.CacheSettings;

import java.io.File;
import java.util.ArrayList;

public class MyApplication extends BaseApplication {


    private String tag = MyApplication.class.getSimpleName();
    /**
     * getImageList returns this list object itself, so a caller's changes alter the shared state.
     */
    private ArrayList<ImageData> imageList = new ArrayList<ImageData>();
    private ArrayList<ShayariData> shayariList = new ArrayList<>();

    public ArrayList<ImageData> getImageList() {
        return imageList;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so AppInitializer runs before SdkInitializer and
        // the image loader.
        AppInitializer.initialize(this);
    }

    public ArrayList<ShayariData> getShayariList() {
        return shayariList;
    }

    public void initImageLoader() {
        try {
            // A cache folder ".cache" under the app's external Pictures directory; if
            // getExternalFilesDir returns null, java.io.File treats ".cache" as a plain relative
            // path.
            File cacheDir = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), ".cache");
            if (!cacheDir.exists()) {
                boolean isSuccess = cacheDir.mkdirs();
                Logger.logDebug("cacheDir", "success::" + isSuccess + ">>" + cacheDir.getAbsolutePath() + "<< is success");
            }
            DisplayOptions.DisplayOptionsBuilder builder = new DisplayOptions.DisplayOptionsBuilder();
            builder.setCacheInMemory(true);
            builder.setCacheOnDisk(true);
            builder.setConsiderExifParams(true);
            builder.setBitmapConfig(Bitmap.Config.ARGB_8888);
            builder.setImageScaleType(ScaleType.EXACTLY);
            DisplayOptions defaultDisplayOptions = builder.build();
            // If mkdirs failed, the loader gets only a memory cache, while the display options
            // still ask for disk caching.
            if (!cacheDir.exists()) {
                ImageLoaderConfig.ImageLoaderConfigBuilder configBuilder = new ImageLoaderConfig.ImageLoaderConfigBuilder(getApplicationContext())
                        .setThreadPoolSize(3)
                        .enableDefaults()
                        .setMemoryCache(new MemoryCache());
                configBuilder.setDefaultDisplayOptions(defaultDisplayOptions);
                ImageLoaderConfig config = configBuilder.build();
                ImageLoader.getInstance().init(config);
            } else {
                ImageLoaderConfig.ImageLoaderConfigBuilder configBuilder = new ImageLoaderConfig.ImageLoaderConfigBuilder(getApplicationContext())
                        .setThreadPoolSize(3)
                        .enableDefaults()
                        .setMemoryCache(new MemoryCache())
                        .setDiskCache(new DiskCache(cacheDir));
                configBuilder.setDefaultDisplayOptions(defaultDisplayOptions);
                ImageLoaderConfig config = configBuilder.build();
                ImageLoader.getInstance().init(config);
            }


            // Reached only when configuration threw nothing; any exception leaves the flag unset
            // and is only logged.
            CacheSettings.setCacheInitialized(true);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Null MIME types let the scanner infer the type from the file extension; the callback only
     * logs the result.
     */
    public void refreshGallery(File curFile) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{curFile.getAbsolutePath()}, null,
                    (path, uri) -> {
                        Logger.logDebug(tag, "Gallery Refreshed Successfully");
                        try {
                            if (uri != null) {
                                Logger.logDebug(tag, "Gallery Refreshed uri:" + uri);
                            }
                            if (path != null) {
                                Logger.logDebug(tag, "Gallery Refreshed path:" + path);
                            }
                        }catch (Exception e){
                            Logger.logException(e);
                        }
                    });
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    // Scans the file, deletes its media store entry and notifies the media scanner
    public void notifyMediaDeleted(File file) {
        try {
            // The file itself is not deleted here; the scan yields the media store URI that is
            // then deleted.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[] { file.getAbsolutePath() }, null,
                    (path, uri) -> {
                        Logger.logDebug(tag, "Gallery Refreshed Successfully");
                        try {


                            if (path != null) {
                                Logger.logDebug(tag, "Gallery Refreshed path:" + path);
                            }
                            if (uri != null) {
                                Logger.logDebug(tag, "Gallery Refreshed uri:" + uri);
                                try {
                                    getApplicationContext().getContentResolver().delete(uri, null, null);
                                    // From KitKat a scan-file broadcast is sent for the URI;
                                    // earlier versions send a media-mounted broadcast with it.
                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        try {
                                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                            mediaScanIntent.setData(uri);
                                            getApplicationContext().sendBroadcast(mediaScanIntent);
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    } else {
                                        try {
                                            getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, uri));
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }



                                } catch (Exception e) {
                                    try {
                                        Logger.logException(e);
                                    }catch (Exception e1){
                                        Logger.logException(e1);
                                    }
                                }
                            }
                        }catch (Exception e){
                            Logger.logException(e);
                        }
                    });
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
    /**
     * Clears first, so a null argument makes addAll throw after clearing, and the list ends empty
     * with the error logged.
     */
    public void setImageList(ArrayList<ImageData> imageList) {
        try {
            this.imageList.clear();
            this.imageList.addAll(imageList);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Null is handled explicitly and also leaves the list empty.
     */
    public void setShayariList(ArrayList<ShayariData> shayariList) {
        try {
            if(shayariList != null) {
                this.shayariList.clear();
                this.shayariList.addAll(shayariList);
            } else{
                this.shayariList.clear();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        SdkInitializer.initialize(getApplicationContext());
         try {
            // The agent is the system http.agent value followed directly by "(model;version)"; a
            // null property becomes the text "null" in the concatenation.
            String systemAgent = System.getProperty("http.agent");
            String deviceValues = "(" + AppUtils.getDeviceModel(getApplicationContext()) + ";" + AppUtils.getDeviceVersion(getApplicationContext()) + ")";
            String userAgent = systemAgent + deviceValues;
            AppUtils.putString(getApplicationContext(), "USER_AGENT", userAgent);
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Runs last in onCreate, after the SDK start and the stored user agent; its own errors are
        // caught inside it.
        initImageLoader();
    }


}
