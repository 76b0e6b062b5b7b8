/*
 * Exposes a method that JavaScript in a WebView page can call: it parses a JSON object of string
 * pairs, tags it as an HTML event and hands it to OTSEngine.addEventLogger.
 */
package com.chinamobile.ots.ifunction;

import android.webkit.JavascriptInterface;

import com.chinamobile.ots.eventlogger.OTSEngine;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class EventLoggerJsInterface {

    @JavascriptInterface
    public void OTS_HTML_Logger(String params) {
        Gson gson = new Gson();
        HashMap<String, String> maps = gson.fromJson(params,
                new TypeToken<HashMap<String, String>>() {
                }.getType());
        maps.put("EVENT_LOG_TYPE", "TYPE_HTML");
        OTSEngine.addEventLogger(maps);
    }

}
