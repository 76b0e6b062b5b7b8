/*
 * Fetches one page of class photos for a class, with each photo's praises and comments, and maps
 * the JSON reply into ClassPhoto objects. The constructor fixes the paging direction through
 * eventType and may supply the list already shown. doHttpRequest uses that list's last item as the
 * cursor for the next request. Request inputs come from the Params array in a fixed order. The
 * parsed list goes back to the caller inside the Result, not into the field.
 */
package net.quatenex.szxy.android.asynctask;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.android.entity.ClassPhoto;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.android.entity.classCircle.ClassSharePraise;
import net.quatenex.szxy.android.enums.EventTypeEnum;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.JsonUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetClassPhotoTask extends AbstractTask {
    /**
     * List already displayed. It is null when the shorter constructor is used, which turns off the
     * PAGE_UP cursor branch.
     */
    private List<ClassPhoto> classPhotoList;
    private final LoginedUser loginedUser;
    /**
     * Compared against EventTypeEnum type codes to choose between a PAGE_DOWN request stamped with
     * the current time and a PAGE_UP request keyed on the last known photo.
     */
    private final int eventType;
    public GetClassPhotoTask(Context context, boolean isShowProgressDialog,
            LoginedUser loginedUser,List<ClassPhoto> classPhotoList, int eventType) {
        super(context, isShowProgressDialog);
        this.loginedUser = loginedUser;
        this.eventType = eventType;
        this.classPhotoList = classPhotoList;
    }

    public GetClassPhotoTask(Context context, boolean isShowProgressDialog,
            LoginedUser loginedUser, int eventType) {
        super(context, isShowProgressDialog);
        this.loginedUser = loginedUser;
        this.eventType = eventType;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        // Params order is fixed: index 0 is the class id, 1 the owner type as an Integer, 2 the
        // logged-in user, and an optional 3 holds the todayTime string. These reads sit outside
        // the try below, so an array shorter than three, or a wrong type, throws instead of
        // returning a failed Result.
        String classId = (String) params[0].getObject();
        int ownerType = (Integer) params[1].getObject();
        // The user used for the request is the one passed in params, not the one given to the
        // constructor.
        LoginedUser loginedUser = (LoginedUser) params[2].getObject();
        String todayTime = null;
        if(params.length > 3){
            todayTime =  (String) params[3].getObject();
        }
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("classId", classId);
        paramsMap.put("ownerType", ownerType + "");
        paramsMap.put("userId", loginedUser.getUserId());
        if(todayTime != null){
            paramsMap.put("todayTime", todayTime);
        }
        // PAGE_DOWN sends the current time in milliseconds as salt. Otherwise, when the list is
        // not empty, PAGE_UP sends the last photo's creation time in milliseconds; a last item at
        // 5000 ms gives salt "5000". If neither holds, no eventType or salt is sent at all.
        if (eventType == EventTypeEnum.PAGE_DOWN.getTypeCode()) {
            paramsMap.put("eventType", String.valueOf(EventTypeEnum.PAGE_DOWN.getTypeCode()));
            paramsMap.put("salt", String.valueOf(new Date().getTime()));
        } else if (classPhotoList != null && !classPhotoList.isEmpty()) {
            paramsMap.put("eventType", String.valueOf(EventTypeEnum.PAGE_UP.getTypeCode()));
            paramsMap.put("salt", String.valueOf(classPhotoList.get(classPhotoList.size() - 1).getCreationTime().getTime()));
        }
        // The class id, not the account id, is passed as the third argument here.
        String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/extend/getClassPhotoDetail.htm", paramsMap, classId);

        Result result;
        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        } else {
            try {
                JSONObject object = new JSONObject(ret);

                // success must equal the string "1". Any other value returns the server's message
                // field. A missing success or message key throws and falls into the catch below.
                if ("1".equals(object.getString("success"))) {
                    // A success reply without classPhotoArray is reported as a JSON error rather
                    // than as an empty page. An empty array gives a successful empty list.
                    if (object.has("classPhotoArray")) {
                        // This local list shadows the field, so the parsed page is returned only
                        // through the Result and the field keeps the caller's list unchanged.
                        List<ClassPhoto> classPhotoList = new ArrayList<ClassPhoto>();
                        JSONArray jsonArr = object.getJSONArray("classPhotoArray");
                        int jsonArrSize = jsonArr.length();
                        for (int i = 0; i < jsonArrSize; i++) {
                            JSONObject obj = jsonArr.getJSONObject(i);
                            ClassPhoto classPhoto = new ClassPhoto();
                            classPhoto.setUserId(obj.getString("userId"));
                            classPhoto.setId(obj.getString("id"));
                            // Each of these keys is read with getString or getInt, which throw on
                            // a missing or mistyped key. So one malformed photo stops the whole
                            // page and yields the generic request error.
                            classPhoto.setCreationTime(DateUtils2.parseSecond(obj.getString("creationTime")));
                            classPhoto.setType(obj.getInt("type"));
                            classPhoto.setContent(obj.getString("content"));
                            classPhoto.setClassId(obj.getString("classId"));
                            classPhoto.setUserName(obj.getString("userName"));
                            classPhoto.setOwnerType(obj.getInt("ownerType"));
                            // praiseList and commentList are optional. When a key is absent its
                            // setter is never called, and the photo keeps whatever ClassPhoto
                            // holds by default.
                            if(obj.has("praiseList")){
                                JSONArray jsonPraiseList = obj.getJSONArray("praiseList");
                                List<ClassSharePraise> praiseList = new ArrayList<ClassSharePraise>();  
                                for (int j = 0; j < jsonPraiseList.length(); j++) {
                                    JSONObject objectPraise = jsonPraiseList.getJSONObject(j);
                                    ClassSharePraise praise = new ClassSharePraise();
                                    praise.setClassId(objectPraise.getString("classId"));
                                    // Only the praise creation time goes through
                                    // JsonUtils.optLong; every other praise field is read with a
                                    // throwing getter and is required.
                                    praise.setCreationTime(JsonUtils.optLong(objectPraise, "creationTime"));
                                    praise.setTopId(objectPraise.getString("topId"));
                                    praise.setUserId(objectPraise.getString("userId"));
                                    praise.setRealName(objectPraise.getString("realName"));
                                    praise.setSequence(objectPraise.getInt("sequence"));
                                    praiseList.add(praise);
                                }
                                classPhoto.setPraiseList(praiseList);
                            }
                            if(obj.has("commentList")){
                                JSONArray jsonCommentList = obj.getJSONArray("commentList");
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
                                    // Comment times use getLong, so a missing or non-numeric
                                    // creationTime here fails the whole parse.
                                    comment.setCreationTime(objectComment.getLong("creationTime"));
                                    // The JSON key headIconUrl is stored through setHeadIcon.
                                    comment.setHeadIcon(objectComment.getString("headIconUrl"));
                                    commentList.add(comment);
                                }
                                classPhoto.setCommentList(commentList);
                            }
                            classPhotoList.add(classPhoto);
                        }

                        result = new Result(true, null, classPhotoList);
                    } else {
                        result = new Result(false, "json解析错误！");
                    }
                } else {
                    result = new Result(false, object.getString("message"));
                }
            } catch (Exception e) {
                result = new Result(false, "请求异常");
                LogUtils.error("", e);
                e.printStackTrace();
            }

        }
        return result;
    }

}
