/*
 * Caches region settings in the website_config table. deleteAll followed by insertConfigs replaces
 * the stored set. loadAll turns every row into a WebsiteConfig through the inner row mapper, and
 * loadConfigMap indexes that result by region id.
 */
package net.quatenex.szxy.android.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.entity.WebsiteConfig;

public class WebsiteConfigDao extends BasicDao2
{
    /**
     * 清楚所有的地区配置
     */
    public void deleteAll()
    {
        // A null where clause with null arguments matches every row, so the table is emptied.
        delete("website_config", null, null);
    }

    /**
     * 插入一批地区配置
     * 
     * @param configs
     */
    public void insertConfigs(WebsiteConfig... configs)
    {
        // A null or empty varargs array returns without touching the database.
        if (configs == null || configs.length == 0)
        {
            return;
        }

        List<ContentValues> valuesList = new ArrayList<ContentValues>();
        for (WebsiteConfig config : configs)
        {
            valuesList.add(config.toContentValues());
        }
        // Every config is handed to insertBatch in a single call, with null as the second
        // argument.
        insertBatch("website_config", null, valuesList);
    }

    /**
     * 加载所有的地区配置
     * 
     * @return
     */
    public List<WebsiteConfig> loadAll()
    {
        // The null selection, grouping, having and order arguments return every row in whatever
        // order the database gives them.
        return query("website_config", WebsiteConfig.getColumnNames(), null, null, null, null, null,
                new WebsiteConfigRowMapper());
    }

    /**
     * 加载所有的地区配置(带地区id的Map)
     * 
     * @return
     */
    public Map<String, WebsiteConfig> loadConfigMap()
    {
        Map<String, WebsiteConfig> map = new HashMap<String, WebsiteConfig>();

        List<WebsiteConfig> configs = loadAll();
        for (WebsiteConfig config : configs)
        {
            if (config != null)
            {
                // If two rows share a region id, the one read later overwrites the earlier one in
                // the map.
                map.put(config.getRegionId(), config);
            }
        }
        return map;
    }

    /**
     * Builds one WebsiteConfig per cursor row by looking up each column by name.
     */
    private class WebsiteConfigRowMapper implements MultiRowMapper
    {
        @Override
        public Object mapRow(Cursor cursor, int rowNum) throws SQLException
        {
            return readConfig(cursor, rowNum);
        }

        public WebsiteConfig readConfig(Cursor cursor, int rowNum) throws SQLException
        {
            WebsiteConfig config = new WebsiteConfig();
            config.setRegionId(cursor.getString(cursor.getColumnIndex("region_id")));
            config.setRegionName(cursor.getString(cursor.getColumnIndex("region_name")));
            config.setPassportUrl(cursor.getString(cursor.getColumnIndex("passport_url")));
            config.setVerifyKey(cursor.getString(cursor.getColumnIndex("verify_key")));
            // server_id is the only column read as an int; all the others are read as strings.
            config.setServerId(cursor.getInt(cursor.getColumnIndex("server_id")));
            config.setEtohUrl(cursor.getString(cursor.getColumnIndex("etoh_url")));
            config.setOfficeUrl(cursor.getString(cursor.getColumnIndex("office_url")));
            config.setWeixinServerUrl(cursor.getString(cursor.getColumnIndex("weixin_server_url")));
            return config;
        }
    }
}
