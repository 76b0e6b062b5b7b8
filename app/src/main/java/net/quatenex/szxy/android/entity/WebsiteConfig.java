/*
 * Describes one region's site settings and maps them onto the website_config table. The String
 * constants are the column names: getColumnNames lists them in the order the String[] constructor
 * reads a row, and toContentValues writes the same eight keys. Several getters are aliases of one
 * field. getUrl, getBaseUrl and getDefaultDomain return etohUrl, and setDomain writes it.
 * getServerUrl, getWebUrl and getWebsiteUrl return officeUrl, and getMessageServerHost returns
 * weixinServerUrl.
 */
package net.quatenex.szxy.android.entity;

import android.content.ContentValues;

import java.io.Serializable;

public class WebsiteConfig implements Serializable {

	public static final String TABLE_NAME = "website_config" ;
	
	public static final String REGION_ID = "region_id" ;
	
	public static final String REGION_NAME = "region_name" ;
	
	public static final String PASSPORT_URL = "passport_url" ;
	
	public static final String VERIFY_KEY = "verify_key" ;
	
	public static final String SERVER_ID = "server_id" ;
	
	public static final String ETOH_URL = "etoh_url" ;
	
	public static final String OFFICE_URL = "office_url" ;
	
	public static final String WEIXIN_SERVER_URL ="weixin_server_url";
	
	private static final long serialVersionUID = -6177177961125538848L;

	private String regionId;

	private String regionName;

	private String passportUrl;

	private String verifyKey;

	private int serverId;

	private String etohUrl;

	private String officeUrl;
	
	private String weixinServerUrl;
	
	public WebsiteConfig(){
		
	}
	
	/**
	 * Needs at least seven elements, or an ArrayIndexOutOfBoundsException is thrown. str[4] must
	 * parse as an int, or Integer.valueOf throws NumberFormatException. For example, a
	 * seven-element row leaves weixinServerUrl null, while an eight-element row fills it from
	 * str[7].
	 */
	public WebsiteConfig(String str[]){
		//region_id,region_name,passport_url,verify_key,server_id,etoh_url,office_url[,weixin_server_url]
		regionId = str[0];
		regionName = str[1];
		passportUrl = str[2];
		verifyKey = str[3];
		serverId = Integer.valueOf(str[4]);
		etohUrl = str[5];
		officeUrl = str[6];
		// This length check is what makes the eighth column optional; elements past index 7 are
		// ignored.
		if(str.length >7){
			weixinServerUrl = str[7];
		}
	}
	
	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public void setPassportUrl(String passportUrl) {
		this.passportUrl = passportUrl;
	}

	public void setVerifyKey(String verifyKey) {
		this.verifyKey = verifyKey;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public String getEtohUrl() {
		return etohUrl;
	}

	public void setEtohUrl(String etohUrl) {
		this.etohUrl = etohUrl;
	}

	public void setOfficeUrl(String officeUrl) {
		this.officeUrl = officeUrl;
	}

	public ContentValues toContentValues(){
		final ContentValues values = new ContentValues() ;
		values.put(REGION_ID, regionId) ;
		values.put(REGION_NAME, regionName) ;
		values.put(PASSPORT_URL, passportUrl) ;
		values.put(VERIFY_KEY, verifyKey) ;
		values.put(SERVER_ID, serverId) ;
		values.put(ETOH_URL, etohUrl) ;
		values.put(OFFICE_URL, officeUrl) ;
		// The key is always put, even when weixinServerUrl is null (a seven-field row), so the row
		// then carries a null for weixin_server_url.
		values.put(WEIXIN_SERVER_URL, weixinServerUrl);
		return values ;
	}
	
	public String getId() {
		return regionId;
	}

	/**
	 * 主站地址（etoh_url）
	 */
	public String getUrl() {
		return etohUrl;
	}

	public String getBaseUrl() {
		return etohUrl;
	}

	public String getDefaultDomain() {
		return etohUrl;
	}

	public void setDomain(String domain) {
		this.etohUrl = domain;
	}

	/**
	 * 办公站点地址（office_url）
	 */
	public String getServerUrl() {
		return officeUrl;
	}

	public String getWebUrl() {
		return officeUrl;
	}

	public String getWebsiteUrl() {
		return officeUrl;
	}

	/**
	 * 消息服务器 "host:port"（weixin_server_url）
	 */
	public String getMessageServerHost() {
		return weixinServerUrl;
	}

	public String getWeixinServerUrl() {
		return weixinServerUrl;
	}

	public void setWeixinServerUrl(String weixinServerUrl) {
		this.weixinServerUrl = weixinServerUrl;
	}

	/**
	 * Returns a new array each call, in the same order the String[] constructor expects, so a row
	 * read with this projection can be passed straight to it.
	 */
	public static String[] getColumnNames(){
		return new String[]{REGION_ID,REGION_NAME,PASSPORT_URL,VERIFY_KEY,SERVER_ID,ETOH_URL,OFFICE_URL,WEIXIN_SERVER_URL};
	}

	@Override
    public String toString() {
		return this.regionName;
    }
	
	
}
