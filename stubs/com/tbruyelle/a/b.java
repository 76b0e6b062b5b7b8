/*
 * Stand-in for the RxPermissions library (not served by a registry under the shrunk names the code
 * calls): b is RxPermissions; b(String...) is requestEach: what it returns delivers one
 * Permission per name to the consumer given to its a(), once the user has answered.
 */
package com.tbruyelle.a;

import android.app.Activity;

public class b {

    private final Activity activity;

    public b(Activity activity) {
        this.activity = activity;
    }

    public c b(String... permissions) {
        return new c(activity, permissions);
    }
}
