/*
 * Handles runtime permissions. hasPermission treats every permission as granted below Android M,
 * and the request methods ask only for missing permissions, returning true only when nothing had
 * to be asked. The answer arrives later in the activity's result callback, which is expected to
 * call handlePermissionResult. That method picks a denial message by request code and reports back
 * to BaseActivity through onOrientationChanged when all were granted, or onMessage otherwise. The
 * request codes used when asking must match the codes in the switch to get a specific message.
 */
package net.quatenex.szxy.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.android.activity.BaseActivity;

public class PermissionUtils {
	/**
	 * 判断是否有权限
	 */
	public static boolean hasPermission(Context context, String permission) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		} else {
			// Counts as granted only on exactly PERMISSION_GRANTED.
			return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED ? false : true;
		}
	}

	/**
	 * 请求某个具体权限
	 * @param activity Activity
	 * @param permission 权限字符串
	 * @param requestCode requestCode
	 * @return 已经有权限为true, 否则为false
	 */
	public static boolean requestPermission(Activity activity, String permission, int requestCode) {
		if (hasPermission(activity, permission)) {
			return true;
		} else {
			// Returns false right away; the outcome comes later through the permission result
			// callback.
			ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
			return false;
		}
	}

	/**
	 * 请求多个权限，只请求其中尚未获得的权限
	 * @param activity Activity
	 * @param permissionList 权限列表
	 * @param requestCode requestCode
	 * @return 已有权限为true, 否则为false
	 */
	public static boolean requestPermissions(Activity activity, List<String> permissionList, int requestCode) {
		List<String> deniedPermissionList = new ArrayList<>();
		// For CAMERA and RECORD_AUDIO with only CAMERA granted, only RECORD_AUDIO is requested and
		// false is returned; an empty list returns true.
		for (String permission : permissionList) {
			if (!hasPermission(activity, permission)) {
				deniedPermissionList.add(permission);
			}
		}
		if (deniedPermissionList.size() > 0) {
			// Both branches send the same array; from M on the Activity method is called directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				activity.requestPermissions(
						deniedPermissionList.toArray(new String[deniedPermissionList.size()]), requestCode
				);
			} else {
				ActivityCompat.requestPermissions(
						activity,
						deniedPermissionList.toArray(new String[deniedPermissionList.size()]),
						requestCode
				);
			}
			return false;
		}

		return true;
	}

	/**
	 * 对于权限请求回调的处理
	 *
	 * 1. 如果选择拒绝只提示当前的权限不可用
	 * 2. 如果选择允许，不做提示
	 */
	public static void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults, BaseActivity activity) {
		String mag;

		// Several codes can share a message, such as 3, 7 and 9 for storage, and any unknown code
		// gets the generic text.
		switch (requestCode) {
			case 4:
				mag = "您拒绝了拍照权限,请手动开启权限，否则会导致功能不可用";
				break;
			case 8:
				mag = "您拒绝了录音权限,请手动开启，否则会导致功能不可用";
				break;
			case 5:
				mag = "您拒绝了拍照录音权限,请手动开启权限，否则会导致功能不可用";
				break;
			case 3:
			case 7:
			case 9:
				mag = "您拒绝了SDCard存储权限,请手动开启，否则会导致功能不可用";
				break;
			case 1:
				mag = "您拒绝了短信读取权限,请手动开启，否则会导致功能不可用";
				break;
			case 6:
				mag = "您拒绝了拨打电话权限,请手动开启，否则会导致功能不可用";
				break;
			default:
				mag = "不授权将无法正常使用该模块";
				break;
		}

		// One entry other than PERMISSION_GRANTED makes the whole request count as denied.
		if (grantResults.length > 0) {
			boolean isAllGranted = true;
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					isAllGranted = false;
					break;
				}
			}

			if (isAllGranted) {
				// 请求成功
				activity.onOrientationChanged(requestCode);
			} else {
				// 请求失败
				ToastHelper.showLongToast(activity, mag);
				// Only the first requested permission is reported, even if it was a later one that
				// was denied.
				activity.onMessage(permissions[0]);
			}
		} else {
			// Empty results mean the request was interrupted, and this is treated as a denial, so
			// the message is still shown.
			ToastHelper.showLongToast(activity, mag);
			// 请求被中断时权限数组可能为空
			if (permissions.length > 0) {
				activity.onMessage(permissions[0]);
			}
		}
	}
}
