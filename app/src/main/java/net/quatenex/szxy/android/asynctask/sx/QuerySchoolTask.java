/*
 * Searches schools by a region id and a school name, both fixed when the task is built.
 * onHttpRequest uses the LoginedUser from the first Params only to get the site URL. It posts the
 * two search fields and turns each entry of the schools array into a School with an id and a name.
 * The result is a success Result holding an ArrayList of schools, or a failure Result with a
 * connection, server or data-error message.
 */
package net.quatenex.szxy.android.asynctask.sx;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import net.quatenex.szxy.android.asynctask.MAbstractTask0;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.sx.School;
import net.quatenex.szxy.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuerySchoolTask extends MAbstractTask0 {
    /**
     * The search criteria are held from construction until the background request and are sent as
     * given, with no null or empty check here.
     */
    private String regionId;
    private String schoolName;

    public QuerySchoolTask(Context context, String regionId, String schoolName) {
        super(context);
        this.regionId = regionId;
        this.schoolName = schoolName;
    }

    @Override
    protected Result onHttpRequest(Params... params) {
        Result result = null;
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("regionId", regionId);
        paramsMap.put("schoolName", schoolName);

        String urlPost = loginedUser.getWebsiteConfig().getEtohUrl() + "/sx/getSchoolByRegionIdBySchoolName.htm";
        // No account id is sent, so the request depends only on the region and the name.
        String ret = HttpUtils.requestURLPost(urlPost, paramsMap, "");
        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        } else {
            Log.d("sxzy", ret);
            try {
                JSONObject retObj = new JSONObject(ret);
                if ("1".equals(retObj.getString("success"))) {
                    ArrayList<School> schoolList = new ArrayList<School>();
                    JSONArray schoolArray = retObj.getJSONArray("schools");
                    for (int i = 0; i < schoolArray.length(); i++) {
                        JSONObject schoolObj = schoolArray.getJSONObject(i);
                        School school = new School();
                        // The server's schoolId and schoolName keys become the School's id and
                        // name; a missing key aborts the whole list with the data-error result.
                        school.setId(schoolObj.getString("schoolId"));
                        school.setName(schoolObj.getString("schoolName"));
                        schoolList.add(school);
                    }
                    result = new Result(true, null, schoolList);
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
