/*
 * Loads a page of class-circle shares over HTTP, with their praises and comments, for either a
 * pull-down refresh or a pull-up load. The constructor fixes the paging direction and the list
 * already shown. doHttpRequest uses these to choose the eventType and the salt timestamp, then
 * posts to the share list endpoint. It parses the JSON response into ClassShare objects with
 * nested ClassSharePraise and ClassComment lists. The Result's data is the newly loaded list; on
 * failure the Result carries a message instead.
 */
package net.quatenex.szxy.android.asynctask.classShare;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.android.asynctask.AbstractTask;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.android.entity.classCircle.ClassShare;
import net.quatenex.szxy.android.entity.classCircle.ClassSharePraise;
import net.quatenex.szxy.android.enums.EventTypeEnum;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.JsonUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ClassCircleShareTask extends AbstractTask {
    /**
     * This value is compared with EventTypeEnum.PAGE_DOWN; any other value is handled as a
     * pull-up.
     */
    private final int eventType;

    /**
     * The task only reads the last element's creation time from this list and never changes the
     * list.
     */
    private final List<ClassShare> classShareList;

    public ClassCircleShareTask(Context context, boolean showProgressDialog, int eventType, List<ClassShare> classShareList) {
        super(context, showProgressDialog);

        this.eventType = eventType;
        this.classShareList = classShareList;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        // params[0] must carry the LoginedUser. Its account id is sent both as a form field and as
        // the third argument of requestURLPost.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());

        if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {// 下拉放在最前面
            paramsMap.put("eventType", String.valueOf(EventTypeEnum.PAGE_DOWN.getValue()));
            // A pull-down sends the current time in milliseconds as the salt, so the request is
            // anchored at the present moment.
            paramsMap.put("salt", String.valueOf(new Date().getTime()));
        }
        else {// 上拉放在最后面,找出salt
            if (classShareList != null && !classShareList.isEmpty()) {
                paramsMap.put("eventType", String.valueOf(EventTypeEnum.PAGE_UP.getValue()));
                // A pull-up sends the creation time of the last loaded share; for example, a list
                // ending with a share created at 1500 gives salt "1500". If the list is null or
                // empty, neither eventType nor salt is sent, only accountId.
                paramsMap.put("salt", String.valueOf(classShareList.get(classShareList.size() - 1).getCreationTime()));
            }
        }
        String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/classCircle/getShareContentByUserId.htm",
                paramsMap, loginedUser.getAccountId());

        Result result = null;

        // A null or empty response returns early, skipping logging and parsing.
        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "返回信息错误");
            return result;
        }

        LogUtils.debug(ret);

        try {
            JSONObject obj = new JSONObject(ret);
            // success is read as a string and compared with "1". A missing key throws and ends in
            // the generic failure below.
            if ("1".equals(obj.getString("success"))) {// 执行成功
                List<ClassShare> shareList = new ArrayList<ClassShare>();
                // A missing or null classShareList gives a successful Result with an empty list,
                // not a failure.
                if (obj.isNull("classShareList")) {// 没有数据时返回空列表

                }
                else {
                    JSONArray jsonShareList = obj.getJSONArray("classShareList");
                    for (int i = 0; i < jsonShareList.length(); i++) {
                        JSONObject object = jsonShareList.getJSONObject(i);
                        ClassShare share = new ClassShare();
                        share.setId(object.getString("id"));
                        share.setClassId(object.getString("classId"));
                        share.setUserId(object.getString("userId"));
                        share.setWords(object.getString("words"));
                        share.setShareType(object.getInt("shareType"));
                        share.setSounds(object.getString("sounds"));
                        share.setTimeLength(object.getInt("timeLength"));
                        share.setPics(object.getString("pics"));
                        share.setTopId(object.getString("topId"));
                        // A share's creation time sits in a nested object's "time" field. A
                        // praise's creation time, by contrast, is read directly from the praise
                        // object.
                        JSONObject creationTime = object.getJSONObject("creationTime");
                        share.setCreationTime(JsonUtils.optLong(creationTime, "time"));
                        share.setRealName(object.getString("realName"));
                        share.setHeadIconUrl(object.getString("headIconUrl"));
                        share.setPicsTip(object.getString("picsTip"));
                        // praiseList and commentList must be arrays. A missing field in any share,
                        // praise or comment throws and fails the whole page, discarding the shares
                        // already parsed.
                        JSONArray jsonPraiseList = object.getJSONArray("praiseList");
                        List<ClassSharePraise> praiseList = new ArrayList<ClassSharePraise>();
                        for (int j = 0; j < jsonPraiseList.length(); j++) {
                            JSONObject objectPraise = jsonPraiseList.getJSONObject(j);
                            ClassSharePraise praise = new ClassSharePraise();
                            praise.setClassId(objectPraise.getString("classId"));
                            praise.setCreationTime(JsonUtils.optLong(objectPraise, "creationTime"));
                            praise.setTopId(objectPraise.getString("topId"));
                            praise.setUserId(objectPraise.getString("userId"));
                            praise.setRealName(objectPraise.getString("realName"));
                            praise.setSequence(objectPraise.getInt("sequence"));
                            praiseList.add(praise);
                        }
                        share.setPraiseList(praiseList);
                        JSONArray jsonCommentList = object.getJSONArray("commentList");
                        List<ClassComment> commentList = new ArrayList<ClassComment>();
                        for (int k = 0; k < jsonCommentList.length(); k++) {
                            JSONObject objectComment = jsonCommentList.getJSONObject(k);
                            ClassComment comment = new ClassComment();
                            comment.setId(objectComment.getString("id"));
                            comment.setTopId(objectComment.getString("topId"));
                            comment.setUserId(objectComment.getString("userId"));
                            comment.setRealName(objectComment.getString("realName"));
                            comment.setWords(objectComment.getString("words"));
                            comment.setReplyUserId(objectComment.getString("replyUserId"));
                            comment.setReplyName(objectComment.getString("replyName"));
                            // Unlike the praise time, this uses getLong, so a missing comment
                            // creation time throws.
                            comment.setCreationTime(objectComment.getLong("creationTime"));
                            commentList.add(comment);
                        }
                        share.setCommentList(commentList);
                        shareList.add(share);
                    }
                }
                result = new Result(true, null, shareList);
            }
            else {
                // When success is not "1", the server's message becomes the failure text. If
                // message is missing, that lookup throws and the generic error text is used
                // instead.
                result = new Result(false, obj.getString("message"));
            }
        } catch (Exception e) {
            LogUtils.error("", e);
            result = new Result(false, "服务器返回错误");
        }

        return result;
    }

}
