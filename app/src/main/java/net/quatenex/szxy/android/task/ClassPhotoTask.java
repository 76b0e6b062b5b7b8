/*
 * Fetches one class's photo feed from the server and turns the JSON reply into ClassPhoto objects,
 * each with optional praise and comment lists, wrapped in a Result. request reads its inputs from
 * positional params, builds a form map, and adds paging fields chosen by the type field and the
 * photos already held in platformUpdateList. The reply is then checked in stages: empty body,
 * success flag, presence of the photo array. Any exception while parsing yields a failed Result
 * rather than a partial list.
 */
package net.quatenex.szxy.android.task;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.android.entity.classCircle.ClassSharePraise;
import net.quatenex.szxy.android.entity.clazz.ClassPhoto;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.EventTypeEnum;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.JsonUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the photo feed of one class; type picks refresh or load-more paging.
 */
public class ClassPhotoTask extends BaseRequestTask {
    private final LoginedUser user;
    /**
     * Compared against the PAGE_DOWN type code; any other value falls through to the load-more
     * branch.
     */
    private final int type;
    /**
     * Read only when paging; its last element supplies the load-more cursor, so it is expected to
     * be in feed order with creation times set.
     */
    private List<ClassPhoto> platformUpdateList;

    public ClassPhotoTask(Context context, boolean ruleCheck, LoginedUser user, List<ClassPhoto> platformUpdateList,
                          int type) {
        super(context, ruleCheck);
        this.user = user;
        this.type = type;
        this.platformUpdateList = platformUpdateList;
    }

    @Override
    protected Result request(KeyValuePair... params) {
        // Every branch below assigns result, so null is never returned.
        Result result = null;
        // params: 0 classId, 1 ownerType as an Integer, 2 the user the request is sent for,
        // optional 3 todayTime.
        String classId = (String) params[0].getValue();
        // The cast unboxes an Integer; a value of another type throws ClassCastException here,
        // before the try below.
        int ownerType = (int) params[1].getValue();
        LoginedUser user = (LoginedUser) params[2].getValue();
        String todayTime = null;
        if (params.length > 3) {
            todayTime = (String) params[3].getValue();
        }
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("classId", classId);
        // Sent as a decimal string, e.g. 2 becomes "2".
        paramMap.put("ownerType", ownerType + "");
        // The userId comes from the user passed in params, not from the user field.
        paramMap.put("userId", user.getUserId());

        // todayTime is sent only when a fourth param was given.
        if (todayTime != null) {
            paramMap.put("todayTime", todayTime);
        }
        // 下拉刷新
        if (type == EventTypeEnum.PAGE_DOWN.getTypeCode()) {
            // Refresh sends the current clock in milliseconds as salt, so each refresh request
            // differs.
            paramMap.put("eventType", String.valueOf(EventTypeEnum.PAGE_DOWN.getTypeCode()));
            paramMap.put("salt", String.valueOf(new Date().getTime()));
        }
        // 上拉加载
        else if (this.platformUpdateList != null && !this.platformUpdateList.isEmpty()) {
            paramMap.put("eventType", String.valueOf(EventTypeEnum.PAGE_UP.getTypeCode()));
            // The cursor is the last photo's creation time in milliseconds; e.g. a last photo
            // created at 1700000000000 ms sends salt "1700000000000".
            paramMap.put("salt", String.valueOf(platformUpdateList.get(platformUpdateList.size() - 1).getCreationTime().getTime()));
        }

        // An empty or null body means the server could not be reached.
        String json = HttpUtil.requestUrl(user.getWebsiteConfig().getUrl() + "/extend/getClassPhotoDetail.htm", paramMap, classId);
        if (StringUtils.isEmpty(json)) {
            result = new Result(false, "连接服务器失败");
        } else {
            try {
                JSONObject jobj = new JSONObject(json);
                // success is compared as the string "1".
                if ("1".equals(jobj.getString("success"))) {
                    // A success reply without classPhotoArray counts as a parse error.
                    if (jobj.has("classPhotoArray")) {
                        List<ClassPhoto> classPhotos = new ArrayList<ClassPhoto>();
                        JSONArray array = jobj.getJSONArray("classPhotoArray");
                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject tobj = array.getJSONObject(i);
                            ClassPhoto tclassPhoto = new ClassPhoto();
                            tclassPhoto.setUserId(tobj.getString("userId"));
                            tclassPhoto.setId(tobj.getString("id"));
                            // A photo's creationTime must be present as a string for
                            // DateUtils2.parseSecond. A missing key throws and fails the whole
                            // reply.
                            tclassPhoto.setCreationTime(DateUtils2.parseSecond(tobj.getString("creationTime")));
                            tclassPhoto.setType(tobj.getInt("type"));
                            // Backslashes in content become forward slashes, e.g. "a\\b.jpg"
                            // becomes "a/b.jpg".
                            tclassPhoto.setContent(tobj.getString("content").replace("\\", "/"));
                            tclassPhoto.setClassId(tobj.getString("classId"));
                            // userName is optional and defaults to ""; ownerType defaults to 2.
                            tclassPhoto.setUserName(tobj.has("userName") ? tobj.getString("userName") : "");
                            tclassPhoto.setOwnerType(tobj.has("ownerType") ? tobj.getInt("ownerType") : 2);
                            // Without praiseList the photo's praise list is never set, rather than
                            // set to an empty list.
                            if (tobj.has("praiseList")) {
                                JSONArray praiseArray = tobj.getJSONArray("praiseList");
                                List<ClassSharePraise> praiseList = new ArrayList<ClassSharePraise>();
                                for (int j = 0; j < praiseArray.length(); j++) {
                                    JSONObject tjobj = praiseArray.getJSONObject(j);
                                    ClassSharePraise tclassSharePraise = new ClassSharePraise();
                                    tclassSharePraise.setClassId(tjobj.getString("classId"));
                                    // Unlike a comment's creationTime, a praise's creationTime is
                                    // read through JsonUtils.optLong rather than getLong.
                                    tclassSharePraise.setCreationTime(Long.valueOf(JsonUtils.optLong(tjobj, "creationTime")));
                                    tclassSharePraise.setTopId(tjobj.getString("topId"));
                                    tclassSharePraise.setUserId(tjobj.getString("userId"));
                                    tclassSharePraise.setRealName(tjobj.has("realName") ? tjobj.getString("realName") : "");
                                    // sequence is required, so a praise entry without it fails the
                                    // whole reply.
                                    tclassSharePraise.setSequence(tjobj.getInt("sequence"));
                                    praiseList.add(tclassSharePraise);
                                }
                                tclassPhoto.setPraiseList(praiseList);
                            }
                            // Without commentList the photo's comment list is never set.
                            if (tobj.has("commentList")) {
                                JSONArray commentArray = tobj.getJSONArray("commentList");
                                List<ClassComment> commentList = new ArrayList<ClassComment>();
                                for (int j = 0; j < commentArray.length(); j++) {
                                    JSONObject tjobj = commentArray.getJSONObject(j);
                                    ClassComment tclassComment = new ClassComment();
                                    tclassComment.setId(tjobj.getString("id"));
                                    tclassComment.setTopId(tjobj.getString("topId"));
                                    tclassComment.setUserId(tjobj.getString("userId"));
                                    tclassComment.setRealName(tjobj.has("realName") ? tjobj.getString("realName") : "");
                                    tclassComment.setWords(tjobj.getString("words"));
                                    tclassComment.setReplyUserId(tjobj.has("replyUserId") ? tjobj.getString("replyUserId") : "");
                                    tclassComment.setReplyName(tjobj.has("replyName") ? tjobj.getString("replyName") : "");
                                    // A comment's creationTime is required here, so a missing one
                                    // fails the whole reply.
                                    tclassComment.setCreationTime(tjobj.getLong("creationTime"));
                                    // The JSON key is headIconUrl, but it is stored through
                                    // setHeadIcon.
                                    tclassComment.setHeadIcon(tjobj.has("headIconUrl") ? tjobj.getString("headIconUrl") : "");
                                    commentList.add(tclassComment);
                                }
                                tclassPhoto.setCommentList(commentList);
                            }
                            classPhotos.add(tclassPhoto);
                        }
                        // Photos keep the server's order. An empty classPhotoArray still succeeds
                        // with an empty list.
                        result = new Result(true, null, classPhotos);
                    } else {
                        result = new Result(false, "json解析错误！");
                    }
                } else {
                    // The failure text is the server's message. If message is missing, getString
                    // throws, and the catch below replaces it with the generic failure.
                    result = new Result(false, jobj.getString("message"));
                }

            } catch (Exception e) {
                result = new Result(false, "请求异常");
                // Only the exception message is logged, under the tag shown. The stack trace goes
                // to standard error.
                LogUtils.error("sxzy", e.getMessage());
                e.printStackTrace();
            }
        }
        return result;
    }

}
