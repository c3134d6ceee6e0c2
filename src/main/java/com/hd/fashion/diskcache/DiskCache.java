package com.hd.fashion.diskcache;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;

import java.io.File;

/**
 * The loader's disk cache: one file per image URI in the given folder, with no size limit.
 */
public class DiskCache extends UnlimitedDiskCache {

    public DiskCache(File cacheDir) {
        super(cacheDir);
    }
}
