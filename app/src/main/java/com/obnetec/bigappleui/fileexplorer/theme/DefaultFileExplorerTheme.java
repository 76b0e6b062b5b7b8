package com.obnetec.bigappleui.fileexplorer.theme;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import java.util.HashMap;
import java.util.Map;

/**
 * 文件浏览器的图标. Override to give the file explorer its icons: defaultFileIcon for files whose
 * extension is not in fileIconMap (keys are extensions without the dot, e.g. "txt").
 */
public class DefaultFileExplorerTheme {

	/** 默认文件图标 */
	public Drawable defaultFileIcon() {
		GradientDrawable icon = new GradientDrawable();
		icon.setColor(0xFFB0B0B0);
		icon.setCornerRadius(4);
		icon.setSize(48, 48);
		return icon;
	}

	/** 按扩展名的文件图标 */
	public Map<String, Drawable> fileIconMap() {
		return new HashMap<String, Drawable>();
	}
}
