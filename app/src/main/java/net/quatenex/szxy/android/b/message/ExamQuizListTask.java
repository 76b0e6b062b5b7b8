/*
 * Loads the exams and quizzes a teacher can pick when writing a message, each with its class and
 * subject data, and returns them in a map under the keys "exam" and "quiz". doRequest takes the
 * LoginedUser from the first parameter and posts the account id. From the reply it builds
 * MessageClassSelection items. Each exam carries a list of classes, and each of those classes
 * carries a list of subjects. Each quiz carries a single current class holding one subject. Empty
 * replies, non-"1" success values, malformed JSON and other exceptions each produce a failure
 * Result with a message.
 */
package net.quatenex.szxy.android.b.message;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.task.NetworkRequestTask;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.entity.clazz.ClazzSubject;
import net.quatenex.szxy.android.entity.message.MessageClassSelection;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamQuizListTask extends NetworkRequestTask {

	public ExamQuizListTask(Context context, boolean showDialog) {
		super(context, showDialog);
	}

	@Override
	protected Result doRequest(KeyValuePair... params) {
		// The first parameter must hold a LoginedUser; this cast runs before the try block, so a
		// wrong or missing value throws instead of returning a failure Result.
		LoginedUser loginedUser = (LoginedUser)params[0].getValue();
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("accountId", loginedUser.getAccountId());
		Result result;
		try {
			String responseStr = HttpUtil.post(loginedUser.getWebsiteConfig().getBaseUrl() + "/message/getExamNameClassSubjectList2.htm", paramMap, loginedUser.getAccountId());
			if (StringUtils.isEmpty(responseStr)) {
				result = new Result(false, "连接服务器失败");
			} else {
				try {
					JSONObject jo = new JSONObject(responseStr);
					// Only "1" is success; otherwise the server's message field becomes the
					// failure text.
					if ("1".equals(jo.getString("success"))) {
						
						// Both keys are added only after both arrays have parsed, so a successful
						// Result always contains "exam" and "quiz", and either list may be empty.
						Map<String, List<MessageClassSelection>> map = new HashMap<String, List<MessageClassSelection>>();
						
						// exam
						List<MessageClassSelection> exams = new ArrayList<MessageClassSelection>();
						JSONArray ja = jo.getJSONArray("objectExamList");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject j = ja.getJSONObject(i);
							MessageClassSelection item = new MessageClassSelection();
							// examId is stored as the title and examName as the code; readers of
							// these items must use this mapping.
							item.setTitle(j.getString("examId"));
							item.setCode(j.getString("examName"));
							
							// The data is nested as
							// objectExamList[i].objectClassList[j].objectSubjectList[k]. For
							// example, an exam with two classes that each have three subjects
							// gives one item with two Clazz entries, each holding three
							// ClazzSubject entries.
							JSONArray classArray = j.getJSONArray("objectClassList");
							List<Clazz> classes = new ArrayList<Clazz>();
							for (int j2 = 0; j2 < classArray.length(); j2++) {
								JSONObject subJObj = classArray.getJSONObject(j2);
								Clazz subItem = new Clazz();
								subItem.setClassId(subJObj.getString("classId"));
								subItem.setClassName(subJObj.getString("className"));
								
								JSONArray subjectArray = subJObj.getJSONArray("objectSubjectList");
								List<ClazzSubject> subjects = new ArrayList<ClazzSubject>();
								for (int j3 = 0; j3 < subjectArray.length(); j3++) {
									JSONObject subSubJObj = subjectArray.getJSONObject(j3);
									ClazzSubject subSubItem = new ClazzSubject();
									subSubItem.setSubjectId(subSubJObj.getString("subjectId"));
									subSubItem.setSubjectName(subSubJObj.getString("subjectName"));
									
									subjects.add(subSubItem);
								}
								
								subItem.setSubjectList(subjects);
								classes.add(subItem);
							}

							item.setClasses(classes);
							exams.add(item);
						}
						
						//quiz
						List<MessageClassSelection> quizzes = new ArrayList<MessageClassSelection>();
						JSONArray ja2 = jo.getJSONArray("objectQuizList");
						for (int i = 0; i < ja2.length(); i++) {
							JSONObject j = ja2.getJSONObject(i);
							MessageClassSelection item = new MessageClassSelection();
							// Same mapping as for exams: the quiz id goes into title and the quiz
							// name into code.
							item.setTitle(j.getString("quizId"));
							item.setCode(j.getString("quizName"));
							
							// Unlike an exam, a quiz has one objectClass object with one nested
							// objectSubject. The quiz is stored through setCurrentClass and
							// setSubject rather than through lists.
							JSONObject classJO = j.getJSONObject("objectClass");
							Clazz subItem = new Clazz();
							subItem.setClassId(classJO.getString("classId"));
							subItem.setClassName(classJO.getString("className"));
							
							JSONObject subjectJO = classJO.getJSONObject("objectSubject");
							ClazzSubject clSubject = new ClazzSubject();
							clSubject.setSubjectId(subjectJO.getString("subjectId"));
							clSubject.setSubjectName(subjectJO.getString("subjectName"));
							
							subItem.setSubject(clSubject);
							item.setCurrentClass(subItem);
							
							quizzes.add(item);
						}
						
						map.put("exam", exams);
						map.put("quiz", quizzes);
						
						result = new Result(true, null, map);
					} else {
						result = new Result(false, jo.getString("message"));
					}
				} catch (JSONException e) {
					// A missing key at any depth, in either array, aborts the whole parse, so a
					// half-filled map is never returned.
					LogUtils.error("sxzy", e.getMessage());
					result = new Result(false, "服务器返回数据错误");
				}
			}
		} catch (Exception e) {
			// Any non-JSON exception, including one from the post, gives a generic request-failure
			// Result.
			result = new Result(false, "请求异常");
		}
		
		return result;
	}

}
