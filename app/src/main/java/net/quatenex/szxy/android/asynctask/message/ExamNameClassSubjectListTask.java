/*
 * Fetches the exams and quizzes the logged-in user can pick from when composing a message.
 * doHttpRequest posts the account id and parses two arrays from the reply. In exams, each exam
 * lists several classes and each class lists several subjects; in quizzes, each quiz names one
 * class holding one subject. Both lists are returned in one map under the keys "exam" and "quiz".
 * Any failure, including a missing array, returns a failed Result with a message instead of the
 * map.
 */
package net.quatenex.szxy.android.asynctask.message;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.entity.message.MessageClassSelection;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.clazz.ClazzSubject;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamNameClassSubjectListTask extends AbstractTask<HashMap<String, List<MessageClassSelection>>> {

    public ExamNameClassSubjectListTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result<HashMap<String, List<MessageClassSelection>>> doHttpRequest(Object... params) {
        // params[0] must be a LoginedUser. This runs before the try, so a wrong or absent argument
        // throws.
        LoginedUser loginedUser = (LoginedUser) params[0];
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        try {
            // The account id is both the single form field and the third argument to
            // requestURLPost.
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/message/getExamNameClassSubjectList2.htm",
                    paramsMap, loginedUser.getAccountId());
            // Both null and "" are reported as a failure to reach the server.
            if (StringUtils.isEmpty(ret)) {
                return new Result<HashMap<String, List<MessageClassSelection>>>(false, "连接服务器失败");
            } else {
                LogUtils.debug(ret);
                try {
                    JSONObject obj = new JSONObject(ret);
                    // Only a success value of "1" leads to parsing; any other value returns the
                    // server's message as the failure text.
                    if ("1".equals(obj.getString("success"))) {
                        // The map is filled only after both arrays parse. An error in either one
                        // discards everything and returns the data-error message.
                        HashMap<String, List<MessageClassSelection>> examListMap = new HashMap<String, List<MessageClassSelection>>();

                        List<MessageClassSelection> examList = new ArrayList<MessageClassSelection>();
                        JSONArray objectExamList = obj.getJSONArray("objectExamList");
                        for (int i = 0; i < objectExamList.length(); i++) {
                            JSONObject objectExam = objectExamList.getJSONObject(i);
                            MessageClassSelection exam = new MessageClassSelection();
                            // examId is stored as the title and examName as the code. The quiz
                            // loop below stores its id and name the same way, so consumers must
                            // read them through these setters' fields.
                            exam.setTitle(objectExam.getString("examId"));
                            exam.setCode(objectExam.getString("examName"));

                            // Every exam must include objectClassList, and every class within it
                            // must include objectSubjectList. A missing key at any depth aborts
                            // the whole parse.
                            JSONArray objectClassList = objectExam.getJSONArray("objectClassList");
                            List<Clazz> classList = new ArrayList<Clazz>();
                            for (int j = 0; j < objectClassList.length(); j++) {
                                JSONObject objectClass = objectClassList.getJSONObject(j);
                                Clazz clazz = new Clazz();
                                clazz.setId(objectClass.getString("classId"));
                                clazz.setName(objectClass.getString("className"));

                                JSONArray objectSubjectList = objectClass.getJSONArray("objectSubjectList");
                                List<ClazzSubject> subjectList = new ArrayList<ClazzSubject>();
                                // Subjects keep server order. For example, a class with subjects
                                // 101 and 102 gets a two-entry subject list, while an empty array
                                // leaves the class with an empty list.
                                for (int k = 0; k < objectSubjectList.length(); k++) {
                                    JSONObject objectSubject = objectSubjectList.getJSONObject(k);
                                    ClazzSubject subject = new ClazzSubject();
                                    subject.setSubjectId(objectSubject.getString("subjectId"));
                                    subject.setSubjectName(objectSubject.getString("subjectName"));
                                    subjectList.add(subject);
                                }
                                // Exam classes carry a subject list, unlike quiz classes below,
                                // which carry a single subject.
                                clazz.setSubjectList(subjectList);
                                classList.add(clazz);
                            }

                            exam.setClasses(classList);
                            examList.add(exam);
                        }
                        List<MessageClassSelection> quizList = new ArrayList<MessageClassSelection>();

                        // objectQuizList is required even when the user has no quizzes. An empty
                        // array is accepted, but a missing key throws JSONException and fails the
                        // whole result.
                        JSONArray objectQuizList = obj.getJSONArray("objectQuizList");
                        for (int i = 0; i < objectQuizList.length(); i++) {
                            JSONObject objectQuiz = objectQuizList.getJSONObject(i);
                            MessageClassSelection quiz = new MessageClassSelection();
                            quiz.setTitle(objectQuiz.getString("quizId"));
                            quiz.setCode(objectQuiz.getString("quizName"));

                            // Each quiz has exactly one objectClass object, not an array, and that
                            // class has exactly one objectSubject.
                            JSONObject objectClass = objectQuiz.getJSONObject("objectClass");
                            Clazz clazz = new Clazz();
                            clazz.setId(objectClass.getString("classId"));
                            clazz.setName(objectClass.getString("className"));

                            JSONObject objectSubject = objectClass.getJSONObject("objectSubject");
                            ClazzSubject subject = new ClazzSubject();
                            subject.setSubjectId(objectSubject.getString("subjectId"));
                            subject.setSubjectName(objectSubject.getString("subjectName"));
                            clazz.setSubject(subject);

                            // The single class is stored as the quiz's current class rather than
                            // through setClasses, so quiz entries have no class list.
                            quiz.setCurrentClass(clazz);
                            quizList.add(quiz);
                        }

                        // Both keys are always present on success. For example, two exams and no
                        // quizzes give "exam" mapped to two entries and "quiz" mapped to an empty
                        // list.
                        examListMap.put("exam", examList);
                        examListMap.put("quiz", quizList);
                        return new Result<HashMap<String, List<MessageClassSelection>>>(true, null, examListMap);
                    } else {
                        return new Result<HashMap<String, List<MessageClassSelection>>>(false, obj.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtils.error(e);
                    return new Result<HashMap<String, List<MessageClassSelection>>>(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            // Errors outside JSON parsing, such as a failure in the post, return the generic
            // request-failed message.
            return new Result<HashMap<String, List<MessageClassSelection>>>(false, "请求异常");
        }
    }

}
