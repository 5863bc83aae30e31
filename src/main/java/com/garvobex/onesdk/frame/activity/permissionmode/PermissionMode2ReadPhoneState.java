/*
 * A PermissionMode variant whose permission list holds READ_PHONE_STATE alone; the constructor
 * forwards both arguments unchanged to the base class.
 */
package com.garvobex.onesdk.frame.activity.permissionmode;

import android.Manifest;
import android.app.Activity;

/**
 * Mode 2: asks for READ_PHONE_STATE.
 */
public class PermissionMode2ReadPhoneState extends PermissionMode {

    public PermissionMode2ReadPhoneState(Activity activity, String mainGameActivityName) {
        super(activity, mainGameActivityName);
    }

    @Override
    protected String[] getPermissions() {
        // A new one-element array is built on each call.
        return new String[]{Manifest.permission.READ_PHONE_STATE};
    }
}
