/*
 * Fetches account profiles from the server's API and maps the JSON reply into Account objects
 * wrapped in a Result. Both methods build a form map with the caller's accountId and POST it
 * through HttpUtils to a path under the logged-in user's configured site URL. They then require
 * the reply's "success" field to be "1". Any failure, from network to JSON parsing, is logged and
 * turned into a failed Result with a fixed message instead of being thrown.
 */
package net.quatenex.szxy.android.model.https;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;

import net.quatenex.szxy.android.entity.user.Account;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class UserInfoHttpsModel {
    
    public static final String REALNAME = "realName";
    public static final String PHONE = "phone";
    public static final String EMAIL = "email";
    public static final String PASSWORD = "password";
    
    public static Result<ArrayList<Account>> queryAccountsByAccountIds(LoginedUser loginedUser, String... accountIds) {
        
        // No ids means no request: a failed Result with a fixed message comes back at once.
        if(Validators.isEmpty(accountIds)) {
            return new Result<ArrayList<Account>>(false, "没有可查询账号");
        }
        
        // Ids are joined with commas and the trailing comma is then dropped, so ids "a" and "b"
        // yield "a,b".
        StringBuilder sb = new StringBuilder();
        for(String accountId : accountIds) {
            sb.append(accountId);
            sb.append(",");
        }
        
        String ids = sb.deleteCharAt(sb.length() - 1).toString();
        
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("ids", ids);
        
        try{
            String sumUrl = loginedUser.getWebsiteConfig().getEtohUrl(); 
            String retStr  = HttpUtils.requestURLPost(sumUrl+
                                    "/api/queryAccountsByAccountIds.htm", paramsMap, loginedUser.getAccountId());
            JSONObject retObj = new JSONObject(retStr);
            // Any success value other than "1" puts the server's message into the failed Result.
            if(!"1".equals(retObj.getString("success"))) {
                return new Result<ArrayList<Account>>(false, retObj.getString("message"));
            }
            
            JSONArray userObjs = retObj.getJSONArray("user");
            ArrayList<Account> accountList = new ArrayList<Account>();
            for(int i = 0, n = userObjs.length(); i < n; i++) {
                JSONObject userObj = userObjs.getJSONObject(i);
                Account account = new Account();
                
                // Each field is copied only when present, so a partial user entry still yields an
                // Account with the other fields left at their defaults; sex is read as an int, and
                // a non-numeric value throws into the catch below.
                if(userObj.has("accountId")) {
                    account.setAccountId(userObj.getString("accountId"));
                }
                if(userObj.has("username")) {
                    account.setUsername(userObj.getString("username"));
                }
                if(userObj.has("realname")) {
                    account.setName(userObj.getString("realname"));
                }
                if(userObj.has("unitname")) {
                    account.setUnitname(userObj.getString("unitname"));
                }
                if (userObj.has("sex")) {
					account.setSex(userObj.getInt("sex"));
				}
                if(userObj.has("phone")) {
                    account.setPhone(userObj.getString("phone"));
                }
                if(userObj.has("qq")) {
                    account.setQq(userObj.getString("qq"));
                }
                if(userObj.has("photourl")) {
                    account.setPhotoUrl(userObj.getString("photourl"));
                }
                
                accountList.add(account);
            }
            
            // The list follows the order of the server's "user" array, not the order of
            // accountIds.
            return new Result<ArrayList<Account>>(true, retObj.getString("message"), accountList);
            
        } catch (Exception e) {
            LogUtils.error("", e);
            return new Result<ArrayList<Account>>(false, "请求个人信息异常");
        }
    }

	public static Result<Account> getUserAccountInfo(LoginedUser loginedUser) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        
        try{
            String sumUrl = loginedUser.getWebsiteConfig().getEtohUrl(); 
            String retStr  = HttpUtils.requestURLPost(sumUrl+
                                    "/api/queryUserInfo.htm", paramsMap, loginedUser.getAccountId());
            
			JSONObject retObj = new JSONObject(retStr);
            if(!"1".equals(retObj.getString("success"))) {
                return new Result<Account>(false, retObj.getString("message"));
            }
            
            JSONArray userObjs = retObj.getJSONArray("user");
            // Only the first user entry is read; an empty array throws and ends in the failed
            // Result.
            JSONObject userObj = userObjs.getJSONObject(0);
            
            Account account = new Account();
            // Unlike in the batch query, these four fields are required: getString throws when one
            // is missing, so the whole call fails rather than returning a partial Account.
            account.setUsername(userObj.getString("username"));
            account.setName(userObj.getString("realname"));
            account.setPhone(userObj.getString("phone"));
            account.setPassword(userObj.getString("password"));
            
            return new Result<Account>(true, retObj.getString("message"), account);
            
        } catch (Exception e) {
            LogUtils.error("", e);
            return new Result<Account>(false, "请求个人信息异常");
        }
	}
    
}
