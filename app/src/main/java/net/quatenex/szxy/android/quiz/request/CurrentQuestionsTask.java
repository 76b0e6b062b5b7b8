/*
 * Loads the current question set for one section from getCurrentQuestionList, using the logged-in
 * user from request's first argument. Each entry of "questionArray" becomes a Question with its
 * sequence, its text and four options. The list is then sorted by sequence before being handed out
 * as the Result's data. An empty reply, a success flag other than "1", a JSON error or any other
 * exception each give a failed Result.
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
import net.quatenex.szxy.android.entity.sx.Question;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.task.BaseRequestTask;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.ObjectListSorter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取当前试题
 * 
 */
public class CurrentQuestionsTask extends BaseRequestTask {

	private final int section;
	/**
	 * request fills this list and passes it as the successful Result's data. It holds only
	 * question text and options, not the correct answers or the user's answers.
	 */
	private final List<Question> questions;

	public CurrentQuestionsTask(Context context, int section) {
		super(context);

		questions = new ArrayList<Question>();
		this.section = section;
	}

	@Override
	protected Result request(KeyValuePair... kvps) {
		// The first pair must hold a LoginedUser. A missing pair throws here, outside the try,
		// rather than producing a failed Result.
		LoginedUser loginedUser = (LoginedUser) kvps[0].getValue();

		Map<String, String> params = new HashMap<String, String>();
		params.put("accountId", loginedUser.getAccountId());
		params.put("section", section + "");

		Result result = null;
		try {
			String url = loginedUser.getWebsiteConfig().getBaseUrl() + "/sx/getCurrentQuestionList.htm";
			String response = HttpUtil.request(url, params, loginedUser.getAccountId());

			if (Validators.isEmpty(response)) {
				result = new Result(false, "连接服务器失败");
			} else {
				try {
					JSONObject dataJson = new JSONObject(response);

					String success = dataJson.getString("success");
					if ("1".equals(success)) {
						JSONArray questionJsonArray = dataJson.getJSONArray("questionArray");

						for (int i = 0; i < questionJsonArray.length(); i++) {
							JSONObject questionJson = questionJsonArray.getJSONObject(i);

							Question question = new Question();
							question.setQuestionSequence(questionJson.getInt("questionSequence"));
							question.setContent(questionJson.getString("content"));
							question.setItemA(questionJson.getString("itemA"));
							question.setItemB(questionJson.getString("itemB"));
							question.setItemC(questionJson.getString("itemC"));
							question.setItemD(questionJson.getString("itemD"));
							question.setQuestionSequence(questionJson.getInt("questionSequence"));

							questions.add(question);
						}

						// 排序
						ObjectListSorter<Question> sorter = new ObjectListSorter<Question>();
						// Sorts ascending by the value getQuestionSequence returns, so questions
						// listed with sequences 3, 1, 2 come out as 1, 2, 3. The server's order is
						// not relied on.
						sorter.sortByProperty(questions, "getQuestionSequence", "asc");

						result = new Result(true, "", questions);
					} else {
						result = new Result(false, dataJson.getString("message"));
					}
				} catch (JSONException e) {
					LogUtils.error("sxzy", e.getMessage());

					// A missing key, for example a question without "itemD", lands here, and no
					// successful Result is built from the questions parsed so far.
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
