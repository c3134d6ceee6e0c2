package com.hd.fashion.base;

import android.app.Application;

import com.hd.fashion.ads.Logger;

/**
 * The application base; screens tell it when the storage permission has been granted.
 */
public class BaseApplication extends Application {

    public void onPermissionGranted() {
        Logger.logDebug("BaseApplication", "storage permission granted");
    }
}
