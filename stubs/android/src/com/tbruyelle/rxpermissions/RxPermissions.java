// Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions), which Maven Central does not
// serve for RxJava 1: only the members this app calls. It really asks Android through a headless
// fragment and emits one Permission per name: granted ones at once, the others when Android answers.
package com.tbruyelle.rxpermissions;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

public class RxPermissions {
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Permission> requestEach(String... permissions) {
        List<Permission> granted = new ArrayList<>();
        List<String> asked = new ArrayList<>();
        for (String name : permissions) {
            if (ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED) {
                granted.add(new Permission(name, true, false));
            } else {
                asked.add(name);
            }
        }
        if (asked.isEmpty()) {
            return Observable.from(granted);
        }
        RequestFragment fragment = new RequestFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "RxPermissions").commitNow();
        fragment.requestPermissions(asked.toArray(new String[0]), 42);
        return Observable.concat(Observable.from(granted), fragment.answers);
    }

    public static class RequestFragment extends Fragment {
        final PublishSubject<Permission> answers = PublishSubject.create();

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            for (int i = 0; i < permissions.length; i++) {
                answers.onNext(new Permission(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED,
                        shouldShowRequestPermissionRationale(permissions[i])));
            }
            answers.onCompleted();
        }
    }
}
