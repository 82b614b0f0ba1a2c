package cache;

import android.util.LruCache;

/**
 * Memory cache of decoded images, least recently used first out. Subclasses give each value's
 * size in sizeOf, in the unit of maxSize.
 */
public class LruBitmapCache<K, V> extends LruCache<K, V> {

    public LruBitmapCache(int maxSize) {
        super(maxSize);
    }

    /**
     * The cached value, or null.
     */
    public V getCached(K key) {
        return get(key);
    }
}
