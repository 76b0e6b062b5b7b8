/*
 * Keeps the website_config table, one row per region id, through BasicDao2's delete, batch insert,
 * batch update and query helpers. Writes convert each WebsiteConfig with toContentValues. Reads
 * turn each row back into a WebsiteConfig through MMultiRowMapper and can be indexed by region id.
 */
package net.quatenex.szxy.android.db;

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

/**
 * <li>Description: 网站配置信息表数据库表适配类
 */
public class WebsiteConfigDaoAdapter extends BasicDao2 {

	/**
	 * 删除所有的网站配置信息
	 */
	public void removeAllWebsiteConfigs() {
		// A null where clause and null arguments select every row.
		delete("website_config", null, null);
	}
	
	/**
	 * 增加网站配置信息
	 */
	public void addWebsiteConfigs(WebsiteConfig... websiteConfigs) {
		// Null or zero configs return without touching the database.
		if(websiteConfigs == null || websiteConfigs.length == 0) {
			return;
		}
		
		List<ContentValues> valuesList = new ArrayList<ContentValues>();
		for(WebsiteConfig websiteConfig : websiteConfigs) {
			valuesList.add(websiteConfig.toContentValues());
		}
		
		insertBatch("website_config", null, valuesList);
	}
	
	/**
	 * 修改网站配置信息
	 * @param websiteConfigs
	 */
	public void mdoifyWebsiteConfigs(WebsiteConfig... websiteConfigs) {
		if(websiteConfigs == null || websiteConfigs.length == 0) {
			return;
		}
		
		List<ContentValues> valuesList = new ArrayList<ContentValues>();
		List<String[]> whereArgsList = new ArrayList<String[]>();
		for(WebsiteConfig websiteConfig : websiteConfigs) {
			ContentValues values = websiteConfig.toContentValues();
			// region_id is the row key, so it is dropped from the new values to keep it from being
			// rewritten, and is passed as the where argument instead.
			values.remove("region_id");
			valuesList.add(values);
			
			whereArgsList.add(new String[]{websiteConfig.getRegionId()});
		}
		
		// valuesList and whereArgsList are filled in the same loop, so index i of each list
		// belongs to the same config.
		updateBatch("website_config", valuesList, "region_id=?", whereArgsList);
	}
	
	/**
	 * 获取所有的网站配置信息
	 * @return
	 */
	public List<WebsiteConfig> getAllWebsiteConfigs() {
		return query("website_config", WebsiteConfig.getColumnNames(), null, null, null, null, null, new MMultiRowMapper());
	}
	
	public Map<String, WebsiteConfig> getAllWebsiteConifgsMap() {
		Map<String, WebsiteConfig> regionId2WebsiteConfigMap = new HashMap<String,WebsiteConfig>();
		
		List<WebsiteConfig> websiteConfigList =  getAllWebsiteConfigs();
		// Null entries are skipped, and when two rows share a region id, the later one in the list
		// replaces the earlier.
		for(WebsiteConfig websiteConfig : websiteConfigList) {
			if(websiteConfig != null) {
				regionId2WebsiteConfigMap.put(websiteConfig.getRegionId(), websiteConfig);
			}
		}
		
		return regionId2WebsiteConfigMap;
	}
	
	/**
	 * Builds one WebsiteConfig per cursor row from eight named columns. Each of them must be among
	 * the queried columns, since getColumnIndex returns -1 for a name it cannot find.
	 */
	private class MMultiRowMapper implements MultiRowMapper<WebsiteConfig> {

		@Override
		public WebsiteConfig mapRow(Cursor cursor, int arg1) throws SQLException {
			WebsiteConfig websiteConfig = new WebsiteConfig();
			String regionId = cursor.getString(cursor.getColumnIndex("region_id"));
			
			websiteConfig.setRegionId(regionId);
			websiteConfig.setRegionName(cursor.getString(cursor.getColumnIndex("region_name")));
			websiteConfig.setPassportUrl(cursor.getString(cursor.getColumnIndex("passport_url")));
			websiteConfig.setVerifyKey(cursor.getString(cursor.getColumnIndex("verify_key")));
			websiteConfig.setServerId(cursor.getInt(cursor.getColumnIndex("server_id")));
			websiteConfig.setEtohUrl(cursor.getString(cursor.getColumnIndex("etoh_url")));
			websiteConfig.setOfficeUrl(cursor.getString(cursor.getColumnIndex("office_url")));
			websiteConfig.setWeixinServerUrl(cursor.getString(cursor.getColumnIndex("weixin_server_url")));
			
			return websiteConfig;
		}
		
	}
	
}
