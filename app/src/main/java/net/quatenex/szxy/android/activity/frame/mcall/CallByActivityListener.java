/*
 * One callback method; an int flag plus any number of Object arguments carries untyped data.
 */
package net.quatenex.szxy.android.activity.frame.mcall;

public interface CallByActivityListener {
	public void callByActivity(int flag, Object... objects);
}
