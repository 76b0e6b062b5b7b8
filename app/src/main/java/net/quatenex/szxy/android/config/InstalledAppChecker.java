/*
 * Reports whether a package with the given name is installed by scanning the package manager's
 * installed list in order, logging each name it visits and stopping at the first match.
 */
package net.quatenex.szxy.android.config;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

import net.quatenex.szxy.android.util.LogUtils;

public abstract class InstalledAppChecker{

    public static boolean isInstalled(String packageName, Context context){
        // Null or empty names return false without querying the package manager.
        if(Validators.isEmpty(packageName)){
            return false;
        }

        // Flag 0 asks for basic package info only, which is enough to compare packageName.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        int size = packages.size();
        for (int i = 0; i < size; i++){
            PackageInfo info = packages.get(i);
            LogUtils.debug("sxzy", info.packageName);
            if(packageName.equals(info.packageName)){
                return true;
            }
        }
        return false;
    }


}
