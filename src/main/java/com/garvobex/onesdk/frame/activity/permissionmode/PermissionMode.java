/*
 * Flow from the launcher to the game: startToApplyPermission requests only the permissions still
 * missing, and the host activity must forward onRequestPermissionsResult and onActivityResult
 * here. Either result goes to next, which starts the game or shows the settings dialog. That loop
 * repeats until every permission is granted or the player chooses to enter the game anyway.
 */
package com.garvobex.onesdk.frame.activity.permissionmode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.garvobex.onesdk.common.ui.BtAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the mode's permissions, then starts the game. When one is denied, a dialog offers the
 * app's settings (checked again on return) or going on into the game.
 */
public abstract class PermissionMode {

    /**
     * The two request codes tell a permission result apart from a return from the settings screen;
     * any other code is ignored.
     */
    private static final int REQUEST_PERMISSIONS = 1001;

    private static final int REQUEST_SETTINGS = 1002;

    private final Activity activity;

    private final String mainGameActivityName;

    public PermissionMode(Activity activity, String mainGameActivityName) {
        this.activity = activity;
        this.mainGameActivityName = mainGameActivityName;
    }

    /**
     * The permissions this mode asks for.
     */
    protected abstract String[] getPermissions();

    public void startToApplyPermission() {
        // An empty list, whether all permissions are granted or getPermissions returns none,
        // starts the game without any request.
        String[] denied = getDenied();
        if (denied.length == 0) {
            startGame();
        } else {
            activity.requestPermissions(denied, REQUEST_PERMISSIONS);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS) {
            // An interrupted request comes back with no results and counts as denied.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                // Every result must be granted, e.g. [GRANTED, DENIED] gives false.
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            next(granted);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SETTINGS) {
            // resultCode is ignored; the permissions are checked afresh after the player returns
            // from settings.
            next(getDenied().length == 0);
        }
    }

    private String[] getDenied() {
        List<String> denied = new ArrayList<>();
        for (String permission : getPermissions()) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied.toArray(new String[0]);
    }

    private void next(boolean granted) {
        if (granted) {
            startGame();
            return;
        }
        // The dialog cannot be dismissed without a choice: the first button opens the app's
        // settings page, and the second starts the game despite the missing permissions.
        BtAlertDialog.show(activity, "温馨提示", "游戏所需的权限未开启，可在设置中开启。", "去设置", () -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, REQUEST_SETTINGS);
        }, "进入游戏", this::startGame);
    }

    private void startGame() {
        Class<?> activityClass;
        try {
            // On a wrong class name the method logs and returns, leaving the player on the current
            // activity.
            activityClass = Class.forName(mainGameActivityName);
        } catch (ClassNotFoundException e) {
            Log.e("BtOneSDK", "manifest 中的gameActivity setting wrong", e);
            return;
        }
        Intent intent = new Intent(activity, activityClass);
        // setPackage keeps the intent inside this app.
        intent.setPackage(activity.getPackageName());
        activity.startActivity(intent);
        // This activity is finished so that Back from the game does not return to the permission
        // screen.
        activity.finish();
    }
}
