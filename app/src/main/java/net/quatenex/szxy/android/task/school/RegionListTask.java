/*
 * Downloads the full region tree and rebuilds it as Province objects. Each Province holds its City
 * list, and each City holds its County list. params[0] must carry the logged-in user, whose site
 * URL is both the endpoint base and the websiteConfig form field. Three nested loops walk the
 * regions, cityList and countyList arrays in server order. Any missing key at any level throws
 * JSONException, and the whole request then returns the data-error Result instead of a partial
 * tree.
 */
package net.quatenex.szxy.android.task.school;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.task.NetworkRequestTask;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.sx.City;
import net.quatenex.szxy.android.entity.sx.County;
import net.quatenex.szxy.android.entity.sx.Province;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 获取省市区列表接口
 *
 */
public class RegionListTask extends NetworkRequestTask {

    public RegionListTask(Context context) {
        super(context);
    }

    @Override
    protected Result doRequest(KeyValuePair... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getValue();
        Map<String, String> param1 = new HashMap<String, String>();
        // The form field named websiteConfig carries the same base URL that builds the endpoint
        // below.
        param1.put("websiteConfig", loginedUser.getWebsiteConfig().getUrl());
        String path1 = loginedUser.getWebsiteConfig().getUrl() + "/sx/getProvinceRegions.htm";
        String responseMsg1 = HttpUtil.post(path1, param1, "");
        if (StringUtils.isEmpty(responseMsg1)) {
            return new Result(false, "连接服务器失败");
        } else {
            LogUtils.debug("sxzy", responseMsg1);
            try {
                JSONObject object1 = new JSONObject(responseMsg1);
                // A success value other than "1" returns the server's message, and nothing is
                // parsed.
                if (!"1".equals(object1.getString("success"))) {
                    return new Result(false, object1.getString("message"));
                } else {
                    List<Province> provinceList = new ArrayList<Province>();

                    JSONArray jsonProArr = object1.getJSONArray("regions");
                    int len = jsonProArr.length();
                    for (int index = 0; index < len; index++) {
                        JSONObject jsonprovince = jsonProArr.getJSONObject(index);
                        Province province = new Province();
                        // Provinces, cities and counties all read the same id and name keys, each
                        // at its own nesting level.
                        province.setId(jsonprovince.getString("id"));
                        province.setName(jsonprovince.getString("name"));
                        List<City> cityList = new ArrayList<City>();

                        // Every province must have a cityList array, even an empty one. A missing
                        // key throws and fails the whole tree.
                        JSONArray jsonCityArr = jsonprovince.getJSONArray("cityList");
                        int cityLen = jsonCityArr.length();
                        for (int cityIndex = 0; cityIndex < cityLen; cityIndex++) {
                            JSONObject jsonCity = jsonCityArr.getJSONObject(cityIndex);
                            City city = new City();
                            city.setId(jsonCity.getString("id"));
                            city.setName(jsonCity.getString("name"));

                            List<County> countyList = new ArrayList<County>();

                            // Likewise, every city must have a countyList array. A city with an
                            // empty array gets an empty county list, not null.
                            JSONArray jsonCountyArr = jsonCity.getJSONArray("countyList");
                            int countLen = jsonCountyArr.length();
                            for (int countIndex = 0; countIndex < countLen; countIndex++) {
                                JSONObject jsonCounty = jsonCountyArr.getJSONObject(countIndex);
                                County county = new County();
                                county.setId(jsonCounty.getString("id"));
                                county.setName(jsonCounty.getString("name"));
                                countyList.add(county);
                            }
                            // Each city gets its own freshly built county list, so no list is
                            // shared between cities or provinces.
                            city.setCountyList(countyList);
                            cityList.add(city);
                        }
                        province.setCityList(cityList);

                        provinceList.add(province);
                    }


                    // For example, a reply with 2 provinces, 3 cities each and 4 counties per city
                    // yields 2 Province, 6 City and 24 County objects. All are reached from the
                    // single list in this Result.
                    return new Result(true, null, provinceList);
                }

            } catch (JSONException e1) {
                LogUtils.error("sxzy", e1.getMessage());
                return new Result(false, "服务器返回数据错误");
            }
        }
    }
}
