package com.hd.fashion.settings;

/**
 * Process-wide flag about the image cache, set once the loader is set up.
 */
public class CacheSettings {

    private static boolean cacheInitialized;

    public static void setCacheInitialized(boolean initialized) {
        cacheInitialized = initialized;
    }
}
