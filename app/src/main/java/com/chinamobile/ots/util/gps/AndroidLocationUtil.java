/*
 * Tracks the device position through Android's LocationManager and keeps the latest fix both as a
 * LocationData and as display strings for speed and for coordinates in degrees, minutes and
 * seconds. When GPS is on, the constructor picks a provider by Criteria. startLocate then starts a
 * thread with its own Looper that receives updates, and it seeds the state from the last known
 * fix. stopLocate removes the listener and quits that Looper. The listener thread writes
 * locationData, gpsCoordinate and gpsSpeed, which the getters read from the caller's thread.
 */
package com.chinamobile.ots.util.gps;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.format.DateFormat;

import com.chinamobile.ots.util.common.DecimalFormatUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;

/**
 * 
 *         用于定位 必须调用startLocate，才能获取位置信息
 * 
 */
public class AndroidLocationUtil {

    LocationManager locationManager = null;// 位置管理器
    String provider;
    private Criteria criteria = null;// Criteria类是设置定位的标准信息的类
    private Context context = null;
    /**
     * Stays "--" until updateLocation sees a fix that is not exactly (0,0).
     */
    private String gpsCoordinate = "--";// gps坐标
    private String gpsSpeed = "--";// gps速度
    private Location lastLocation;
    private LocationData locationData = null;
    /**
     * Volatile because the listener thread sets it, while stopLocate reads and clears it from
     * another thread.
     */
    private volatile Looper gpsLooper = null;

    /**
     * 监听位置
     */
    final LocationListener gpsListener = new LocationListener() {

        // Runs on the Looper thread started by registerGpsListener. A null location still yields
        // data with zero coordinates and speed, which updateLocation turns into the "--"
        // coordinate.
        @Override
        public void onLocationChanged(Location location) {// 当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
            LocationData data = new LocationData();
            if (location != null) {
                data.addrStr = "";// 地址
                data.direction = location.getBearing();// 方向
                data.latitude = location.getLatitude(); // 纬度
                data.longitude = location.getLongitude(); // 经度
                data.operators = -1; // 运营商
                data.altitude = location.getAltitude();// 海拔
                data.speed = location.getSpeed();// 速度
                Date date = new Date();
                // Uses the fix time as is. DateFormat renders it in the device's default zone.
                date.setTime(location.getTime());
                // kk prints hours 1 to 24, so midnight appears as 24.
                data.time = DateFormat.format("yyyy-MM-dd kk:mm:ss", date).toString();
                data.provider = location.getProvider();// 定位提供者
            }
            else {
                data.latitude = 0; // 纬度
                data.longitude = 0; // 经度
                data.operators = -1; // 运营商
                data.speed = 0;
            }

            updateLocation(data);

        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * 返回此“十进制”值的“分数部分”，这是它的十进制点后面的数字。
     * 
     * @param decimal
     * @return float
     */
    private double fractionPart(double decimal) {
        // Going through the decimal string avoids binary rounding in the subtraction: 54.252 minus
        // its integer part 54 gives exactly 0.252 as a BigDecimal. The (int) cast truncates toward
        // zero, so a negative input would give a negative fraction; both callers pass absolute
        // values. The result passes through floatValue, so only about seven significant digits
        // survive.
        String text = Double.toString(decimal);
        // 现在开始使用BigDecimal获得小数部分
        BigDecimal subtracted = new BigDecimal(text);

        BigDecimal val = new BigDecimal(Integer.toString((int) decimal));
        subtracted = subtracted.subtract(val);
        // 把结果作为浮点数返回
        return subtracted.floatValue();
    }

    /**
     * 更新位置信息
     * 
     * @param data 位置数据
     */
    private void updateLocation(LocationData data) {
        if (data != null) {
            locationData = data;
            // A fix at exactly 0 latitude and 0 longitude is treated as no fix.
            if (locationData.latitude == 0 && locationData.longitude == 0) {
                gpsCoordinate = "--";

            }
            else {
                // Each coordinate is in degrees. For example, 39.9042 is shown as 39°54′15.1″N.
                gpsCoordinate = convertLatitudeToSexagesimal(data.latitude) + " "
                        + convertLongitudeToSexagesimal(data.longitude);
            }

            // 速度
            gpsSpeed = DecimalFormatUtil.format3(data.speed);
        }
        else {
            // Both strings go back to "--", while locationData keeps its previous value.
            gpsCoordinate = "--";
            gpsSpeed = "--";
        }
    }

    /**
     * 获取最初的位置信息
     * 
     * @return LocationData
     */
    final LocationData getLastKnownLocationData() {

        LocationData data = new LocationData();
        // Needs provider and locationManager to be set; startLocate sets provider before calling
        // this. If the provider has no cached fix, the LocationData is returned as freshly
        // constructed.
        lastLocation = locationManager.getLastKnownLocation(provider);// 获取最近的定位信息，获取已经存在的值
        if (lastLocation != null) {

            data.addrStr = "";// 地址
            data.direction = lastLocation.getBearing();// 方向
            data.latitude = lastLocation.getLatitude(); // 纬度
            data.longitude = lastLocation.getLongitude(); // 经度
            data.operators = -1; // 运营商
            data.altitude = lastLocation.getAltitude();// 海拔
            data.speed = lastLocation.getSpeed();// 速度
            Date date = new Date();
            date.setTime(lastLocation.getTime());
            data.time = DateFormat.format("yyyy-MM-dd kk:mm:ss", date).toString();
            data.provider = lastLocation.getProvider();// 定位提供者
        }

        return data;
    }

    /**
     * 用度、分、秒表示法表示纬度
     * 
     * @param latitude 纬度
     * @return String
     */
    private String convertLatitudeToSexagesimal(final double latitude) {
        // Whole degrees come first; the fraction times 60 gives minutes, and the minute remainder
        // times 60 gives seconds at one decimal. Example: -33.5 gives degrees 33, x 30.0, minutes
        // 30 and seconds 0.0, printed as "-33°30′0.0″S".
        final int degrees = (int) Math.floor(Math.abs(latitude));
        final double x = fractionPart(Math.abs(latitude)) * 60;
        final int minutes = (int) Math.floor(x);
        final double seconds = fractionPart(x) * 60;

        DecimalFormat df = new DecimalFormat("##0.0");
        String data = df.format(seconds);
        final StringBuffer sb = new StringBuffer(10);
        // A southern latitude carries both a leading minus and the letter S.
        if (latitude < 0) {
            sb.append("-").append(degrees).append("°").append(minutes).append("′")
                    .append(data).append("″").append("S");
        }
        else {
            sb.append(degrees).append("°").append(minutes).append("′").append(data)
                    .append("″").append("N");
        }

        return sb.toString();
    }

    /**
     * 用度、分、秒表示法表示经度
     * 
     * @param longitude 经度
     * @return String
     */
    private String convertLongitudeToSexagesimal(final double longitude) {
        // Same steps as the latitude version; only the hemisphere letters differ.
        final int degrees = (int) Math.floor(Math.abs(longitude));
        final double x = fractionPart(Math.abs(longitude)) * 60;
        final int minutes = (int) Math.floor(x);
        final double seconds = fractionPart(x) * 60;

        DecimalFormat df = new DecimalFormat("##0.0");
        String data = df.format(seconds);
        final StringBuffer sb = new StringBuffer(10);
        // A negative longitude gets the minus sign and W; any other value gets E.
        if (longitude < 0) {
            sb.append("-").append(degrees).append("°").append(minutes).append("′")
                    .append(data).append("″").append("W");
        }
        else {
            sb.append(degrees).append("°").append(minutes).append("′").append(data)
                    .append("″").append("E");
        }

        return sb.toString();
    }

    /**
     * 注册GPS定位监听
     */
    private void registerGpsListener() {
        // 在带有Looper的新线程中接收位置更新
        new Thread(new Runnable() {
            // Location callbacks are delivered on the Looper of the thread that registers the
            // listener. So this thread prepares a Looper, stores it for removeGpsListener, and
            // blocks in loop until it is quit. Updates come no more often than every 1000 ms, with
            // no minimum distance.
            public void run() {
                if (null == Looper.myLooper()) {
                    Looper.prepare();
                }
                gpsLooper = Looper.myLooper();
                locationManager.requestLocationUpdates(provider, 1000, 0, gpsListener);
                Looper.loop();
            }
        }).start();
    }

    /**
     * 去除GPS定位监听
     */
    private void removeGpsListener() {
        // 移除监听函数
        locationManager.removeUpdates(gpsListener);
        // Quitting the Looper ends loop() so the listener thread can finish; the field is cleared
        // so a second stop does not touch it.
        if (gpsLooper != null) {
            gpsLooper.quit();
            gpsLooper = null;
        }
    }

    public String getGPSSpeedInfo() {
        return gpsSpeed;
    }

    public String getGpsCoordinate() {
        return gpsCoordinate;
    }

    public LocationData getLocationData() {
        // Never returns null: before the first update, a fresh LocationData is created and kept.
        if (locationData == null) {
            locationData = new LocationData();
        }
        return locationData;
    }

    /**
     * 判断是否开启了GPS定位
     * 
     * @return true为开启了
     */
    public boolean isGPSOpen() {
        if (locationManager == null) {
            locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
        }
        // Only the GPS provider's enabled state is checked, even when provider names another
        // source.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public AndroidLocationUtil(Context context) {
        this.context = context;
        locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // When GPS is off, provider stays null and both strings are set to "--"; startLocate falls
        // back to GPS_PROVIDER if GPS is on by then.
        if (isGPSOpen()) {
            // 如果GPS状态为开启状态，得到底层提供者信息
            criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);// 设置位置获取的精度
            criteria.setAltitudeRequired(true);// 设置是否需要获取海拔方向信息
            criteria.setBearingRequired(true);// 设置是否需要获取方位信息
            criteria.setSpeedRequired(true);// 设置是否要求速度
            criteria.setCostAllowed(false);// 设置是否允许运营商收费是指是否允许产生费用
            criteria.setPowerRequirement(Criteria.POWER_LOW);// 设置对电源的需求
            // With true, getBestProvider considers only enabled providers and can return null, in
            // which case startLocate uses GPS_PROVIDER.
            provider = locationManager.getBestProvider(criteria, true);// 为查找的参数设置最好的提供者
        }
        else {
            // 得到默认的数据
            updateLocation(null);
        }
    }

    /**
     * 程序开始获取位置
     */
    public void startLocate() {
        if (isGPSOpen()) {
            if (provider == null) {
                provider = LocationManager.GPS_PROVIDER;
            }
            registerGpsListener();
            // The cached last-known fix is applied at once, so the getters have data before the
            // first live update arrives.
            updateLocation(getLastKnownLocationData());// 更新之后数据
        }
    }

    /**
     * 程序停止获取位置
     */
    public void stopLocate() {
        // The listener is removed only while GPS is reported as enabled.
        if (isGPSOpen()) {
            removeGpsListener();
        }
    }
}
