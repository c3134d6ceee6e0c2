package com.hd.fashion.memorycache;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

/**
 * The loader's memory cache: least recently used bitmaps go first once an eighth of the heap is used.
 */
public class MemoryCache extends LruMemoryCache {

    public MemoryCache() {
        super((int) (Runtime.getRuntime().maxMemory() / 8));
    }
}
