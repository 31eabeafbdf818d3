// Stand-in for TedPermission 2.x: checks each permission with the platform, asks the platform for
// the ones not granted, and tells the listener the outcome of the check.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;

public class TedPermission {

    private static final int REQUEST_CODE = 10;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PermissionListener listener;
        private String[] permissions = new String[0];

        Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public void check() {
            ArrayList<String> denied = new ArrayList<>();
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
            if (denied.isEmpty()) {
                listener.onPermissionGranted();
                return;
            }
            if (context instanceof Activity) {
                ((Activity) context).requestPermissions(denied.toArray(new String[0]), REQUEST_CODE);
            }
            // Unlike TedPermission, which tells the listener only after the user answers the
            // system dialog, this stub reports the denial at once, before any answer.
            listener.onPermissionDenied(denied);
        }
    }
}
