/*
 * Polls the MOS server once for the scores of the given tags and applies each finished score. One
 * synchronous POST carries the device IMEI, the app ID and the tags. Each reply entry that has a
 * tag and a real score is written to Mos_Database and then passed to the listener, in reply order.
 */
package com.chinamobile.ots.saga.moscheck;

import android.content.Context;

import com.chinamobile.ots.saga.moscheck.db.Mos_Database;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.http.manager.OTSHttpClientManager;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * 向MOS服务器查询等待中标签的评分，得到评分的写回数据库并通知监听
 */
public class MosCheckHttpExecute {

	/**
	 * 请求: {"imei":..,"appid":..,"tags":[..]}；应答: [{"mostag":..,"mosscore":..}, ...]，
	 * mosscore为空或"waiting"的仍在等待
	 */
	public static void queryMosScores(Context context, String devImei, String appid, List<String> tags,
			IMosCheckLoopListener listener) {
		// Every failure, from building the JSON to a reply that is not an array, is caught and
		// printed. Callers get no signal except missing callbacks, and a null tags list also ends
		// up here.
		try {
			JSONObject req = new JSONObject();
			req.put("imei", devImei);
			req.put("appid", appid);
			JSONArray ja = new JSONArray();
			for (String tag : tags) {
				ja.put(tag);
			}
			req.put("tags", ja);
			String res = OTSHttpClientManager.getSyncHttpClient().post(null, SagaUrl.MosURL.URL_MOSCHECK_SCORE,
					new StringEntity(req.toString(), "UTF-8"), "text/json");
			// A null reply, or one that begins with "error", ends the call quietly with no
			// updates.
			if (res == null || res.startsWith("error"))
				return;
			JSONArray results = new JSONArray(res);
			for (int i = 0; i < results.length(); i++) {
				JSONObject jo = results.getJSONObject(i);
				String tag = jo.optString("mostag", "");
				String score = jo.optString("mosscore", "");
				// For example, {"mostag":"t1","mosscore":"3.8"} is applied, while
				// {"mostag":"t2","mosscore":"waiting"} or an entry without a tag is skipped and
				// stays pending.
				if (tag.equals("") || score.equals("") || score.equals("waiting"))
					continue;
				Mos_Database.getInstance(context).updatemosstatus(score, tag);
				if (listener != null)
					listener.onMosScore(tag, score);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
