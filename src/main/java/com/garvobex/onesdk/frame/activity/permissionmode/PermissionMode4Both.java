/*
 * A PermissionMode variant that reports two permissions, phone state and external storage writes,
 * with construction forwarded unchanged to the base class.
 */
package com.garvobex.onesdk.frame.activity.permissionmode;

import android.Manifest;
import android.app.Activity;

/**
 * Mode 4: asks for READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE.
 */
public class PermissionMode4Both extends PermissionMode {

    public PermissionMode4Both(Activity activity, String mainGameActivityName) {
        super(activity, mainGameActivityName);
    }

    @Override
    protected String[] getPermissions() {
        // The order is phone state first, then storage, in a new array on each call.
        return new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
