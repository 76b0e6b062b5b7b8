/*
 * Fetches, for one section and one phone number, the groups of questions already answered from the
 * server's getAnsweredQuestions endpoint. The constructor fixes the query values. request takes
 * the logged-in user from its first argument, posts accountId, section and phone through HttpUtil,
 * and turns the JSON reply into a list of per-date groups. Each failure path ends in a failed
 * Result instead of a throw: an empty reply, a failure reported by the server, malformed JSON or
 * any other exception.
 */
package net.quatenex.szxy.android.quiz.request;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.sx.Question;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.task.BaseRequestTask;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取已回答的题目
 *
 */
public class AnsweredQuestionsTask extends BaseRequestTask {

	private final int section;
	private final String phone;
	/**
	 * Each entry is one answered group: a LinkedHashMap holding "questionList" (a List of
	 * Question) and "adDate" (a Date). request fills this list and passes it as the data of the
	 * successful Result.
	 */
	private final List<LinkedHashMap<String, Object>> answeredGroups;

	public AnsweredQuestionsTask(Context context, int section, String phone) {
		super(context);

		answeredGroups = new ArrayList<LinkedHashMap<String, Object>>();

		this.section = section;
		this.phone = phone;
	}

	@Override
	protected Result request(KeyValuePair... kvps) {
		// The first pair must exist and hold a LoginedUser. This line runs before the try, so a
		// missing pair or a value of another type throws instead of producing a failed Result.
		LoginedUser loginedUser = (LoginedUser) kvps[0].getValue();

		Map<String, String> params = new HashMap<String, String>();
		params.put("accountId", loginedUser.getAccountId());
		// The int section is sent as its decimal text, so 2 becomes "2".
		params.put("section", section + "");
		params.put("phone", phone);

		Result result = null;
		try {
			String url = loginedUser.getWebsiteConfig().getBaseUrl() + "/sx/getAnsweredQuestions.htm";
			String response = HttpUtil.request(url, params, loginedUser.getAccountId());

			if (Validators.isEmpty(response)) {
				result = new Result(false, "连接服务器失败");
			} else {
				try {
					JSONObject dataJson = new JSONObject(response);

					String success = dataJson.getString("success");
					// Only the exact text "1" counts as success. Any other value makes the
					// server's "message" the failure text.
					if ("1".equals(success)) {
						JSONArray syncQuesAnsJsonArray = dataJson.getJSONArray("syncQuesAnsArray");
						for (int i = 0; i < syncQuesAnsJsonArray.length(); i++) {
							LinkedHashMap<String, Object> answeredGroup = new LinkedHashMap<String, Object>();

							JSONObject syncQuesAnsJson = syncQuesAnsJsonArray.getJSONObject(i);

							Date adDate = DateUtils2.parseDate(syncQuesAnsJson.getString("adDate"));
							JSONArray questionJsonArray = syncQuesAnsJson.getJSONArray("questionArray");
							List<Question> questions = new ArrayList<Question>();
							for (int j = 0; j < questionJsonArray.length(); j++) {
								JSONObject questionJson = questionJsonArray.getJSONObject(j);

								Question question = new Question();
								question.setQuestionSequence(questionJson.getInt("questionSequence"));
								question.setContent(questionJson.getString("content"));
								question.setItemA(questionJson.getString("itemA"));
								question.setItemB(questionJson.getString("itemB"));
								question.setItemC(questionJson.getString("itemC"));
								question.setItemD(questionJson.getString("itemD"));
								question.setCorrect(questionJson.getString("correct"));
								question.setDescription(questionJson.getString("description"));
								// Each answered question also carries the correct option, the
								// explanation and the user's own answer, which the
								// current-question parse does not read. A missing key in any
								// question throws JSONException and discards the whole reply.
								question.setUserAnswer(questionJson.getString("userAnswer"));

								questions.add(question);
							}

							answeredGroup.put("questionList", questions);
							// Groups keep the server's order. Within a group, questions keep their
							// array order and are not sorted.
							answeredGroup.put("adDate", adDate);

							answeredGroups.add(answeredGroup);
						}

						result = new Result(true, "", answeredGroups);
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
