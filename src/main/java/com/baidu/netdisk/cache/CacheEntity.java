package com.baidu.netdisk.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Memory cache that holds at most maxEntries keys; putting one more drops the least recently used
 * key. Not synchronized: callers lock on the instance.
 */
public class CacheEntity<K, V> {

    private final LinkedHashMap<K, V> mMap;

    public CacheEntity(final int maxEntries) {
        mMap = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxEntries;
            }
        };
    }

    public boolean containsKey(K key) {
        return mMap.containsKey(key);
    }

    /** Returns the value for key, or null, and marks key as recently used. */
    public V get(K key) {
        return mMap.get(key);
    }

    /** Returns the value key had before, or null. */
    public V put(K key, V value) {
        return mMap.put(key, value);
    }
}
