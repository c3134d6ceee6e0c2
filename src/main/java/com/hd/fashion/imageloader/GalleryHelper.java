package com.hd.fashion.imageloader;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

/**
 * Disk cache side of dropping an image whose file changed or was deleted.
 */
public class GalleryHelper {

    /**
     * Deletes the disk cache's copy of the image at this URI.
     */
    public static void removeFromCache(String imageUri, DiskCache diskCache) {
        DiskCacheUtils.removeFromCache(imageUri, diskCache);
    }
}
