/*
 * Static, synchronized store of key-value maps keyed by a target class, for passing objects
 * between screens. putExtra creates the map for a class on first use. getExtras removes and
 * returns that map so the data is consumed once, while getSavedValues returns a copy and leaves
 * the stored map in place.
 */
package com.obbelix.common.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 按目标Activity类保存传递的数据（不能放进Intent的对象）
 */
public class ClassExtras {

    private static final Map<Class<?>, HashMap<String, Object>> extras = new HashMap<Class<?>, HashMap<String, Object>>();

    public static synchronized void putExtra(Class<?> clazz, String key, Object value) {
        HashMap<String, Object> map = extras.get(clazz);
        if (map == null) {
            map = new HashMap<String, Object>();
            extras.put(clazz, map);
        }
        map.put(key, value);
    }

    /**
     * 取出并清除该类的数据，没有数据返回null
     */
    public static synchronized HashMap<String, Object> getExtras(Class<?> clazz) {
        return extras.remove(clazz);
    }

    /**
     * 读取该类保存的数据（不清除），没有数据返回空Map
     */
    public static synchronized Map<String, Object> getSavedValues(Class<?> clazz) {
        HashMap<String, Object> map = extras.get(clazz);
        // Returns a copy, so changes by the caller never touch the stored map, and an empty map
        // rather than null.
        return map == null ? new HashMap<String, Object>() : new HashMap<String, Object>(map);
    }
}
