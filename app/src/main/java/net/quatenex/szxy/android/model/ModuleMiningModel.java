/*
 * Records which app modules a user opens and batches those records to the server.
 * addMpModuleMining builds a record stamped with server-adjusted time, stores it through the DAO,
 * then calls uploadMpModuleMinings, which sends stored rows only once five or more exist;
 * uploadMpModuleMiningsForLogout sends any stored rows. Both read the rows on the calling thread,
 * then upload on a new thread through uploadMpModuleMiningsTask and delete those ids only when its
 * message is "true". The single shared instance keeps the Context most recently passed to
 * instance(), which the task needs for its network check.
 */
package net.quatenex.szxy.android.model;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.android.db.DaoFactory;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.MpModuleMining;
import net.quatenex.szxy.android.enums.ModuleType;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模块曝光度统计
 * 
 */
public class ModuleMiningModel {

	/**
	 * Created eagerly, so every caller shares this one object and its context field.
	 */
	private static final ModuleMiningModel instance = new ModuleMiningModel();
	
	/**
	 * Used only by the network check in uploadMpModuleMiningsTask.
	 */
	private Context context;
	
	/**
	 * The context is replaced whenever a different one is passed, so it is always the one from the
	 * latest call.
	 */
	public static ModuleMiningModel instance(Context context) {
		if(instance.context != context) 
			instance.context = context;
		return instance;
	}
	
	public void addMpModuleMining(ModuleType moduleType, LoginedUser loginedUser) {
		MpModuleMining m = new MpModuleMining();
		m.setId(UUIDUtils.createId());
		m.setUserId(loginedUser.getUserId());
		m.setUsername(loginedUser.getUsername());
		m.setSchoolId(loginedUser.getSchoolId());
		m.setPhone(loginedUser.getPhone());
		// ownerType stays unset when the user has no user type.
		if (loginedUser.getUserType() != null) {
			m.setOwnerType(loginedUser.getUserType().getValue());
		}
		m.setPlatformType(4);
		m.setName(loginedUser.getName());
		m.setModuleId(String.valueOf(moduleType.getValue()));
		
		// Cached difference from the server clock in milliseconds, which must be stored as a Long;
		// with a difference of 3000 and local time t, the record gets t + 3000.
		Object time = MemoryCacheUtils.get2("time.difference");
		if(time != null) {
			long timeDifferece = (Long)time;
			m.setCreationTime(new Date(new Date().getTime() + timeDifferece ));// 加上与服务器的时间差
		} else {
			m.setCreationTime(new Date());
		}
		// The record is written to the database before any upload, so it is kept if the upload is
		// skipped or fails.
		DaoFactory.getMpmoduleminingdao().addMpModuleMiningIfNotExists(m);//添加记录
		
		// Runs after every add, so an upload starts each time the stored count is five or more.
		uploadMpModuleMinings(loginedUser);
	}

	/**
	 * 上传统计数据
	 * @param loginedUser
	 */
	public void uploadMpModuleMinings(final LoginedUser loginedUser) {
		
		// With four stored rows nothing is sent; the add that makes five sends all of them.
		if(DaoFactory.getMpmoduleminingdao().queryDataCount() >= 5) {//有5条及以上的数据才提交
			
			// The rows are read before the thread starts, and only these ids are deleted later, so
			// rows added during the upload stay stored.
			final List<MpModuleMining> mList = DaoFactory.getMpmoduleminingdao().getMpModuleMinings();
			new Thread(){
	
				@Override
				public void run() {
					super.run();
					Result<String> result = uploadMpModuleMiningsTask(loginedUser, mList);//提交
					// The task returns "true" only on server success; any other message leaves the
					// rows for a later attempt.
					if("true".equals(result.getMessage())) {//服务器提交数据成功
						List<String> idList = new ArrayList<String>();
						for(MpModuleMining moduleMining : mList) {
							idList.add(moduleMining.getId());
						}
						DaoFactory.getMpmoduleminingdao().deleteMpModuleMiningsById(idList);//从数据库中删除已上传的数据
					}
				}

			}.start();
		}
	}	

	/**
	 * 程序退出的时候，如果数据库里还有数据就直接上传
	 * @param loginedUser
	 */
	public void uploadMpModuleMiningsForLogout(final LoginedUser loginedUser) {
		
		// Any stored row is enough here, unlike the threshold of five in uploadMpModuleMinings.
		if(DaoFactory.getMpmoduleminingdao().queryDataCount() > 0) {//有记录，直接提交
			
			final List<MpModuleMining> mList = DaoFactory.getMpmoduleminingdao().getMpModuleMinings();
			new Thread(){
	
				@Override
				public void run() {
					super.run();
					Result<String> result = uploadMpModuleMiningsTask(loginedUser, mList);//提交
					if("true".equals(result.getMessage())) {//服务器提交数据成功
						List<String> idList = new ArrayList<String>();
						for(MpModuleMining moduleMining : mList) {
							idList.add(moduleMining.getId());
						}
						DaoFactory.getMpmoduleminingdao().deleteMpModuleMiningsById(idList);//从数据库中删除已上传的数据
					}
				}

			}.start();
		}
	}
	
	/**
	 * 提交到服务器
	 * @param loginedUser
	 * @param mList
	 * @return Result<String>
	 */
	public Result<String> uploadMpModuleMiningsTask(LoginedUser loginedUser, List<MpModuleMining> mList) {
		
		// A null or empty list fails with a null message, so callers delete nothing.
		if(Validators.isEmpty(mList)) {
			return new Result<String>(false, null);
		}
		
		// Without a network connection it fails at once with a null message, and no request is
		// made.
		if(!ContextUtils.hasNetwork(context)) {
			return new Result<String>(false, null);
		}
		
		JSONArray array = new JSONArray();
		// A record whose JSON cannot be built is logged and left out, and the others are still
		// sent.
		for(MpModuleMining m : mList) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("id", m.getId());
				obj.put("moduleId", m.getModuleId());
				obj.put("name", m.getName());
				obj.put("ownerType", m.getOwnerType());
				obj.put("phone", m.getPhone());
				obj.put("platformType", m.getPlatformType());
				obj.put("schoolId", m.getSchoolId());
				obj.put("userId", m.getUserId());
				obj.put("username", m.getUsername());
				// creationTime is sent as text formatted to the second by DateUtils.
				obj.put("creationTime", DateUtils.date2StringBySecond(m.getCreationTime()));
				array.put(obj);
			} catch (JSONException e) {
				LogUtils.error(e);
			}
		}
		
		// The whole batch goes as one form field holding the JSON array text.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", loginedUser.getAccountId());
		paramsMap.put("mListStr", array.toString());
		
		try {
			String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/api/uploadModuleMining.htm",
					paramsMap, loginedUser.getAccountId());
			// An empty response is reported as a failure to connect to the server.
			if (StringUtils.isEmpty(ret)) {
				return new Result<String>(false, "连接服务器失败");
			}
			LogUtils.debug(ret);
			try {
				JSONObject obj = new JSONObject(ret);
				// The success field is read as a string and must equal "1"; only then is the
				// message "true", which the upload threads check.
				if ("1".equals(obj.getString("success"))) {//成功
					return new Result<String>(true, "true");
				} else {
					return new Result<String>(false, obj.getString("message"));
				}
			} catch (JSONException e) {
				LogUtils.error(e);
				return new Result<String>(false, "服务器返回数据错误");
			}
		} catch(Exception e) {
			return new Result<String>(false, "请求异常");
		}
	
	}
}
