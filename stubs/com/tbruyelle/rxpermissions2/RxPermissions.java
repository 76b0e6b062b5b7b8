/*
 * Stand-in for the RxPermissions library (not served by a registry): RxPermissions. What
 * requestEach(String...) returns asks, once subscribed, for the permissions not yet granted
 * through a headless fragment, and emits one Permission per name, in the order asked, on the
 * main thread, once the user has answered; then it completes.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class RxPermissions {

    private static final String TAG = "RxPermissions";

    private static final int REQUEST_CODE = 42;

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Permission>() {
            @Override
            public void subscribe(ObservableEmitter<Permission> emitter) {
                request(permissions, emitter);
            }
        });
    }

    private void request(final String[] permissions, final ObservableEmitter<Permission> emitter) {
        final List<String> toAsk = new ArrayList<String>();
        for (String p : permissions) {
            // Unlike the library, which at once answers a permission revoked by policy as not
            // granted without asking, this stub treats such a permission like any other ungranted
            // one and asks the user for it.
            if (Build.VERSION.SDK_INT < 23 || activity.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            toAsk.add(p);
        }
        // An empty permission list ends here: the Observable completes and emits no Permission.
        // The library instead rejects an empty list with an IllegalArgumentException.
        if (toAsk.isEmpty()) {
            deliverAll(permissions, emitter, null, null);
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
                deliverAll(permissions, emitter, asked, grantResults);
            }
        });
    }

    private void deliverAll(String[] permissions, ObservableEmitter<Permission> emitter, String[] asked, int[] grantResults) {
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
            emitter.onNext(new Permission(p, granted, rationale));
        }
        emitter.onComplete();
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
