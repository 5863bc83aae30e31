/*
 * A PermissionMode variant whose permission list holds WRITE_EXTERNAL_STORAGE alone; the
 * constructor forwards both arguments unchanged to the base class.
 */
package com.garvobex.onesdk.frame.activity.permissionmode;

import android.Manifest;
import android.app.Activity;

/**
 * Mode 3: asks for WRITE_EXTERNAL_STORAGE.
 */
public class PermissionMode3WriteExternalStorage extends PermissionMode {

    public PermissionMode3WriteExternalStorage(Activity activity, String mainGameActivityName) {
        super(activity, mainGameActivityName);
    }

    @Override
    protected String[] getPermissions() {
        // Returns a fresh one-element array on every call.
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
