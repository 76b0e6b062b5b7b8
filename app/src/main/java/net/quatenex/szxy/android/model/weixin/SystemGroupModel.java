/*
 * Keeps a static per-account cache of groupId-to-SystemGroup maps loaded from SystemGroupDao.
 * getSystemGroup loads a map on the first request and then serves the cached one. initSystemGroup
 * always reloads and replaces the entry, so it picks up changed data.
 */
package net.quatenex.szxy.android.model.weixin;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.db.SystemGroupDao;
import net.quatenex.szxy.android.entity.SystemGroup;

/**
 * 按accountId缓存并获取对应的groupId到SystemGroup的映射
 * 
 */
public abstract class SystemGroupModel {
    
    private static Map<String, Map<String, SystemGroup>> // accountId -> systemGroupMap
            accountId2SystemGroupMap = new HashMap<String, Map<String,SystemGroup>>();
    
    public static Map<String, SystemGroup> getSystemGroup(Context context, String accountId) {
        
        Map<String, SystemGroup> systemGroupMap = accountId2SystemGroupMap.get(accountId);
        // A null from the DAO is stored too, but get returns null again, so such an account is
        // queried on every call.
        if(systemGroupMap == null) {
            SystemGroupDao systemGroupDao = new SystemGroupDao();
            systemGroupMap = systemGroupDao.findGroupId2SystemGroupByAccountId(accountId);
            accountId2SystemGroupMap.put(accountId, systemGroupMap);
        }
        return systemGroupMap;
    }
    public static void initSystemGroup(Context context, String accountId) {
    	  SystemGroupDao systemGroupDao = new SystemGroupDao();
          Map<String, SystemGroup> systemGroupMap = systemGroupDao.findGroupId2SystemGroupByAccountId(accountId);
          accountId2SystemGroupMap.put(accountId, systemGroupMap);
    	
        
    }
}
