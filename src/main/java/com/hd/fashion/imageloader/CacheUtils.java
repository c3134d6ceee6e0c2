package com.hd.fashion.imageloader;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

/**
 * Memory cache side of dropping an image whose file changed or was deleted.
 */
public class CacheUtils {

    /**
     * Removes every decoded size of the image at this URI from the memory cache.
     */
    public static void removeFromCache(String imageUri, MemoryCache memoryCache) {
        MemoryCacheUtils.removeFromCache(imageUri, memoryCache);
    }
}
