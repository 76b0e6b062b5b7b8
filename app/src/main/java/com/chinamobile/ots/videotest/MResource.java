package com.chinamobile.ots.videotest;

import android.content.Context;

/**
 * 插件的资源由宿主提供，按类型和名称在宿主包中查找资源ID
 */
public class MResource {

	/**
	 * @param context 宿主的Context
	 * @param className 资源类型，如"id"、"layout"、"color"、"array"
	 * @param name 资源名称
	 * @return 资源ID，找不到时为0
	 */
	public static int getIdByName(Context context, String className, String name) {
		return context.getResources().getIdentifier(name, className, context.getPackageName());
	}
}
