package com.hd.fashion.imageloader;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Callbacks of one load or display; they run on the thread that asked for it (the main thread).
 */
public interface ImageLoadingListener {

    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, FailReason failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
