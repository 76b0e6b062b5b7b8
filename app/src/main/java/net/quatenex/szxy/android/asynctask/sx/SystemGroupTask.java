/*
 * Syncs the logged-in account's class groups from the server into local storage. When success is
 * "1", onHttpRequest builds four lists from classGroupArray: one message-list entry, one group
 * record and one system-group label per group, plus one member row for each account id in the
 * group's comma-separated list. These are written through the DAOs in the order message list,
 * groups, members, system groups. After that, member accounts missing locally are fetched through
 * UserModel. The Result carries no data, and failures map to a connection, server or data-error
 * message.
 */
package net.quatenex.szxy.android.asynctask.sx;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import net.quatenex.szxy.android.asynctask.MAbstractTask0;
import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.dao.SystemGroupDao;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.message.MessageGroupMember;
import net.quatenex.szxy.android.entity.message.GroupAccount;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.LabeledItem;
import net.quatenex.szxy.android.entity.message.MsgList;
import net.quatenex.szxy.android.enums.SystemGroupEnums;
import net.quatenex.szxy.android.model.user.UserModel;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.weixinserver.entity.ToType;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步群组信息
 */
public class SystemGroupTask extends MAbstractTask0 {
    public SystemGroupTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result onHttpRequest(Params... params) {
        Result result;

        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        HashMap<String, String> paramMap = new HashMap<String, String>();
        String accountId=loginedUser.getAccountId();
        paramMap.put("accountId", accountId);
        String urlPost = loginedUser.getWebsiteConfig().getEtohUrl() + "/api/initSystemGroup.htm";
        String ret = HttpUtils.requestURLPost(urlPost, paramMap, accountId);
        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        } else {
            Log.d("sxzy", ret);
            try {
                JSONObject retObj = new JSONObject(ret);
                if("1".equals(retObj.getString("success"))){
                    ArrayList<MsgList> insertMsgList = new ArrayList<MsgList>();
                    ArrayList<MessageGroupMember> insertMsgGroup = new ArrayList<MessageGroupMember>();
                    ArrayList<GroupAccount> insertMsgGroupMember = new ArrayList<GroupAccount>();
                    ArrayList<LabeledItem> systemGroupList = new ArrayList<LabeledItem>();
                    //处理班级群
                    //群组成员所有用户id集合
                    HashSet<String> accountIdSet=new HashSet<String>();
                    // classGroupArray is optional; when it is absent, all four lists stay empty,
                    // the DAO calls still run with empty lists, and UserModel gets an empty array.
                    if(retObj.has("classGroupArray")){
                        JSONArray array = retObj.getJSONArray("classGroupArray");
                        for(int i=0,len=array.length();i<len;i++){
                            JSONObject object=array.getJSONObject(i);
                            String groupId=object.getString("groupId");
                            String groupName=object.getString("groupName");
                            String memberHash=object.getString("memberHash");
                            String accountIds=object.getString("accountIds");
                            // split(",") on "a,b,c" gives three ids, while an empty accountIds
                            // string gives a single element "".
                            String[] accountIdArray=accountIds.split(",");

                            // Each group becomes a message-list entry of group type owned by the
                            // current account.
                            insertMsgList.add(new MsgList(groupId, ToType.GROUP.getValue(), accountId));
                            insertMsgGroup.add(new MessageGroupMember(groupId, groupName, memberHash, SystemGroupEnums.CLASSGROUP.getValue()));
                            for(String accId:accountIdArray){
                                insertMsgGroupMember.add(new GroupAccount(groupId, accId));
                                // The set drops duplicates when one account is in several groups,
                                // so each id is passed to UserModel only once.
                                accountIdSet.add(accId);
                            }

                            // The label links the current account to the group with the
                            // class-group type.
                            LabeledItem sg=new LabeledItem(accountId,groupId,SystemGroupEnums.CLASSGROUP.getValue());
                            systemGroupList.add(sg);
                        }
                    }

                    //msgList
                    DaoRegistry.getMsgListDao().saveMsgLists(insertMsgList);
                    //msgGroup
                    DaoRegistry.getMsgGroupDao().saveGroups(insertMsgGroup);
                    //插入该群所有成员
                    DaoRegistry.getMsgGroupMemberDao().saveMembers(insertMsgGroupMember);
                    //插入该群群信息
                    SystemGroupDao systemGroupDao = new SystemGroupDao();
                    // All JSON reading is done before the DAO writes begin, so once they start, a
                    // malformed reply can no longer stop part of the data from being stored.
                    systemGroupDao.replaceSystemGroups(systemGroupList);
                    //获取群内新人信息
                    UserModel userModel = new UserModel(context);
                    // The set is copied into a String array sized to its count; for example, three
                    // distinct ids give a String[3].
                    userModel.addNotExistUserByAccountIds(loginedUser, accountIdSet.toArray(new String[accountIdSet.size()]));
                    // The payload is an empty string, so the synced groups are only stored and not
                    // returned.
                    result = new Result(true, null, "");
                }else{
                    result = new Result(false, retObj.getString("message"));
                }
            } catch (JSONException e) {
                Log.e("sxzy", "", e);
                result = new Result(false, "服务器返回数据错误");
            }
        }
        return result;
    }
}
