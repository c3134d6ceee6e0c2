/*
 * Collects the image loader settings in the library's ImageLoaderConfiguration.Builder, created
 * from a Context, and turns them into an ImageLoaderConfig. ImageLoader.init passes that config's
 * configuration field to the library. The setters chain by returning this. The app's MemoryCache
 * and DiskCache types, and the options wrapped by a DisplayOptions, go straight into the library
 * builder.
 */
package com.hd.fashion.imageloader;

import android.content.Context;

import com.hd.fashion.diskcache.DiskCache;
import com.hd.fashion.memorycache.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Settings the image loader is initialized with.
 */
public class ImageLoaderConfig {

    /**
     * Package-private so that ImageLoader.init can read it.
     */
    final ImageLoaderConfiguration configuration;

    private ImageLoaderConfig(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    public static class ImageLoaderConfigBuilder {

        private final ImageLoaderConfiguration.Builder builder;

        public ImageLoaderConfigBuilder(Context context) {
            builder = new ImageLoaderConfiguration.Builder(context);
        }

        /**
         * Sets how many threads load images at once.
         */
        public ImageLoaderConfigBuilder setThreadPoolSize(int threadPoolSize) {
            builder.threadPoolSize(threadPoolSize);
            return this;
        }

        /**
         * Keeps the library's defaults for everything not set here; build() fills them in.
         */
        public ImageLoaderConfigBuilder enableDefaults() {
            // Touches no setting, so calling it or not gives the same configuration.
            return this;
        }

        public ImageLoaderConfigBuilder setMemoryCache(MemoryCache memoryCache) {
            builder.memoryCache(memoryCache);
            return this;
        }

        /**
         * Without one, the library keeps images in its default cache folder.
         */
        public ImageLoaderConfigBuilder setDiskCache(DiskCache diskCache) {
            builder.diskCache(diskCache);
            return this;
        }

        public ImageLoaderConfigBuilder setDefaultDisplayOptions(DisplayOptions displayOptions) {
            builder.defaultDisplayImageOptions(displayOptions.options);
            return this;
        }

        public ImageLoaderConfig build() {
            return new ImageLoaderConfig(builder.build());
        }
    }
}
