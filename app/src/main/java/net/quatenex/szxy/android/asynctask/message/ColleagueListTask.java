/*
 * Fetches the user's colleagues grouped by department-style groups. doHttpRequest posts the
 * account id, then turns each entry of objectGroupList into a Group whose teacher list holds
 * EtohUser records with id, name, phone and head-icon URL. The groups come back as the data of an
 * untyped Result. Callers therefore receive a plain object they must treat as List<Group>.
 * Connection, server, parse and request failures each return a failed Result with their own
 * message.
 */
package net.quatenex.szxy.android.asynctask.message;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.asynctask.AbstractTask;
import net.quatenex.szxy.android.entity.user.EtohUser;
import net.quatenex.szxy.android.entity.clazz.Group;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColleagueListTask extends AbstractTask {

    public ColleagueListTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    /**
     * The user arrives wrapped in a Params object at params[0]. Unwrapping and casting happen
     * before the try, so a missing or mistyped argument throws instead of returning a failure.
     */
    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        try {
            // The account id is both a form field and the third argument of requestURLPost.
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/message/getColleagueList.htm",
                    paramsMap, loginedUser.getAccountId());
            // isEmpty treats null and "" alike as a connection failure.
            if (StringUtils.isEmpty(ret)) {
                return new Result(false, "连接服务器失败");
            } else {
                LogUtils.debug(ret);
                try {
                    JSONObject obj = new JSONObject(ret);
                    // Only "1" in success proceeds to parsing; any other value returns the
                    // server's message, and a missing key throws JSONException.
                    if ("1".equals(obj.getString("success"))) {
                        List<Group> groupList = new ArrayList<Group>();

                        JSONArray objectGroupList = obj.getJSONArray("objectGroupList");
                        // Groups keep the server's order. An empty objectGroupList still succeeds
                        // with an empty list.
                        for (int i = 0; i < objectGroupList.length(); i++) {
                            JSONObject objectGroup = objectGroupList.getJSONObject(i);
                            Group group = new Group();
                            group.setId(objectGroup.getString("groupId"));
                            group.setName(objectGroup.getString("groupName"));

                            // Every group must carry an objectColleagueList array, even if empty.
                            // Each colleague must have id, name, phone and headIcon. One missing
                            // key in any group aborts the whole parse with the data-error message,
                            // so no partial group list is returned.
                            JSONArray objectColleagueList = objectGroup.getJSONArray("objectColleagueList");
                            List<EtohUser> collegueList = new ArrayList<EtohUser>();
                            for (int j = 0; j < objectColleagueList.length(); j++) {
                                JSONObject objectColleague = objectColleagueList.getJSONObject(j);
                                EtohUser teacher = new EtohUser();
                                teacher.setUserId(objectColleague.getString("id"));
                                teacher.setName(objectColleague.getString("name"));
                                teacher.setPhone(objectColleague.getString("phone"));
                                teacher.setHeadIconUrl(objectColleague.getString("headIcon"));
                                collegueList.add(teacher);
                            }
                            // The colleague list is attached only after it is fully built, so each
                            // Group gets a complete list.
                            group.setTeacherList(collegueList);

                            groupList.add(group);
                        }

                        // The list is passed as the Result's data untyped, because this Result
                        // class has no type parameter.
                        return new Result(true, null, groupList);
                    } else {
                        return new Result(false, obj.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtils.error(e);
                    return new Result(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            // This returns the generic request-failed message for exceptions outside JSON parsing,
            // such as those from the post.
            return new Result(false, "请求异常");
        }
    }

}
