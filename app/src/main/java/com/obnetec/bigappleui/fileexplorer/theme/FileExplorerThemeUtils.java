/*
 * Holds the single theme the file explorer reads. Setting null installs a new default theme, so
 * getTheme never returns null.
 */
package com.obnetec.bigappleui.fileexplorer.theme;

/**
 * 文件浏览器当前使用的主题.
 */
public class FileExplorerThemeUtils {

	private static DefaultFileExplorerTheme theme = new DefaultFileExplorerTheme();

	public static void setTheme(DefaultFileExplorerTheme newTheme) {
		theme = newTheme != null ? newTheme : new DefaultFileExplorerTheme();
	}

	public static DefaultFileExplorerTheme getTheme() {
		return theme;
	}
}
