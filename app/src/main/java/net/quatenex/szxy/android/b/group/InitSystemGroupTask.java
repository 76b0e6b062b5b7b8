/*
 * Downloads the user's class groups from the server and stores them locally, replacing the saved
 * system-group list. doRequest posts the account id, walks classGroupArray and builds four
 * parallel lists: a message-list entry per group, the group record, one membership row per member
 * id, and a class-group label entry. The lists are written through the DAOs only after the whole
 * array has parsed, so a JSON error partway through writes nothing locally. Failures return a
 * Result carrying a message, and success returns an empty string payload.
 */
package net.quatenex.szxy.android.b.group;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.dao.SystemGroupDao;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.LabeledItem;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.message.MsgList;
import net.quatenex.szxy.android.entity.message.MessageGroupMember;
import net.quatenex.szxy.android.entity.message.GroupAccount;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.SystemGroupEnums;
import net.quatenex.szxy.android.task.NetworkRequestTask;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.weixinserver.entity.ToType;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitSystemGroupTask extends NetworkRequestTask {
	public InitSystemGroupTask(Context context, boolean showDialog) {
		super(context, showDialog);
	}

	@Override
	protected Result doRequest(KeyValuePair... params) {

		LoginedUser loginedUser = (LoginedUser) params[0].getValue();

		Map<String, String> params1 = new HashMap<String, String>();
		String myAccountId = loginedUser.getAccountId();

		params1.put("accountId", myAccountId);

		String groupResult = HttpUtil.requestUrl(loginedUser.getWebsiteConfig()
				.getBaseUrl() + "/api/initSystemGroup.htm", params1, myAccountId);
		if (StringUtils.isEmpty(groupResult)) {
			return new Result(false, "连接服务器失败");
		} else {
			LogUtils.debug("sxzy", groupResult);

			try {
				JSONObject json = new JSONObject(groupResult);
				// For any success value other than "1", the server's message is returned. A
				// missing message key throws and becomes the data-error result.
				if ("1".equals(json.getString("success"))) {
					final ArrayList<MsgList> msgLists = new ArrayList<MsgList>();
					final ArrayList<MessageGroupMember> msgGroups = new ArrayList<MessageGroupMember>();
					final ArrayList<GroupAccount> groupAccounts = new ArrayList<GroupAccount>();
					ArrayList<LabeledItem> systemGroupInfos = new ArrayList<LabeledItem>();
					Set<String> uniqueAccountIds = new HashSet<String>();

					// When the reply has no classGroupArray, every list stays empty, and the empty
					// lists are still passed to the DAOs below.
					if (json.has("classGroupArray")) {
						JSONArray arr = json.getJSONArray("classGroupArray");
						int length = arr.length();
						for (int i = 0; i < length; i++) {
							JSONObject obj = arr.getJSONObject(i);
							String groupId = obj.getString("groupId");// 群组id
							String groupName = obj.getString("groupName");// 群组名称
							String memberHash = obj.getString("memberHash");// 群组成员hash
							// Member ids arrive as one comma-separated string, so "a,b" yields two
							// membership rows for this group.
							String[] accountIds = obj.getString("accountIds")
									.split(",");// 群组成员
							msgLists.add(new MsgList(groupId,
									ToType.GROUP.getValue(), myAccountId));
							msgGroups.add(new MessageGroupMember(groupId,
									groupName, memberHash,
									SystemGroupEnums.CLASSGROUP.getValue()));

							// A member who belongs to several groups gets one row per group.
							for (String id : accountIds) {
								groupAccounts.add(new GroupAccount(groupId, id));
								uniqueAccountIds.add(id);
							}

							// Each group is recorded as a class group under the current account.
							systemGroupInfos.add(new LabeledItem(myAccountId,
									groupId, SystemGroupEnums.CLASSGROUP
											.getValue()));

						}
					}
					// 最后保存数据
					DaoRegistry.getMsgListDao().saveMsgLists(msgLists);
					// The writes below run in order: groups, then memberships, then the
					// system-group replacement, all after parsing has completed.
					DaoRegistry.getMsgGroupDao().saveGroups(msgGroups);
					DaoRegistry.getMsgGroupMemberDao().saveMembers(groupAccounts);
					// 初始化系统组信息
					SystemGroupDao systemGroupDao = new SystemGroupDao();
					systemGroupDao.replaceSystemGroups(systemGroupInfos);

					// The payload is an empty string, so callers learn only whether the call
					// succeeded or failed.
					return new Result(true, null, "");
				} else {
					return new Result(false, json.getString("message"));
				}
			} catch (JSONException e) {
				LogUtils.error("sxzy", e.getMessage());
				return new Result(false, "服务器返回数据错误");
			}

		}
	}
}
