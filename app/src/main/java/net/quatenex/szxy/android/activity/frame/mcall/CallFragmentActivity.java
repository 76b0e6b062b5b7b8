/*
 * Activity base that implements CallHost and forwards a numbered call with its arguments to the
 * fragment found under a given tag.
 */
package net.quatenex.szxy.android.activity.frame.mcall;

import com.selmelia.andframe.bigapple.ioc.app.AnFragmentActivity;

public class CallFragmentActivity extends AnFragmentActivity implements CallHost {

    protected void refreshTabNotice(String fragmentId, int what, Object... args) {
        // A tag with no fragment gives null and the call is skipped; a fragment that does not
        // implement FragmentCallback makes this cast throw ClassCastException.
        FragmentCallback callback = (FragmentCallback) this.getSupportFragmentManager().findFragmentByTag(fragmentId);
        if (callback != null) {
            callback.handleCall(what, args);
        }

    }
}
