/*
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), which no registry here serves: asks
 * for runtime permissions through a headless fragment and emits the answers as an Observable.
 * Only the members the app calls.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    public boolean isGranted(String permission) {
        return mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** One Boolean: true when every permission is granted. */
    public Observable<Boolean> request(String... permissions) {
        return requestEach(permissions).toList().toObservable().map(list -> {
            for (Permission p : list) {
                if (!p.granted) {
                    return false;
                }
            }
            return true;
        });
    }

    /** One Permission per name, in the order asked. */
    public Observable<Permission> requestEach(String... permissions) {
        // The system dialog is asked for as soon as requestEach is called, not when the Observable
        // is subscribed to as in the library, so it appears even if nothing subscribes.
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (!isGranted(p)) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            List<Permission> all = new ArrayList<>();
            for (String p : permissions) {
                all.add(new Permission(p, true, false));
            }
            return Observable.fromIterable(all);
        }
        PermissionsFragment fragment = fragment();
        PublishSubject<List<Permission>> subject = PublishSubject.create();
        // One pending request is kept; a second request before the answer replaces this subject,
        // whereas the library keeps a subject per permission name.
        fragment.pending = subject;
        fragment.asked = permissions;
        fragment.requestPermissions(missing.toArray(new String[0]), 42);
        return subject.take(1).flatMap(Observable::fromIterable);
    }

    private PermissionsFragment fragment() {
        FragmentManager fm = mActivity.getFragmentManager();
        PermissionsFragment fragment = (PermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        return fragment;
    }

    public static class PermissionsFragment extends Fragment {
        PublishSubject<List<Permission>> pending;
        String[] asked;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (pending == null) {
                return;
            }
            List<Permission> result = new ArrayList<>();
            for (String p : asked) {
                boolean granted = getActivity().checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED;
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(p)) {
                        granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    }
                }
                result.add(new Permission(p, granted, !granted && shouldShowRequestPermissionRationale(p)));
            }
            PublishSubject<List<Permission>> subject = pending;
            pending = null;
            subject.onNext(result);
        }
    }
}
