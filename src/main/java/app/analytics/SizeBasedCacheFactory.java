/*
 * Creates size-bounded caches. It picks LegacyCache below API level 12 and ModernCache otherwise,
 * and a Sizer weighs each entry.
 */
package app.analytics;

import annotation.ExposedForTesting;

public class SizeBasedCacheFactory<K, V> {

  @ExposedForTesting
  public final Sizer<K, V> sizer = new Sizer<K, V>() {
    @Override public int sizeOf(K key, V value) {
      return 1;
    }
  };

  public MemoryManager<K, V> createCache(int maxSize) {
    return createCache(maxSize, sizer);
  }

  public MemoryManager<K, V> createCache(int maxSize, Sizer<K, V> sizer) {
    // Zero or negative sizes are rejected before an implementation is chosen.
    if (maxSize <= 0) {
      throw new IllegalArgumentException("maxSize <= 0");
    }
    if (getSdkVersion() < 12) {
      return new LegacyCache<>(maxSize, sizer);
    }
    return new ModernCache<>(maxSize, sizer);
  }

	public interface Sizer<K, V> {
		 int sizeOf(K key, V value);
	 }

  @ExposedForTesting public int getSdkVersion() {
    return android.os.Build.VERSION.SDK_INT;
  }
}
