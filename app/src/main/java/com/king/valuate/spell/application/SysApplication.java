/*
 * Keeps a static Context handed in through getInstance and uses it to set up Configure and to
 * register the evaluation bridge on WebViews built elsewhere. It also offers static setters for
 * Configure flags and a recursive delete helper. Call getInstance before setCreateWebView, because
 * the register is built with the static context, which stays null until then.
 */
package com.king.valuate.spell.application;

import android.app.Application;
import android.content.Context;

import com.king.valuate.controller.EvaluateHandlerRegister;
import com.king.valuate.spell.util.Configure;
import com.king.valuate.spell.util.WVJBWebViewClient;

import java.io.File;

/***
 * 本类介绍:
 * 		为了获得Activity上下文--context 的类
 */
public class SysApplication extends Application {
	private static SysApplication instance;
	private static Context context;
	
	public SysApplication(){
		
	}

	
	/**
	 * Stores the context statically and constructs a Configure, which sets Configure's own static
	 * context.
	 */
	public SysApplication(Context context2) {
		context = context2;
		
		//把context交给配置类
		new Configure(context);
	}


	/**
	 * 获取以 context 创建的 SysApplication 单例
	 * 
	 * @return
	 */
	public static synchronized SysApplication getInstance(Context context) {
		// Later calls return the first instance and ignore their context argument.
		if (instance == null) {
			instance = new SysApplication(context);
		}
		return instance;
	}
	
	/**
	 * 为传入的 webViewClient 注册录音评测的方法
	 * @param wvjbWebViewClient
	 */
	public static void setCreateWebView(WVJBWebViewClient wvjbWebViewClient){
		if (wvjbWebViewClient != null) {
			new EvaluateHandlerRegister(context, wvjbWebViewClient);
		}
		
	}

	/**
	 * 设置评测模式
	 * 
	 * @param level 见 Configure.EvaluationModel
	 */
	public static void setEvaluationModel(int level) {
		Configure.evaluation_Model = level;
	}
	

	public static void setWebContentsDebuggingEnabled(boolean enabled){
		Configure.isH5WebContentsDebuggingEnabled=enabled;
	}
	

	/**
	 * 删除某个目录下的所有文件和子目录, 单独文件或空目录则直接删除
	 */
	public static void deleteFilesByDirectory(File directory) {
		// A file or an empty directory is deleted. For a non-empty directory, each child is
		// handled recursively and then deleted, so the top directory ends up empty but is kept.
		// For example, with dir/a/b.txt, b.txt is deleted while recursing into a, then a is
		// deleted, and dir remains.
		if (directory != null && directory.exists()) {
			if (directory.isFile() || directory.list().length == 0) {
				directory.delete();
			} else {
				for (File file : directory.listFiles()) {
					deleteFilesByDirectory(file);
					file.delete();
				}
			}
		}

	}


}
