/*
 * Asks the server to send exam score messages for one class by posting to sendScore.htm under the
 * logged-in account's etoh base URL. doHttpRequest reads nine positional arguments, covering exam
 * type and id, class, subject ids, SMS signature and three sending switches. It converts the
 * non-string ones to text, posts the form map with the account id, and turns the JSON reply into a
 * Result<String>. Empty replies, bad JSON and other exceptions each produce a failed Result with a
 * fixed message.
 */
package net.quatenex.szxy.android.asynctask.message;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按成绩发送信息 异步任务
 * 
 */
public class SendScoreTask extends AbstractTask<String> {

    public SendScoreTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result<String> doHttpRequest(Object... params) {
        // Arguments must arrive as LoginedUser, Integer exam type, exam id, class id, subject id
        // string, SMS signature, then three Booleans in the order zero-score, average-score,
        // remark. A swapped or null value throws here or at toString, before the try.
        LoginedUser loginedUser = (LoginedUser) params[0];
        Integer examType = (Integer) params[1];
        String examId = (String) params[2];
        String classId = (String) params[3];
        String subjectIdsStr = (String) params[4];
        String smsSign = (String) params[5];
        Boolean isSendZeroScore = (Boolean) params[6];
        Boolean isSendAverageScore = (Boolean) params[7];
        Boolean isSendRemark = (Boolean) params[8];

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        // Numbers and flags become text via toString. For example, examType 3 sends "3" and
        // isSendZeroScore false sends "false", each under a key ending in Str.
        paramsMap.put("examTypeStr", examType.toString());
        paramsMap.put("examId", examId);
        paramsMap.put("classId", classId);
        paramsMap.put("subjectIdsStr", subjectIdsStr);
        paramsMap.put("smsSign", smsSign);
        paramsMap.put("isSendZeroScoreStr", isSendZeroScore.toString());
        paramsMap.put("isSendAverageScoreStr", isSendAverageScore.toString());
        paramsMap.put("isSendRemarkStr", isSendRemark.toString());

        Result<String> result = null;
        try {
            String sendScoreUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/message/sendScore.htm";
            String ret = HttpUtils.requestURLPost(sendScoreUrl, paramsMap, loginedUser.getAccountId());

            if (StringUtils.isEmpty(ret)) {
                result = new Result<String>(false, "连接服务器失败");
            } else {
                LogUtils.debug(ret);
                try {
                    JSONObject obj = new JSONObject(ret);
                    // The Result is true only when success equals "1". In both branches the
                    // server's message text is passed into the Result.
                    if ("1".equals(obj.getString("success"))) {
                        result = new Result<String>(true, obj.getString("message"));
                    } else {
                        result = new Result<String>(false, obj.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtils.error(e);
                    result = new Result<String>(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            result = new Result<String>(false, "请求异常");
        }

        return result;
    }

}
