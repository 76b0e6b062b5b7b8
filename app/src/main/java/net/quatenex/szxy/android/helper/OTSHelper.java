/*
 * Builds event-logger maps of type TYPE_STATIS and passes each to OTSEngine.addEventLogger. The
 * start and end calls both send OPER_STATIS_TYPE "STATIS_DELAY" and differ only in
 * OPER_STATIS_STATUS, plus the result that only the end call adds. The click call sends
 * "STATIS_SUCCESS" with no status field.
 */
package net.quatenex.szxy.android.helper;

import com.chinamobile.ots.eventlogger.OTSEngine;

import java.util.HashMap;

public abstract class OTSHelper {
    
    //##################################################打点#################################################
    
    /**
     * 添加自定义开始事件(耗时)
     * @param eventName 事件名称
     * @param eventTag 事件标识
     */
    public static void addDelayStartLog(final String eventName, final String eventTag) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("EVENT_LOG_TYPE", "TYPE_STATIS");
        map.put("EVENT_NAME", eventName);
        map.put("EVENT_TAG", eventTag);
        map.put("OPER_STATIS_TYPE", "STATIS_DELAY");
        map.put("OPER_STATIS_STATUS", "OPER_STATIC_START");
        OTSEngine.addEventLogger(map);
    }
    
    /**
     * 添加自定义结束事件(耗时)
     * @param eventName 事件名称
     * @param eventTag 事件标识
     * @param success 过程结果 true 代表成功
     */
    public static void addDelayEndLog(final String eventName, final String eventTag, boolean success) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("EVENT_LOG_TYPE", "TYPE_STATIS");
        map.put("EVENT_NAME", eventName);
        map.put("EVENT_TAG", eventTag);
        map.put("OPER_STATIS_STATUS", "OPER_STATIC_END");
        // success true is sent as "1" and false as "0".
        map.put("OPER_STATIC_RESULT", success ? "1" : "0");
        map.put("OPER_STATIS_TYPE", "STATIS_DELAY");
        OTSEngine.addEventLogger(map);
    }

    /**
     * 添加自定义事件(点击事件)
     * @param eventName 事件名称
     * @param eventTag 事件标识
     */
    public static void addClickEventLog(final String eventName, final String eventTag) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("EVENT_LOG_TYPE", "TYPE_STATIS");
        map.put("EVENT_NAME", eventName);
        map.put("EVENT_TAG", eventTag);
        map.put("OPER_STATIS_TYPE", "STATIS_SUCCESS");
        // A click is always reported with result "1"; no failure value is possible here.
        map.put("OPER_STATIC_RESULT", "1");
        OTSEngine.addEventLogger(map);
    }
    
    //##############################################打点完毕#################################################
    
    
}
