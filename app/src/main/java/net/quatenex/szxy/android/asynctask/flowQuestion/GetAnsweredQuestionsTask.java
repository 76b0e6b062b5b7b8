/*
 * Fetches the questions a phone number has already answered in one section and rebuilds them as a
 * list of dated groups. The request carries accountId, section and phone. A reply with success "1"
 * holds syncQuesAnsArray, where each entry gives an adDate and a questionArray whose items become
 * Question objects with the correct answer, explanation and the user's answer. The groups go back
 * as the Result data. Any other success value returns the server message, and empty replies, bad
 * JSON and other exceptions each map to their own failure text.
 */
package net.quatenex.szxy.android.asynctask.flowQuestion;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.asynctask.AbstractTask;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.sx.Question;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取已解答题目
 */
public class GetAnsweredQuestionsTask extends AbstractTask {

	private final int section;
	private final String phone;
	/**
	 * Filled by doHttpRequest and returned as the Result data itself, so the caller receives this
	 * list object. Each map holds "questionList" then "adDate", in insertion order.
	 */
	private final List<LinkedHashMap<String, Object>> answeredQuestionList = new ArrayList<LinkedHashMap<String, Object>>();

	public GetAnsweredQuestionsTask(Context context, int section, String phone) {
		super(context);
		this.section = section;
		this.phone = phone;
	}

	@Override
	protected net.quatenex.szxy.android.entity.Result doHttpRequest(net.quatenex.szxy.android.entity.Params... params) {
		final LoginedUser individualUser = (LoginedUser) params[0].getObject();
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", individualUser.getAccountId());
		// section is sent as its decimal text, so 2 becomes "2".
		paramsMap.put("section", section + "");
		paramsMap.put("phone", phone);

		String ret;
		try {
			ret = HttpUtils.requestURLPost(individualUser.getWebsiteConfig().getEtohUrl() + "/sx/getAnsweredQuestions.htm", paramsMap,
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
					JSONArray syncQuesAnsArray = obj.getJSONArray("syncQuesAnsArray");
					// With two entries of three questions each, the result is two maps whose
					// questionList holds three Question objects. A JSONException part way through
					// leaves the earlier maps in the field but returns the data-error Result.
					for (int i = 0; i < syncQuesAnsArray.length(); i++) {
						LinkedHashMap<String, Object> quizAnswerMap = new LinkedHashMap<String, Object>();
						JSONObject quziAnswerObj = syncQuesAnsArray.getJSONObject(i);

						// adDate must be present as a string. A missing key throws JSONException
						// and fails the whole request, not just this entry.
						Date adTime = DateUtils2.parseDate(quziAnswerObj.getString("adDate"));
						JSONArray questionArray = quziAnswerObj.getJSONArray("questionArray");
						List<Question> questionList = new ArrayList<Question>();
						for (int j = 0; j < questionArray.length(); j++) {
							JSONObject questionObj = questionArray.getJSONObject(j);
							Question question = new Question();
							question.setQuestionSequence(questionObj.getInt("questionSequence"));
							question.setContent(questionObj.getString("content"));
							question.setItemA(questionObj.getString("itemA"));
							question.setItemB(questionObj.getString("itemB"));
							question.setItemC(questionObj.getString("itemC"));
							question.setItemD(questionObj.getString("itemD"));
							question.setCorrect(questionObj.getString("correct"));
							question.setDescription(questionObj.getString("description"));
							question.setUserAnswer(questionObj.getString("userAnswer"));

							questionList.add(question);
						}
						quizAnswerMap.put("questionList", questionList);
						quizAnswerMap.put("adDate", adTime);

						answeredQuestionList.add(quizAnswerMap);
					}

					return new net.quatenex.szxy.android.entity.Result(true, "", answeredQuestionList);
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
