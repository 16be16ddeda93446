// Replacement for the permission library's permission groups: only the group this app asks for.
package com.somesh.permissionmadeeasy.enums;

import android.Manifest;

public enum Permission {
    LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

    public final String[] permissions;

    Permission(String... permissions) {
        this.permissions = permissions;
    }
}
