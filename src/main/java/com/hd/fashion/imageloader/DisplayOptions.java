/*
 * Wraps the image library's DisplayImageOptions behind the app's own builder. Each setter hands
 * its value straight to the library builder and returns this, so calls chain. build() turns the
 * settings made so far into an immutable DisplayOptions. ImageLoaderConfig reads the wrapped
 * options when it sets the loader's default display options.
 */
package com.hd.fashion.imageloader;

import android.graphics.Bitmap;

import com.hd.fashion.scaling.ScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * How loaded images are cached and decoded.
 */
public class DisplayOptions {

    /**
     * Package-private so that ImageLoaderConfig, in the same package, can pass it to the library.
     */
    final DisplayImageOptions options;

    private DisplayOptions(DisplayImageOptions options) {
        this.options = options;
    }

    public static class DisplayOptionsBuilder {

        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        public DisplayOptionsBuilder setCacheInMemory(boolean cacheInMemory) {
            builder.cacheInMemory(cacheInMemory);
            return this;
        }

        public DisplayOptionsBuilder setCacheOnDisk(boolean cacheOnDisk) {
            builder.cacheOnDisk(cacheOnDisk);
            return this;
        }

        /**
         * Turns images by their EXIF orientation.
         */
        public DisplayOptionsBuilder setConsiderExifParams(boolean considerExifParams) {
            builder.considerExifParams(considerExifParams);
            return this;
        }

        public DisplayOptionsBuilder setBitmapConfig(Bitmap.Config bitmapConfig) {
            builder.bitmapConfig(bitmapConfig);
            return this;
        }

        public DisplayOptionsBuilder setImageScaleType(ScaleType scaleType) {
            // Passes on the library scale type that the enum constant carries; a null scaleType
            // throws NullPointerException here.
            builder.imageScaleType(scaleType.imageScaleType);
            return this;
        }

        /**
         * Each call wraps a new library options object built from the builder's current settings.
         */
        public DisplayOptions build() {
            return new DisplayOptions(builder.build());
        }
    }
}
