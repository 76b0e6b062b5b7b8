/*
 * Fetches one user's class shares for the personal page, grouped by day and paged by time. The
 * constructor receives the day groups the caller already shows. For a page-down request the
 * current time is sent as salt; otherwise the creation time of the last share in the last group is
 * sent, so the server continues from there. The reply's allMyDayShareArray is parsed into
 * MyDayClassShare groups, each with a display date label and ShareContentDto entries carrying
 * praises and comments. The Result data is this new list, which is empty when the array is absent,
 * and the passed-in list is only read.
 */
package net.quatenex.szxy.android.asynctask.classShare;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.asynctask.AbstractTask;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.android.entity.classCircle.ClassSharePraise;
import net.quatenex.szxy.android.entity.classCircle.MyDayClassShare;
import net.quatenex.szxy.android.entity.classCircle.ShareContentDto;
import net.quatenex.szxy.android.enums.EventTypeEnum;
import net.quatenex.szxy.android.enums.ShareTypeEnum;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.TimeFormatUtil;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.JsonUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取个人中心班级动态的后台线程
 */
public class PersonalClassMsgTask extends AbstractTask {
	/**
	 * Sent as "personalUserId" and selects whose shares are fetched; it can differ from the
	 * logged-in account.
	 */
	private final String personalUserId;
	/**
	 * 标记处理数据事件类型
	 */
	private final int eventType;
	/**
	 * 以天为单位分组的班级分享
	 */
	private final List<MyDayClassShare> myClassShareList;

	/**
	 * The list is kept by reference and only read, to find the paging anchor for the next request.
	 */
	public PersonalClassMsgTask(Context context, String personalUserId, List<MyDayClassShare> allPersonalClassShareList,
			int eventType, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
		this.personalUserId = personalUserId;
		this.myClassShareList = allPersonalClassShareList;
		this.eventType = eventType;
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		final LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		Result result;
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", loginedUser.getAccountId());
		paramsMap.put("personalUserId", personalUserId);

		// Page down sends the current time in milliseconds as salt, e.g. 1700000000000, so the
		// query starts from now.
		if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
			paramsMap.put("eventType", String.valueOf(EventTypeEnum.PAGE_DOWN.getValue()));
			paramsMap.put("salt", String.valueOf(new Date().getTime()));
		} else {
			// Any other eventType sends PAGE_UP only when groups already exist; with a null or
			// empty list, neither eventType nor salt is sent.
			if (myClassShareList != null && !myClassShareList.isEmpty()) {
				paramsMap.put("eventType", String.valueOf(EventTypeEnum.PAGE_UP.getValue()));
				// The anchor is the last share of the last day group: for groups [D1:[a,b],
				// D2:[c]] the salt is c's creationTime. That last group must hold at least one
				// share, or get(size - 1) throws outside any try.
				List<ShareContentDto> classShareList = myClassShareList.get(myClassShareList.size() - 1)
						.getClassShareList();
				paramsMap.put("salt",
						String.valueOf(classShareList.get(classShareList.size() - 1).getCreationTime()));// 毫秒值
			}
		}

		final String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/classCircle/getPersonalClassShare.htm";
		// This request is not inside a try, so exceptions from HttpUtils propagate to the caller
		// instead of becoming a failed Result.
		final String responseJSON = HttpUtils.requestURLPost(url, paramsMap, loginedUser.getAccountId());
		if (StringUtils.isEmpty(responseJSON)) {
			result = new Result(false, "返回信息错误");
		} else {
			LogUtils.debug(responseJSON);
			try {
				JSONObject obj = new JSONObject(responseJSON);
				if ("1".equals(obj.getString("success"))) {
					List<MyDayClassShare> allMyDayShareList = new ArrayList<MyDayClassShare>();
					// A successful reply without the array is a successful, empty page, which
					// signals that there is nothing more to load.
					if (!obj.has("allMyDayShareArray")) {
						result = new Result(true, null, allMyDayShareList);
					} else {
						JSONArray allMyDayShareArray = obj.getJSONArray("allMyDayShareArray");
						for (int i = 0; i < allMyDayShareArray.length(); i++) {
							JSONObject dayShareObj = allMyDayShareArray.getJSONObject(i);
							MyDayClassShare dayClassShare = new MyDayClassShare();
							// dateStr is parsed by DateUtils2.parseDate and reformatted by
							// TimeFormatUtil.formatDate into a display label; the raw string is
							// not kept.
							String friendlyTimeByDay = TimeFormatUtil.formatDate(DateUtils2.parseDate(dayShareObj
									.getString("dateStr")));
							dayClassShare.setDateStr(friendlyTimeByDay);
							List<ShareContentDto> classShareList = new ArrayList<ShareContentDto>();
							JSONArray shareContentArray = dayShareObj.getJSONArray("shareContentArray");
							for (int j = 0; j < shareContentArray.length(); j++) {
								JSONObject shareContentObj = shareContentArray.getJSONObject(j);
								ShareContentDto shareContentDto = new ShareContentDto();
								shareContentDto.setId(shareContentObj.getString("id"));// 分享ID
								shareContentDto.setUserId(shareContentObj.getString("userId"));// 分享人ID
								shareContentDto.setRealName(shareContentObj.getString("realName"));// 分享人姓名
								shareContentDto.setWords(shareContentObj.has("words") ? shareContentObj.getString("words") : "");// 说话内容
								shareContentDto.setCreationTime(DateUtils2.parseMinute(
										shareContentObj.getString("creationTime")).getTime());// 发送时间
								int shareType = shareContentObj.getInt("shareType");
								// Voice path, voice length and picture paths are read only for
								// ShareTypeEnum.SHARE; other types leave those DTO fields unset.
								// Here a missing timeLength defaults to 0.
								if (shareType == ShareTypeEnum.SHARE.getValue()) {
									shareContentDto.setSounds(shareContentObj.has("soundsUrl") ? shareContentObj
											.getString("soundsUrl") : "");// 语音路径
									shareContentDto
											.setTimeLength(shareContentObj.has("timeLength") ? shareContentObj
													.getInt("timeLength") : 0);// 语音时长
									shareContentDto.setPics(shareContentObj.has("picsUrls") ? shareContentObj
											.getString("picsUrls") : "");// 图片路径
								}
								shareContentDto.setHeadIconUrl(shareContentObj.has("headIconUrl") ? shareContentObj
										.getString("headIconUrl") : "");// 头像路径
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
									comment.setCreationTime(objectComment.getLong("creationTime"));// 创建时间
									commentList.add(comment);
								}
								shareContentDto.setCommentList(commentList);
								// Shares keep the server's order within each day, and days keep
								// the array order, so the last entries become the next page-up
								// anchor.
								classShareList.add(shareContentDto);
							}
							dayClassShare.setClassShareList(classShareList);
							allMyDayShareList.add(dayClassShare);
						}
						result = new Result(true, null, allMyDayShareList);
					}
				} else {
					// A success value other than "1" ignores any server message and reports a
					// fixed one.
					result = new Result(false, "返回信息错误");
				}
			} catch (Exception e) {
				LogUtils.error("", e);
				result = new Result(false, "服务器返回错误");
			}
		}
		return result;
	}
}
