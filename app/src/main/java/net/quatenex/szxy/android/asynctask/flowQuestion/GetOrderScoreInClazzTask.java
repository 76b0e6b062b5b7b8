/*
 * Requests the class ranking. It posts accountId, classId and the caller's score as myScore to
 * orderScoreInClazz, then builds one UserQuizScore with name and totalScore for each
 * scoreOrderArray entry. A success Result carries the server's myOrder string in its message
 * position and the ranking list as data. Other replies return the server message or a fixed error
 * text.
 */
package net.quatenex.szxy.android.asynctask.flowQuestion;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.asynctask.AbstractTask;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.sx.UserQuizScore;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the class id and score given at construction, and both go into every request this instance
 * makes.
 */
public class GetOrderScoreInClazzTask extends AbstractTask {

	private final String classId;
	private final int totalScore;
	private final List<UserQuizScore> rankClazzList = new ArrayList<UserQuizScore>();

	public GetOrderScoreInClazzTask(Context context, String classId, int totalScore) {
		super(context);
		this.classId = classId;
		this.totalScore = totalScore;
	}

	@Override
	protected net.quatenex.szxy.android.entity.Result doHttpRequest(net.quatenex.szxy.android.entity.Params... params) {
		final LoginedUser individualUser = (LoginedUser) params[0].getObject();
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", individualUser.getAccountId());
		paramsMap.put("classId", classId);
		// The score is sent as decimal text, so 85 becomes "85".
		paramsMap.put("myScore", totalScore + "");

		String ret;
		try {
			ret = HttpUtils.requestURLPost(individualUser.getWebsiteConfig().getEtohUrl() + "/sx/orderScoreInClazz.htm", paramsMap,
					individualUser.getAccountId());

			if (Validators.isEmpty(ret)) {
				return new net.quatenex.szxy.android.entity.Result(false, "连接服务器失败");
			}

			LogUtils.debug(ret);

			JSONObject obj;
			try {
				obj = new JSONObject(ret);
				String success = obj.getString("success");
				if ("1".equals(success)) {
					JSONArray scoreOrderArray = obj.getJSONArray("scoreOrderArray");
					// myOrder is read before the loop, so a reply without it fails as a data error
					// even when scoreOrderArray is present.
					String myOrder = obj.getString("myOrder");
					for (int i = 0; i < scoreOrderArray.length(); i++) {
						JSONObject rankObj = scoreOrderArray.getJSONObject(i);
						UserQuizScore rankUser = new UserQuizScore();
						rankUser.setName(rankObj.getString("name"));
						rankUser.setTotalScore(rankObj.getInt("totalScore"));
						rankClazzList.add(rankUser);
					}
					// Here the message slot holds myOrder, where the other tasks pass an empty
					// string, so callers read the user's rank from the message.
					return new net.quatenex.szxy.android.entity.Result(true, myOrder, rankClazzList);
				} else {
					return new net.quatenex.szxy.android.entity.Result(false, obj.getString("message"));
				}
			} catch (JSONException e) {
				LogUtils.error(e);
				return new net.quatenex.szxy.android.entity.Result(false, "服务器返回数据错误");
			}

		} catch (Exception e) {
			LogUtils.error(e);
			return new net.quatenex.szxy.android.entity.Result(false, "请求异常");
		}

	}

}
