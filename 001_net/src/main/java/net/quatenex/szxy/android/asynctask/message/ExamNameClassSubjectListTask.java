package net.quatenex.szxy.android.asynctask.message;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.entity.Clazz;
import net.quatenex.szxy.android.entity.Exam;
import net.quatenex.szxy.android.entity.LoginedUser;
import net.quatenex.szxy.android.entity.Subject;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Returns a map with exactly two keys on success. "exam" holds Exam items whose classes each carry
 * a subject list. "quiz" holds Exam items with a single class and a single subject.
 */
public class ExamNameClassSubjectListTask extends AbstractTask<HashMap<String, List<Exam>>> {

    public ExamNameClassSubjectListTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result<HashMap<String, List<Exam>>> doHttpRequest(Object... params) {
        // The cast is outside the try, so a missing or wrong argument throws rather than returning
        // a failed Result.
        LoginedUser loginedUser = (LoginedUser) params[0];
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/message/getExamNameClassSubjectList2.htm",
                    paramsMap, loginedUser.getAccountId());
            if (StringUtils.isEmpty(ret)) {
                return new Result<HashMap<String, List<Exam>>>(false, "连接服务器失败");
            } else {
                LogUtils.debug(ret);
                try {
                    JSONObject obj = new JSONObject(ret);
                    if ("1".equals(obj.getString("success"))) {
                        // Both keys are filled only after both arrays parse. A failure in either
                        // array returns no partial map.
                        HashMap<String, List<Exam>> examListMap = new HashMap<String, List<Exam>>();

                        List<Exam> examList = new ArrayList<Exam>();
                        JSONArray objectExamList = obj.getJSONArray("objectExamList");
                        for (int i = 0; i < objectExamList.length(); i++) {
                            JSONObject objectExam = objectExamList.getJSONObject(i);
                            Exam exam = new Exam();
                            exam.setId(objectExam.getString("examId"));
                            exam.setName(objectExam.getString("examName"));

                            // Each exam needs objectClassList, and each class needs
                            // objectSubjectList, even when empty. Any missing array or id/name
                            // field fails the whole response.
                            JSONArray objectClassList = objectExam.getJSONArray("objectClassList");
                            List<Clazz> classList = new ArrayList<Clazz>();
                            for (int j = 0; j < objectClassList.length(); j++) {
                                JSONObject objectClass = objectClassList.getJSONObject(j);
                                Clazz clazz = new Clazz();
                                clazz.setId(objectClass.getString("classId"));
                                clazz.setName(objectClass.getString("className"));

                                JSONArray objectSubjectList = objectClass.getJSONArray("objectSubjectList");
                                List<Subject> subjectList = new ArrayList<Subject>();
                                for (int k = 0; k < objectSubjectList.length(); k++) {
                                    JSONObject objectSubject = objectSubjectList.getJSONObject(k);
                                    Subject subject = new Subject();
                                    subject.setId(objectSubject.getString("subjectId"));
                                    subject.setName(objectSubject.getString("subjectName"));
                                    subjectList.add(subject);
                                }
                                clazz.setSubjectList(subjectList);
                                classList.add(clazz);
                            }

                            exam.setClassList(classList);
                            examList.add(exam);
                        }
                        List<Exam> quizList = new ArrayList<Exam>();

                        // objectQuizList is required even when there are no quizzes. Its absence
                        // discards the already parsed exams too.
                        JSONArray objectQuizList = obj.getJSONArray("objectQuizList");
                        for (int i = 0; i < objectQuizList.length(); i++) {
                            JSONObject objectQuiz = objectQuizList.getJSONObject(i);
                            Exam quiz = new Exam();
                            // Quizzes reuse Exam: quizId and quizName map to id and name. Classes
                            // go through setClazz, not setClassList.
                            quiz.setId(objectQuiz.getString("quizId"));
                            quiz.setName(objectQuiz.getString("quizName"));

                            // Each quiz has one class object, not an array.
                            JSONObject objectClass = objectQuiz.getJSONObject("objectClass");
                            Clazz clazz = new Clazz();
                            clazz.setId(objectClass.getString("classId"));
                            clazz.setName(objectClass.getString("className"));

                            // The subject is nested inside objectClass rather than under the quiz.
                            // It is stored with setSubject, not setSubjectList.
                            JSONObject objectSubject = objectClass.getJSONObject("objectSubject");
                            Subject subject = new Subject();
                            subject.setId(objectSubject.getString("subjectId"));
                            subject.setName(objectSubject.getString("subjectName"));
                            clazz.setSubject(subject);

                            quiz.setClazz(clazz);
                            quizList.add(quiz);
                        }

                        // Callers read the lists by these literal keys. Renaming a key here breaks
                        // every lookup.
                        examListMap.put("exam", examList);
                        examListMap.put("quiz", quizList);
                        return new Result<HashMap<String, List<Exam>>>(true, null, examListMap);
                    } else {
                        return new Result<HashMap<String, List<Exam>>>(false, obj.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtils.error(e);
                    return new Result<HashMap<String, List<Exam>>>(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            // Network and config errors end here unlogged, with a fixed generic message. Only JSON
            // errors are logged.
            return new Result<HashMap<String, List<Exam>>>(false, "请求异常");
        }
    }

}
