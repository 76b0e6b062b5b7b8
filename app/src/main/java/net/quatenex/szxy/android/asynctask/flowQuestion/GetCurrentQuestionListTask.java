/*
 * Loads the questions currently set for a section. It posts accountId and section to the
 * getCurrentQuestionList endpoint, copies each questionArray item's sequence, content and four
 * choices into a Question, and sorts the list by sequence before returning it as the Result data.
 * Unlike the answered-question task, it reads no correct answer, explanation or user answer.
 * Failures come from an empty reply, a non-"1" success carrying the server message, JSON errors,
 * or any other exception.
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
import net.quatenex.szxy.android.entity.sx.Question;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.ObjectListSorter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取当前题目
 */
public class GetCurrentQuestionListTask extends AbstractTask {

	private final int section;
	/**
	 * Collects the parsed questions for one run and is returned by reference inside the success
	 * Result.
	 */
	private final List<Question> currentQuestionList = new ArrayList<Question>();

	public GetCurrentQuestionListTask(Context context, int section) {
		super(context);
		this.section = section;

	}

	@Override
	protected net.quatenex.szxy.android.entity.Result doHttpRequest(net.quatenex.szxy.android.entity.Params... params) {
		// params[0] must wrap a LoginedUser. This cast and the array access sit outside the try,
		// so bad input throws rather than producing a failure Result.
		final LoginedUser individualUser = (LoginedUser) params[0].getObject();
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", individualUser.getAccountId());
		paramsMap.put("section", section + "");

		String ret;
		try {
			ret = HttpUtils.requestURLPost(individualUser.getWebsiteConfig().getEtohUrl() + "/sx/getCurrentQuestionList.htm",
					paramsMap, individualUser.getAccountId());

			if (Validators.isEmpty(ret)) {
				return new net.quatenex.szxy.android.entity.Result(false, "连接服务器失败");
			}

			LogUtils.debug(ret);

			JSONObject obj;
			try {
				obj = new JSONObject(ret);
				String success = obj.getString("success");
				if ("1".equals(success)) {
					JSONArray questionArray = obj.getJSONArray("questionArray");
					for (int i = 0; i < questionArray.length(); i++) {
						JSONObject questionObj = questionArray.getJSONObject(i);
						Question question = new Question();
						question.setQuestionSequence(questionObj.getInt("questionSequence"));
						question.setContent(questionObj.getString("content"));
						question.setItemA(questionObj.getString("itemA"));
						question.setItemB(questionObj.getString("itemB"));
						question.setItemC(questionObj.getString("itemC"));
						question.setItemD(questionObj.getString("itemD"));
						question.setQuestionSequence(questionObj.getInt("questionSequence"));
						currentQuestionList.add(question);
					}

					// After all items are parsed, asks ObjectListSorter to order the list
					// ascending by getQuestionSequence. The property is named by a string, so the
					// compiler does not check it against Question.
					ObjectListSorter<Question> sortList = new ObjectListSorter<Question>();
					sortList.sortByProperty(currentQuestionList, "getQuestionSequence", "asc");

					return new net.quatenex.szxy.android.entity.Result(true, "", currentQuestionList);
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
