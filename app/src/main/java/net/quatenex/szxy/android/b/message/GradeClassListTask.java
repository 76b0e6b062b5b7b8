/*
 * Fetches the grades a school-admin account can address, each with its classes, and returns them
 * as a list of ClazzGrade inside a successful Result. doRequest, run through the
 * NetworkRequestTask base, posts the account id of the LoginedUser passed first, then walks the
 * two-level JSON reply: grades, then each grade's classes. Connection, parse and request failures
 * are turned into a failed Result carrying a message instead of being thrown.
 */
package net.quatenex.szxy.android.b.message;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.entity.clazz.ClazzGrade;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.task.NetworkRequestTask;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GradeClassListTask extends NetworkRequestTask {

	public GradeClassListTask(Context context, boolean showProgressDialog) {
		super(context, showProgressDialog);
	}

	@Override
	protected Result doRequest(KeyValuePair... params) {
		// params[0] must be a KeyValuePair whose value is a LoginedUser; this cast sits outside
		// the try, so an empty array or wrong type throws instead of yielding a failed Result.
		LoginedUser loginedUser = (LoginedUser) params[0].getValue();

		// 组装参数
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("accountId", loginedUser.getAccountId());

		Result result = null;

		try {
			String json = HttpUtil.post(loginedUser.getWebsiteConfig().getServerUrl()
			        + "/message/getSchoolAdminGradeList.htm", parameters, loginedUser.getAccountId());
			// An empty or null body counts as a connection failure and returns at once, before any
			// parsing.
			if (StringUtils.isEmpty(json)) {
				return new Result(false, "连接服务器失败");
			} else {
				try {
					JSONObject builder = new JSONObject(json);
					// getString coerces a numeric value, so both "success":"1" and "success":1
					// take this branch; a missing key throws JSONException and lands in the
					// data-error handler below.
					if ("1".equals(builder.getString("success"))) {
						List<ClazzGrade> gradeList = new ArrayList<ClazzGrade>();
						ClazzGrade grade = null;
						JSONObject jsonObj = null;

						JSONArray jsonarray = builder.getJSONArray("objectGradeList");
						for (int i = 0; i < jsonarray.length(); i++) {
							jsonObj = jsonarray.getJSONObject(i);
							grade = new ClazzGrade();
							grade.setGradeId(jsonObj.getString("gradeId"));
							grade.setGradeName(jsonObj.getString("gradeName"));

							Clazz clazz = null;
							List<Clazz> clazzList = new ArrayList<Clazz>();
							// Every grade must carry an objectClassList array, even an empty one;
							// one grade without it aborts the whole parse, not just that grade.
							JSONArray jsonarray2 = jsonObj.getJSONArray("objectClassList");
							JSONObject jsonObj2 = null;
							for (int j = 0; j < jsonarray2.length(); j++) {
								jsonObj2 = jsonarray2.getJSONObject(j);
								clazz = new Clazz();
								clazz.setClassId(jsonObj2.getString("classId"));
								clazz.setClassName(jsonObj2.getString("className"));
								clazzList.add(clazz);
							}
							grade.setClazzList(clazzList);
							gradeList.add(grade);
						}

						// For a reply with two grades of three classes each, this holds two
						// ClazzGrade objects, each with a three-element class list, in server
						// order.
						result = new Result(true, null, gradeList);
					} else {
						result = new Result(false, builder.getString("message"));
					}
				} catch (JSONException e) {
					// This handler is nested inside the outer try so malformed JSON gets logged
					// and reported with the data-error message instead of the generic one.
					LogUtils.error("sxzy", e.getMessage());
					result = new Result(false, "服务器返回数据错误");
				}
			}
		} catch (Exception e) {
			// Any other exception, for example from HttpUtil.post or from a null website config,
			// becomes the generic request-error Result.
			result = new Result(false, "请求异常");
		}

		return result;
	}

}
