package com.hd.fashion.loader;

/**
 * Result of loading an image into the crop view: onSuccess once it shows, onError when it could
 * not be read or decoded. Both are called on the main thread.
 */
public interface LoadCallback {

    void onSuccess();

    void onError(Throwable e);
}
