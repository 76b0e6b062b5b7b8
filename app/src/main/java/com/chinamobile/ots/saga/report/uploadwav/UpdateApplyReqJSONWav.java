/*
 * Builds a JSON body with sn, app_id and a tag array from a three-element parameter array whose
 * third element must be a List, copied into the array in order.
 */
package com.chinamobile.ots.saga.report.uploadwav;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 为文件上传生成JSON请求响应信息。
 *
 */
public class UpdateApplyReqJSONWav {
	
	/**
	 * 构建json响应信息
	 * @param strParameter
	 * @return
	 */
	public static String BuildJSON(Object[] strParameter) {
		String content = "";
		// A null array or one of any other length yields an empty string, and so does a
		// JSONException.
		if (strParameter != null && strParameter.length == 3) {
			JSONObject object = new JSONObject();
			try {
				object.put("sn", strParameter[0]);
				object.put("app_id", strParameter[1]);
				JSONArray array = new JSONArray();
				for (int i = 0; i < ((List<?>) strParameter[2]).size(); i++) {
					array.put(((List<?>) strParameter[2]).get(i));
				}
				object.put("tag", array);
				content = object.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return content;
	}

}
