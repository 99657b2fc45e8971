/*
 * Keeps decoded bitmaps in a memory-bounded LRU cache keyed by string id, shared through a lazily
 * created singleton. getBitmap(id, provider) looks the id up, asks the provider to build the
 * bitmap only on a miss, and stores any non-null result so later calls for the same id reuse it.
 */
package com.lanrolin.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class BitmapCache {
    public interface BitmapProvider {
        Bitmap provide();
    }

    private LruCache<String, Bitmap> cache;

    /**
     * The holder class is loaded on the first getInstance call, so the singleton is built lazily,
     * and class initialisation guarantees it is built once even with concurrent callers.
     */
    private static final class InstanceHolder {
        private static final BitmapCache INSTANCE = new BitmapCache();
    }

    public static final BitmapCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 缓存大小为最大内存的十分之一
     */
    public BitmapCache() {
        // The limit is in bytes because sizeOf returns byte counts: a 256 MB heap limit gives a
        // cap of about 25.6 MB, beyond which least recently used entries are evicted.
        int maxCache = (int) Runtime.getRuntime().maxMemory() / 10;
        cache = new LruCache<String, Bitmap>(maxCache) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public Bitmap getBitmap(String id, BitmapProvider provider) {
        Bitmap bitmap = getBitmap(id);
        if (bitmap == null) {
            // A null provider, or a provider that returns null, yields null and caches nothing, so
            // the next call tries again.
            if (provider != null) {
                bitmap = provider.provide();
            }
            if (bitmap != null) {
                putBitmap(id, bitmap);
            }
        }
        return bitmap;
    }

    public void putBitmap(String id, Bitmap bitmap) {
        // An existing entry is never replaced, so a second put for the same id keeps the first
        // bitmap; the lookup also marks that entry as recently used.
        if (getBitmap(id) == null) {
            cache.put(id, bitmap);
        }
    }

    public Bitmap getBitmap(String id) {
        return cache.get(id);
    }
}
