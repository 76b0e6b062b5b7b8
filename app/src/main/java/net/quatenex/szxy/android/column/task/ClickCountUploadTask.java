/*
 * Uploads locally counted column clicks to the current region's server and turns the JSON reply
 * into a Result. doRequest builds a JSON array of {"id","count"} objects from the list given to
 * the constructor, posts it as the single form field "cmArrayStr", and succeeds only when the
 * reply's "success" is "1".
 */
package net.quatenex.szxy.android.column.task;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.config.WebsiteConfigs;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.column.ColumnRef;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.task.NetworkRequestTask;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClickCountUploadTask extends NetworkRequestTask {
	private List<ColumnRef> clickCounts;

	public ClickCountUploadTask(Context context, boolean showProgressDialog,
			List<ColumnRef> clickCounts) {
		super(context, showProgressDialog);
		this.clickCounts = clickCounts;
	}

	@Override
	protected Result doRequest(KeyValuePair... params) {
		JSONArray ja = new JSONArray();
		// An entry that fails to serialize is logged and skipped, and the rest are still sent; an
		// empty list posts "[]".
		for (ColumnRef cm : clickCounts) {
			JSONObject j = new JSONObject();
			try {
				j.put("id", cm.getColumnId());
				j.put("count", cm.getNumber());
				ja.put(j);
			} catch (JSONException e) {
				LogUtils.error("sxzy", e.getMessage());
			}

		}
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("cmArrayStr", ja.toString());

		String url = new WebsiteConfigs().findConfig(LoginUserStore.getRegionCode()).getUrl() + 
				"/column/uploadAddedClickCount.htm";
		String json = HttpUtil.post(url, postParams, null);
		// A null or empty reply is treated as a connection failure before any parsing.
		if (StringUtils.isEmpty(json)) {
			return new Result(false, "连接服务器失败");
		}
		LogUtils.debug("sxzy", json);
		JSONObject jo = null;
		try {
			jo = new JSONObject(json);
			String success = jo.getString("success");
			if (!"1".equals(success)) {
				return new Result(false, jo.getString("message"));
			}
			// On success the server's "message" becomes the result's data.
			return new Result(true, null, jo.getString("message"));
		} catch (JSONException e) {
			LogUtils.error("sxzy", e.getMessage());
			return new Result(false, "服务器返回数据错误");
		}

	}

}
