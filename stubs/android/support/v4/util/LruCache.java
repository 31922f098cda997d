package android.support.v4.util;

/**
 * Stand-in for the Android support library's LruCache: a cache bounded by the total of sizeOf
 * over its entries, evicting the least recently used ones; the platform's LruCache does the work.
 */
public class LruCache<K, V> extends android.util.LruCache<K, V> {

    public LruCache(int maxSize) {
        super(maxSize);
    }
}
