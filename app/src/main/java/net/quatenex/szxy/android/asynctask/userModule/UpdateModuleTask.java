/*
 * Posts a module id change for the logged-in account and reports the outcome as a Result. The user
 * and the module id both come from the first Params object, as its object and its message. Only
 * the reply's success flag is read, and it must equal "1". The server's message is ignored in
 * favour of fixed texts.
 */
package net.quatenex.szxy.android.asynctask.userModule;

import android.content.Context;

import java.util.HashMap;

import net.quatenex.szxy.android.asynctask.AbstractTask;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateModuleTask extends AbstractTask{

	
	public UpdateModuleTask(Context context, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		 LoginedUser user = (LoginedUser) params[0].getObject();
		 String moduleId = params[0].getMessage();
    
		Result result = null;
		 HashMap<String, String> paramsMap = new HashMap<String,String>();
		 paramsMap.put("accountId", user.getAccountId());
	     paramsMap.put("moduleId", moduleId);
	     String ret = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/userModule/modifyModuleId.htm", paramsMap, user.getAccountId());
	     // An empty or null reply and unparseable JSON both produce the same failure text, so
	     // callers cannot tell them apart.
	     if(StringUtils.isEmpty(ret)){
	    	 result = new Result(false,"返回信息错误");
	     }else{
	    	 LogUtils.debug(ret);
	    	 try {
				JSONObject jsonObject = new JSONObject(ret);
				if(!"1".equals(jsonObject.getString("success"))){
					result = new Result(false,"操作失败，请稍后再试");
				}else{
					result = new Result(true,"添加成功");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result = new Result(false,"返回信息错误");
			}
	     }
		return result;
	}

}
