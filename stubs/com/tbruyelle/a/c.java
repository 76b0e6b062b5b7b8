/*
 * Stand-in for the RxPermissions library (not served by a registry under the shrunk names the code
 * calls): the pending request returned by b.b(String...). a(consumer) asks for the permissions
 * not yet granted through a headless fragment, and hands each result to the consumer, in the
 * order asked, on the main thread.
 */
package com.tbruyelle.a;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.c.f;

public class c {

    private static final String TAG = "RxPermissions";

    private static final int REQUEST_CODE = 42;

    private final Activity activity;

    private final String[] permissions;

    c(Activity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    public void a(final f<com.tbruyelle.a.a> consumer) {
        final List<String> toAsk = new ArrayList<String>();
        for (String p : permissions) {
            if (Build.VERSION.SDK_INT < 23 || activity.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            toAsk.add(p);
        }
        if (toAsk.isEmpty()) {
            deliverAll(consumer, null, null);
            return;
        }
        FragmentManager fm = activity.getFragmentManager();
        PermissionsFragment fragment = (PermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        fragment.ask(toAsk.toArray(new String[toAsk.size()]), new PermissionsFragment.Result() {
            @Override
            public void onResult(String[] asked, int[] grantResults) {
                deliverAll(consumer, asked, grantResults);
            }
        });
    }

    private void deliverAll(f<com.tbruyelle.a.a> consumer, String[] asked, int[] grantResults) {
        for (String p : permissions) {
            boolean granted = Build.VERSION.SDK_INT < 23
                    || activity.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED;
            if (asked != null) {
                for (int i = 0; i < asked.length && i < grantResults.length; i++) {
                    if (asked[i].equals(p)) {
                        granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    }
                }
            }
            boolean rationale = !granted && Build.VERSION.SDK_INT >= 23 && activity.shouldShowRequestPermissionRationale(p);
            try {
                consumer.a(new com.tbruyelle.a.a(p, granted, rationale));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The headless fragment that receives the permission answer. */
    public static class PermissionsFragment extends Fragment {

        interface Result {
            void onResult(String[] asked, int[] grantResults);
        }

        private Result pending;

        void ask(String[] perms, Result result) {
            pending = result;
            requestPermissions(perms, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
            if (requestCode != REQUEST_CODE || pending == null) {
                return;
            }
            Result r = pending;
            pending = null;
            r.onResult(perms, grantResults);
        }
    }
}
