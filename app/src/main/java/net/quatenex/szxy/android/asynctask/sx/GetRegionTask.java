/*
 * Downloads the province, city and county tree and returns it as a list of Province objects. The
 * base URL is both the request target and a form field, and the logged-in user comes from the
 * first call parameter. The regions array is walked three levels deep, and each level builds its
 * child list before attaching it to the parent. Failure handling matches the other tasks.
 */
package net.quatenex.szxy.android.asynctask.sx;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.asynctask.MAbstractTask0;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.sx.City;
import net.quatenex.szxy.android.entity.sx.County;
import net.quatenex.szxy.android.entity.sx.Province;
import net.quatenex.szxy.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取地区信息
 */
public class GetRegionTask extends MAbstractTask0 {

    public GetRegionTask(Context context) {
        super(context);
    }

    @Override
    protected Result onHttpRequest(Params... params) {
        Result result;
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        Map<String, String> paramsMap = new HashMap<String, String>();
        // The form carries the base URL itself under websiteConfig. No account id is sent, and the
        // third request argument is empty.
        paramsMap.put("websiteConfig", loginedUser.getWebsiteConfig().getEtohUrl());
        String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/sx/getProvinceRegions.htm", paramsMap,
                "");

        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        } else {
            Log.d("sxzy", ret);
            try {
                JSONObject retObj = new JSONObject(ret);
                if ("1".equals(retObj.getString("success"))) {
                    List<Province> provinceList = new ArrayList<Province>();
                    JSONArray objectList = retObj.getJSONArray("regions");
                    // Provinces keep server order, and so do the nested cities and counties.
                    for (int i = 0; i < objectList.length(); i++) {
                        JSONObject object = objectList.getJSONObject(i);
                        Province province = new Province();
                        province.setId(object.getString("id"));
                        province.setName(object.getString("name"));

                        List<City> cityList = new ArrayList<City>();
                        // Every province must have a cityList array and every city a countyList
                        // array, even if empty. One missing array, id or name anywhere throws
                        // JSONException and discards the whole tree, so a partial tree is never
                        // returned.
                        JSONArray cityArray = object.getJSONArray("cityList");
                        for (int j = 0; j < cityArray.length(); j++) {
                            JSONObject cityObj = cityArray.getJSONObject(j);
                            City city = new City();
                            city.setId(cityObj.getString("id"));
                            city.setName(cityObj.getString("name"));

                            List<County> countyList = new ArrayList<County>();
                            JSONArray countyArray = cityObj.getJSONArray("countyList");
                            for (int k = 0; k < countyArray.length(); k++) {
                                JSONObject countyObj = countyArray.getJSONObject(k);
                                County county = new County();
                                county.setId(countyObj.getString("id"));
                                county.setName(countyObj.getString("name"));

                                countyList.add(county);
                            }

                            // Each child list is attached only after its loop finishes. For
                            // example, a province with two cities holding three and zero counties
                            // yields a two-entry cityList whose cities carry lists of three and
                            // zero counties.
                            city.setCountyList(countyList);
                            cityList.add(city);
                        }

                        province.setCityList(cityList);
                        provinceList.add(province);
                    }
                    // An empty regions array still counts as success and returns an empty province
                    // list.
                    result = new Result(true, null, provinceList);
                } else {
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
