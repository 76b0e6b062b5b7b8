/*
 * Asks the server for schools matching a region id and a school name, and maps each JSON entry to
 * a School with id and name. Both search values are fixed at construction and always sent
 * together, so which one drives the search is decided by the server. The logged-in user in
 * params[0] supplies the base URL. Three cases give a failed Result: an empty reply, a success
 * field other than "1", or a JSON error. Otherwise the Result holds the matches in server order.
 */
package net.quatenex.szxy.android.task.school;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.android.task.NetworkRequestTask;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.sx.School;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 按照地域信息获取学校列表或者按照学校名称查询学校
 *
 */
public class SchoolSearchTask extends NetworkRequestTask {

    private String regionId;
    private String schoolName;

    /**
     * Either search value may be left empty by the caller. This code does not check them before
     * they are sent.
     */
    public SchoolSearchTask(Context context, String regionId, String schoolName) {
        super(context);
        this.regionId = regionId;
        this.schoolName = schoolName;
    }

    @Override
    protected Result doRequest(KeyValuePair... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getValue();
        HashMap<String, String> param1 = new HashMap<String, String>();
        param1.put("regionId", regionId);
        // Both keys are always put into the map, whatever their values. How an empty or null value
        // is encoded is left to HttpUtil.post.
        param1.put("schoolName", schoolName);
        String path1 = loginedUser.getWebsiteConfig().getUrl() + "/sx/getSchoolByRegionIdBySchoolName.htm";
        String responseMsg1 = HttpUtil.post(path1, param1, "");
        if (StringUtils.isEmpty(responseMsg1)) {
            return new Result(false, "连接服务器失败");
        } else {
            LogUtils.debug("sxzy", responseMsg1);
            try {
                JSONObject object1 = new JSONObject(responseMsg1);
                if (!"1".equals(object1.getString("success"))) {
                    return new Result(false, object1.getString("message"));
                } else {
                    List<School> schoolList = new ArrayList<School>();

                    // The server's schools array is the only source of entries, and an empty array
                    // gives a successful, empty list.
                    JSONArray jsonSchoolArr = object1.getJSONArray("schools");
                    int len = jsonSchoolArr.length();
                    for (int index = 0; index < len; index++) {
                        JSONObject jsonSchool = jsonSchoolArr.getJSONObject(index);
                        School school = new School();
                        // The server's schoolId and schoolName keys are mapped onto School's id
                        // and name setters.
                        school.setId(jsonSchool.getString("schoolId"));
                        school.setName(jsonSchool.getString("schoolName"));
                        schoolList.add(school);
                    }
                    return new Result(true, null, schoolList);
                }

            } catch (JSONException e1) {
                LogUtils.error("sxzy", e1.getMessage());
                return new Result(false, "服务器返回数据错误");
            }
        }
    }
}
