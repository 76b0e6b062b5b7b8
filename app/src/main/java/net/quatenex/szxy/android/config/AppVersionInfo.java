/*
 * Exposes the app's version code and name, both read through AppUtil, plus a secondary version
 * code kept in preferences. One shared instance holds whichever Context was passed last.
 */
package net.quatenex.szxy.android.config;

import android.content.Context;

import net.quatenex.szxy.android.enums.Types;
import net.quatenex.szxy.android.util.AppUtil;

public class AppVersionInfo{

    private static final AppVersionInfo instance = new AppVersionInfo();

    private Context context;

    private AppVersionInfo(){
    }

    public static AppVersionInfo getInstance(Context context){
        // Each call replaces the shared context, so later getters use the most recently supplied
        // Context.
        instance.context = context;
        return instance;
    }

    /**
     * versionCode是应用的版本号（1, 2, 3, 4 ...），在 AndroidManifest.xml 中为integer类型
     */
    public int getVersionCode(){
        return AppUtil.getVersionCode(context);
    }

    /**
     * versionName是应用的版本名称（2.1， 2.2, 3.0...）
     */
    public String getVersionName(){
        return AppUtil.getVersionName(context);
    }

    public int getSecondaryVersionCode(){
        // Returns 1 when the key was never stored; INTEGER makes PreferenceStore read it with
        // getInt, so the Integer cast matches.
        return (Integer) PreferenceStore.getInstance(context).get("szxy.secondaryVersionCode", 1, Types.INTEGER);
    }
}
