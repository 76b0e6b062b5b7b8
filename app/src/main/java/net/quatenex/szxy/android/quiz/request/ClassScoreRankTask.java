/*
 * Asks the server's orderScoreInClazz endpoint for the score ranking of one class, sending
 * accountId, classId and the caller's score. On success the Result's data is a list of name and
 * total-score entries in the order the server sent them. Its message slot carries the caller's
 * rank text "myOrder". Every failure becomes a failed Result with a fixed message, or with the
 * server's message when success is not "1".
 */
package net.quatenex.szxy.android.quiz.request;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.sx.UserQuizScore;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.task.BaseRequestTask;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自己班级学生排名
 * 
 */
public class ClassScoreRankTask extends BaseRequestTask {

	private final String classId;
	private final int myScore;
	private final List<UserQuizScore> scores;

	public ClassScoreRankTask(Context context, String classId, int myScore) {
		super(context);

		scores = new ArrayList<UserQuizScore>();

		this.classId = classId;
		this.myScore = myScore;
	}

	@Override
	protected Result request(KeyValuePair... kvps) {
		LoginedUser loginedUser = (LoginedUser) kvps[0].getValue();

		Map<String, String> params = new HashMap<String, String>();
		params.put("accountId", loginedUser.getAccountId());
		params.put("classId", classId);
		// The score is sent as decimal text, so 87 becomes "87".
		params.put("myScore", myScore + "");

		Result result = null;
		try {
			String url = loginedUser.getWebsiteConfig().getBaseUrl() + "/sx/orderScoreInClazz.htm";
			// The URL is the user's configured base URL followed by this fixed path.
			String response = HttpUtil.request(url, params, loginedUser.getAccountId());

			if (Validators.isEmpty(response)) {
				result = new Result(false, "连接服务器失败");
			} else {
				try {
					JSONObject dataJson = new JSONObject(response);

					String success = dataJson.getString("success");
					if ("1".equals(success)) {
						JSONArray scoreJsonArray = dataJson.getJSONArray("scoreOrderArray");
						// This is read before the loop, so a reply without "myOrder" fails with
						// the data-error text even when the array is present.
						String myOrder = dataJson.getString("myOrder");

						for (int i = 0; i < scoreJsonArray.length(); i++) {
							JSONObject scoreJson = scoreJsonArray.getJSONObject(i);

							UserQuizScore userQuizScore = new UserQuizScore();
							userQuizScore.setName(scoreJson.getString("name"));
							userQuizScore.setTotalScore(scoreJson.getInt("totalScore"));

							scores.add(userQuizScore);
						}

						// The message argument here is not an error text. It carries myOrder, so
						// on success the caller's rank travels in the message slot while the
						// ranking list is the data.
						result = new Result(true, myOrder, scores);
					} else {
						result = new Result(false, dataJson.getString("message"));
					}
				} catch (JSONException e) {
					LogUtils.error("sxzy", e.getMessage());

					result = new Result(false, "服务器返回数据错误");
				}
			}
		} catch (Exception e) {
			LogUtils.error("sxzy", e.getMessage());

			result = new Result(false, "请求异常");
		}

		return result;
	}
}
