/*
 * Fetches the column list by POSTing columnType to getColumnListV3.htm under the site's URL. Each
 * columnList entry of the JSON reply is turned into an EduNews, and the list comes back in a
 * successful Result. An empty reply gives a connection-failure Result, a success value other than
 * "1" gives the server's message, and any JSON error gives a generic server-error Result.
 */
package net.quatenex.szxy.android.model.https;

import android.content.Context;
import android.util.Log;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.base.wpcf.util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.entity.EduNews;
import net.quatenex.szxy.android.entity.WebsiteConfig;
import net.quatenex.szxy.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ColumnModel {
	public static Result<Object> getColumnListsV3(WebsiteConfig websiteConfig, int columnType, Context context){
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("columnType",columnType+"");
		String ret = HttpUtils.requestURLPost(websiteConfig.getEtohUrl()+ "/column/getColumnListV3.htm", paramsMap, null);
		if(StringUtils.isEmpty(ret)){
			return new Result<Object>(false, "连接服务器失败");
		}
		Log.d("sxzy", ret);
		try {
			JSONObject obj = new JSONObject(ret);
			// success is compared as the string "1", and a missing key throws JSONException, which
			// is caught below.
			if ("1".equals(obj.getString("success"))) {

				ArrayList<EduNews> itemList = new ArrayList<EduNews>();
				JSONArray objectList = obj.getJSONArray("columnList");
				int n = objectList.length();
				for (int i = 0; i < n; i++) {
					JSONObject object = (JSONObject) objectList.get(i);
					// All nine keys are required; one missing key in any item aborts the whole
					// list through the JSONException path.
					EduNews news = new EduNews(object.getString("id"), DateUtils.string2DateTime(object.getString("publishTime")),
							object.getString("title"), DateUtils.string2DateTime(object.getString("modifyTime")), object.getString("pictureUrl")
							, object.getString("content"), object.getString("source"), object.getString("remark"), object.getInt("type"));
					itemList.add(news);
				}
				
				
				// The message is null, and the parsed list is the Result's data.
				return new Result<Object>(true, null, itemList);
				
			}else{
				return new Result<Object>(false, obj.getString("message"));
			}
		} catch (JSONException e) {
			Log.e("sxzy", "", e);
			return new Result<Object>(false, "服务器返回错误");
		}
		
	}
	
}
