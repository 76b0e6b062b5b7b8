/*
 * Fetches one page of columns for the current region and maps each JSON entry to a Column. The
 * work is in request, which reads four positional parameters, posts them to the region's page
 * endpoint, checks that "success" is "1", and builds the list. Short JSON keys are read through
 * getJsonString, so an absent key yields "" rather than an error. Missing timestamps fall back to
 * the current time.
 */
package net.quatenex.szxy.android.column.task;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.config.WebsiteConfigs;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.column.Column;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.task.NetworkRequestTask;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColumnPageTask extends NetworkRequestTask{

	public ColumnPageTask(Context context, boolean showProgressDialog) {
		super(context, showProgressDialog);
	}

	@Override
	protected Result request(KeyValuePair... params) {
		// Parameter order is fixed: account id String, then page index, page size and column types
		// as Integers. A wrong type throws ClassCastException, and fewer than four parameters
		// throws ArrayIndexOutOfBoundsException.
		String accountId = (String) params[0].getValue();
		int pageIndex = (Integer) params[1].getValue();
		int pageSize = (Integer) params[2].getValue();
		int columnTypes = (Integer)params[3].getValue();
		
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("columnTypesStr", columnTypes+"");
		postParams.put("pageIndex", pageIndex+"");
		postParams.put("pageSize", pageSize+"");
		// The account id is sent only for a logged-in user, so for guests params[0] is read but
		// unused.
		if (LoginUserStore.isLoggedIn(context)) {
			postParams.put("accountId", accountId);
		}
		String url = new WebsiteConfigs().findConfig(LoginUserStore.getRegionCode()).getUrl() + "/column/getColumnsByPage.htm";
		String json = HttpUtil.post(url, postParams, "");
		
		if(StringUtils.isEmpty(json)){
			return new Result(false, "请求异常");
		}
		LogUtils.debug("sxzy", json);
		JSONObject jo = null;
		try {
			jo = new JSONObject(json);
			String success = jo.getString("success");
			if(!"1".equals(success)){
				return new Result(false, jo.getString("message"));
			}
			List<Column> columns = new ArrayList<Column>();
			JSONArray clist = jo.getJSONArray("columnList");
			// "prefix" is required, and its absence gives the "server error" result; it is
			// prepended to each relative picture path.
			String prefix = jo.getString("prefix");
			
			for(int j = 0; j < clist.length(); j++){
				// Each element must be a JSON object; any other element throws ClassCastException,
				// which this catch does not handle.
				JSONObject cj = (JSONObject) clist.get(j);
				Column co = new Column();
				co.setId(getJsonString(cj, "id"));
				co.setTitle(getJsonString(cj, "ti"));
				co.setCpId(getJsonString(cj, "cpId"));
				
				co.setContent(getJsonString(cj, "c"));
				co.setRegionId(getJsonString(cj, "s"));
				co.setOpenType(getJsonString(cj, "a"));
				co.setRemark(getJsonString(cj, "r"));
				co.setThirdPartUrl(getJsonString(cj,"tpu"));
				co.setDetailIntro(getJsonString(cj,"di"));
				co.setCategory(getJsonString(cj, "category"));
				
				// A missing "pt" or "ct" is replaced by the current time, formatted and then
				// parsed, so both times are always set.
				co.setPublishTime(DateUtils2.parseSecond(cj.has("pt") ? cj.getString("pt") : DateUtils2.nowFormatted()));
				co.setCreationTime(DateUtils2.parseSecond(cj.has("ct") ? cj.getString("ct") : DateUtils2.nowFormatted()));
				
				// For example, prefix "/img/" and p "a.jpg" give "/img/a.jpg"; without "p" the URL
				// is "".
				co.setPictureUrl(cj.has("p") ? (prefix + cj.getString("p")) : "");
				columns.add(co);
			}
			return new Result(true, null, columns);
		} catch (JSONException e) {
			LogUtils.error("sxzy", e.getMessage());
			return new Result(false, "服务器返回错误");
		}
		
	}

	/**
	 * Returns "" for an absent key or a read error, so callers never get null; despite the name,
	 * clist is a single entry.
	 */
	private String getJsonString(JSONObject clist, String key) {
		String result = "";
		try {
			if(clist.has(key)){
				result = clist.getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected Result doRequest(KeyValuePair... params) {
		return null;
	}
}
