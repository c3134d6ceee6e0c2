package com.hd.fashion.imageloader;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.hd.fashion.imageassist.ImageSize;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;

/**
 * The app's image loader: one process-wide instance that hands every call to Universal Image
 * Loader's singleton. MyApplication initializes it; screens and adapters load and display through it.
 */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    private final com.nostra13.universalimageloader.core.ImageLoader loader =
            com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void init(ImageLoaderConfig config) {
        loader.init(config.configuration);
    }

    public void displayImage(String uri, ImageView imageView, ImageLoadingListener listener) {
        loader.displayImage(uri, imageView, adapt(listener));
    }

    public void loadImage(String uri, ImageLoadingListener listener) {
        loader.loadImage(uri, adapt(listener));
    }

    /**
     * Decodes to about the given size instead of the screen size.
     */
    public void loadImage(String uri, ImageSize targetSize, ImageLoadingListener listener) {
        loader.loadImage(uri, targetSize, adapt(listener));
    }

    public void cancelDisplayTask(ImageView imageView) {
        loader.cancelDisplayTask(imageView);
    }

    public MemoryCache getMemoryCache() {
        return loader.getMemoryCache();
    }

    /**
     * Never null once initialized: without a configured disk cache the library makes its default one.
     */
    public DiskCache getDiskCache() {
        return loader.getDiskCache();
    }

    public void clearMemoryCache() {
        loader.clearMemoryCache();
    }

    public void clearDiskCache() {
        loader.clearDiskCache();
    }

    /**
     * Cancels the running and queued loads and forgets which view waits for which image, so no load
     * started before a clear fills the caches again. The loader stays usable.
     */
    public void resetCache() {
        loader.stop();
    }

    private static com.nostra13.universalimageloader.core.listener.ImageLoadingListener adapt(
            final ImageLoadingListener listener) {
        if (listener == null) {
            return null;
        }
        return new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                listener.onLoadingFailed(imageUri, view, new FailReason(failReason));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onLoadingCancelled(imageUri, view);
            }
        };
    }
}
