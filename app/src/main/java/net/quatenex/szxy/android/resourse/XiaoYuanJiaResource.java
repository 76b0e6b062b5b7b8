/*
 * Static lookup tables for region handling: a table from four-character region prefixes to other
 * region ids, a table from six-digit region codes to exam-page URLs, and a four-item region list
 * for display. getRegionCode reads the prefix table, and getRole turns the teacher flag into a
 * string. Each call builds a new collection, so callers may change the result without affecting
 * later calls.
 */
package net.quatenex.szxy.android.resourse;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.sx.SxRegionInfo;

public class XiaoYuanJiaResource {
	
	/**
	 * 获得xxt区域id与校园家区域id的映射表
	 * @return Map
	 */
	public static Map<String, String> getRegionXxt2XyjMap() {
		HashMap<String, String> regionMap = new HashMap<String, String>();
		regionMap.put("1401", "300");
		regionMap.put("1402", "302");
		regionMap.put("1403", "309");
		regionMap.put("1404", "301");
		regionMap.put("1405", "303");
		regionMap.put("1406", "307");
		regionMap.put("1407", "304");
		regionMap.put("1408", "310");
		regionMap.put("1409", "308");
		regionMap.put("1410", "305");
		regionMap.put("1423", "306");
		return regionMap;
	}
	
	/**
	 * 获得识别号与url的映射表
	 * @return Map
	 */
	public static Map<String, String> getRegionIdUrlMap() {
		HashMap<String, String> regionMap = new HashMap<String, String>();
		// Keys are the same codes used in getRegionListPart, so each listed region has a URL entry
		// here.
		regionMap.put("140600", "http://203.0.113.10/zhongkao/exam_3G/index.jsp?areacode=140600&portaltype=1&resourceid=SV141000000642");
		regionMap.put("140800", "http://203.0.113.10/zhongkao/exam_3G/index.jsp?areacode=140800");
		regionMap.put("141000", "http://203.0.113.10/zhongkao/exam_3G/index.jsp?areacode=141000");
		regionMap.put("142300", "http://203.0.113.10/zhongkao/exam_3G/index.jsp?areacode=141100&portaltype=1&resourceid=SV141000000642");
		return regionMap;
	}
	
	
	/**
	 * 获得地区识别号
	 */
	public static String getRegionCode(String realRegionId) {
		String regionCode = null;
		// A null id or an id shorter than five characters gives null. Only the first four
		// characters select the entry, e.g. "140601" → "1406" → "307".
		if (null != realRegionId && realRegionId.length() >= 5) {
			String xxtRegionId = realRegionId.substring(0, 4);
			Map<String, String> regionMap = getRegionXxt2XyjMap();
			regionCode = regionMap.get(xxtRegionId);
			// A prefix not in the table already gives null from get. This check also turns an
			// empty value into null, so callers see only null or a listed id.
			if (Validators.isEmpty(regionCode)) {
				regionCode = null;
			}
		}
		return regionCode;
	}
	
	/**
	 * 获得图片资源与名字及地区对应编码的列表
	 * @return List<SxRegionInfo>
	 */
	public static List<SxRegionInfo> getRegionListPart() {
		List<SxRegionInfo> regionList = new ArrayList<SxRegionInfo>();
		// The int codes are the keys of getRegionIdUrlMap, and the list keeps this insertion
		// order.
		SxRegionInfo szRegionInfo = new SxRegionInfo(R.drawable.img_zkj_sz, "朔州", 140600);
		SxRegionInfo ycRegionInfo = new SxRegionInfo(R.drawable.img_zkj_yc, "运城", 140800);
		SxRegionInfo lfRegionInfo = new SxRegionInfo(R.drawable.img_zkj_lf, "临汾", 141000);
		SxRegionInfo llRegionInfo = new SxRegionInfo(R.drawable.img_zkj_ll, "吕梁", 142300);
		
		regionList.add(szRegionInfo);
		regionList.add(ycRegionInfo);
		regionList.add(lfRegionInfo);
		regionList.add(llRegionInfo);
		
		return regionList;
	}
	
	/**
	 * 获得登录用户的身份
	 */
	public static String getRole(LoginedUser loginedUser) {
		// Teachers get "1" and all other users get "0". A null user throws NullPointerException.
		if (loginedUser.isTeacher()) {
			return "1";
		} else {
			return "0";
		}
	}
}
