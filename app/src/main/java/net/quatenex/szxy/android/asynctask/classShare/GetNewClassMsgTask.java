/*
 * Posts the account id and an isNew flag to the class-circle message endpoint and turns the JSON
 * reply into a Result. When the reply succeeds and carries classShareNewNumList, it builds a list
 * of ClassShareNewNums entries and a map from share id to ShareContentDto, with praise and comment
 * lists filled in, and returns both as a two-element Object array. A successful reply without that
 * list yields a successful Result with no data. An empty response, a success field other than "1",
 * a JSON error or any other exception inside the try becomes a failed Result with a message.
 */
package net.quatenex.szxy.android.asynctask.classShare;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.asynctask.AbstractTask;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.android.entity.classCircle.ClassShareNewNums;
import net.quatenex.szxy.android.entity.classCircle.ClassSharePraise;
import net.quatenex.szxy.android.entity.classCircle.ShareContentDto;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.JsonUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取班级新消息的后台线程
 * 
 */
public class GetNewClassMsgTask extends AbstractTask {
	/**
	 * Sent unchanged as the "isNew" request parameter; the task itself never interprets it.
	 */
	private final String isNew;

	public GetNewClassMsgTask(Context context, String isNew, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
		this.isNew = isNew;
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		// The caller must put a LoginedUser as the object of the first Params. This line runs
		// before the try block, so an empty array or another object type throws out of
		// doHttpRequest instead of becoming a failed Result.
		final LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		Result result;
		// 请求参数
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", loginedUser.getAccountId());
		paramsMap.put("isNew", isNew);
		try {
			// Any exception from building the URL or from the request itself is caught by the
			// outer catch and reported as "请求异常".
			final String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/classCircle/getAllOrUnReadMessage.htm";
			String responseJSON = HttpUtils.requestURLPost(url, paramsMap, loginedUser.getAccountId());
			// StringUtils.isEmpty treats both null and "" as a connection failure, so parsing is
			// never attempted on them.
			if (StringUtils.isEmpty(responseJSON)) {
				result = new Result(false, "连接服务器失败");
			} else {
				LogUtils.debug(responseJSON);
				JSONObject obj;
				try {
					obj = new JSONObject(responseJSON);
					// A missing "success" key throws JSONException, which the inner catch reports
					// as a data error.
					if ("1".equals(obj.getString("success"))) {//如果返回成功
						List<ClassShareNewNums> shareNewNumsList = new ArrayList<ClassShareNewNums>();
						// The list is optional: when the key is absent this stays null and the
						// method returns success with no data.
						JSONArray classShareNewNums = null;
						if(obj.has("classShareNewNumList")){
							classShareNewNums = obj.getJSONArray("classShareNewNumList");
						}
						if(classShareNewNums != null){
							for (int i = 0; i < classShareNewNums.length(); i++) {
								JSONObject classShareNewNum = classShareNewNums.getJSONObject(i);
								ClassShareNewNums newNum = new ClassShareNewNums();
								newNum.setHeadIconUrl(classShareNewNum.getString("headIconUrl"));
								// Here creationTime is a nested object whose "time" field holds
								// the value, unlike the string form in shares and the plain
								// numbers in praises and comments.
								JSONObject creationTime = classShareNewNum.getJSONObject("creationTime");
								newNum.setCreationTime(JsonUtils.optLong(creationTime, "time"));
								newNum.setClassId(classShareNewNum.getString("classId"));
								newNum.setCommentId(classShareNewNum.getString("commentId"));
								newNum.setShareType(classShareNewNum.getInt("shareType"));
								newNum.setCommentContent(classShareNewNum.getString("commentContent"));
								newNum.setSharePieceType(classShareNewNum.getInt("sharePieceType"));
								newNum.setSharePiece(classShareNewNum.getString("sharePiece"));
								newNum.setUserId(classShareNewNum.getString("userId"));
								newNum.setUserName(classShareNewNum.getString("userName"));
								newNum.setShareId(classShareNewNum.getString("shareId"));
								newNum.setIsNew(classShareNewNum.getInt("isNew"));
								shareNewNumsList.add(newNum);
							}
							
							// allShareArray is only read when classShareNewNumList exists, and it
							// is then required; if it is missing, JSONException discards the
							// entries already parsed.
							JSONArray allShareArray = obj.getJSONArray("allShareArray");
							// Keyed by the outer element's "id", while the DTO's own id comes from
							// the inner shareContentObj; a repeated outer id overwrites the
							// earlier entry.
							Map<String, ShareContentDto> shareId2ShareMap = new HashMap<String, ShareContentDto>();
							for (int i = 0; i < allShareArray.length(); i++) {
								ShareContentDto shareContentDto = new ShareContentDto();
								String shareId = allShareArray.getJSONObject(i).getString("id");
								JSONObject shareContentObj = allShareArray.getJSONObject(i).getJSONObject("shareContentObj");
								// The share time arrives as text, is parsed by
								// DateUtils2.parseMinute and stored as epoch milliseconds.
								shareContentDto.setCreationTime(DateUtils2.parseMinute(
										shareContentObj.getString("creationTime")).getTime());
								shareContentDto.setId(shareContentObj.getString("id"));
								shareContentDto.setUserId(shareContentObj.getString("userId"));
								// words, soundsUrl, picsUrls and headIconUrl default to "" when
								// absent; timeLength, realName and shareType are required, and a
								// missing one aborts the whole parse.
								shareContentDto.setWords(shareContentObj.has("words") ? shareContentObj.getString("words") : "");
								shareContentDto.setTimeLength(shareContentObj.getInt("timeLength"));
								shareContentDto.setRealName(shareContentObj.getString("realName"));
								shareContentDto.setShareType(shareContentObj.getInt("shareType"));
								shareContentDto.setSounds(shareContentObj.has("soundsUrl") ? shareContentObj.getString("soundsUrl") : "");
								shareContentDto.setPics(shareContentObj.has("picsUrls") ? shareContentObj.getString("picsUrls") : "");
								shareContentDto.setHeadIconUrl(shareContentObj.has("headIconUrl") ? shareContentObj.getString("headIconUrl") : "");
								// 点赞列表解析
								JSONArray jsonPraiseList = shareContentObj.getJSONArray("praiseArray");
								List<ClassSharePraise> praiseList = new ArrayList<ClassSharePraise>();
								for (int k = 0; k < jsonPraiseList.length(); k++) {
									JSONObject objectPraise = jsonPraiseList.getJSONObject(k);
									ClassSharePraise praise = new ClassSharePraise();
									praise.setClassId(objectPraise.getString("classId"));
									praise.setCreationTime(JsonUtils.optLong(objectPraise, "creationTime"));
									praise.setTopId(objectPraise.getString("topId"));
									praise.setUserId(objectPraise.getString("userId"));
									praise.setRealName(objectPraise.getString("realName"));
									praise.setSequence(objectPraise.getInt("sequence"));
									praiseList.add(praise);
								}
								shareContentDto.setPraiseList(praiseList);

								JSONArray jsonCommentList = shareContentObj.getJSONArray("commentArray");
								List<ClassComment> commentList = new ArrayList<ClassComment>();
								for (int k = 0; k < jsonCommentList.length(); k++) {
									JSONObject objectComment = jsonCommentList.getJSONObject(k);
									ClassComment comment = new ClassComment();
									comment.setId(objectComment.getString("id"));
									comment.setTopId(objectComment.getString("topId"));
									comment.setUserId(objectComment.getString("userId"));
									comment.setRealName(objectComment.getString("realName"));
									comment.setWords(objectComment.getString("words"));
									comment.setReplyUserId(objectComment.getString("replyUserId"));// 回复用户ID
									comment.setReplyName(objectComment.getString("replyName"));// 回复人名字
									// Read with getLong, so a missing or non-numeric comment time
									// aborts parsing, whereas praise times go through
									// JsonUtils.optLong.
									comment.setCreationTime(objectComment.getLong("creationTime"));// 创建时间
									commentList.add(comment);
								}
								shareContentDto.setCommentList(commentList);
								shareId2ShareMap.put(shareId, shareContentDto);								
							}
							// Index 0 holds the new-message list and index 1 the share map;
							// consumers read the data by this position.
							result = new Result(true, null, new Object[] { shareNewNumsList, shareId2ShareMap });
						} else {
							result = new Result(true, null);
						}
					} else {//失败
						result = new Result(false, obj.getString("message"));
					}
				} catch (JSONException e) {
					LogUtils.error(e);
					result = new Result(false, "服务器返回数据错误");
				}
				
			}
		} catch (Exception e) {
			// Non-JSON runtime failures, such as ones raised while parsing dates, also land here
			// with the generic message and are not logged.
			result = new Result(false, "请求异常");
		}
		return result;
	}

}
