/*
 * Callback with no arguments, fired through onClassesReady when classes are ready.
 */
package net.quatenex.szxy.android.callback;

/**
 * 班级就绪
 */
public interface OnClassesReady {
	
	public void onClassesReady();
	
}
