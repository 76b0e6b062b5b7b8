/*
 * Same shape as the activity callback: an int flag, with the extra Objects received as an array.
 */
package net.quatenex.szxy.android.activity.frame.mcall;

public interface CallByFragmentListener {

	public void callByFragment(int flag, Object... objects);

}
