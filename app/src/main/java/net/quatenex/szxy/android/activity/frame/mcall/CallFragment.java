/*
 * Fragment that keeps its attaching activity as a CallHost and accepts numbered calls through
 * handleCall, whose body does nothing.
 */
package net.quatenex.szxy.android.activity.frame.mcall;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class CallFragment extends Fragment implements FragmentCallback {
	private CallHost host;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException unless the hosting activity implements CallHost.
		host = (CallHost) activity;
	}
	
	@Override
	public void handleCall(int what, Object... args) {
	}
	
}
