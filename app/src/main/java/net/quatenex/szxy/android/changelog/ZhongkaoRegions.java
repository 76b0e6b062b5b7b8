/*
 * Describes the exam regions in two matching forms. getRegionInfos gives the display list of icon,
 * name and numeric code, and getRegionUrls maps the same four codes, written as strings, to page
 * addresses built on the configured base URL. A caller can therefore find a region's page with
 * String.valueOf of its SxRegionInfo code.
 */
package net.quatenex.szxy.android.changelog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.sx.SxRegionInfo;
import net.quatenex.szxy.android.helper.ApplicationConfigHelper;

/**
 * 中考地区数据
 */
public class ZhongkaoRegions {
    
    public static Map<String, String> getRegionUrls() {
        Map<String, String> regionUrls = new HashMap<String, String>();
        // 页面地址取自应用配置
        String zhongkaoUrl = ApplicationConfigHelper.getZhongkaoUrl();
        
        // The base URL is read again on every call, so a changed configuration shows up the next
        // time. Each query string is joined to the base with a leading "?".
        regionUrls.put("140600", zhongkaoUrl + "?areacode=140600&portaltype=1&resourceid=SV141000000642");
        regionUrls.put("140800", zhongkaoUrl + "?areacode=140800");
        regionUrls.put("141000", zhongkaoUrl + "?areacode=141000");
        regionUrls.put("142300", zhongkaoUrl + "?areacode=141100&portaltype=1&resourceid=SV141000000642");
        
        return regionUrls;
        
    }
    
    public static List<SxRegionInfo> getRegionInfos() {
        List<SxRegionInfo> regionInfos = new ArrayList<SxRegionInfo>();

        SxRegionInfo sz = new SxRegionInfo(R.drawable.img_zkj_sz, "朔州", 140600);
        SxRegionInfo yc = new SxRegionInfo(R.drawable.img_zkj_yc, "运城", 140800);
        SxRegionInfo lf = new SxRegionInfo(R.drawable.img_zkj_lf, "临汾", 141000);
        SxRegionInfo ll = new SxRegionInfo(R.drawable.img_zkj_ll, "吕梁", 142300);

        regionInfos.add(sz);
        regionInfos.add(yc);
        regionInfos.add(lf);
        regionInfos.add(ll);

        return regionInfos;

    }
    

}
