// Replacement for the permission library's helper: it asks the system for the group's permissions
// that are not granted yet (the answer reaches the activity's onRequestPermissionsResult) and
// reports the ones already granted to the listener.
package com.somesh.permissionmadeeasy.helper;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.somesh.permissionmadeeasy.enums.Permission;
import com.somesh.permissionmadeeasy.intefaces.PermissionListener;

import java.util.ArrayList;

public class PermissionHelper {
    private Activity activity;
    private int requestCode;
    private PermissionListener listener;
    private Permission[] groups = new Permission[0];

    public static PermissionHelper Builder() {
        return new PermissionHelper();
    }

    public PermissionHelper with(Activity activity) {
        this.activity = activity;
        return this;
    }

    public PermissionHelper requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionHelper setPermissionResultCallback(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public PermissionHelper askFor(Permission... groups) {
        this.groups = groups;
        return this;
    }

    /**
     * The message is ignored, so no rationale is ever shown before the system dialog, unlike the
     * library.
     */
    public PermissionHelper rationalMessage(String message) {
        return this;
    }

    public PermissionHelper build() {
        return this;
    }

    public void requestPermissions() {
        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> missing = new ArrayList<>();
        for (Permission group : groups) {
            for (String permission : group.permissions) {
                boolean has = ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
                (has ? granted : missing).add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        } else {
            listener.onPermissionsGranted(requestCode, granted);
        }
    }
}
