package app.dictionary2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Process-wide store of JSON strings by key (for example an entry opened from the search list,
 * read back by the entry page). The least recently used strings go first past MAX_ENTRIES.
 */
public class CacheStore {
    public static final int MAX_ENTRIES = 100;
    public static CacheStore instance;

    public final Map<String, String> entries = new LinkedHashMap<String, String>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            return size() > MAX_ENTRIES;
        }
    };

    public static synchronized CacheStore getInstance() {
        if (instance == null) {
            instance = new CacheStore();
        }
        return instance;
    }

    public synchronized String get(String key) {
        return entries.get(key);
    }

    public synchronized void put(String key, String json) {
        entries.put(key, json);
    }
}
