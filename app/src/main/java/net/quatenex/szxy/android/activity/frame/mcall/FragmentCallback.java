/*
 * Contract a fragment implements so its host can pass it a numbered message with any arguments.
 */
package net.quatenex.szxy.android.activity.frame.mcall;

public interface FragmentCallback {
    void handleCall(int what, Object... args);
}
