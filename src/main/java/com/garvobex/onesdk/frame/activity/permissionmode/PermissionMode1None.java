package com.garvobex.onesdk.frame.activity.permissionmode;

import android.app.Activity;

/**
 * Mode 1: asks for nothing; the game starts at once.
 */
public class PermissionMode1None extends PermissionMode {

    public PermissionMode1None(Activity activity, String mainGameActivityName) {
        super(activity, mainGameActivityName);
    }

    @Override
    protected String[] getPermissions() {
        return new String[0];
    }
}
