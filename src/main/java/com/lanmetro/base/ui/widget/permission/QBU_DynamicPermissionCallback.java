package com.lanmetro.base.ui.widget.permission;

import java.util.ArrayList;

/**
 * Answer of a runtime permission request: all granted, or the request codes still denied.
 */
public interface QBU_DynamicPermissionCallback {
    void onPermissionsGranted();

    void onPermissionsDenied(ArrayList<Integer> deniedPermissions);
}
