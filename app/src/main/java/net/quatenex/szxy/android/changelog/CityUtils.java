/*
 * Turns a class code into one of eleven fixed city names. It uses the first four characters of the
 * code as the key into the code map and falls back to the first city for anything it cannot
 * resolve. getCityNames and getCityCodeMap hold the same eleven names, and the lookup methods
 * rebuild the map on every call.
 */
package net.quatenex.szxy.android.changelog;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityUtils {

	public static List<String> getCityNames() {
		List<String> cityNames = new ArrayList<String>();
		cityNames.add("太原");
		cityNames.add("大同");
		cityNames.add("阳泉");
		cityNames.add("长治");
		cityNames.add("晋城");
		cityNames.add("朔州");
		cityNames.add("晋中");
		cityNames.add("运城");
		cityNames.add("忻州");
		cityNames.add("临汾");
		cityNames.add("吕梁");

		return cityNames;
	}

	public static Map<String, String> getCityCodeMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("1401", "太原");
		map.put("1402", "大同");
		map.put("1403", "阳泉");
		map.put("1404", "长治");
		map.put("1405", "晋城");
		map.put("1406", "朔州");
		map.put("1407", "晋中");
		map.put("1408", "运城");
		map.put("1409", "忻州");
		map.put("1410", "临汾");
		map.put("1423", "吕梁");

		return map;
	}

	public static String getCityNameByCode(String classCode) {
		String cityName = "太原";
		// A null code, or one shorter than five characters, keeps the default. A longer code whose
		// first four characters are not a key, such as "9999x", reaches the default through the
		// empty check.
		if (classCode != null && classCode.length() >= 5) {
			String cityCodePrefix = classCode.substring(0, 4);
			cityName = getCityCodeMap().get(cityCodePrefix);
			if (Validators.isEmpty(cityName)) {
				cityName = "太原";
			}
		}
		return cityName;
	}
	
	public static String getCityCodePrefix(String classCode) {
		String cityCodePrefix = "1401";
		// This uses the same length rule as getCityNameByCode but does not check the prefix
		// against the map, so "9999x" gives "9999".
		if (classCode != null && classCode.length() >= 5) {
			cityCodePrefix = classCode.substring(0, 4);
		}
		return cityCodePrefix;
	}
	
	/**
	 * Always returns a one-element list, never an empty one.
	 */
	public static List<String> getCityNamesByCode(String classCode) {
		List<String> cityNames = new ArrayList<String>();
		cityNames.add(getCityNameByCode(classCode));
		return cityNames;
	}
}
