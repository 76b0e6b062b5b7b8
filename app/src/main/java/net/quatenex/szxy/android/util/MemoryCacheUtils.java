/*
 * Keeps a process-wide map from string keys to objects. ConcurrentHashMap rejects null keys and
 * values, so every method screens nulls first: a null key reads as null and is ignored on write,
 * and storing a null value removes the entry instead.
 */
package net.quatenex.szxy.android.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 内存缓存（进程内，应用退出即失效）
 */
public abstract class MemoryCacheUtils {

    private static final Map<String, Object> objectCache = new ConcurrentHashMap<String, Object>();

    public static Object get2(String key) {
        if (key == null) {
            return null;
        }
        return objectCache.get(key);
    }

    public static void put2(String key, Object value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            objectCache.remove(key);
        } else {
            objectCache.put(key, value);
        }
    }

    public static void removeFromObjectCache(String key) {
        if (key != null) {
            objectCache.remove(key);
        }
    }

    /**
     * Only one cache exists, so this does the same as removeFromObjectCache.
     */
    public static void removeFromAllCaches(String key) {
        removeFromObjectCache(key);
    }

    public static void clearAll() {
        objectCache.clear();
    }
}
