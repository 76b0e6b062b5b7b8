/*
 * Loads the column list for one columnType and turns each JSON entry into a Column.
 * ApplicationConfigHelper.isLoginedEdition picks the server: the logged-in edition posts to the
 * user's site with the account id and a region prefix, and the other edition posts to a fixed
 * portal address with a freshly made id. An empty reply, a success flag other than "1" or a JSON
 * error gives a failed Result.
 */
package net.quatenex.szxy.android.asynctask;

import android.content.Context;
import android.util.Log;

import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.base.wpcf.util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.entity.Column;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 栏目数据加载
 *
 */
public class ColumnListTask extends MAbstractTask0 {

	private final Context context;
	private final int columnType;

	public ColumnListTask(Context context, int columnType) {
		super(context);
		this.context = context;
		this.columnType = columnType;
	}

	public ColumnListTask(Context context, boolean isShow, int columnType) {
		super(context, isShow);
		this.context = context;
		this.columnType = columnType;
	}

	@Override
	protected Result onHttpRequest(Params... params) {
		Result result;

		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		Map<String, String> paramsMap = new HashMap<String, String>();
		// A new id is made on every request, but only the non-logged-in branch uses it.
		String accountId = UUIDUtils.createId();
		String ret = null;

		if (ApplicationConfigHelper.isLoginedEdition(context)) {
			paramsMap.put("accountId", loginedUser.getAccountId());
			paramsMap.put("columnType", "" + columnType);
			// Only the first four characters of the region id are sent, so "12345678" sends
			// "1234"; a shorter region id throws StringIndexOutOfBoundsException, which this
			// method does not catch.
			paramsMap.put("regionId", loginedUser.getRegionId().substring(0, 4));
			ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
					+ "/column/getColumnListByTypeAndRegionId.htm", paramsMap, loginedUser.getAccountId());
		} else {
			paramsMap.put("accountId", accountId);
			paramsMap.put("columnType", "" + columnType);
			ret = HttpUtils.requestURLPost("http://school-portal.example/column/getColumnListByType.htm", paramsMap,
					accountId);
		}

		if (StringUtils.isEmpty(ret)) {
			result = new Result(false, "连接服务器失败");
		} else {
			Log.d("sxzy", ret);
			try {
				JSONObject obj = new JSONObject(ret);
				if (!"1".equals(obj.getString("success"))) {
					result = new Result(false, obj.getString("message"));
				} else {
					List<Column> columnList = new ArrayList<Column>();
					JSONArray objectList = obj.getJSONArray("columnList");
					int n = objectList.length();
					for (int i = 0; i < n; i++) {
						// The cast requires every array element to be a JSON object.
						JSONObject object = (JSONObject) objectList.get(i);
						String regionId;
						// Only regionId and typName are optional and default to ""; any other
						// missing key fails the whole list through the JSONException catch.
						if (object.has("regionId")) {
							regionId = object.getString("regionId");
						} else {
							regionId = "";
						}
						// clickedCount arrives as a string and goes through Integer.parseInt, so a
						// non-numeric value throws NumberFormatException, which the catch below
						// does not handle.
						Column column = new Column(object.getString("id"), object.getInt("type"),
								object.has("typName") ? object.getString("typName") : "", object.getString("title"), DateUtils.string2DateTime(object
										.getString("modifyTime")), DateUtils.string2DateTime(object.getString("publishTime")),
										Integer.parseInt(object.getString("clickedCount")), object.getString("content"), object
										.getString("source"), object.getString("remark"), object.getString("pictureUrl"), regionId);
						columnList.add(column);
					}
					result = new Result(true, null, columnList);
				}
			} catch (JSONException e) {
				Log.e("sxzy", "", e);
				result = new Result(false, "服务器返回错误");
			}
		}

		return result;
	}
}
