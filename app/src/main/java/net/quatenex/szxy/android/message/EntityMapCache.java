/*
 * Caches a map of labeled items for each entity type in a static map shared by the whole process.
 * A type is loaded from a new SystemGroupDao on its first request and kept until reloadEntityMap
 * replaces it. Neither method reads its Context parameter.
 */
package net.quatenex.szxy.android.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.dao.SystemGroupDao;
import net.quatenex.szxy.android.entity.LabeledItem;

public abstract class EntityMapCache {

    private static Map<String, Map<String, LabeledItem>> cache = new HashMap<String, Map<String, LabeledItem>>();

    public static Map<String, LabeledItem> getEntityMap(Context context, final String entityType) {
        Map<String, LabeledItem> entityMap = cache.get(entityType);
        // If the DAO returns null, null is stored, and the next call for that type loads it again.
        if (entityMap == null) {
            SystemGroupDao groupDao = new SystemGroupDao();
            entityMap = groupDao.loadSystemGroups(entityType);
            cache.put(entityType, entityMap);
        }
        return entityMap;
    }

    public static void reloadEntityMap(Context context, final String entityType) {

        SystemGroupDao groupDao = new SystemGroupDao();
        Map<String, LabeledItem> entityMap = groupDao.loadSystemGroups(entityType);
        // Replaces the entry whether or not one existed; callers that held the earlier map keep
        // that old object.
        cache.put(entityType, entityMap);

    }
}
