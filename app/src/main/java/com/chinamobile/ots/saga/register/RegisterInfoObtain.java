/*
 * Fetches this device's registration and license details from the license server and parses them
 * into a RegisteredInfo. The app id starts as the MD5Builder hash of the app's package name and
 * may be replaced through setAppid. getRegisterInfo sends it with the device IMEI and the
 * LicenseHelper license id in a blocking HTTP GET, and getRegisterInfoAsync runs that call on a
 * new thread and hands the text to a listener. parseRegisterInfoJsonStr then maps the JSON fields
 * and derives an Authorized or Unauthorized status.
 */
package com.chinamobile.ots.saga.register;

import android.content.Context;

import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.saga.license.util.LicenseHelper;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.common.FileUtils;
import com.chinamobile.ots.util.common.MD5Builder;
import com.chinamobile.ots.util.common.NetworkUtil;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: RegisterInfoObtain
 * @Description: 获取注册情况信息类
 */
public class RegisterInfoObtain {
    private Context mContext = null;        
    private String appid;
    public RegisterInfoObtain(Context context) {
        this.mContext = context;
        try {
            // If this throws, appid stays null until setAppid supplies one.
            appid = MD5Builder.getMD5(mContext.getPackageName());//系统appid
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }
    public void setAppid(String appid){
        // Any value containing a dot is treated as a package name and hashed, so
        // "com.example.demo" is sent as its MD5Builder hash while a dotless value is stored
        // unchanged.
        if(appid.contains("com.") || appid.contains("net.") || appid.contains(".")){
            try {
                appid = MD5Builder.getMD5(appid);//开发者的appid，经过MD5计算
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        this.appid = appid;
    }
    public interface OnRegisterInfoListener
    {
        public void onRegisterObtain(String result);        
    }
    
    public void getRegisterInfoAsync(final OnRegisterInfoListener listener)
    {
        // Each call starts a new thread; the listener runs on that background thread, not the
        // caller's, and with a null listener no request is made at all.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                if (listener != null){
                    listener.onRegisterObtain(getRegisterInfo());
                }
            }
        }).start();
    }
    
    /**
     * @Title: getRegisterInfo 
     * @Description: 注册信息
     * @return
     */
    public String getRegisterInfo() {

        String returnStr = "";// 大查询平台返回的json信息
        // If the server is not reachable the method returns "" without sending a request.
        boolean isNetworkConnect2Server = NetworkUtil
                .isCouldConnectToServer(SagaUrl.DEVICE_ONLINE_CHECK_SERVER, "{}");
         if (isNetworkConnect2Server) {
            LicenseHelper licHelper = LicenseHelper.getInstance();
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 6000);
            HttpConnectionParams.setSoTimeout(httpParams, 6000);
            HttpClient httpclient = new DefaultHttpClient(httpParams);
            // The license id is read from LicenseHelper each time the request is built and
            // appended with imei and appid as query parameters.
            String requestURL = SagaUrl.LicenseUrl.LICENSE_INFO_OBTAIN + "imei="+DeviceInfoUtil.getIMEI(mContext)+"&appid="+appid+
                    "&licenseid="+licHelper.getLiscenseObject().licenseid;
            HttpGet httpGet = new HttpGet(requestURL);
            try {
                HttpResponse response = httpclient.execute(httpGet);
                // A non-200 status or an I/O failure leaves returnStr as "", which still goes
                // through the parsing step below.
                if (response.getStatusLine().getStatusCode() == 200) {
                    returnStr = FileUtils.readFromInputStream(response.getEntity().getContent(), null);
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            /* 解析获取的json返回信息 */
            switch (GlobalConf.DebugCTPType) {
            case 0:
            case 2:
                try {
                    JSONObject obj = new JSONObject(returnStr);
                    returnStr = obj.getString("detail");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:break;
            }
        }
        return returnStr;
    }

    /**
     * @Title: parseRegisterInfoJsonStr 
     * @Description: 信息解析类
     * @param str
     * @return
     */
    public RegisteredInfo parseRegisterInfoJsonStr(String str) {
        RegisteredInfo result = new RegisteredInfo();
        // An empty or null reply yields a RegisteredInfo whose fields, currentStatus included, are
        // all null.
        if (str == null || str.equals("")) {
            return result;
        } else {
            try {
                JSONObject obj = new JSONObject(str);
                // getString throws on the first missing key and the exception is swallowed, so
                // fields set before it keep their values while the rest, and currentStatus, stay
                // null.
                result.description = obj.getString("description");
                result.distributeTime = obj.getString("distributetime");
                result.expireTime = obj.getString("expiretime");
                result.imsi = obj.getString("imsi");
                result.imei = obj.getString("imei");
                result.model = obj.getString("model");
                result.remark = obj.getString("remark");
                result.toolsversion = obj.getString("toolsversion");
                result.name = obj.getString("name");
                result.location = obj.getString("location");
                result.licensetype = obj.getString("licensetype");
                result.licenseStatus = obj.getString("licensestatus");
                result.licenseState = obj.getString("licensestate");
                String currentStatus = "Authorized";
                // A blank name, "公众用户" or "Public" marks an unregistered device: e.g. name
                // "Public" becomes name and location "None" with status "Unauthorized"; any other
                // name gives "Authorized".
                if (result.name.equals("")
                        || result.name.equals("公众用户")
                        || result.name.equals("Public")) {
                    result.name = "None";
                    result.location = "None";
                    currentStatus = "Unauthorized";
                }
                result.currentStatus = currentStatus;
            } catch (JSONException e) {
            }
        }
        return result;
    }

    /**
     * Inner, not static: creating one outside this class needs an enclosing RegisterInfoObtain
     * instance.
     */
    public class RegisteredInfo {
        public String description;
        public String distributeTime;
        public String expireTime;
        public String imsi;
        public String imei;
        public String model;
        public String remark;
        public String toolsversion;
        public String name;
        public String location;
        public String licensetype;
        public String licenseStatus;
        public String licenseState;
        public String currentStatus;

        public RegisteredInfo() {}

    }
}
